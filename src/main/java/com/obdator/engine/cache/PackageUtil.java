/*
 * Static PackageManager helpers for AppInfoCache, plus an APK check. getArchivePackageName opens
 * the file through openWithTimeout and tests the first two bytes for the ZIP signature; only then
 * does it ask PackageManager to parse the file. The helpers catch lookup and I/O failures and
 * return false, an empty string or null instead.
 */
package com.obdator.engine.cache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

final class PackageUtil {
    /**
     * Determine if a given application is a system app or not
     * @param context A context
     * @param packageName Name of application to query
     * @return {@code True} if this is a system app, {@code false} otherwise
     */
    static boolean isSystemApp(Context context, String packageName) {
        boolean retval = false;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            ApplicationInfo appinfo = info.applicationInfo;
            // System app flag needs to be set
            if ((appinfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                retval = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return retval;
    }

    /**
     * Returns an empty string, not null, when the package is not installed.
     */
    static String getSourceDir(Context context, String packagename){
        String res = "";
        try{
            PackageInfo info = context.getPackageManager().getPackageInfo(packagename, 0);
            res = info.applicationInfo.sourceDir;
        }catch(PackageManager.NameNotFoundException e){}
        return res;
    }

    static InputStream openWithTimeout(String filepath) {
        InputStream retval = null;
        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // invokeAll waits at most 1000 ms and cancels the task if it has not finished by then.
            // get on a cancelled future throws, and the catch turns that into a null result.
            List<Future<InputStream>> list = executor.invokeAll(Collections.singletonList(new FileStreamTask(filepath)), 1000, TimeUnit.MILLISECONDS);
            // A new executor is created on every call, and shutdownNow releases its thread.
            executor.shutdownNow();
            if (list.size() > 0) {
                retval = list.get(0).get();
            }
        } catch(Exception e){
        }
        return retval;
    }

    private static boolean isZipFile(String filename) {
        InputStream is = null;
        boolean isZip = false;
        try {
            is = openWithTimeout(filename);
            if (is != null) {
                byte bytes[] = new byte[2];
                bytes[0] = 0;
                bytes[1] = 0;
                // A file shorter than two bytes, or one that cannot be opened in time, is reported
                // as not a ZIP.
                if (is.read(bytes, 0, 2) == 2) {
                    if ((bytes[0] == (byte) 'P') && (bytes[1] == (byte) 'K')) {
                        isZip = true;
                    }
                }
            }
        } catch (IOException ex) {
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }
        return isZip;
    }

    public static String getArchivePackageName(Context context, String path) {
        String retval = null;
        try {
            if (isZipFile(path)) {
                PackageManager manager = context.getPackageManager();
                // getPackageArchiveInfo returns null for an archive it cannot parse. The resulting
                // exception is caught, so the method returns null.
                PackageInfo info = manager.getPackageArchiveInfo(path, 0);
                retval = info.packageName;
            }
        } catch (Exception e) {
        }
        return retval;
    }

    public static boolean isApkArchive(Context context, String path) {
        return getArchivePackageName(context, path) != null;
    }
}
