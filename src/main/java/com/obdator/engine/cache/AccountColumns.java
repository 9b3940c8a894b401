package com.obdator.engine.cache;

/**
 * Each public constant here becomes one entry of AccountsTable.columns.
 */
public interface AccountColumns
{
}
