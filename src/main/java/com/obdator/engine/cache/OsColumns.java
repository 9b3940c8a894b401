package com.obdator.engine.cache;

/**
 * Each public constant here becomes one entry of OsTable.columns.
 */
public interface OsColumns
{
}
