/*
 * Holds one process-wide timestamp that stays at -1 until some code assigns it.
 */
package com.obdator.security;

public class TimestampHolder
{
   public static long timestamp = -1;
}
