package com.obdator.engine.cache;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Columns come from OsColumns. The path matches provider code 2003.
 */
public final class OsTable
{
    public static final String[] columns = 
        ProviderUtil.readConstantValues(OsColumns.class);
    public static final Uri contentUri = 
        Uri.withAppendedPath(
            ProviderUtil.baseUri, "device/os");
    public static final String dirMimeType = 
        ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd."
        + "com.obdator.engine.infoprovider" + "."
        + "device/os".replace('/', '.');
}
