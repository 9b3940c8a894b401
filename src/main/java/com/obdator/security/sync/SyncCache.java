/*
 * Keeps a local SQLite mirror of a remote storage service's folder tree, favorites and
 * synced-folder registrations, and moves files between the device and the server. A single lazily
 * built instance owns the writable database. The process-wide containerCache records, for each
 * container, the last change generation seen from the server, when it was fetched, a baseline
 * generation and the parent ids reported changed since then. Listing calls go through syncFolder,
 * which reuses a folder's cached rows while checkFolderUpToDate finds them current against that
 * generation data, and otherwise lists the folder again from the server. Uploads and downloads
 * compare MD5 hashes to skip identical transfers, and a successful upload invalidates the parent
 * folder so its cached listing is rebuilt.
 */
package com.obdator.security.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.obdator.security.Logger;

public class SyncCache {

	/**
	 * Process-wide map from a local path to its "container:item" string. Only resolveFolderIds
	 * fills and reads it, always while holding a lock on this map, and it is emptied once it holds
	 * more than 1000 entries.
	 */
	private static HashMap pathCache = new HashMap();

    /**
     * The single instance. getInstance builds it on the first call and ignores the Context passed
     * to every later call.
     */
    private static SyncCache instance = null;

    public static SyncCache getInstance(Context ctx) {
        if (instance == null) {
            instance = new SyncCache(ctx);
        }
        return instance;
    }

    /**
     * Opened on first use by getDatabase and kept for the life of the instance; finalize drops the
     * reference.
     */
    private SQLiteDatabase database;
    private SyncDatabaseHelper helper;

    /**
     * Construction runs the weekly purge check. Because lastPurgeTime starts at zero, the first
     * instance built in a process always purges stale rows.
     */
    private SyncCache(Context ctx) {
        super();
        helper = SyncDatabaseHelper.getInstance(ctx);
        purgeIfExpired();
    }

    /**
     * Every static helper reaches the database through getInstance(ctx).getDatabase(), so they all
     * share this one writable handle.
     */
    final SQLiteDatabase getDatabase() {
        if (database == null) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    /**
     * Closes the helper and drops the database reference when the instance is collected,
     * swallowing any Throwable.
     */
    @Override
    protected void finalize() {
        try {
            helper.close();
            database = null;
        } catch (Throwable ignore) {
        }
    }

    /**
     * Creates the tables the cache reads and writes: remote item rows, per-folder generation
     * records, synced-folder registrations, favorites and the settings table.
     */
    public static void createTables(SQLiteDatabase db) {
        RemoteItemsSchema.createTable(db);
        FoldersSchema.createTable(db);
        SyncedFoldersSchema.createTable(db);
        FavoritesSchema.createTable(db);
        SettingsStore.createTable(db);
    }

    /**
     * On a schema upgrade the four cache tables are dropped and rebuilt empty, so cached listings,
     * favorites and synced-folder registrations are lost. SettingsStore's table is not dropped
     * here.
     */
    public static void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        // drop the cache tables and create them again
        FavoritesSchema.dropTable(db);
        SyncedFoldersSchema.dropTable(db);

        FoldersSchema.dropTable(db);
        RemoteItemsSchema.dropTable(db);

        createTables(db);
    }

    /**
     * Wall-clock milliseconds of the last purge. It is static, so it is shared across the process
     * and starts at zero.
     */
    private static long lastPurgeTime = 0;

    /**
     * Deletes every remote item row not flagged as synced and every folders row; the "1" where
     * clause matches all rows. Losing the folders rows makes checkFolderUpToDate treat each folder
     * as unknown, so its next listing is fetched again. The purge time is recorded before the
     * deletes, and exceptions are printed and swallowed.
     */
    private static void purgeStaleRows(SQLiteDatabase db) {
        lastPurgeTime = (new Date()).getTime();
        try {
            db.delete("remote_items", "(issynced=0)", null);
            db.delete("folders", "1", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A week is 1000*60*60*24*7 = 604,800,000 ms, which still fits in an int. Only the constructor
     * calls this method, so the check runs when the instance is built.
     */
    private void purgeIfExpired() {
        // if one week old, purge stale entries
        if ((new Date()).getTime() > lastPurgeTime + (1000 * 60 * 60 * 24 * 7)) {
            purgeStaleRows(getDatabase());
        }
    }

    /**
     * Maps a container id to its SyncProgress. bytesDone holds the last server generation seen,
     * bytesTotal the wall-clock ms of that fetch, startTime a baseline generation below which
     * every recorded folder counts as stale, and pendingPaths the parent ids reported changed
     * since. The map is static, so it outlives the instance, and clearAll empties it.
     */
    private static final ConcurrentHashMap containerCache = new ConcurrentHashMap();

    private static void logDebug(String msg) {
    }

    private static void logEvent(String name, String params) {
    }

    /**
     * Decides whether a folder recorded at generation startGen needs listing again. It first
     * refreshes the container's generation if the data is older than 60 seconds; if the result
     * still equals startGen, nothing has changed. Otherwise the folder is stale when no generation
     * data exists, when startGen is below the baseline startTime, or when its id is in
     * pendingPaths. Example: stored 40, current 42, baseline 10 and pendingPaths holding "A":
     * folder "A" is stale and folder "C" is not.
     */
    private static boolean isFolderStale2(StorageApiClient inst, String containerId, String path, long startGen) {
        logDebug("isFolderStale(" + containerId + ", " + path + ", " + startGen + ")");
        if (ensureFresh(inst, containerId, 60000) == startGen) {
            logDebug("isFolderStale freshest of fresh");
            return false;
        }

        SyncProgress gd = getContainerGeneration(containerId);
        if (gd == null) {
            logDebug("isFolderStale ERROR -- force refresh");
            return true;
        }

        if (startGen < gd.startTime) {
            logDebug("isFolderStale stale -- force refresh");
            return true;
        } else if (gd.pendingPaths.contains(path)) {
            logDebug("isFolderStale contains folder in list -- force refresh");
            return true;
        } else {
            logDebug("isFolderStale folder not in list -- refresh not needed");
            return false;
        }
    }

    /**
     * Returns the container's last seen generation, or 0 when the container has no entry yet.
     */
    private static long getCachedGeneration(String containerId) {
        SyncProgress sp = (SyncProgress) containerCache.get(containerId);
        long result = ((sp == null) ? 0 : sp.bytesDone);
        logDebug("getCachedContainerGeneration(" + containerId + ") returned " + result);
        return result;
    }

    /**
     * Only fills in missing generation data; an existing entry is left alone however old it is.
     */
    private static void refreshIfMissing(StorageApiClient inst, String containerId) {
        if (getContainerGeneration(containerId) == null) {
            logDebug("getCachedContainerGeneration: Need update: gd == null");
            updateGenerationFromCloud(inst, containerId);
        }
    }

    /**
     * Refreshes when there is no entry, or when timeoutMs is non-negative and the fetch time in
     * bytesTotal is older than now minus timeoutMs. A negative timeout never refreshes an existing
     * entry. Example: fetched at 100000, now 170000, timeout 60000 gives 100000 < 110000, so it
     * refreshes. The value returned is the cached generation afterwards, or 0 if the refresh
     * stored nothing.
     */
    private static long ensureFresh(StorageApiClient inst, String containerId, long timeoutMs) {
        //refresh only if older than timeoutMs
        logDebug("getCachedContainerGeneration(" + containerId + ", " + timeoutMs + ")");
        SyncProgress gd = getContainerGeneration(containerId);
        if (gd == null) {
            logDebug("getCachedContainerGeneration: Need update: gd == null");
            updateGenerationFromCloud(inst, containerId);
        } else if (timeoutMs >= 0) {
            if (gd.bytesTotal < ((new Date()).getTime() - timeoutMs)) {
                logDebug("getCachedContainerGeneration: Need update: stale");
                updateGenerationFromCloud(inst, containerId);
            } else {
                logDebug("getCachedContainerGeneration: container generation data is fresh");
            }
        }
        return getCachedGeneration(containerId);
    }

    /**
     * Called once a folder has been listed again, so its id no longer marks it as stale.
     */
    private static void removeCachedFolder(String containerId, String path) {
        SyncProgress gd = (SyncProgress) containerCache.get(containerId);
        if (gd != null) {
            gd.pendingPaths.remove(path);
        }
    }

    private static SyncProgress getContainerGeneration(String containerId) {
        return (SyncProgress) containerCache.get(containerId);
    }

    /**
     * Asks the server for changes since the cached generation, or since 0 when none is cached, and
     * folds the answer into containerCache. On any exception, such as a missing "__sync" object,
     * it logs and returns; changes already made to an existing entry stay in place.
     */
    private static void updateGenerationFromCloud(StorageApiClient inst, String containerId) {
        try {
            long syncId = 0;
            SyncProgress gd = getContainerGeneration(containerId);
            if (gd == null) {
                logDebug("updateContainerGenerationFromCloud: gd==null");
            } else {
                syncId = gd.bytesDone;
            }

            // ask for current generation
            JSONObject json = inst.downloadChanges(containerId, syncId);
            if (json != null) {
                JSONObject sync = json.getJSONObject("__sync");
                long nowgen = sync.optLong("generation", -1);
                // loop through from given generation to latest which will also prime the sync id
                boolean primeCurrentGen = false;
                // While the server reports more changes, the first pass requests Long.MAX_VALUE to
                // learn the current generation. A positive value below the fixed bound ends the
                // loop at once with that generation. Otherwise paging continues from the larger of
                // generation and folderGeneration; for example 50 and 55 continue from 55. A null
                // page returns without touching the cache.
                while (sync.optBoolean("moreChangesAvailable", false)) {
                    long folderGen = sync.optLong("folderGeneration", nowgen);
                    long since = ((nowgen > folderGen) ? nowgen : folderGen);
                    if (!primeCurrentGen) {
                        primeCurrentGen = true;
                        json = inst.downloadChanges(containerId, Long.MAX_VALUE);
                        if (json != null) {
                            nowgen = json.getJSONObject("__sync").optLong("generation", -1);
                            // a real generation below the requested maximum ends the scan
                            if (nowgen > 0 && nowgen < 9223372036853727232L) {
                                break;
                            }
                            //continue in case additional changes got added since
                        }
                    }
                    json = inst.downloadChanges(containerId, since);
                    if (json == null) {
                        return;
                    }
                    sync = json.getJSONObject("__sync");
                    nowgen = sync.optLong("generation", -1);
                }

                if (nowgen == syncId) {
                    logDebug("updateContainerGenerationFromCloud did not detect a generation change from " + syncId);
                } else {
                    logDebug("updateContainerGenerationFromCloud detected generation change from " + syncId + " to " + nowgen);
                }

                // if too many generations detected, just rebuild everything
                if ((nowgen >= 0) && (gd != null)) {
                    // This runs only for an existing entry and a non-negative generation. If the
                    // loop was entered, or more than 30 ids are pending, the per-folder list is
                    // dropped and the baseline moves to the new generation, so isFolderStale2
                    // treats every folder recorded below it as stale. Otherwise each result's
                    // ParentID is added to pendingPaths. Example: cached 40, answer 42 with
                    // results under "A" and "B" adds both ids.
                    if (primeCurrentGen || (gd.pendingPaths.size() > 30)) {
                        logDebug("updateContainerGenerationFromCloud too many items!!!");
                        gd.startTime = nowgen;
                        gd.pendingPaths.clear();
                    } else {
                        JSONArray results = json.getJSONArray("results");
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject item = results.getJSONObject(i);
                            gd.pendingPaths.add(item.getString("ParentID"));
                        }
                    }
                }

                // store the new generation
                if (nowgen > 0) {
                    // Only a positive generation is stored. A new entry takes that generation as
                    // both its baseline and its current value, and bytesTotal records the fetch
                    // time that ensureFresh measures age against.
                    if (gd == null) {
                        gd = new SyncProgress();
                        gd.startTime = nowgen;
                    }
                    gd.bytesDone = nowgen;
                    gd.bytesTotal = (new Date()).getTime();
                    containerCache.put(containerId, gd);

                    logEvent("updateCGFC", containerId);
                }
            }
        } catch (Exception e) {
            Logger.error("updateContainerGenerationFromCloud exception ", e);
        }
    }

    /**
     * Clears both layers: the unsynced item rows and all folder records in the database, and all
     * generation data held in memory.
     */
    public static void clearAll(Context ctx) {
        purgeStaleRows(getInstance(ctx).getDatabase());
        containerCache.clear();
    }

    /**
     * Refreshes the container's generation first, so the stale check inside syncFolder sees the
     * latest pending ids; the folder is then listed again only if it is no longer current.
     */
    static void invalidateFolder(Context ctx, StorageApiClient inst, String containerId, String path) {
        updateGenerationFromCloud(inst, containerId);
        // now determine if this resets generation and remove from cached folders
        SyncCache instance = getInstance(ctx);
        instance.syncFolder(ctx, instance.getDatabase(), containerId, path);
        logEvent("invFC", containerId);
    }

    /**
     * Returns true only when a folders row exists for this container and path, its is_synced flag
     * equals forceUpdate, and isFolderStale2 finds it current; in that case the row's generation
     * and updated_ms are moved forward. With no row, generation data is only filled in and false
     * is returned, so the caller lists the folder again. A null cursor also gives false.
     */
    private boolean checkFolderUpToDate(Context ctx, SQLiteDatabase db, String containerId, String path, boolean forceUpdate) {
        boolean result = false;
        boolean mismatchFound = false;
        String strParents[] = new String[]{containerId, path};
        Cursor cursor = db.query(
                "folders",
                null,
                "(container_id=?) AND (item_id=?) ",
                strParents, null, null, null);
        if (cursor != null) {
            long gen = -1;
            if (cursor.moveToFirst()) {
                ContentValues cv = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, cv);
                gen = cv.getAsLong("generation").longValue();
                boolean itemFlag = (cv.getAsInteger("is_synced").intValue() != 0);
                // The stored flag records whether the folder counted as synced when it was last
                // listed, so a difference means the children's issynced values must be rebuilt.
                if (itemFlag != forceUpdate) {
                    mismatchFound = true;
                }
            }
            cursor.close();

            try {
                StorageApiClient inst = SyncDeviceManager.getInstance(ctx).getApi();
                if (gen >= 0) {
                    if (!isFolderStale2(inst, containerId, path, gen)) {
                        ContentValues cv = new ContentValues();
                        cv.put("generation", getCachedGeneration(containerId));
                        cv.put("updated_ms", (new Date()).getTime());
                        db.update("folders",
                                cv,
                                "(container_id=?) AND (item_id=?) ",
                                strParents);
                        result = true;
                    }
                } else {
                    refreshIfMissing(inst, containerId);
                }
            } catch (Exception e) {
            }
            // The row update above may already have run, but a flag mismatch still forces a new
            // listing.
            if (mismatchFound) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Deletes the folders record of the given item's parent, so the parent's next listing is
     * fetched again and its children's issynced flags are recomputed. Nothing happens for a null
     * or empty id or for an item with no cached row. The delete matches on item_id alone, in any
     * container.
     */
    private void removeParentFolder(SQLiteDatabase db, String itemId) {
        // if item id is stored in folders table, delete it
        if ((itemId != null) && (itemId.length() > 0)) {
            String[] param = new String[]{itemId};
            Cursor cursor = db.query(
                    "remote_items",
                    new String[]{"parent_id"},
                    "(item_id=?) ", param, null, null, null
            );
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    db.delete(
                            "folders",
                            "(item_id=?) ",
                            new String[]{cursor.getString(0)}
                    );
                }
                cursor.close();
            }
        }
    }

    /**
     * True when any syncd_folders row matches either the local path or the item id. A null
     * argument is replaced by the fixed string, so each selection argument is a non-null string.
     */
    private boolean isFolderSynced(SQLiteDatabase db, String localPath, String itemId) {
        boolean result = false;
        String[] params = new String[]{
                ((localPath == null) ? "x-bbfb2cc6-f4c1-4b7a-8c0b-1028e2958268" : localPath),
                ((itemId == null) ? "x-bbfb2cc6-f4c1-4b7a-8c0b-1028e2958268" : itemId)
        };
        Cursor cursor = db.query("syncd_folders",
                new String[]{"item_id"},
                "((localpath=?) OR (item_id=?)) ",
                params, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = true;
            }
            cursor.close();
        }
        return result;
    }

    // return true if the folder was modified, else false
    private boolean syncFolder(Context ctx, SQLiteDatabase db, String containerId, String path) {
        // Lists the folder again from the server unless checkFolderUpToDate accepts the cached
        // rows. The synced state is passed to that check, so a change in it also forces a new
        // listing. Returns true once a new listing was attempted, even if a caught exception cut
        // it short. In that case the old child rows may already be deleted and no folders row is
        // written, so the next call lists the folder again.
        boolean parentIsSyncedFolder = isItemSynced(db, path);
        if (!checkFolderUpToDate(ctx, db, containerId, path, parentIsSyncedFolder)) {
            try {
                ContentValues cv = new ContentValues();
                String strParents[] = new String[]{containerId, path};

                // The old child rows go first so that items removed on the server disappear; rows
                // for the current children are then written with replace.
                db.delete("remote_items",
                        "(container_id=?) AND (parent_id=?) ",
                        strParents);

                StorageApiClient inst = SyncDeviceManager.getInstance(ctx).getApi();
                // Pages are fetched by passing the previous page back to listChildren until it
                // returns null.
                JSONObject myDocuments = inst.listChildren(containerId, path, (JSONObject) null);
                while (myDocuments != null) {
                    JSONArray results = inst.getResults(myDocuments);
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject object = results.getJSONObject(i);
                        cv.clear();
                        String folderName = object.getString("Name");
                        String newItemId = object.getString("ID");
                        String newItemHash = object.getString("Hash");
                        cv.put("name", folderName);
                        cv.put("item_id", newItemId);
                        cv.put("container_id", containerId);
                        cv.put("parent_id", path);
                        cv.put("size", object.getString("Size"));
                        cv.put("hash", newItemHash);
                        String timestamp = FileUtils.formatJsonDate(object.getString("LastModifiedUtc"));
                        if (timestamp != null) {
                            cv.put("timestamp", timestamp);
                        }
                        if (object.getString("Type").equalsIgnoreCase("Container")) {
                            cv.put("type", "Container");
                            cv.put("isfolder", 1);
                            // A child folder counts as synced when the parent is synced or when
                            // the child is registered in syncd_folders by id; a file counts as
                            // synced when the parent is synced or when it is a favorite.
                            boolean isChildSynced = parentIsSyncedFolder ? true : isFolderSynced(db, null, newItemId);
                            cv.put("issynced", (isChildSynced ? 1 : 0));
                        } else {
                            cv.put("type", "File");
                            cv.put("isfolder", 0);
                            boolean isChildSynced = parentIsSyncedFolder ? true : isFavoriteInDb(db, newItemId);
                            cv.put("issynced", (isChildSynced ? 1 : 0));
                        }

                        db.replace("remote_items", null, cv);
                    }
                    myDocuments = inst.listChildren(containerId, path, myDocuments);
                }
                // Deleting and then inserting rewrites the folders record with the generation
                // current at listing time and the synced flag that checkFolderUpToDate later
                // compares against.
                db.delete("folders",
                        "(container_id=?) AND (item_id=?) ",
                        strParents);
                cv.clear();

                cv.put("item_id", path);
                cv.put("container_id", containerId);
                cv.put("generation", getCachedGeneration(containerId));
                cv.put("is_synced", (parentIsSyncedFolder ? 1 : 0));
                cv.put("updated_ms", (new Date()).getTime());
                db.insert("folders", null, cv);

                removeCachedFolder(containerId, path);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Treats an item as synced when the item or its direct parent is registered in syncd_folders,
     * or when the parent's remote row has issynced set. The parent id comes from the item's own
     * row; when there is no row, the fixed string is used as the parent id.
     */
    private boolean isItemSynced(SQLiteDatabase db, String itemId) {
        String parentId = "x-bbfb2cc6-f4c1-4b7a-8c0b-1028e2958268";
        boolean isSynced = false;
        Cursor cursor = db.query(
                "remote_items",
                new String[]{"parent_id"},
                "(item_id=?) ",
                new String[]{itemId}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                parentId = cursor.getString(0);
            }
            cursor.close();
        }
        String[] params = new String[]{itemId, parentId};
        cursor = db.query(
                "syncd_folders",
                new String[]{"item_id"},
                "((item_id=?) OR (item_id=?)) ",
                params, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                isSynced = true;
            }
            cursor.close();
        }
        if (!isSynced) {
            cursor = db.query(
                    "remote_items",
                    new String[]{"issynced"},
                    "(item_id=?) ",
                    new String[]{parentId},
                    null, null, null
            );
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    isSynced = (cursor.getInt(0) != 0);
                }
                cursor.close();
            }
        }
        return isSynced;
    }

    /**
     * Returns a map from each favorite's local name (or its server name when lname is empty) to a
     * map of its attributes, or null if anything throws. With forceRefresh, each distinct parent
     * folder known for a favorite is listed again first, so the joined remote rows are current.
     */
    protected static HashMap getFavoritesMap(Context ctx, boolean forceRefresh) {
        HashMap favoriteMap = null;
        try {
            favoriteMap = new HashMap();
            SyncCache instance = getInstance(ctx);
            SQLiteDatabase db = instance.getDatabase();
            // The LEFT OUTER JOIN keeps favorites whose item has no remote row; their remote
            // columns read as null.
            String favoritesRemoteJoin = String.format(
                    "%1$s LEFT OUTER JOIN %2$s ON (%1$s.%3$s=%2$s.%4$s)",
                    "favorites", "remote_items",
                    "item_id", "item_id"
            );

            if (forceRefresh) {
                Cursor cursor = db.query(
                        true,
                        favoritesRemoteJoin,
                        new String[]{
                                "container_id",
                                "parent_id",
                        },
                        null, null, null, null, null, null
                );
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String containerId = cursor.getString(0);
                        String path = cursor.getString(1);
                        // Favorites with no remote row give null ids and are skipped here.
                        if ((containerId != null) && (path != null)) {
                            instance.syncFolder(ctx, db, containerId, path);
                        }
                    }
                    cursor.close();
                }
            }

            String selectFavoritesItems[] = new String[]{
                    "favorites.item_id",
                    "favorites.name",
                    "favorites.lname",

                    "remote_items.name",
                    "remote_items.container_id",
                    "remote_items.parent_id",
                    "remote_items.size",
                    "remote_items.hash",
                    "remote_items.timestamp",
            };

            StringArrayHolder holder = new StringArrayHolder(selectFavoritesItems);
            int favoritesItemId = holder.indexOf(selectFavoritesItems[0]);
            int favoritesName = holder.indexOf(selectFavoritesItems[1]);
            int favoritesLName = holder.indexOf(selectFavoritesItems[2]);
            int remoteItemsName = holder.indexOf(selectFavoritesItems[3]);
            int remoteItemsContainerId = holder.indexOf(selectFavoritesItems[4]);
            int remoteItemsParentId = holder.indexOf(selectFavoritesItems[5]);
            int remoteItemsSize = holder.indexOf(selectFavoritesItems[6]);
            int remoteItemsHash = holder.indexOf(selectFavoritesItems[7]);
            int remoteItemsTimeStamp = holder.indexOf(selectFavoritesItems[8]);

            Cursor cursor = db.query(favoritesRemoteJoin, holder.getItems(), null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String favItemId = cursor.getString(favoritesItemId);
                    String favName = cursor.getString(favoritesName);
                    String favLName = cursor.getString(favoritesLName);

                    String rmItemName = cursor.getString(remoteItemsName);

                    HashMap map = new HashMap();
                    // When a remote row exists, its name replaces the stored name, and the
                    // transfer fields are added only when the size is not "0". Example: favorite
                    // "42" named "a.txt" with an empty lname and a remote row in container "c1"
                    // under "p9" with size "120" gives the key "a.txt", url "c1:42" and folderurl
                    // "c1:p9".
                    if (rmItemName != null) {
                        if (!favName.equals(rmItemName)) {
                            favName = rmItemName;
                        }
                        String rmSize = cursor.getString(remoteItemsSize);
                        if (!"0".equals(rmSize)) {
                            String rmContainerId = cursor.getString(remoteItemsContainerId);
                            map.put("url", (rmContainerId + ":" + favItemId));
                            map.put("size", rmSize);
                            map.put("hash", cursor.getString(remoteItemsHash));
                            map.put("folderurl", (rmContainerId + ":" + cursor.getString(remoteItemsParentId)));
                            String timestamp = cursor.getString(remoteItemsTimeStamp);
                            if ((timestamp != null) && (timestamp.length() > 0)) {
                                map.put("timestamp", timestamp);
                            }
                        }
                    }
                    map.put("name", favName);
                    map.put("itemid", favItemId);
                    map.put("isfolder", "0");
                    map.put("synchronize", "down-red");

                    if (favLName.length() <= 0) {
                        favLName = favName;
                    }
                    // When two favorites share a key, only the later row is kept.
                    favoriteMap.put(favLName, map);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            favoriteMap = null;
        }
        return favoriteMap;
    }

    /**
     * Builds a map of file and folder names and attributes.
     *
     * @param ctx        context used for building the message.
     * @param path       the folder to be scanned.
     * @return the map of folders and items requested.
     */
    protected static HashMap getFolderListing(Context ctx, String path) {
        // Lists the folder again first, and when the folder itself is synced, removes the
        // favorites of its synced files; no parent entry is added.
        return buildFolderListing(ctx, path, false, null, true, true);
    }

    /**
     * Builds a map of file and folder names and attributes.
     *
     * @param ctx        context used for building the message.
     * @param path       the folder path that will be scanned.
     * @param hasParent  controls whether or not the parent folder link will be seen.
     * @param parentPath the path of the parent folder.
     * @param fastSync   controls whether or not the folder and item names will be refreshed
     *                   from the cloud.
     * @return the map of folders and items requested.
     */
    protected static HashMap getFolderListingWithParent(Context ctx,
                                                        String path,
                                                        boolean hasParent,
                                                        String parentPath,
                                                        boolean fastSync) {
        // Skips the favorite cleanup for synced folders; fastSync decides whether the folder is
        // listed again.
        return buildFolderListing(ctx, path, hasParent, parentPath, fastSync, false);
    }

    /**
     * Builds a map of file and folder names and attributes.
     *
     * @param ctx         context used for building the message.
     * @param path        the path to be scanned.
     * @param hasParent   controls whether or not the parent folder link will shown.
     * @param parentPath  the path of the shown folder's parent.
     * @param fastSync    controls whether or not the folder and item names will
     *                    refreshed from the cloud.
     * @param forceCheck  remove the favorites of synced files when the folder itself is synced.
     * @return the map of folders and items requested.
     */
    private static HashMap buildFolderListing(Context ctx,
                                              String path,
                                              boolean hasParent,
                                              String parentPath,
                                              boolean fastSync,
                                              boolean forceCheck) {
        // Returns null when anything throws, including for a null path. Entries are keyed by
        // display name, so children with equal names keep only the last row read, and a child
        // named ".." would replace the parent entry.
        HashMap map = null;
        try {
            map = new HashMap();
            if (hasParent) {
                HashMap parentDir = new HashMap();
                parentDir.put("name", "..");
                parentDir.put("url", parentPath);
                parentDir.put("isfolder", "1");
                parentDir.put("parent-folder", "1");
                map.put("..", parentDir);
            }

            // A path without exactly one colon skips the lookup, leaving only the optional parent
            // entry. Example: "c1:f7" lists folder "f7" of container "c1", while "c1" alone gives
            // an empty map or just "..".
            String parsed[] = path.split(":");
            if (parsed.length == 2) {
                String containerId = parsed[0];
                String parentId = parsed[1];
                SyncCache instance = getInstance(ctx);
                SQLiteDatabase db = instance.getDatabase();
                // refresh the folder from the cloud if requested
                if (fastSync) {
                    instance.syncFolder(ctx, db, containerId, parentId);
                }
                // when requested, check whether this folder is synced
                if (forceCheck) {
                    // From here on, forceCheck means the shown folder is synced, so favorites of
                    // its synced files are redundant.
                    forceCheck = instance.isItemSynced(db, parentId);
                }
                String[] strParents = new String[]{containerId, parentId};

                String selectRemoteItems[] = new String[]{
                        "item_id",
                        "name",
                        "type",
                        "size",
                        "hash",
                        "timestamp",
                        "issynced",
                };

                StringArrayHolder holder = new StringArrayHolder(selectRemoteItems);
                int remoteItemsItemId = holder.indexOf(selectRemoteItems[0]);
                int remoteItemsName = holder.indexOf(selectRemoteItems[1]);
                int remoteItemsType = holder.indexOf(selectRemoteItems[2]);
                int remoteItemsSize = holder.indexOf(selectRemoteItems[3]);
                int remoteItemsHash = holder.indexOf(selectRemoteItems[4]);
                int remoteItemsTimeStamp = holder.indexOf(selectRemoteItems[5]);
                int remoteItemsIsSynced = holder.indexOf(selectRemoteItems[6]);

                Cursor cursor = db.query(
                        "remote_items",
                        holder.getItems(),
                        "(container_id=?) AND (parent_id=?) ",
                        strParents, null, null, null
                );
                if (cursor != null) {
                    // Loaded once before the loop, so favorites removed below still supply their
                    // local names during this pass.
                    HashMap favoritesNamesMap = getFavoriteNames(db);

                    while (cursor.moveToNext()) {
                        String rmItemName = cursor.getString(remoteItemsName);
                        String rmItemId = cursor.getString(remoteItemsItemId);
                        boolean syncd = (cursor.getInt(remoteItemsIsSynced) != 0);

                        HashMap map2 = new HashMap();
                        map2.put("name", rmItemName);
                        map2.put("url", (containerId + ":" + rmItemId));

                        String timestamp = cursor.getString(remoteItemsTimeStamp);
                        if ((timestamp != null) && (timestamp.length() > 0)) {
                            map2.put("timestamp", timestamp);
                        }
                        boolean skipAdd = false;
                        if (cursor.getString(remoteItemsType).equalsIgnoreCase("Container")) {
                            // remote item is a container (isFolder = true)
                            map2.put("isfolder", "1");
                            if (syncd) {
                                // remote item is a container and has been flagged as synced
                                map2.put("synchronize", "folder");
                            }
                        } else {
                            // remote item is a file/document (isFolder = false)
                            map2.put("isfolder", "0");
                            String size = cursor.getString(remoteItemsSize);
                            // Files of size "0" are left out of the listing.
                            skipAdd = "0".equals(size);
                            map2.put("size", size);
                            map2.put("hash", cursor.getString(remoteItemsHash));

                            // A synced file is shown under its favorite's local name when one is
                            // set.
                            if (syncd) {
                                // remote item is a file and has been flagged as synced
                                if (forceCheck) {
                                    removeFavoriteInDb(db, rmItemId);
                                }
                                map2.put("synchronize", "down-red");
                                String name = (String) favoritesNamesMap.get(rmItemId);
                                if (name != null) {
                                    rmItemName = name;
                                }
                            }
                        }
                        if (!skipAdd) {
                            map.put(rmItemName, map2);
                        }
                    }

                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }

    /**
     * Lists the folder again if needed, then returns one SyncFile per cached child. Folders get
     * size "0" and an empty hash, and a missing or empty timestamp gives null.
     */
    private static ArrayList getRemoteItems(Context ctx,
                                            String containerId,
                                            String parentId) {
        ArrayList result = new ArrayList();
        SyncCache instance = getInstance(ctx);
        SQLiteDatabase db = instance.getDatabase();

        // keep this routine lightweight...  no map creation, no images, etc.
        instance.syncFolder(ctx, db, containerId, parentId);
        String[] strParents = new String[]{ containerId, parentId };

        String selectRemoteItems[] = new String[]{
                "item_id",
                "name",
                "type",
                "size",
                "hash",
                "timestamp",
        };

        StringArrayHolder holder         = new StringArrayHolder(selectRemoteItems);
        int remoteItemsItemId      = holder.indexOf(selectRemoteItems[0]);
        int remoteItemsName        = holder.indexOf(selectRemoteItems[1]);
        int remoteItemsType        = holder.indexOf(selectRemoteItems[2]);
        int remoteItemsSize        = holder.indexOf(selectRemoteItems[3]);
        int remoteItemsHash        = holder.indexOf(selectRemoteItems[4]);
        int remoteItemsTimeStamp   = holder.indexOf(selectRemoteItems[5]);

        Cursor cursor = db.query(
                "remote_items",
                holder.getItems(),
                "(container_id=?) AND (parent_id=?) ",
                strParents,
                null, null, null
        );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String rmItemId = cursor.getString(remoteItemsItemId);
                String rmItemName = cursor.getString(remoteItemsName);

                Date timestamp = null;
                String timeStr = cursor.getString(remoteItemsTimeStamp);
                if ((timeStr != null) && (timeStr.length() > 0)){
                    timestamp = FileUtils.parseDate(timeStr);
                }
                String rmType = cursor.getString(remoteItemsType);
                String rmSize = "0";
                String rmHash = "";
                if (!rmType.equalsIgnoreCase("Container")) {
                    rmSize = cursor.getString(remoteItemsSize);
                    rmHash = cursor.getString(remoteItemsHash);
                }
                result.add(new SyncFile(rmItemId, parentId, rmItemName, rmType, rmSize, rmHash, timestamp));
            }
            cursor.close();
        }
        return result;
    }

    private static SyncFile findRemoteItem(Context ctx,
                                           String containerId,
                                           String folderId,
                                           String remoteFile) {
        // Names are compared without regard to case, and the first match in query order wins; any
        // exception gives null. Each level goes through getRemoteItems, so a folder may be listed
        // again from the server as the walk descends. When no separator is left, nextItem stays
        // empty and the remainder is compared only with file names.
        try {
            // Helper function here:  find the first file with specified name
            // example:  remoteFile == "foo/bar/baz"
            // it will return SyncFile with name "baz" contained in folder "foo/bar" of the folderId folder; null otherwise
            if (remoteFile.startsWith(File.separator)) {
                remoteFile = remoteFile.substring(1); // strip leading slash
            }
            // first check for top parental mapping:  This will be "foo" in "foo/bar/baz"
            String nextItem = "";
            int nextSep = remoteFile.indexOf(File.separator);
            if (nextSep > -1) {
                nextItem = remoteFile.substring(0, nextSep);
                remoteFile = remoteFile.substring(nextSep + 1);
            }
            ArrayList items = getRemoteItems(ctx, containerId, folderId);
            for (Iterator curImage = items.iterator(); curImage.hasNext();) {
                SyncFile current = (SyncFile)curImage.next();
                if ("Container".equalsIgnoreCase(current.getType())) {
                    if (nextItem.equalsIgnoreCase(current.getName())) {
                      // matches leading folder:  continue searching with current item
                      return findRemoteItem(ctx, containerId, current.getId(), remoteFile);
                    }
                } else if (current.getName().equalsIgnoreCase(remoteFile)) {
                    // found the file
                    return current;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Refreshes the container's generation once before the walk, so each folder's staleness is
     * judged against current change data.
     */
    private static SyncFile resolveRemoteItem(Context ctx, StorageApiClient inst, String containerId, String parentId, String folderPath) {
        updateGenerationFromCloud(inst, containerId);
        return findRemoteItem(ctx, containerId, parentId, folderPath);
    }

    private static String resolveRemoteItemId(Context ctx, StorageApiClient inst, String containerId, String parentId, String folderPath) {
        // Walks the path the same way as findRemoteItem but returns an item id. When a level has
        // no match, the remaining path is handed to getFileId at that folder: with parent P and
        // "foo/bar", where P has no folder "foo", it asks for "foo/bar" under P. Returns null if
        // anything throws.
        String result = null;
        try {
            // Helper function here:  find the first file with specified name
            // example:  remoteFile == "foo/bar/baz"
            // it will return the id of the file "baz" contained in folder "foo/bar" of the parentId folder;
            // the file is created on the server if it is not found
            if (folderPath.startsWith(File.separator)) {
                folderPath = folderPath.substring(1); // strip leading slash
            }
            // first check for top parental mapping:  This will be "foo" in "foo/bar/baz"
            String nextItem = "";
            int nextSep = folderPath.indexOf(File.separator);
            if (nextSep > -1) {
                nextItem = folderPath.substring(0, nextSep);
                folderPath = folderPath.substring(nextSep + 1);
            }
            ArrayList items = getRemoteItems(ctx, containerId, parentId);
            for (Iterator curImage = items.iterator(); curImage.hasNext();) {
                SyncFile current = (SyncFile)curImage.next();
                if ("Container".equalsIgnoreCase(current.getType())) {
                    if (nextItem.equalsIgnoreCase(current.getName())) {
                      // matches leading folder:  continue searching with current item
                      return resolveRemoteItemId(ctx, inst, containerId, current.getId(), folderPath);
                    }
                } else if (current.getName().equalsIgnoreCase(folderPath)) {
                    // found the file
                    return current.getId();
                }
            }

            // construct path
            if (nextItem.length() > 0) {
                // Adding the separator back rebuilds the leading part that was split off above.
                nextItem += File.separator;
            }
            Logger.verbose("Creating " + containerId + ":" + parentId + File.separator + nextItem + folderPath);
            return inst.getFileId(containerId, parentId, nextItem + folderPath);
        } catch (Exception e) {
        }
        return result;
    }

    private static String resolveRemoteItemIdSync(Context ctx, StorageApiClient inst, String containerId, String parentId, String folderPath) {
        updateGenerationFromCloud(inst, containerId);
        return resolveRemoteItemId(ctx, inst, containerId, parentId, folderPath);
    }

    /**
     * Expects "container:item". A path without a colon, a null stream or any exception gives null,
     * and the stream is closed even when decoding fails.
     */
    protected static Drawable getThumbnail(Context ctx, String path, int width, int height) {
        BitmapDrawable result = null;
        try {
            String[] parsed = path.split(":");
            StorageApiClient inst = SyncDeviceManager.getInstance(ctx).getApi();
            InputStream is = inst.getThumbnailStream(parsed[0], parsed[1], width, height);
            if (is != null) {
                try {
                    result = new BitmapDrawable(ctx.getResources(), is);
                } finally {
                    is.close();
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Reads the parent id before the delete, because the row is gone afterwards. Returns null when
     * getParentId is false or no row matched.
     */
    static String removeRemoteItem(Context ctx, String containerId, String itemId, boolean getParentId) {
        String result = null;
        String params[] = new String[]{ containerId, itemId };
        SQLiteDatabase db = getInstance(ctx).getDatabase();
        if (getParentId) {
            Cursor cursor = db.query("remote_items",
                new String[]{ "parent_id" },
                "(container_id=?) AND (item_id=?) ",
                params, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = cursor.getString(0);
                }
                cursor.close();
            }
        }
        db.delete("remote_items",
            "(container_id=?) AND (item_id=?) ",
            params);
        return result;
    }

    /**
     * Expects "container:item". The cached row is removed at once, and a DeleteItemThread receives
     * the ids and the former parent id, which is null when the item had no cached row. Malformed
     * paths are ignored.
     */
    protected static void refreshInBackground(Context ctx, String path) {
        try {
            String[] params = path.split(":");
            String containerId = params[0];
            String itemId = params[1];
            //remove locally right away and initiate server delete
            String folderId = removeRemoteItem(ctx, containerId, itemId, true);
            DeleteItemThread t = new DeleteItemThread(ctx, itemId, containerId, folderId, path);
            t.start();
        } catch (Exception e) {
        }
    }

    /**
     * Uploads when the local file exists and either there is no remote "container:item" to compare
     * against, or the remote hash differs from the local MD5 and compareTimeToFile returns a
     * negative value. In every other case, including a null or missing local file, it downloads
     * from hashPath into filepath instead. If the remote lookup fails, the comparison uses the
     * empty hash and zero time.
     */
    protected static final boolean uploadIfChanged(Context ctx,
                                                   String filepath,
                                                   String hashPath,
                                                   String folderUrl,
                                                   String folderId,
                                                   TransferListener listener) {
        if (filepath != null) {
            File file = new File(filepath);
            if (file.exists()) {
                boolean uploadFile = true;
                //see if the file is different
                if ((hashPath != null) && hashPath.contains(":")) {
                    long dropboxModifiedMs = 0;
                    String dropboxHash = "";
                    try {
                        String[] params = hashPath.split(":");
                        StorageApiClient inst = SyncDeviceManager.getInstance(ctx).getApi();
                        SyncFile si = inst.getItemInfo(params[0], params[1]);
                        if ((si != null) && (si.getHash().length() > 0)) {
                            dropboxHash = si.getHash();
                            dropboxModifiedMs = si.getLastModified();
                        }
                    } catch (Exception e) {
                    }
                    //check local modification time
                    int diff = FileUtils.compareTimeToFile(dropboxModifiedMs, file);
                    boolean different = !dropboxHash.equalsIgnoreCase(FileUtils.getMd5Hash(file));
                    uploadFile = different && (diff < 0);
                }

                if (uploadFile) {
                    Logger.verbose("Uploading " + filepath + "...");
                    // With fastOnly set, doUpload does not look for an existing file first; it
                    // resolves folderId directly under folderUrl.
                    return doUpload(ctx, filepath, folderUrl, folderId, listener, true);
                }
            }
        }
        return downloadFile(ctx, hashPath, filepath, (StringBuilder) null, listener);
    }

    protected static final boolean uploadFile(Context ctx, String filepath, String dropboxPath, String dropboxMaster, TransferListener listener) {
        return doUpload(ctx, filepath, dropboxPath, dropboxMaster, listener, false);
    }

    /**
     * Expects dropboxPath as "container:folder" and dropboxMaster as the file's path under that
     * folder. Unless fastOnly is set, an existing remote file with the same MD5 returns true with
     * no transfer. Otherwise the item id is resolved or created, and a successful upload
     * invalidates the file's parent folder so the cached listing picks up the new hash. Returns
     * false on bad input, cancel, an empty id or any failure.
     */
    private static final boolean doUpload(Context ctx,
                                          String filepath,
                                          String dropboxPath,
                                          String dropboxMaster,
                                          TransferListener listener,
                                          boolean fastOnly) {
        boolean result = false;
        if (filepath == null) {
            Logger.error("srcFilepath is null");
        } else if (dropboxPath == null || dropboxPath.indexOf(":") < 0) {
            Logger.error("Malformed remote top-folder resource. Expected: 'container:folder'; received: " + dropboxPath);
        } else {
            String[] params = dropboxPath.split(":");
            String containerId = params[0];
            String parentId = params[1];
            StorageApiClient inst = SyncDeviceManager.getInstance(ctx).getApi();
            SyncFile si = null;
            boolean skipModificationCheck = false;
            if (!fastOnly) {
                Logger.verbose("Uploading: See if file exists on the server...");
                //get file id for the file
                si = resolveRemoteItem(ctx, inst, containerId, parentId, dropboxMaster);
                // Only a found item with a non-empty id leads to the checksum comparison below.
                skipModificationCheck = ((si != null) && (si.getId().length() > 0));
                // listener.shouldCancel() returning true ends the upload with false before any
                // transfer.
                if ((listener != null) && listener.shouldCancel()) {
                    return false;
                }
            }
            String dropboxId = "";
            String fileMd5 = null;
            if (skipModificationCheck) {
                Logger.verbose("Uploading: File found, but do checksums match?");
                fileMd5 = FileUtils.getMd5Hash(new File(filepath));
                // fileMd5 is later passed to uploadFile; it stays null when no remote file was
                // found.
                if (fileMd5.equalsIgnoreCase(si.getHash())) {
                    Logger.verbose("Uploading: Identical file already exists on the server " + FileUtils.getFileName(filepath));
                    return true;
                }
                Logger.verbose("Uploading: Checksums do not match...");
                dropboxId = si.getId();
            } else {
                Logger.debug("Uploading: Creating a remote descriptor for: " + containerId + ":" + parentId + ":" + dropboxMaster);
                // Walking the path again either finds the id or has the server create the item for
                // it.
                dropboxId = resolveRemoteItemIdSync(ctx, inst, containerId, parentId, dropboxMaster);
                if (dropboxId == null) {
                    Logger.verbose("Uploading: Failed to upload file " + filepath + " [failed to create remote descriptor]");
                    return false;
                }
            }

            // now upload file to the cloud server
            Logger.verbose("Uploading: start upload to cloud...");
            try {
                if (dropboxId.length() > 0) {
                    if (inst.uploadFile(containerId, dropboxId, filepath, listener, fileMd5)) {
                        // successful; so sync our copy of the remote
                        dropboxId = inst.getItemParentId(containerId, dropboxId);
                        logDebug("uploadFileToCloud invalidating: " + containerId + ":" + dropboxId);
                        invalidateFolder(ctx, inst, containerId, dropboxId);
                        Logger.verbose("Uploading: Done uploading " + filepath);
                        result = true;
                    }
                } else {
                    Logger.verbose("Uploading: Failed to upload file " + filepath + " [file id is empty]");
                }
            } catch (Exception e) {
                // An exception whose message is "Canceled" is logged as a user cancel; in both
                // branches false is returned.
                if ("Canceled".equalsIgnoreCase(e.getMessage())) {
                    Logger.verbose("Uploading: User canceled upload of " + filepath);
                } else {
                    Logger.verbose("Uploading: Failed to upload file " + filepath + " due to exception ", e);
                }
            }
        }
        return result;
    }

    /**
     * Expects dropboxFile as "container:item". With a null localFile, the file goes straight to
     * the cache path built from its hash and server name, and resolvedPath receives that path.
     * With a localFile, the download goes to the cache under the hash plus the local file's
     * extension, is copied over, and the cache copy is then deleted. A target whose MD5 already
     * equals the server hash returns true before any transfer.
     */
    protected static final boolean downloadFile(Context ctx,
                                                String dropboxFile,
                                                String localFile,
                                                StringBuilder resolvedPath,
                                                TransferListener listener) {
        String containerId;
        String fileId;
        StorageApiClient inst;
        SyncFile si;
        long modMs;
        boolean useCacheFile;
        String fileName;
        String cacheFilePath;
        File file;
        File cacheFile;
        try {
            if (dropboxFile == null || dropboxFile.indexOf(":") < 0) {
                Logger.error("Malformed remote file resource. Expected: 'container:item'; received: " + dropboxFile);
                return false;
            }
            String[] params = dropboxFile.split(":");
            containerId = params[0];
            fileId = params[1];
            inst = SyncDeviceManager.getInstance(ctx).getApi();
            si = inst.getItemInfo(containerId, fileId);
            // An item with an empty hash is treated as absent, since every skip check compares
            // against that hash.
            if ((si == null) || (si.getHash().length() < 1)) {
                return false;
            }
            String hash = si.getHash();
            fileName = si.getName();
            modMs = si.getLastModified();
            String localDir;
            if (localFile == null) {
                // no local file given: download straight into the file cache
                cacheFilePath = buildLocalPath(hash, fileName);
                localDir = FileUtils.getParentPathOrEmpty(cacheFilePath);
                useCacheFile = false;
                localFile = cacheFilePath;
            } else {
                // download into the file cache first, then copy to the local file
                localDir = FileUtils.getParentPathOrEmpty(localFile);
                fileName = FileUtils.getFileName(localFile);
                cacheFilePath = buildLocalPath(hash, fileName);
                useCacheFile = true;
            }

            if (resolvedPath != null) {
                resolvedPath.setLength(0);
                resolvedPath.append(localFile);
            }

            file = new File(localFile);
            // This check also covers a null localFile, since localFile now names the cache file.
            if (file.exists() && hash.equalsIgnoreCase(FileUtils.getMd5Hash(file))) {
                Logger.verbose("Identical file already exists locally " + fileName);
                return true;
            }
            // Creates the target's directory, which is the cache directory when no local file was
            // given.
            new File(localDir).mkdirs();

            cacheFile = new File(cacheFilePath);
            // A matching cache copy is reused, and it counts only when copyFile succeeds.
            if (useCacheFile && cacheFile.exists() && hash.equalsIgnoreCase(FileUtils.getMd5Hash(cacheFile))
                    && FileUtils.copyFile(cacheFile, file)) {
                Logger.verbose("Identical file already exists in file cache " + fileName);
                file.setLastModified(modMs);
                return true;
            }
            if ((listener != null) && listener.shouldCancel()) {
                Logger.warn("Canceled file download: " + fileName);
                return false;
            }
        } catch (Exception e) {
            Logger.error("Failed to download file because of an exception ", e);
            return false;
        }

        long fileSize = 0;
        try {
            try {
                // An unparsable size leaves 0 for the transfer.
                fileSize = Long.parseLong(si.getSize());
            } catch (Exception e) {
            }
            Logger.verbose("Downloading file from cloud server " + fileName);
            if (inst.downloadFile(containerId, fileId, cacheFilePath, listener, fileSize)) {
                if (useCacheFile) {
                    // copy the local file from the cache file and remove the extra copy
                    if (!FileUtils.copyFile(cacheFile, file)) {
                        Logger.error("Failed to copy file from file cache " + fileName);
                        return false;
                    }
                    file.setLastModified(modMs);
                    cacheFile.delete();
                }
                Logger.verbose("Successfully downloaded file from server " + fileName);
                return true;
            }
            Logger.error("Failed to download file " + fileName);
            // Without a local target, the cache file is the destination itself, so a failed
            // download removes it in both cases.
            cacheFile.delete();
        } catch (Exception e) {
            Logger.error("Failed to download file because of an exception ", e);
        }
        return false;
    }

    /**
     * Example: hash "ab12" and "photo.jpg" give the cache directory followed by "ab12.jpg"; a name
     * with no extension gives the cache directory followed by "ab12".
     */
    private static String buildLocalPath(String hash, String fileName) {
        // name of the cache file if download is needed:  cache dir + hash + ".ext"
        String localExt = FileUtils.getFileExtension(fileName);
        if (localExt.length() > 0) {
            localExt = "." + localExt;
        }
        return FileUtils.getServerCacheDir() + hash + localExt;
    }

    // Simple instance cache

    protected static String resolveFolderIds(Context ctx,
                                             String localPath,
                                             String dropboxPath,
                                             String parentId,
                                             boolean fastOk) {
        // check the object cache first to speed up routine
        String path = null;
        // Returns "container:item" for a local folder path. It tries, in order, the in-memory map
        // (only when fastOk is set), the syncd_folders row for that path, and then, when
        // dropboxPath "container:name" and parentId are given, the server's id for that name under
        // parentId. With fastOk false, the cached entry is removed first so the lookup runs again.
        // Past 1000 entries the map is emptied and that call does the full lookup. Found paths are
        // cached; null results are not.
        synchronized (pathCache) {
            if (pathCache.size() > 1000) {
                pathCache.clear();
            } else if (fastOk) {
                if ((localPath != null) && (localPath.length() > 0)) {
                    path = (String) pathCache.get(localPath);
                }
            } else {
                pathCache.remove(localPath);
            }
        }
        // The database and server work runs outside the lock, so two threads may both resolve the
        // same path; the later put wins.
        if (path == null) {
            // work to do
            String params[] = new String[]{ localPath };
            String itemIds[] = new String[]{ "container_id", "item_id" };
            Cursor cursor = getInstance(ctx).getDatabase().query(
                    "syncd_folders",
                    itemIds,
                    "(localpath=?) ",
                    params, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String containerId = cursor.getString(0);
                    String folderId = cursor.getString(1);
                    // A row with either id empty does not count, and the lookup falls through to
                    // the server.
                    if ((containerId.length() > 0) && (folderId.length() > 0)) {
                        path = containerId + ":" + folderId;
                    }
                }
                cursor.close();
            }
            if ((path == null) && (dropboxPath != null) && (parentId != null)) {
                String parsed[] = dropboxPath.split(":");
                String containerId = parsed[0];
                String itemName = parsed[1];
                String itemId = SyncDeviceManager.getInstance(ctx).getApi().getContainerId(containerId, itemName, parentId);
                if (itemId != null) {
                    path = containerId + ":" + itemId;
                }
            }
            synchronized (pathCache) {
                if (path != null) {
                    pathCache.put(localPath, path);
                }
            }
        }
        return path;
    }

    /**
     * True when a favorites row exists for the id; a null id gives false.
     */
    private static boolean isFavoriteInDb(SQLiteDatabase db, String itemId) {
        boolean result = false;

        if (itemId != null) {
            Cursor cursor = db.query(
                    "favorites",
                    new String[]{ "name" },
                    "(item_id=?) ",
                    new String[]{ itemId }, null, null, null
            );
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = true;
                }
                cursor.close();
            }
        }
        return result;
    }

    /**
     * An argument without a colon is treated as a name and matched against name or lname, and a
     * matching row counts only when its lname is empty or equals the argument. Example: for a row
     * with name "a.txt" and lname "b.txt", "a.txt" finds the row but is rejected, while "b.txt" is
     * accepted. For a "container:item" argument, only the item id is checked.
     */
    protected static boolean isFavorite(Context ctx, String dropboxPathId) {
        boolean result = false;
        String itemId = extractItemId(dropboxPathId);
        if (itemId == null) {
            if (dropboxPathId != null) {
                Cursor cursor = getInstance(ctx).getDatabase().query(
                        "favorites",
                        new String[]{ "lname" },
                        "((name=?) OR (lname=?)) ",
                        new String[]{ dropboxPathId, dropboxPathId }, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // favorite is on the server so let's check our last known local name
                        String name = cursor.getString(0);
                        if ((name.length() < 1) || (name.equals(dropboxPathId))) {
                            // it's considered a favorite only if we only know local name
                            // or it matches the name on the local device
                            result = true;
                        }
                    }
                    cursor.close();
                }
            }
        } else {
            result = isFavoriteInDb(getInstance(ctx).getDatabase(), itemId);
        }
        return result;
    }

    protected static boolean isFolderSyncedByPath(Context ctx, String localPath, String dropboxPack) {
        SyncCache instance = getInstance(ctx);
        // Matches either the local path or the item id taken from "container:item".
        return instance.isFolderSynced(instance.getDatabase(), localPath, extractItemId(dropboxPack));
    }

    protected static void addSyncedFolder(Context ctx, String path, String dropboxPack) {
        // Registers only absolute paths, after stripping a trailing separator; without
        // "container:folder" the row holds only the path and label. The replace overwrites any row
        // that conflicts with it on a unique key.
        if (path != null) {
            path = FileUtils.removeTrailingSeparator(path);
            if (path.startsWith(File.separator)) {
                String containerId = "";
                String folderId = "";
                if ((dropboxPack != null) && dropboxPack.contains(":")) {
                    String parsed[] = dropboxPack.split(":");
                    containerId = parsed[0];
                    folderId = parsed[1];
                }
                ContentValues cv = new ContentValues();
                if (folderId.length() > 0) {
                    cv.put("item_id", folderId);
                }
                if (containerId.length() > 0) {
                    cv.put("container_id", containerId);
                }
                cv.put("localpath", path);
                cv.put("label", FileUtils.getFileName(path));
                SyncCache instance = getInstance(ctx);
                SQLiteDatabase db = instance.getDatabase();
                db.replace("syncd_folders", null, cv);

                // Dropping the parent's folders record makes its next listing recompute issynced
                // for this folder's row.
                instance.removeParentFolder(db, folderId);
            }
        }
    }

    protected static void removeSyncedFolder(Context ctx, String path) {
        // Accepts either "container:item", which removes by item id, or an absolute local path,
        // which removes by path; the unused criterion is bound to the fixed string. Relative paths
        // are ignored.
        if (path != null) {
            String itemId = "x-bbfb2cc6-f4c1-4b7a-8c0b-1028e2958268";
            String localPath = "x-bbfb2cc6-f4c1-4b7a-8c0b-1028e2958268";
            if (path.contains(":")) {
                itemId = extractItemId(path);
            } else {
                localPath = FileUtils.removeTrailingSeparator(path);
                if (!localPath.startsWith(File.separator)) {
                    return;
                }
            }
            String[] param = new String[]{ localPath, itemId };
            SyncCache instance = getInstance(ctx);
            SQLiteDatabase db = instance.getDatabase();

            instance.removeParentFolder(db, itemId);

            db.delete(
                    "syncd_folders",
                    "((localpath=?) OR (item_id=?)) ",
                    param
            );
        }
    }

    /**
     * Example: "c1:f7" gives "f7", "c1:f7:x" gives "f7", and "c1:" gives null because split drops
     * the trailing empty string.
     */
    protected static String extractItemId(String packed) {
        String result = null;
        if ((packed != null) && packed.contains(":")) {
            String ids[] = packed.split(":");
            if (ids.length > 1) {
                result = ids[1];
            }
        }
        return result;
    }

    /**
     * Stores the server name and, only when it differs from msgText, the local name. It then sets
     * issynced on the item's remote row so listings show the item as synced. A url without an item
     * id does nothing.
     */
    protected static void addFavorite(Context ctx, String url, String itemName, String msgText) {
        String itemId = extractItemId(url);
        if (itemId != null) {
            ContentValues cv = new ContentValues();
            cv.put("item_id", itemId);
            cv.put("name", itemName); // server name
            if (!itemName.equals(msgText)){
                cv.put("lname", msgText); // local name
            }
            SQLiteDatabase db = getInstance(ctx).getDatabase();
            db.replace("favorites", null, cv);
            // mark the item as synced
            cv.clear();
            cv.put("issynced", 1);
            db.update("remote_items",
                cv,
                "(item_id=?) ",
                new String[]{itemId});
        }
    }

    private static boolean removeFavoriteInDb(SQLiteDatabase db, String itemId) {
        // returns true only if a favorite was removed
        return (db.delete(
            "favorites",
            "(item_id=?) ",
            new String[]{ itemId }
        ) > 0);
    }

    /**
     * Clears issynced on the item's remote row, then deletes its favorite; a url without an item
     * id does nothing.
     */
    protected static void markUnsynced(Context ctx, String url) {
        String itemId = extractItemId(url);
        if (itemId != null) {
            SQLiteDatabase db = getInstance(ctx).getDatabase();
            ContentValues cv = new ContentValues();
            cv.put("issynced", 0);
            db.update("remote_items",
                cv,
                "(item_id=?) ",
                new String[]{itemId});
            removeFavoriteInDb(db, itemId);
        }
    }

    protected static void clearFavoriteSync(Context ctx) {
        SQLiteDatabase db = getInstance(ctx).getDatabase();
        // The update must run before the delete, because its subquery reads the favorites table.
        String setSynced = String.format(
            "update %s set %s=0 where %s in (select distinct %s from %s)",
            "remote_items", "issynced",
            "item_id", "item_id", "favorites"
        );
        db.execSQL(setSynced);
        db.delete("favorites", null, null);
    }

    /**
     * Maps item id to local name for favorites with a non-empty lname. In SQL the != test is not
     * true for NULL, so rows with a NULL lname are left out as well.
     */
    private static HashMap getFavoriteNames(SQLiteDatabase db) {
        HashMap result = new HashMap();
        Cursor cursor = db.query(
                "favorites",
                new String[]{ "item_id", "lname" },
                "(lname!='') ",
                null, null, null, null
        );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.put(cursor.getString(0), cursor.getString(1));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Returns the local name, else the server name, else "" when no favorite matches or the url
     * has no item id.
     */
    protected static String getFavoriteName(Context ctx, String url) {
        String result = "";
        String itemId = extractItemId(url);
        if (itemId != null) {
            Cursor cursor = getInstance(ctx).getDatabase().query(
                    "favorites",
                    new String[]{ "lname", "name" },
                    "(item_id=?) ",
                    new String[]{ itemId }, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // name will be local name first if set, else server name
                    result = cursor.getString(0);
                    if (result.length() <= 0) {
                        result = cursor.getString(1);
                    }
                } else {
                    result = "";
                }
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Builds one entry per syncd_folders row in query order, plus one extra entry with empty
     * fields and the final flag set to true when the favorites table has at least one row.
     */
    protected static ArrayList getSyncedFolders(Context ctx) {
        ArrayList<SyncedFolderEntry> result = new ArrayList();

        String selectSyncedFolders[] = new String[]{
                "item_id",
                "container_id",
                "localpath",
                "label",
        };
        StringArrayHolder holder       = new StringArrayHolder(selectSyncedFolders);
        int syncedFolderItemId   = holder.indexOf(selectSyncedFolders[0]);
        int syncedFolderContainerId = holder.indexOf(selectSyncedFolders[1]);
        int syncedFolderPath     = holder.indexOf(selectSyncedFolders[2]);
        int syncedFolderLabel    = holder.indexOf(selectSyncedFolders[3]);

        SQLiteDatabase db = getInstance(ctx).getDatabase();
        Cursor cursor = db.query(
                "syncd_folders",
                holder.getItems(),
                "1",
                null, null, null, null);
        if (cursor != null) {
            while(cursor.moveToNext()) {
                result.add(new SyncedFolderEntry(
                    cursor.getString(syncedFolderLabel),
                    cursor.getString(syncedFolderContainerId),
                    cursor.getString(syncedFolderItemId),
                    cursor.getString(syncedFolderPath),
                    false
                ));
            }
            cursor.close();
        }

        Cursor cursor2 = db.query(
            "favorites",
            new String[] {"name"},
            null, null, null, null, null
        );
        if (cursor2 != null) {
            if (cursor2.moveToFirst()) {
                // row count > 0, we have favorites
                result.add(new SyncedFolderEntry("", "", "", "", true));
            }
            cursor2.close();
        }
        return result;
    }
} // class
