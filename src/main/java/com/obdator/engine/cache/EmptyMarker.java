/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.obdator.engine.cache;

class EmptyMarker {

}
