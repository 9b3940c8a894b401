package com.obdator.engine.cache;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Columns come from TelephonyColumns. The path matches provider code 2004.
 */
public final class TelephonyTable
{
    public static final String[] columns = 
        ProviderUtil.readConstantValues(TelephonyColumns.class);
    public static final Uri contentUri = 
        Uri.withAppendedPath(
            ProviderUtil.baseUri, "device/telephony");
    public static final String dirMimeType =
        ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd."
        + "com.obdator.engine.infoprovider" + "."
        + "device/telephony".replace('/', '.');
}
