/*
 * Declares an empty package-private class that has no members.
 */
package com.obdator.engine;

class UnusedPlaceholder {}
