/*
 * An empty package-private class with no fields or methods.
 */
package com.obdator.security.browser;

class PlaceholderBase {

}
