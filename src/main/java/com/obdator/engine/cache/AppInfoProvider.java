package com.obdator.engine.cache;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * Read-only provider. query dispatches by URI to table helpers; insert, update and delete change
 * nothing.
 */
public final class AppInfoProvider extends ContentProvider
{
//  Fields
    //--------------------------------------------------------------------------

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // Match codes are built from index: installed 1001, running 1101, device tables 2001 to
        // 2004. The case labels in query and getType must equal these numbers.
        int index = 1000;

        uriMatcher.addURI(
            "com.obdator.engine.infoprovider", 
            "appinfo/installedapps",
            index + 1);
        index +=100;
        uriMatcher.addURI(
            "com.obdator.engine.infoprovider", 
            "appinfo/runningapps",
            index + 1);

        // The device group restarts at 2000, so its codes are 2001 to 2004.
        index = 2000;
        uriMatcher.addURI(
            "com.obdator.engine.infoprovider", 
            "device/accounts",
            index + 1);
        uriMatcher.addURI(
            "com.obdator.engine.infoprovider", 
            "device/build",
            index + 2);
        uriMatcher.addURI(
            "com.obdator.engine.infoprovider", 
            "device/os",
            index + 3);
        uriMatcher.addURI(
            "com.obdator.engine.infoprovider", 
            "device/telephony",
            index + 4);
    }

//  Constructors
    //--------------------------------------------------------------------------

    public AppInfoProvider(Context context)
    {
        // Built directly rather than from a manifest entry. attachInfo supplies the application
        // context and calls onCreate.
        if (context == null)
        {
            throw new IllegalArgumentException("Context parameter cannot be null");
        }

        attachInfo(context.getApplicationContext(), null);
    }

//  Public methods
    //--------------------------------------------------------------------------

    public Cursor queryProjection(Uri uri, String[] projection)
    {
        // Runs with no selection, arguments or sort order.
        return query(uri, projection, null, null, null);
    }

//  ContentProvider methods
    //--------------------------------------------------------------------------

    @Override
    public boolean onCreate()
    {
        boolean ret = true;
        return ret;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, 
        String[] selectionArgs, String sortOrder)
    {
        Cursor queryCursor = null;
        Context context = getContext();

        // An unmatched URI yields a null cursor.
        switch (uriMatcher.match(uri))
        {
        case 1001: // InstalledApps:
            queryCursor = AppInfoDatabase.queryAppsCursor(
                context, projection, selection, selectionArgs, sortOrder);
            break;
        case 1101: // RunningApps:
            queryCursor = AppInfoDatabase.queryRunningCursor(
                context, projection, selection, selectionArgs, sortOrder);
            break;
        case 2001: // DeviceAccounts:
            queryCursor = DeviceAccountsTable.queryAccounts(
                context, projection, selection, selectionArgs, sortOrder);
            break;
        case 2002: // Build:
            queryCursor = DeviceBuildTable.queryBuild(
                context, projection, selection, selectionArgs, sortOrder);
            break;
        case 2003: // DeviceOs:
            queryCursor = DeviceOsTable.query(
                context, projection, selection, selectionArgs, sortOrder);
            break;
        case 2004: // DeviceTelephony:
            queryCursor = DeviceTelephonyTable.query(
                context, projection, selection, selectionArgs, sortOrder);
            break;
        default:
            break;
        }
        return queryCursor;
    }

    @Override
    public String getType(Uri uri)
    {
        String ret = null;
        // Only directory MIME types are returned; an unmatched URI gives null.
        switch (uriMatcher.match(uri))
        {
        case 1001: // InstalledApps:
            ret = InstalledAppsTable.dirMimeType;
            break;
        case 1101: // RunningApps:
            ret = RunningAppsTable.dirMimeType;
            break;
        case 2001: // DeviceAccounts:
            ret = AccountsTable.dirMimeType;
            break;
        case 2002: // Build:
            ret = BuildTable.dirMimeType;
            break;
        case 2003: // DeviceOs:
            ret = OsTable.dirMimeType;
            break;
        case 2004: // DeviceTelephony:
            ret = TelephonyTable.dirMimeType;
            break;
        default:
            break;
        }
        return ret;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        // Writes are not supported: null here and 0 rows below.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
        String[] selectionArgs)
    {
        return 0;
    }
}
