package com.obdator.engine.cache;

/**
 * Each public constant here becomes one entry of TelephonyTable.columns.
 */
public interface TelephonyColumns
{
}
