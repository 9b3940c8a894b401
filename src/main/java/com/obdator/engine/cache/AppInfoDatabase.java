package com.obdator.engine.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.obdator.engine.common.FileUtil;

import java.util.ArrayList;

/**
 * Static entry points delegate to other helpers; the single instance holds the open database.
 */
public final class AppInfoDatabase
{
    private static AppInfoDatabase instance;
    private static final Object instanceLock = new Object();
    private final CacheDbHelper helper;

    /**
     * Creates the instance once, under instanceLock.
     */
    static AppInfoDatabase getInstance(Context context)
    {
        synchronized (instanceLock)
        {
            if (instance == null)
            {
                instance = new AppInfoDatabase(context);
            }
            return instance;
        }
    }

    SQLiteDatabase database;

    private AppInfoDatabase(Context context)
    {
        helper = new CacheDbHelper(
            context,
            "appinfo.db", 
            null, 
            15);
        openDatabase();
    }

    @Override
    protected void finalize() throws Throwable
    {
        try
        {
            database.close();
            database = null;
            instance = null;
        }
        catch (Throwable ignore) { }
        super.finalize();
    }

    /**
     * Falls back to read-only when a writable open fails. A failure here too propagates out of the
     * constructor.
     */
    private void openDatabase()
    {
        try
        {
            database = helper.getWritableDatabase();
        }
        catch (SQLiteException e)
        {
            database = helper.getReadableDatabase();
        }
    }

    // PUBLIC INTERFACE

    public static String findAppValue(Context context, String filePath, String attributeName)
    {
        return ManifestExtractor.extractManifest(context, filePath, attributeName);
    }

    /**
     * Signatures read from the APK at zipFilePath come first. Certificate files in crtFileDir are
     * read only when that yields null. Null when neither path is valid.
     */
    public static ArrayList listAppsByKey(Context context, String zipFilePath, String crtFileDir)
    {
        ArrayList apkInfoMaps = null;
        if (FileUtil.isValidPath(zipFilePath))
        {
            apkInfoMaps = ApkSignatures.getApkSignatures(context, zipFilePath);
        }
        if (apkInfoMaps == null && FileUtil.isValidPath(crtFileDir))
        {
            apkInfoMaps = ApkSignatures.readSignatureFiles(crtFileDir);
        }
        return apkInfoMaps;
    }

    public static boolean isAppKnown(Context context, String developId)
    {
        return PackageUtil.isApkArchive(context, developId);
    }

    public static Cursor queryAppsCursor(
        Context context, 
        String[] projection, 
        String selection,
        String[] selectionArgs,
        String sortOrder)
    {
        return AppInfoCache.queryInstalled(
            context, 
            projection, 
            selection, 
            selectionArgs, 
            sortOrder);
    }

    // END PUBLIC INTERFACE

    // DEVELOPMENT HELPERS
    static void log(String str)
    {
    }
    // DEVELOPMENT HELPERS

    public static Cursor queryRunningCursor(
        Context context,
        String[] projection,
        String selection,
        String[] selectionArgs,
        String sortOrder)
    {
        return AppInfoCache.queryRunning(
            context, 
            projection, 
            selection, 
            selectionArgs, 
            sortOrder);            
    }
}
