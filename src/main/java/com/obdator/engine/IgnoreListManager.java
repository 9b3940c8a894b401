package com.obdator.engine;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The apps and files the user chose to ignore, kept in files/AppIgnoreList and
 * files/FileIgnoreList. Scans do not report what is listed here.
 */
public final class IgnoreListManager {
    private static final String APP_FILE = "AppIgnoreList";
    private static final String FILE_FILE = "FileIgnoreList";
    static ArrayList<IgnoredAppItem> apps = null;
    static ArrayList<IgnoredFileItem> files = null;

    private IgnoreListManager() {
    }

    private static void load(Context context) {
        if (apps == null) {
            apps = new ArrayList<IgnoredAppItem>();
            JSONArray stored = ItemListFile.read(context, APP_FILE);
            for (int i = 0; i < stored.length(); i++) {
                try {
                    apps.add(new IgnoredAppItem(stored.getJSONObject(i)));
                } catch (JSONException e) {
                    EngineLog.warn("Skipping bad ignored app entry", e);
                }
            }
        }
        if (files == null) {
            files = new ArrayList<IgnoredFileItem>();
            JSONArray stored = ItemListFile.read(context, FILE_FILE);
            for (int i = 0; i < stored.length(); i++) {
                try {
                    files.add(new IgnoredFileItem(stored.getJSONObject(i)));
                } catch (JSONException e) {
                    EngineLog.warn("Skipping bad ignored file entry", e);
                }
            }
        }
    }

    private static void save(Context context) {
        JSONArray appOut = new JSONArray();
        JSONArray fileOut = new JSONArray();
        try {
            for (IgnoredAppItem item : apps) {
                appOut.put(item.toJSON());
            }
            for (IgnoredFileItem item : files) {
                fileOut.put(item.toJSON());
            }
        } catch (JSONException e) {
            EngineLog.warn("Could not save the ignore lists", e);
            return;
        }
        ItemListFile.write(context, APP_FILE, appOut);
        ItemListFile.write(context, FILE_FILE, fileOut);
    }

    /** Position of the package in the ignored apps, -1 when it is not ignored. */
    public static synchronized int indexOfApp(Context context, String packageName) {
        load(context);
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).getPackageName().equals(packageName)) {
                return i;
            }
        }
        return -1;
    }

    /** Position of the path in the ignored files, -1 when it is not ignored. */
    public static synchronized int indexOfFile(Context context, String filePath) {
        load(context);
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getFilePath().equals(filePath)) {
                return i;
            }
        }
        return -1;
    }

    private static void addApp(Context context, IgnoredAppItem item) {
        if (indexOfApp(context, item.getPackageName()) < 0) {
            apps.add(item);
            save(context);
        }
    }

    private static void addFile(Context context, IgnoredFileItem item) {
        if (indexOfFile(context, item.getFilePath()) < 0) {
            files.add(item);
            save(context);
        }
    }

    /** Ignores a detected app or file from now on. */
    public static synchronized void addItem(Context context, MalwareFoundItem item) {
        load(context);
        if (item instanceof InstalledAppItem) {
            InstalledAppItem app = (InstalledAppItem) item;
            addApp(context, new IgnoredAppItem(app.getPackageName(), app.getDisplayName(), app.getDefMetadata(context)));
        } else if (item instanceof MalwareFoundItemFile) {
            addFile(context, new IgnoredFileItem(((MalwareFoundItemFile) item).getFilePath(), item.getDefMetadata(context)));
        }
    }

    /** Ignores what a quarantine record holds, as it is being restored. */
    public static synchronized void ignoreQuarantineEntry(Context context, QuarantineRecord record) {
        load(context);
        if (record.getType() == MalwareFoundType.InstalledApp) {
            addApp(context, new IgnoredAppItem(record.getPackageName(), record.getPackageDisplayName(),
                    record.getDefinitionMetadata(context)));
        } else {
            addFile(context, new IgnoredFileItem(record.getOriginalPath(), record.getDefinitionMetadata(context)));
        }
    }

    public static synchronized void removeApp(Context context, IgnoredAppItem item) {
        removeAppByPackage(context, item.getPackageName());
    }

    public static synchronized void removeAppByPackage(Context context, String packageName) {
        int index = indexOfApp(context, packageName);
        if (index >= 0) {
            apps.remove(index);
            save(context);
        }
    }

    public static synchronized void removeFile(Context context, IgnoredFileItem item) {
        int index = indexOfFile(context, item.getFilePath());
        if (index >= 0) {
            files.remove(index);
            save(context);
        }
    }

    public static synchronized int getAppCount(Context context) {
        load(context);
        return apps.size();
    }

    public static synchronized int getFileCount(Context context) {
        load(context);
        return files.size();
    }

    public static synchronized IgnoredAppItem getAppAt(Context context, int index) {
        load(context);
        return apps.get(index);
    }

    public static synchronized IgnoredFileItem getFileAt(Context context, int index) {
        load(context);
        return files.get(index);
    }

    public static synchronized void clearAll(Context context) {
        load(context);
        apps.clear();
        files.clear();
        save(context);
    }
}
