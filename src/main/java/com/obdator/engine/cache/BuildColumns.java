package com.obdator.engine.cache;

/**
 * Each public constant here becomes one entry of BuildTable.columns.
 */
public interface BuildColumns
{
}
