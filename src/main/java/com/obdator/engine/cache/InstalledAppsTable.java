package com.obdator.engine.cache;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * URI and MIME types for installed apps. The path must match the one registered in AppInfoProvider
 * for code 1001.
 */
public final class InstalledAppsTable
{
    public static final Uri contentUri = 
        Uri.withAppendedPath(
            ProviderUtil.baseUri, "appinfo/installedapps");
    /**
     * Slashes in the path become dots, so the subtype is vnd, then the authority, then
     * appinfo.installedapps.
     */
    public static final String dirMimeType =
        ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd."
        + "com.obdator.engine.infoprovider" + "."
        + "appinfo/installedapps".replace('/', '.');
    public static final String itemMimeType =
        ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd."
        + "com.obdator.engine.infoprovider" + "."
        + "appinfo/installedapps".replace('/', '.');
}
