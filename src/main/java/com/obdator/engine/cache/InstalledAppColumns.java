package com.obdator.engine.cache;

/**
 * Each public constant here becomes one entry of ColumnLists.installedAppColumns.
 */
public interface InstalledAppColumns
{
}
