/*
 * Base screen for browsing a folder tree that may be synced with a remote store. onCreate reads
 * the root settings from the launching intent, and openRoot then resets the path-to-URL cache and
 * the adapter. Every move between folders goes through navigateTo, which records the folder URL,
 * updates the synced state and starts a FolderLoadTask. The scanning methods build listings as
 * maps from a name to a per-entry HashMap of string keys such as name, url, isfolder, size,
 * timestamp and synchronize, comparing local files with remote entries by MD5 hash and timestamp.
 * populateList sorts those entries and builds a parallel icon list that the adapter and openItem
 * index by position.
 */
package com.obdator.security.sync;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdator.security.Logger;
import com.obdator.security.PrefsStore;
import com.obdator.security.SecureActivity;
import com.obdator.security.ToastHelper;
import com.obdator.security.complete.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public abstract class BrowseBaseActivity extends SecureActivity {
    /**
     * Monitor for pathCache; every read, write and clear of the cache happens while holding it.
     */
    private final Object cacheLock = new Object();
    /**
     * Maps a folder path, normalized by resolvePath, to that folder's URL; an entry is written
     * once per path and removed only when replaceCache clears the whole map.
     */
    private final HashMap pathCache = new HashMap();

    /**
     * True while the current folder, or a folder above it, is one canSync reports as synced;
     * setSyncedFolder keeps it and updateIcon shows it in the header.
     */
    private boolean atSyncedFolder = false;
    /**
     * Normalized path of the folder that set atSyncedFolder, used as a prefix so that subfolders
     * keep the synced state without another SyncCache lookup.
     */
    private String syncedPath;

    private boolean syncable;
    /**
     * URL of the root folder from the root-url extra; openRoot seeds the cache with it as the only
     * entry.
     */
    String rootUrl = "";
    /**
     * Remote root from the root-rpath extra with a colon appended, so getRemoteFullPath gives,
     * e.g., root "abc" and relative "docs/" as "abc:docs/".
     */
    private String remoteRootPath;
    /**
     * Local root from the root-lpath extra with a trailing separator, so getLocalFullPath can
     * append a relative path directly; null when the extra is absent.
     */
    private String localRootPath;
    String rootPath;
    String currentPath;
    private SyncFolderAdapter fileAdapter;

    View listView;

    /**
     * Icon for each row, filled by populateList in the same order as sortedEntries, so index i in
     * both lists describes the same row.
     */
    ArrayList itemIcons;
    /**
     * Listing entries in display order; openItem looks up the tapped row here by its position.
     */
    ArrayList sortedEntries;

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        requestWindowFeature(5);
        setContentView(R.layout.new_sync_devicebrowse);
        listView = findViewById(android.R.id.list);
        rootUrl = getIntent().getStringExtra("root-url");
        localRootPath = getIntent().getStringExtra("root-lpath");
        // Normalized so that joining it with a relative path needs no separator.
        if(localRootPath != null)
            localRootPath = FileUtils.addTrailingSeparator(localRootPath);
        remoteRootPath = getIntent().getStringExtra("root-rpath");
        if(remoteRootPath != null)
            remoteRootPath += ":";
        // Runs before syncable is read and needs only the intent and atSyncedFolder, which is
        // still false here.
        updateIcon();
        syncable = getIntent().getBooleanExtra("root-syncable", false);
        String s = getIntent().getStringExtra("root-name");
        // A missing root-name extra shows "Unspecified" in the header.
        s = s != null ? s : "Unspecified";
        ((TextView)findViewById(R.id.device_name)).setText(s);
        findViewById(R.id.quit_image).setOnClickListener(new CloseClickListener(this));
        // Only warns when external storage is not mounted; browsing still goes on.
        checkSdCard();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent)
    {
        boolean flag;
        // Back key (keycode 4) on its first press moves up one folder while below the root; at the
        // root, or before any folder is open, the default handling applies.
        if(i == 4 && keyevent.getRepeatCount() == 0 && currentPath != null && !isAtRoot(currentPath))
        {
            navigateTo(getParentPath(currentPath), null);
            flag = true;
        } else
        {
            flag = super.onKeyDown(i, keyevent);
        }
        return flag;
    }

    @Override
    protected void onPause()
    {
        SyncActivity.saveLastVerified(this);
        super.onPause();
    }

    /**
     * Order matters: rootPath must be set before isAtRoot and getRelativePath can work, the cache
     * is reset to hold only the root URL, and the adapter must exist before navigateTo starts a
     * load that fills the lists.
     */
    protected final void openRoot(String path) {
        rootPath = resolvePath(path);
        replaceCache(rootPath, rootUrl);
        setupList();
        navigateTo(rootPath, null);
        registerForContextMenu(listView);
    }

    /**
     * Returns the app folder under the storage root and asks FileUtils to create it as a no-media
     * directory on each call; getFavoritesDir builds its path on this.
     */
    public static String onStarted()
    {
        String s = FileUtils.getStorageRoot() + "WebrootAnywhere/";
        FileUtils.createNoMediaDir(s, true);
        return s;
    }

    public static String getFavoritesDir() {
        return onStarted() + "WebrootFavorites/";
    }

    /**
     * Normalizes folder paths so cache keys, prefix tests and root checks agree whether or not the
     * caller gave a trailing separator.
     */
    protected static String resolvePath(String s)
    {
        return FileUtils.addTrailingSeparator(s);
    }

    /**
     * Prefers lname, which populateList sets when the listing key differs from the entry's name,
     * and falls back to name when lname is absent or empty.
     */
    String getDisplayName(HashMap hashmap)
    {
        String s = (String)hashmap.get("lname");
        if(s == null || s.length() <= 0)
            s = (String)hashmap.get("name");
        return s;
    }

    /**
     * Returns the cached URL of the folder that contains the given path, not of the path itself;
     * null when that parent folder was never cached.
     */
    protected final String getUrlForPath(String s)
    {
        s = getParentPath(s);
        s = getCachedUrl(s);
        return s;
    }

    private void cacheUrl(String s, String s1)
    {
        // Null or empty paths and URLs are ignored, so they can never become cache entries.
        if(s != null && s1 != null && s.length() > 0 && s1.length() > 0)
        {
            s = resolvePath(s);
            HashMap hashmap = pathCache;
            synchronized(cacheLock) {
                // An existing entry is never overwritten, so the first URL recorded for a path
                // wins until replaceCache clears the map.
                if(hashmap.get(s) == null)
                    hashmap.put(s, s1);
            }
        }
    }

    private String getCachedUrl(String s)
    {
        HashMap hashmap = pathCache;
        synchronized(cacheLock) {
            // The key is normalized the same way cacheUrl stores it; a null path gives null
            // without touching the map.
            if(s != null)
                s = (String)hashmap.get(resolvePath(s));
            else
                s = null;
        }
        return s;
    }

    private void replaceCache(String s, String s1)
    {
        HashMap hashmap = pathCache;
        synchronized(cacheLock) {
            hashmap.clear();
            // cacheUrl takes cacheLock again inside this block; Java monitors are reentrant, so
            // the clear and the reseed happen as one step for other threads.
            cacheUrl(s, s1);
        }
    }

    protected boolean isConnected()
    {
        return isOnline(getApplicationContext());
    }

    protected static HashMap loadFileList(Context context, String s, boolean flag, String s1)
    {
        // The current connectivity is passed along so SyncCache knows whether the device is
        // online.
        return SyncCache.getFolderListingWithParent(context, s, flag, s1, isOnline(context));
    }

    /**
     * Strips rootPath from the normalized current path, e.g. root "/r/" and current "/r/a/b" give
     * "a/b/"; a path outside the root is kept whole before the leading separator is removed.
     */
    protected final String getRelativePath()
    {
        String s = currentPath;
        String s2 = resolvePath(s);
        if(s2.startsWith(rootPath)) {
            s = s2.substring(rootPath.length());
        }else {
            s = s2;
        }
        return FileUtils.removeLeadingSeparator(s);
    }

    protected final String getLocalFullPath()
    {
        // Null when the intent gave no local root.
        return localRootPath != null ? localRootPath + getRelativePath() : null;
    }

    protected final String getRemoteFullPath()
    {
        // Null when the intent gave no remote root.
        return remoteRootPath != null ? remoteRootPath + getRelativePath() : null;
    }

    protected final String getCurrentPath()
    {
        return currentPath;
    }

    protected final void refresh()
    {
        // A null URL makes navigateTo take the current folder's URL from the cache.
        navigateTo(currentPath, null);
    }

    void refreshAdapter() {
        fileAdapter.notifyDataSetChanged();
    }

    protected final BaseAdapter getAdapter()
    {
        return fileAdapter;
    }

    /**
     * rootPath must have been set by openRoot before this is called.
     */
    protected boolean isAtRoot(String path) {
        return rootPath.equals(resolvePath(path));
    }

    protected boolean isSyncable()
    {
        return syncable;
    }

    protected boolean isSyncedPath(String path)
    {
        // With null, reports only whether the current folder is synced; with a path, also asks
        // SyncCache about that path.
        return path == null ? atSyncedFolder : atSyncedFolder || canSync(path, null);
    }

    protected boolean canSync(String s, String s1)
    {
        return SyncCache.isFolderSyncedByPath(this, s, s1);
    }

    protected void setSyncedFolder(String path, String remotePath)
    {
        // While inside a synced folder, any path under syncedPath keeps the synced state without
        // another lookup, e.g. synced "/r/a/" and path "/r/a/b" return early.
        if(atSyncedFolder && syncedPath.length() > 0)
        {
            String s2 = resolvePath(path);
            if(s2.startsWith(syncedPath))
                return;
        }
        // Otherwise the state is recomputed from SyncCache, and the header icon is updated to
        // match.
        if(canSync(path, remotePath))
        {
            atSyncedFolder = true;
            syncedPath = resolvePath(path);
        } else
        {
            atSyncedFolder = false;
        }
        updateIcon();
    }

    private Drawable loadDrawable(int i)
    {
        return getResources().getDrawable(i);
    }

    protected SyncCategory getBrowseType()
    {
        return SyncCategory.BASE;
    }

    private boolean isFolderMode()
    {
        return getBrowseType() == SyncCategory.FOLDERS;
    }

    /**
     * Returns false for a null listing and leaves the previous lists in place; otherwise fills
     * itemIcons and sortedEntries from the map and returns true.
     */
    boolean populateList(HashMap map)
    {
        boolean flag = true;
        if(map == null) {
            flag = false;
        } else {
            // In folder mode, file entries are removed from the caller's map itself, not from a
            // copy.
            if(isFolderMode()) {
                HashMap hashmap5 = null;
                Iterator iterator1 = map.entrySet().iterator();
                do
                {
                    if(!iterator1.hasNext())
                        break;
                    hashmap5 = (HashMap)((java.util.Map.Entry)iterator1.next()).getValue();
                    if(!"1".equals(hashmap5.get("isfolder")))
                        iterator1.remove();
                } while(true);
            }
            // Taken after filtering, so the lists are sized for the entries that remain.
            int i = map.size();
            itemIcons = new ArrayList(i);
            sortedEntries = new ArrayList(i);
            Drawable drawable = loadDrawable(R.drawable.sync_folder);
            Drawable drawable1 = loadDrawable(R.drawable.sync_folder_synced);
            Drawable drawable2 = loadDrawable(R.drawable.file);
            Drawable drawable3 = loadDrawable(R.drawable.sync_file_ok);
            Drawable drawable4 = loadDrawable(R.drawable.sync_file_up);
            Drawable drawable5 = loadDrawable(R.drawable.sync_file_down);
            Drawable drawable6 = loadDrawable(R.drawable.sync_file_up_red);
            Drawable drawable7 = loadDrawable(R.drawable.sync_file_down_red);
            Drawable drawable8 = loadDrawable(R.drawable.sync_file_error);
            HashMap hashmap1 = null;
            java.util.Map.Entry entry;
            // remember the listing key as display name where it differs from the entry's name
            for(Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
                entry = (java.util.Map.Entry)iterator.next();
                String s2 = (String)entry.getKey();
                hashmap1 = (HashMap)entry.getValue();
                String s5 = (String) hashmap1.get("name");
                if(!s2.equals(s5))
                    hashmap1.put("lname", s2);
            }

            // Entries are copied out of the map so they can be put in order; the map's own
            // iteration order is not used.
            sortedEntries.addAll(map.values());
            Collections.sort(sortedEntries, new FileEntryComparator(this));
            Iterator iterator2 = sortedEntries.iterator();
            do {
                if(!iterator2.hasNext())
                    break;
                HashMap hashmap2 = (HashMap)iterator2.next();
                boolean flag1;
                // Every entry must carry an isfolder value, or this equals call throws.
                if(((String)hashmap2.get("isfolder")).equals("1"))
                    flag1 = true;
                else
                    flag1 = false;
                StringBuilder stringbuilder = new StringBuilder();
                stringbuilder.append("BrowseBaseActivity:createFileInfos: adding ");
                String s6;
                if(flag1)
                    s6 = "folder ";
                else
                    s6 = "file ";
                stringbuilder.append(s6).append((String)hashmap2.get("name")).append(" at url ").append((String)hashmap2.get("url"));
                logDebug(stringbuilder.toString());
                String s = (String)hashmap2.get("synchronize");
                // A folder gets the synced-folder icon whenever it has any synchronize value, and
                // the plain folder icon otherwise.
                if(flag1) {
                    if(s == null)
                        itemIcons.add(drawable);
                    else
                        itemIcons.add(drawable1);
                } else {
                    Drawable drawable9;
                    if(s != null)
                    {
                        Drawable drawable10;
                        // Later checks override earlier ones: ok, up, down, up-red, down-red and
                        // error each get their own icon, and any other value falls back to the
                        // plain file icon.
                        if(s.equalsIgnoreCase("ok"))
                            drawable10 = drawable3;
                        else
                            drawable10 = drawable2;
                        if(s.equalsIgnoreCase("up"))
                            drawable10 = drawable4;
                        if(s.equalsIgnoreCase("down"))
                            drawable10 = drawable5;
                        if(s.equalsIgnoreCase("up-red"))
                            drawable10 = drawable6;
                        if(s.equalsIgnoreCase("down-red"))
                            drawable10 = drawable7;
                        drawable9 = drawable10;
                        if(s.equalsIgnoreCase("error"))
                            drawable9 = drawable8;
                    } else {
                        drawable9 = drawable2;
                    }
                    itemIcons.add(drawable9);
                }
            } while(true);
        }
        return flag;
    }

    private void updateIcon()
    {
        // A synced folder always shows the synced-folder image; otherwise root-iconid, a resource
        // id written as decimal text, picks the image, and without it the image is hidden.
        ImageView imageview = (ImageView)findViewById(R.id.device_image);
        int i;
        if(atSyncedFolder)
        {
            imageview.setVisibility(View.VISIBLE);
            imageview.setImageResource(R.drawable.sync_folder_synced);
        } else
        {
            String s = getIntent().getStringExtra("root-iconid");
            if(s == null)
            {
                imageview.setVisibility(View.GONE);
            } else
            {
                imageview.setVisibility(View.VISIBLE);
                i = Integer.parseInt(s);
                imageview.setImageResource(i);
            }
        }
    }

    // Debug logging is disabled.
    void logDebug(String message) {
    }

    private static boolean isOnline(Context context)
    {
        // Returns false when there is no connectivity service or no active network.
        ConnectivityManager connectivitymanager = (ConnectivityManager)context.getSystemService("connectivity");
        if(connectivitymanager != null)
        {
            NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
            if(networkinfo != null)
                return networkinfo.isConnected();
        }
        return false;
    }

    private String getParentPath(String path)
    {
        String s = FileUtils.getParentPath(path);
        path = s;
        // When FileUtils finds no parent, the separator is used, so moving up from the top lands
        // on "/".
        if(s == null)
            path = File.separator;
        return path;
    }

    private void checkSdCard()
    {
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            Logger.verbose("SD card is writable");
        } else
        {
            Logger.error("SD card is not writable");
            ToastHelper.showToastResource(this, R.string.sync_sdcard_missing, 1);
        }
    }

    /**
     * Builds and shows a listing for local folder s, matched against the remote listing at URL s1
     * when one is given. Returns false for a path that is null, empty, not absolute or not
     * listable; otherwise the result of populateList. flag true leaves out the ".." row.
     */
    boolean scanLocalFolder(String s, String s1, boolean flag)
    {
        HashMap hashmap2 = null;
        boolean flag2 = false;
        if(s != null && s.length() >= 1 && s.startsWith("/")) {
            HashMap hashmap;
            HashMap hashmap1;
            File file;
            File file1[];
            if(s1 != null) {
                // Each remote subfolder with a plain one-part name gets a matching local
                // directory; every remote folder is then removed, so only remote files remain for
                // matching.
                hashmap = loadFileList(getApplicationContext(), s1, false, "");
                Iterator iterator = hashmap != null ? hashmap.entrySet().iterator() : Collections.EMPTY_LIST.iterator();
                do {
                    if(!iterator.hasNext())
                        break;
                    hashmap1 = (HashMap)((java.util.Map.Entry)iterator.next()).getValue();
                    if("1".equals(hashmap1.get("isfolder"))) {
                        String folderName = (String) hashmap1.get("name");
                        if(isSingleNameComponent(folderName)) {
                            file = new File(resolvePath(s) + folderName);
                            file.mkdir();
                        }
                        iterator.remove();
                    }
                } while(true);
            } else {
                hashmap = null;
            }
            file = new File(s);
            file1 = file.listFiles();
            // listFiles gives null when s is not a directory or cannot be read.
            if(file1 == null) {
                flag = false;
            } else {
                HashMap hashmap3 = new HashMap();
                // The ".." row carries parent-folder, which openItem uses to move up instead of
                // appending the row's title.
                if(!flag) {
                    String s2 = getParentPath(s);
                    hashmap1 = new HashMap();
                    hashmap1.put("name", "..");
                    hashmap1.put("url", s2);
                    hashmap1.put("isfolder", "1");
                    hashmap1.put("parent-folder", "1");
                    hashmap3.put("..", hashmap1);
                }
                int j = file1.length;
                for (int i = 0; i < j; i++) {
                    File file2 = file1[i];
                    String s4 = file2.getName();
                    String s5 = file2.getPath();
                    HashMap hashmap5 = new HashMap();
                    hashmap5.put("name", s4);
                    hashmap5.put("url", s5);
                    if(file2.isDirectory()) {
                        hashmap5.put("isfolder", "1");
                        if(isSyncedPath(s5))
                            hashmap5.put("synchronize", "folder");
                    } else {
                        hashmap5.put("isfolder", "0");
                        hashmap5.put("size", "" + file2.length());
                        s5 = FileUtils.formatTimestamp(file2.lastModified());
                        hashmap5.put("timestamp", s5);
                        // With no remote listing, a local file is marked up-red only when the
                        // current folder is synced.
                        if(hashmap == null) {
                            if(isSyncedPath(null))
                                hashmap5.put("synchronize", "up-red");
                        } else {
                            HashMap hashmap6 = (HashMap)hashmap.get(s4);
                            if(hashmap6 == null) {
                                hashmap5.put("synchronize", "up-red");
                            } else {
                                int k;
                                // Matched names are removed from the remote map, so whatever
                                // remains after this loop exists only remotely.
                                hashmap.remove(s4);
                                hashmap5.put("rurl", hashmap6.get("url"));
                                s5 = FileUtils.getMd5Hash(file2);
                                String s6 = (String)hashmap6.get("hash");
                                // Equal hashes mean ok; otherwise compareDateToFile below zero
                                // gives up, above zero gives down, and equal timestamps or a
                                // missing remote timestamp give error.
                                if(s5.equalsIgnoreCase(s6)) {
                                    hashmap5.put("synchronize", "ok");
                                } else {
                                    s5 = (String)hashmap6.get("timestamp");
                                    if(s5 == null) {
                                        hashmap5.put("synchronize", "error");
                                    } else {
                                        k = FileUtils.compareDateToFile(s5, file2);
                                        if(k < 0) {
                                            hashmap5.put("synchronize", "up");
                                        } else if(k > 0) {
                                            hashmap5.put("synchronize", "down");
                                        } else {
                                            hashmap5.put("synchronize", "error");
                                        }
                                    }
                                }
                            }
                        }
                    }

                    hashmap3.put(s4, hashmap5);
                }

                // remote files without a local copy
                if(hashmap != null) {
                    Iterator iterator1 = hashmap.values().iterator();
                    while (iterator1.hasNext()) {
                        hashmap2 = (HashMap)iterator1.next();
                        hashmap2.put("synchronize", "down-red");
                        hashmap2.remove("hash");
                        hashmap3.put(hashmap2.get("name"), hashmap2);
                    }
                }

                flag = populateList(hashmap3);
            }
        } else {
            flag = flag2;
        }
        return flag;
    }

    /**
     * Loads the listing for URL s and overlays local file states on it. In a synced folder, remote
     * subfolders are mirrored locally and local-only files are added as up-red. Outside one,
     * favorites files are matched only when they already have a remote entry. Returns null for a
     * null s, and strips every hash before returning.
     */
    HashMap scanFiles(String s, String s1, boolean flag)
    {
        File files[] = null;
        if(s == null)
            return null;
        HashMap hashmap;
        // flag true asks loadFileList without a parent URL; false passes the cached URL of the
        // folder containing currentPath.
        if(flag)
            hashmap = loadFileList(getApplicationContext(), s, false, null);
        else
            hashmap = loadFileList(getApplicationContext(), s, true, getUrlForPath(currentPath));
        if(isSyncedPath(null))
        {
            String s2 = getLocalFullPath();
            // Without a local root, the remote listing is returned unchanged.
            if(s2 == null)
                return hashmap;
            File file = new File(FileUtils.removeTrailingSeparator(s2));
            // Created first so that listFiles can succeed on a synced folder that has no local
            // copy yet.
            file.mkdirs();
            files = file.listFiles();
            if(files != null)
                if(hashmap == null)
                {
                    // An empty map stands in for a missing listing so local files can still be
                    // added.
                    hashmap = new HashMap();
                } else
                {
                    java.util.Map.Entry entry;
                    for(Iterator iterator = hashmap.entrySet().iterator(); iterator.hasNext();)
                    {
                        entry = (java.util.Map.Entry)iterator.next();
                        HashMap hashmap1 = (HashMap)entry.getValue();
                        String folderName = (String)hashmap1.get("name");
                        if("1".equals(hashmap1.get("isfolder")) && isSingleNameComponent(folderName))
                            new File(s2 + folderName).mkdir();
                    }

                }
            // false here lets local files with no remote entry be added as up-red.
            flag = false;
        } else
        if(hasSyncableEntry(hashmap))
        {
            String s1_1 = getFavoritesDir();
            files = (new File(s1_1)).listFiles();
            // only files already listed remotely are matched against the favorites folder
            flag = true;
        } else
        {
            flag = false;
            files = null;
        }
        if(files != null)
        {
            File afile[] = files;
            int j = afile.length;
            for(int i = 0; i < j; i++)
            {
                File file2 = afile[i];
                if(file2.isDirectory())
                    continue;
                String s2_1 = file2.getName();
                HashMap hashmap2 = (HashMap)hashmap.get(s2_1);
                if(hashmap2 == null)
                {
                    if(!flag)
                    {
                        hashmap2 = new HashMap();
                        hashmap2.put("name", s2_1);
                        hashmap2.put("isfolder", "0");
                        hashmap2.put("synchronize", "up-red");
                    }
                } else
                if(hashmap2.get("synchronize") == null)
                {
                    hashmap2 = null;
                } else
                {
                    // The remote URL is kept in rurl before url is replaced with the local file
                    // path below.
                    hashmap2.put("rurl", hashmap2.get("url"));
                    String s4 = FileUtils.getMd5Hash(file2);
                    String s5 = (String)hashmap2.get("hash");
                    if(s4.equalsIgnoreCase(s5))
                    {
                        hashmap2.put("synchronize", "ok");
                    } else
                    {
                        String s7 = (String)hashmap2.get("timestamp");
                        if(s7 == null)
                        {
                            hashmap2.put("synchronize", "error");
                        } else
                        {
                            int k = FileUtils.compareDateToFile(s7, file2);
                            if(k < 0)
                                hashmap2.put("synchronize", "up");
                            else
                            if(k > 0)
                                hashmap2.put("synchronize", "down");
                            else
                                hashmap2.put("synchronize", "error");
                        }
                    }
                }
                if(hashmap2 != null)
                {
                    hashmap2.put("url", file2.getPath());
                    hashmap2.put("size", "" + file2.length());
                    String s6 = FileUtils.formatTimestamp(file2.lastModified());
                    hashmap2.put("timestamp", s6);
                    hashmap.put(s2_1, hashmap2);
                }
            }

        }
        if(hashmap != null)
        {
            // Hashes are removed from all entries once matching is done.
            for(Iterator iterator1 = hashmap.values().iterator(); iterator1.hasNext(); ((HashMap)iterator1.next()).remove("hash"));
        }
        return hashmap;
    }

    /**
     * Accepts only a name for one direct child: not empty, not "." or "..", and with no slash or
     * platform separator, e.g. "docs" passes and "../x" or "a/b" fail, so mkdir stays inside the
     * parent folder.
     */
    private static boolean isSingleNameComponent(String name) {
        return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0;
    }

    /**
     * True when any non-folder entry has a synchronize value; false for a null or empty map.
     */
    private boolean hasSyncableEntry(HashMap hashmap) {
        boolean hasFile = false;
        if(hashmap != null) {
            Iterator iterator = hashmap.values().iterator();
            do {
                if(!iterator.hasNext())
                    break;
                HashMap hashmap2 = (HashMap)iterator.next();
                if(!"1".equals(hashmap2.get("isfolder")) && hashmap2.get("synchronize") != null) {
                    hasFile = true;
                    break;
                }
            } while(true);
        }

        return hasFile;
    }

    /**
     * Matches each regular file in the favorites folder by name against the favorites map from
     * SyncCache, setting its sync state, local url, size and timestamp. Files with no favorite
     * entry are skipped. Returns null when SyncCache gives no map, and strips every hash
     * otherwise.
     */
    final HashMap scanFavoriteFolder() {
        Object obj = null;
        HashMap hashmap1 = SyncCache.getFavoritesMap(getApplicationContext(), isConnected());
        if(hashmap1 != null) {
            String favoritePath = getFavoritesDir();
            File favoriteFolderFile = new File(favoritePath);
            File afile[] = favoriteFolderFile.listFiles();
            if(afile != null) {
                int i = 0;
                for(int j = afile.length; i < j; i++) {
                    File file = afile[i];
                    String s = file.getName();
                    HashMap hashmap = (HashMap)hashmap1.get(s);
                    if(hashmap == null || !file.isFile())
                        continue;
                    hashmap.put("rurl", hashmap.get("url"));
                    String s1 = FileUtils.getMd5Hash(file);
                    String s2 = (String)hashmap.get("hash");
                    // Same rule as the folder scans: equal hashes are ok, otherwise the timestamp
                    // comparison gives up, down or error.
                    if(s1.equalsIgnoreCase(s2)) {
                        hashmap.put("synchronize", "ok");
                    } else {
                        String s3 = (String)hashmap.get("timestamp");
                        if(s3 == null) {
                            hashmap.put("synchronize", "error");
                        } else {
                            int k = FileUtils.compareDateToFile(s3, file);
                            if(k < 0) {
                                hashmap.put("synchronize", "up");
                            } else if(k > 0) {
                                hashmap.put("synchronize", "down");
                            } else {
                                hashmap.put("synchronize", "error");
                            }
                        }
                    }
                    String s4 = file.getPath();
                    hashmap.put("url", s4);
                    s4 = "" + file.length();
                    hashmap.put("size", s4);
                    s4 = FileUtils.formatTimestamp(file.lastModified());
                    hashmap.put("timestamp", s4);
                    hashmap1.put(s, hashmap);
                }

            }
            HashMap hashmap2;
            for(Iterator iterator = hashmap1.values().iterator(); iterator.hasNext(); hashmap2.remove("hash"))
                hashmap2 = (HashMap)iterator.next();

            obj = hashmap1;
        }
        return ((HashMap) (obj));
    }

    private void setupList()
    {
        // The adapter and list listeners are set up only once, so a later openRoot reuses them.
        if(fileAdapter == null)
        {
            fileAdapter = new SyncFolderAdapter(this);
            ListView listview = (ListView)findViewById(android.R.id.list);
            listview.setEmptyView(findViewById(R.id.emptyList));
            listview.setOnItemClickListener(new ItemClickListener(this));
            listview.setAdapter(fileAdapter);
        }
    }

    protected final void setDefaultFolder(String s)
    {
        boolean flag;
        // A null, empty or root path clears the stored default, so that browsing starts at the
        // root; any other path is stored.
        if(s == null || s.length() <= 0 || isAtRoot(s))
            flag = true;
        else
            flag = false;
        if(flag)
            PrefsStore.removePref(this, "SYNC_LOCAL_DEFAULT_FOLDER");
        else
            PrefsStore.setStringPref(this, "SYNC_LOCAL_DEFAULT_FOLDER", s);
    }

    protected final void restoreDefaultFolder()
    {
        // Only a stored path that still exists is restored, by posting a DirectoryCreator to a
        // handler on this thread 100 ms later.
        String s = PrefsStore.getStringPrefOrDefault(this, "SYNC_LOCAL_DEFAULT_FOLDER");
        if(s != null && s.length() > 0)
        {
            File file = new File(s);
            if(file.exists())
            {
                Handler handler = new Handler();
                handler.postDelayed(new DirectoryCreator(this, s), 100L);
            }
        }
    }

    private String getShortPath()
    {
        String s1 = currentPath;
        int i = s1.length();
        // Paths over 150 characters keep the first 7 characters, then "...", then the tail; e.g.
        // length 200 gives k = 60 and a result of 7 + 3 + 140 = 150 characters.
        if(i > 150)
        {
            int j = i - 150;
            int k = j + 10;
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append(s1.substring(0, 7)). append("...").append(s1.substring(k, i));
            s1 = stringbuilder.toString();
        }
        return s1;
    }

    /** DirectoryCreator's entry to cacheUrl. */
    static void refreshFolder(BrowseBaseActivity activity, String path, String url)
    {
        activity.cacheUrl(path, url);
    }

    /** DirectoryCreator's entry to navigateTo. */
    static void onFolderReady(BrowseBaseActivity activity, String path, String url)
    {
        activity.navigateTo(path, url);
    }

    private void navigateTo(String path, String url)
    {
        // A null URL falls back to the cache, and the result is recorded before setSyncedFolder
        // passes it to SyncCache.
        if(url == null)
            url = getCachedUrl(path);
        cacheUrl(path, url);
        setSyncedFolder(path, url);
        // Set before the header text is built, because getShortPath reads currentPath.
        currentPath = path;
        ((TextView)findViewById(R.id.device_browse_path)).setText(getShortPath());
        FolderLoadTask folderloadtask = new FolderLoadTask(this, path, url);
        folderloadtask.execute(new Void[0]);
    }

    void openItem(AdapterView adapterview, View view, int i, long l)
    {
        // The row position indexes sortedEntries, which populateList built in display order.
        HashMap hashmap = (HashMap)sortedEntries.get(i);
        if(((String)hashmap.get("isfolder")).equals("1"))
        {
            String s;
            // The ".." row moves up; any other folder appends the row's title to the current path,
            // and the entry's url goes along so that no cache lookup is needed.
            if(hashmap.containsKey("parent-folder")) {
                s = getParentPath(currentPath);
            }else {
                ItemViewHolder itemviewholder = (ItemViewHolder)view.getTag();
                s = resolvePath(currentPath) + itemviewholder.titleView.getText();
            }
            String s1 = (String)hashmap.get("url");
            navigateTo(s, s1);
        }
    }

}
