/*
 * Declares an empty public class with no fields or methods.
 */
package com.obdator.engine;

public class EngineMarker
{
}
