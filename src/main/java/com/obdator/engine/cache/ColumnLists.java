package com.obdator.engine.cache;

/**
 * Column name arrays read once, at class load, from each interface's public constants. An
 * interface with no constants gives an empty array.
 */
public final class ColumnLists
{
    public static final String[] installedAppColumns = 
        ProviderUtil.readConstantValues(InstalledAppColumns.class);
    public static final String[] appInfoColumns = 
        ProviderUtil.readConstantValues(AppInfoColumns.class);
    /**
     * getFields includes inherited constants, so this also contains AppInfoColumns' names.
     */
    public static final String[] runningAppColumns = 
        ProviderUtil.readConstantValues(RunningAppColumns.class);
    public static final String[] processColumns = 
        ProviderUtil.readConstantValues(ProcessColumns.class);
    public static final String[] commonColumns = 
        ProviderUtil.readConstantValues(CommonColumns.class);
}
