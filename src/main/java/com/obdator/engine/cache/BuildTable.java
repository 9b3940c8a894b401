package com.obdator.engine.cache;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Columns come from BuildColumns. The path matches provider code 2002.
 */
public final class BuildTable
{
    public static final String[] columns =
        ProviderUtil.readConstantValues(BuildColumns.class);
    public static final Uri contentUri = 
        Uri.withAppendedPath(
            ProviderUtil.baseUri, "device/build");
    public static final String dirMimeType = 
        ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd."
        + "com.obdator.engine.infoprovider" + "."
        + "device/build".replace('/', '.');
}
