package com.obdator.engine.cache;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Columns come from AccountColumns. The path matches provider code 2001.
 */
public final class AccountsTable
{
    public static final String[] columns =
        ProviderUtil.readConstantValues(AccountColumns.class);
    public static final Uri contentUri = 
        Uri.withAppendedPath(
            ProviderUtil.baseUri, "device/accounts");
    public static final String dirMimeType = 
        ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd."
        + "com.obdator.engine.infoprovider" + "."
        + "device/accounts".replace('/', '.');
}
