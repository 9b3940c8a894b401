package com.obdator.engine.cache;

/**
 * Each public constant here becomes one entry of ColumnLists.commonColumns.
 */
public interface CommonColumns
{
}
