/*
 * Builds app listings from two SQLite tables. appinfocache has one row per APK path with hash,
 * manifest and certificate data. appinfoextra is a scratch table that is rebuilt on every query.
 * queryInstalled and queryRunning fill in default columns. queryAppInfo then empties appinfoextra
 * and walks installed apps or running processes. For each package it updates the cache row through
 * updateCacheEntry and inserts an extra row through fillAppInfo, then joins the two tables on
 * filepathx = filepath. loadPackageInfo, flushCache and loadAppInfo move CachedPackageInfo data in
 * and out of appinfocache, using saveCacheEntry for update-or-insert; CacheDbHelper calls
 * createTables and dropTables.
 */
package com.obdator.engine.cache;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdator.engine.common.AppUsageHelper;
import com.obdator.engine.common.FileUtil;
import com.obdator.engine.common.HashUtil;
import com.obdator.engine.common.ProcFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

/**
 * Maintains the {@code appinfocache} table (cached per-APK data such as hashes,
 * manifest and certificates) and the {@code appinfoextra} table (per-application
 * details such as name, origin and version).
 */
final class AppInfoCache extends PackageSource {
    /**
     * Column set used by queryInstalled when the caller passes null. The 17 names are unqualified,
     * so filepath and packagename resolve to appinfocache and _id to appinfoextra in the joined
     * query.
     */
    private static final String[] DEFAULT_COLUMNS = {"_id", "packagename", "filepath", "md5", "sha256", "manifest", "certs", "reputation",
            "malwaretype", "appname", "origin", "issystemapp", "firstseen", "lastupdated", "sizeinbytes", "versioncode", "versionname"};

    /**
     * Create the {@code appinfocache} and {@code appinfoextra} tables
     * @param db Database, writable
     */
    static void createTables(SQLiteDatabase db) {
        // filepath is UNIQUE, so each APK path has at most one cache row; the update, replace and
        // insert fallbacks in saveCacheEntry and updateCacheEntry rely on this.
        db.execSQL("create table if not exists appinfocache (filepath text not null default '', shortcrc integer not null default 0, md5 text, malwaretype integer not null default 0, defversion integer not null default 0, zipok integer not null default 0, reputation text, sha256 text, manifest text, certs text, packagename text not null default '', UNIQUE(filepath));");
        // No uniqueness rule here: one row is inserted per package per listed process or installed
        // app, and filepathx is the key joined against appinfocache.filepath.
        db.execSQL("create table if not exists appinfoextra (_id INTEGER PRIMARY KEY AUTOINCREMENT,filepathx text not null default '', appname text, origin text, " +
                    "issystemapp integer not null default 0, versioncode text, versionname text, sizeinbytes integer not null default 0, firstseen integer not null default 0, lastupdated integer not null default 0, "+
                    "processname text, packagelist text, procdump text, netdump text, processid  integer not null default 0, userid  integer not null default 0 );");
    }

    /**
     * Drop the {@code appinfocache} and {@code appinfoextra} tables.
     * @param db database, writable
     */
    static void dropTables(SQLiteDatabase db) {
        // IF EXISTS lets this run even when either table was never created.
        String sql1 = "DROP TABLE IF EXISTS appinfocache";
        db.execSQL(sql1);
        String sql2 = "DROP TABLE IF EXISTS appinfoextra";
        db.execSQL(sql2);
    }

    /**
     * A {@code null} array counts as containing every value.
     */
    private static boolean contains(String[] array, String value) {
        // Starts true so that a null array matches everything; a non-null array with no match,
        // including an empty one, gives false. value must be non-null because equals is called on
        // it.
        boolean found = true;
        if (array != null) {
            found = false;
            for (String item : array) {
                if (value.equals(item)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * True as soon as one item of others is in first. A null first gives true whenever others is
     * non-empty, and an empty others gives false.
     */
    private static boolean containsAny(String[] first, String[] others) {
        boolean result = false;
        for (String item: others) {
            if (contains(first, item)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * The columns that will be queried if the caller does not request a specific set of columns
     * @return The full columns
     */
    private static String[] getDefaultColumns() {
        return DEFAULT_COLUMNS;
    }

    /**
     * The columns that will be queried if the caller does not request a specific set of columns when running
     * @return The full columns
     */
    private static String[] getRunningColumns() {
        // Copies the 17 default columns into a fresh list and appends the six process columns that
        // exist only in appinfoextra, giving 23 names; a new array is built on each call.
        List<String> items = new ArrayList<String>(Arrays.asList(getDefaultColumns()));
        items.add("processname");
        items.add("packagelist");
        items.add("procdump");
        items.add("netdump");
        items.add("processid");
        items.add("userid");
        return items.toArray(new String[] {});
    }

    private static boolean isRunning(ScanScope scope) {
        return scope == ScanScope.RUNNING;
    }

    /**
     * Looks up the JSON array stored under a uid in the map read by ProcFs.readNetDump. A null map
     * or a uid with no entry gives null, which is stored as a NULL netdump.
     */
    private static String getNetDumpJson(HashMap netdumpmap, int uid){
        if (netdumpmap != null){
            JSONArray netdumparr = (JSONArray)netdumpmap.get(uid);
            if (netdumparr != null){
                return netdumparr.toString();
            }

        }
        return null;
    }

    /**
     * Brings one APK's appinfocache row up to date. It only acts when the requested columns
     * include at least one appinfocache column; otherwise nothing is read or written.
     */
    private static void updateCacheEntry(Context context, String filepath, String packagename, String[] columns){
        if (containsAny(columns, new String[]{"filepath", "shortcrc", "md5", "malwaretype", "defversion",
                "zipok", "reputation", "sha256", "manifest", "certs", "packagename"}))
        {
            // With an in-memory entry, sha256, manifest and certs are each computed only when
            // requested and when the matching flag is set, and that flag is cleared once the value
            // is in values.
            CachedPackageInfo cachedPackageInfo = PackageInfoCache.getCachedEntry(context, filepath);
            if (cachedPackageInfo != null){
                cachedPackageInfo.resolveMd5(filepath);
                String packageName = cachedPackageInfo.getPackageName();
                ContentValues values = new ContentValues();
                if (contains(columns, "sha256") && cachedPackageInfo.isScanned()) {
                    String sha256 = HashUtil.sha256File(filepath);
                    // An empty string rather than NULL is stored on failure, so loadPackageInfo
                    // does not report the column as missing.
                    values.put("sha256", sha256 != null ? sha256 : "");
                    cachedPackageInfo.clearScanned();
                }
                if (contains(columns, "manifest") && cachedPackageInfo.isCertificateVerified()) {
                    String manifest = AppInfoDatabase.findAppValue(context, packageName, filepath);
                    values.put("manifest", manifest != null ? manifest : "");
                    cachedPackageInfo.clearCertificateVerified();
                }
                if (contains(columns, "certs") && cachedPackageInfo.isSignatureVerified()) {
                    List<CertData> certs = AppInfoDatabase.listAppsByKey(context, packageName, filepath);
                    // toJson2 turns a null list into an empty string, so the stored certs value is
                    // not NULL on this path.
                    values.put("certs", CertData.toJson2(certs));
                    cachedPackageInfo.clearSignatureVerified();
                }
                // Nothing is written unless the entry is dirty; saveCacheEntry then adds the
                // remaining cache fields to values and clears the dirty flag.
                if (cachedPackageInfo.isDirty()) {
                    saveCacheEntry(context, cachedPackageInfo, filepath, values);
                    AppInfoDatabase.log("Flushed: " + values);
                }
            } else {
                // No in-memory entry: a minimal row is written only for a file that exists. It
                // holds the path, the package name and, if requested, the manifest.
                if (FileUtil.fileExists(filepath)) {
                    ContentValues values = new ContentValues();
                    values.put("filepath", filepath);
                    values.put("packagename", packagename);
                    if (contains(columns, "manifest")) {
                        String manifest = AppInfoDatabase.findAppValue(context, packagename, filepath);
                        values.put("manifest", manifest != null ? manifest : "");
                    }
                    SQLiteDatabase db = AppInfoDatabase.getInstance(context).database;
                    // replace deletes any row with the same filepath before inserting, so columns
                    // absent from values return to their defaults. A result of -1 marks failure
                    // and leads to a plain insert.
                    long nRows = db.replace("appinfocache", null, values);
                    if (nRows < 0) {
                        db.insert("appinfocache", null, values);
                    }
                }
            }
        }
    }

    /**
     * Refills values with the appinfoextra columns for one package. filepathx is always set; every
     * other column is set only when requested.
     */
    private static void fillAppInfo(Context context, String filepath, String packagename, String[] columns, ContentValues values){
        {
            // refreshExtraTable reuses values across packages and most puts below are conditional,
            // so the previous package's entries are removed first to keep them out of this row.
            values.remove("filepathx");
            values.remove("appname");
            values.remove("origin");
            values.remove("issystemapp");
            values.remove("versioncode");
            values.remove("versionname");
            values.remove("versioncode");
            values.remove("sizeinbytes");
            values.remove("firstseen");
            values.remove("lastupdated");

            PackageManager pkgManager = context.getPackageManager();

            PackageInfo packageInfo = null;
            String versionname = "";
            int versioncode = 0;
            try {
                // For an unknown package the exception is printed and the method carries on with
                // versionname empty, versioncode 0 and packageInfo null.
                packageInfo = pkgManager.getPackageInfo(packagename, 0);
                versionname = packageInfo.versionName;
                versioncode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            values.put("filepathx", filepath);

            if (contains(columns, "appname")) {
                try {
                    // Any failure while resolving the label leaves appname out of values, so the
                    // inserted row gets NULL there.
                    ApplicationInfo appinfo = pkgManager.getApplicationInfo(packagename, 0);
                    values.put("appname", pkgManager.getApplicationLabel(appinfo).toString());
                } catch(Exception e){}
            }

            if (contains(columns, "origin")) {
                values.put("origin", pkgManager.getInstallerPackageName(packagename));
            }
            if (contains(columns, "issystemapp")) {
                values.put("issystemapp", PackageUtil.isSystemApp(context, packagename));
            }

            if (contains(columns, "versioncode")) {
                values.put("versioncode", versioncode);
            }

            if (contains(columns, "versionname")) {
                values.put("versionname", versionname);
            }

            long sizebytes = 0;
            long lastUpdated = 0;
            long installMillis = 0;
            try {
                // File.lastModified and length return 0 for a missing file, so lastUpdated and
                // sizebytes start at 0 in that case.
                File fl = new File(filepath);
                lastUpdated = fl.lastModified();
                sizebytes = fl.length();
            }catch(SecurityException e){}

            // Read through reflection; the file timestamp is kept if this fails
            try{
                java.lang.reflect.Field field = PackageInfo.class.getField("lastUpdateTime");
                lastUpdated = field.getLong(packageInfo);
            }catch(Exception e){}

            try{
                // When packageInfo is null, getLong throws and installMillis falls back to
                // lastUpdated, which is then the file modification time.
                java.lang.reflect.Field field = PackageInfo.class.getField("firstInstallTime");
                installMillis = field.getLong(packageInfo);
            }catch(Exception e){
                installMillis = lastUpdated;
            }

            
            // Keeps lastupdated no earlier than firstseen. For example, firstInstallTime 2000 and
            // lastUpdateTime 1500 store firstseen 2000 and lastupdated 2000.
            if (lastUpdated < installMillis){
                lastUpdated = installMillis;
            }


            if (contains(columns, "firstseen")) {
                values.put("firstseen", installMillis);
            }

            if (contains(columns, "lastupdated")) {
                values.put("lastupdated", lastUpdated);
            }

            if (contains(columns, "sizeinbytes")) {
                values.put("sizeinbytes", sizebytes);
            }
        }
    }

    /**
     * Rebuilds appinfoextra from scratch. The matching appinfocache rows are updated in the same
     * pass, one cache update and one extra row per package, inside a single transaction for either
     * scope.
     */
    private static void refreshExtraTable(Context context, ScanScope running, String[] columns) {
        SQLiteDatabase db = AppInfoDatabase.getInstance(context).database;

        // Delete everything in 'appinfoextra' before we get started
        db.delete("appinfoextra", null, null);

        ContentValues values = new ContentValues();
        // Raw map from ProcFs.readNetDump. It is read once for all processes, and only when
        // netdump is requested.
        HashMap netdumpmap = null;


        if (isRunning(running)){
            List<com.obdator.engine.common.ProcessInfo> procItems = null;

            if (contains(columns, "netdump")) {
                netdumpmap = ProcFs.readNetDump();
            }

            db.beginTransaction();
            try {
                procItems = AppUsageHelper.getRunningProcesses(context);
                for (com.obdator.engine.common.ProcessInfo p : procItems) {
                    // Process columns are reset once per process and then shared by every package
                    // row of that process; fillAppInfo swaps out only the per-package columns.
                    values.clear();
                    if (contains(columns, "processid")) {
                        values.put("processid", p.getPid());
                    }
                    if (contains(columns, "userid")) {
                        values.put("userid", p.getUid());
                    }

                    if (contains(columns, "processname")) {
                        values.put("processname", p.getProcessName());
                    }
                    if (contains(columns, "procdump")) {
                        String sa = ProcFs.readProcDump(p.getPid());
                        values.put("procdump", sa);
                    }

                    if (contains(columns, "netdump")) {
                        String netdump = getNetDumpJson(netdumpmap, p.getUid());
                        values.put("netdump", netdump);
                    }

                    if (contains(columns, "packagelist")) {
                        // All of the process's package names go into one JSON array string, which
                        // is repeated on each of that process's rows.
                        JSONArray pkgJson = new JSONArray();
                        String[] pkgs = p.getPackageList();
                        for (String pk : pkgs) {
                            pkgJson.put(pk);
                        }
                        values.put("packagelist", pkgJson.toString());
                    }

                    String[] packages = p.getPackageList();
                    for (String packagename : packages) {
                        // getSourceDir returns an empty string for an unknown package, and that
                        // empty path is used both for the cache update and as filepathx.
                        String filepath = PackageUtil.getSourceDir(context, packagename);
                        updateCacheEntry(context, filepath, packagename, columns);
                        fillAppInfo(context, filepath, packagename, columns, values);
                        db.insert("appinfoextra", null, values);
                    }
                }
                // Success is marked only after the whole loop. An exception part-way skips this,
                // so endTransaction rolls back the rows inserted so far.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
		} else {
            // Installed scope: one row per application from getInstalledApplications(0), with
            // sourceDir as the APK path. values is never cleared here, so only fillAppInfo's
            // removals keep rows apart.
            PackageManager pkgManager = context.getPackageManager();
            db.beginTransaction();
            try {
                for (ApplicationInfo app : pkgManager.getInstalledApplications(0)) {
                    updateCacheEntry(context, app.sourceDir, app.packageName, columns);
                    fillAppInfo(context, app.sourceDir, app.packageName, columns, values);
                    db.insert("appinfoextra", null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Every call rebuilds appinfoextra before querying, so each query costs a full walk of apps or
     * processes. The left outer join keeps apps that have no cache row, with NULL cache columns.
     */
    private static Cursor queryAppInfo(Context context, ScanScope running, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
		refreshExtraTable(context, running, columns);
        String joinedTables = "appinfoextra" + " LEFT OUTER JOIN " + "appinfocache" + " ON (" + "appinfoextra" + ".filepathx = " + "appinfocache.filepath" + ")";
        SQLiteDatabase db = AppInfoDatabase.getInstance(context).database;
        Cursor cursor = db.query(joinedTables, columns, selection, selectionArgs, null, null, sortOrder);
        return cursor;
    }

    /**
     * A null columns array is replaced with the defaults before refreshExtraTable sees it, so
     * contains never receives null on this path.
     */
    static Cursor queryInstalled(Context context, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        return queryAppInfo(context, ScanScope.INSTALLED, columns != null ? columns : getDefaultColumns(), selection, selectionArgs, sortOrder);
    }

    /**
     * Running scope defaults to the 23 columns from getRunningColumns.
     */
    static Cursor queryRunning(Context context, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        return queryAppInfo(context, ScanScope.RUNNING, columns != null ? columns : getRunningColumns(), selection, selectionArgs, sortOrder);
    }

    /**
     * Reads the cache row for filepath and asks the validator whether it still holds, deleting the
     * row when it does not. A null validator skips the whole check.
     */
    static void loadPackageInfo(Context context, String filepath, CacheValidator validator) {
        if (validator != null) {
            String[] columns = {"filepath", "shortcrc", "md5", "malwaretype", "defversion", "zipok", "reputation",
                    "sha256", "manifest", "certs", "packagename"};
            long shortcrc = 0;
            String reputation = null;
            String md5 = null;
            int malwaretype = 0;
            int defversion = 0;
            boolean zipok = false;
            boolean missingsha256 = false;
            boolean missingmanifest = false;
            boolean missingcerts = false;
            String storedfilepath = null;
            String packagename = null;
            SQLiteDatabase db = AppInfoDatabase.getInstance(context).database;
            Cursor cursor = db.query("appinfocache", columns, "filepath=?", new String[]{filepath}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        storedfilepath = cursor.getString(0);
                        shortcrc = cursor.getLong(1);
                        md5 = cursor.getString(2);
                        malwaretype = cursor.getInt(3);
                        defversion = cursor.getInt(4);
                        zipok = cursor.getInt(5) != 0;
                        reputation = cursor.getString(6);
                        // Only NULL counts as missing; the empty strings written when a hash or
                        // lookup fails count as present.
                        missingsha256 = cursor.getString(7) == null;

                        missingmanifest = cursor.getString(8) == null;
                        missingcerts = cursor.getString(9) == null;

                        packagename = cursor.getString(10);
                    }
                } finally {
                    cursor.close();
                }
                // With no matching row storedfilepath stays null. The validator is consulted only
                // when FileUtil.fileExists reports the stored path as present.
                if (FileUtil.fileExists(storedfilepath)) {
                    boolean isValid = validator.isValid(storedfilepath, packagename, shortcrc, md5, malwaretype, defversion,
                            zipok, reputation, missingsha256, missingmanifest, missingcerts);
                    if (!isValid) {
                        // After deletion, the next saveCacheEntry for this path takes its insert
                        // branch.
                        deleteCacheEntry(context, filepath);
                    }
                }
            }
        }
    }

    static void deleteCacheEntry(Context context, String filepath) {
        SQLiteDatabase db = AppInfoDatabase.getInstance(context).database;
        // The path is bound as an argument rather than concatenated into the SQL.
        db.execSQL("DELETE FROM appinfocache WHERE filepath=?", new Object[]{filepath});
    }

    /**
     * Write a cache entry, updating an existing row or inserting a new one.
     * @return {@code true} if a new row was inserted
     */
    private static boolean saveCacheEntry(Context context, CachedPackageInfo info, String filepath, ContentValues values) {
        // values may already hold sha256, manifest or certs. The core fields are added, an UPDATE
        // keyed on the path is tried, and an insert follows only when no row matched.
        boolean inserted = false;
        if (info != null) {
            values.put("filepath", filepath);
            values.put("shortcrc", info.getCrc());
            values.put("packagename", info.getPackageName());
            values.put("md5", info.getMd5());
            values.put("malwaretype", info.getVersionCode());
            values.put("defversion", info.getTargetSdk());
            values.put("zipok", info.isDebuggable());
            values.put("reputation", info.getVersionName());
            SQLiteDatabase db = AppInfoDatabase.getInstance(context).database;
            int nRows = db.update("appinfocache", values, "filepath=?", new String[]{filepath});
            if (nRows > 0) {
                AppInfoDatabase.log("Updated: " + filepath);
            } else {
                AppInfoDatabase.log("Inserted: " + filepath);
                db.insert("appinfocache", null, values);
                inserted = true;
            }
            // The dirty flag is cleared after either branch.
            info.setDirty(false);
        }
        return inserted;
    }

    /**
     * Writes every dirty CachedPackageInfo in the map inside one transaction, skipping null and
     * clean entries. Entries that needed a new row get setAllChecked(true).
     */
    static void flushCache(Context context, ConcurrentHashMap<String, CachedPackageInfo> cachedPackages) {
        if (cachedPackages != null) {
            SQLiteDatabase db = AppInfoDatabase.getInstance(context).database;
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                for (Map.Entry<String, CachedPackageInfo> entry : cachedPackages.entrySet()) {
                    CachedPackageInfo item = entry.getValue();
                    if (item != null && item.isDirty()) {
                        // values is shared across entries, so it is cleared to keep one entry's
                        // fields out of the next.
                        values.clear();
                        boolean inserted = saveCacheEntry(context, item, entry.getKey(), values);
                        if (inserted) {
                            item.setAllChecked(true);
                        }
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Builds PackageDetails from the cached sha256, manifest and certs columns. Any that are NULL
     * are computed, and the results are written back when something new was found.
     */
    static PackageDetails loadAppInfo(Context context, CachedPackageInfo cachedPackageInfo, String filepath) {
        String md5 = null;
        String signature = null;
        String certData = null;
        String[] columns = {"sha256", "manifest", "certs"};
        SQLiteDatabase db = AppInfoDatabase.getInstance(context).database;
        Cursor cursor = db.query("appinfocache", columns, "filepath=?", new String[]{filepath}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // md5 receives the sha256 column, signature the manifest column and certData
                    // the certs column.
                    md5 = cursor.getString(0);
                    signature = cursor.getString(1);
                    certData = cursor.getString(2);
                }
            } finally {
                cursor.close();
            }
        }

        boolean needsUpdate = false;

        PackageDetails retval = new PackageDetails();

        // With no CachedPackageInfo the package name is null; the PackageManager calls then fail
        // into the catch and packageName ends up null.
        String pkgname = cachedPackageInfo == null ? null : cachedPackageInfo.getPackageName();

        try {
            PackageManager manager = context.getPackageManager();
            // versionName receives the installer package name and packageName the application
            // label.
            retval.versionName = manager.getInstallerPackageName(pkgname);
            ApplicationInfo appinfo = manager.getApplicationInfo(pkgname, 0);
            retval.packageName = manager.getApplicationLabel(appinfo).toString();
        } catch(Exception e){
            retval.packageName = null;
        }

        // Compute the SHA-256 of the APK if it is not cached yet
        if (md5 == null) {
            // If no hash can be computed, signature in the result stays null and no write is
            // triggered.
            md5 = HashUtil.sha256File(filepath);
            if (md5 != null) {
                needsUpdate = true;
            }
        }
        retval.signature = md5;

        if (signature == null) {
            signature = AppInfoDatabase.findAppValue(context, pkgname, filepath);
            if (signature != null) {
                needsUpdate = true;
            }
        }
        retval.installerName = signature;

        List<CertData> certs;
        // A stored empty string is not NULL, so it goes to fromJson2, which yields an empty list
        // instead of a recomputation.
        if (certData == null) {
            certs = AppInfoDatabase.listAppsByKey(context, pkgname, filepath);
            if (certs != null && certs.size() > 0) {
                needsUpdate = true;
            }
            certData = CertData.toJson2(certs);
        } else {
            certs = CertData.fromJson2(certData);
        }

        if (certs != null && certs.size() > 0) {
            // activities receives each certificate's bytes as unwrapped Base64 and permissions
            // each checksum in lower case, both in list order.
            String[] names = new String[certs.size()];
            for (int i = 0; i < certs.size(); ++i) {
                names[i] = certs.get(i).getBase64Data();
            }
            retval.activities = names;
            retval.permissions = toLowerCaseNames(certs);
        } else {
            retval.activities = null;
            retval.permissions = null;
        }

        // Writes back only when a value was newly computed and there is an entry to save;
        // setAllChecked(false) follows the save.
        if (cachedPackageInfo != null && needsUpdate) {
            ContentValues values = new ContentValues();
            values.put("certs", certData);
            values.put("sha256", md5);
            values.put("manifest", signature);
            saveCacheEntry(context, cachedPackageInfo, filepath, values);
            cachedPackageInfo.setAllChecked(false);
        }

        return retval;
    }

    private static String[] toLowerCaseNames(List<CertData> certs) {
        // Returns null, not an empty array, for a null or empty list.
        String[] names = null;
        if (certs != null && certs.size() > 0) {
            int nSize = certs.size();
            names = new String[nSize];
            for (int i = 0; i < nSize; ++i) {
                names[i] = certs.get(i).getChecksum().toLowerCase();
            }
        }
        return names;
    }
}
