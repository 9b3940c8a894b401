package com.obdator.engine;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The apps and files the user chose to ignore, kept in files/AppIgnoreList and
 * files/FileIgnoreList. Scans do not report what is listed here.
 */
public final class IgnoreListManager {
    static final ScanMatchList<IgnoredAppItem> apps = new ScanMatchList<IgnoredAppItem>("AppIgnoreList", "ignored app") {
        @Override
        IgnoredAppItem fromJSON(JSONObject json) throws JSONException {
            return new IgnoredAppItem(json);
        }

        @Override
        JSONObject toJSON(IgnoredAppItem item) throws JSONException {
            return item.toJSON();
        }

        @Override
        String keyOf(IgnoredAppItem item) {
            return item.getPackageName();
        }
    };
    static final ScanMatchList<IgnoredFileItem> files = new ScanMatchList<IgnoredFileItem>("FileIgnoreList", "ignored file") {
        @Override
        IgnoredFileItem fromJSON(JSONObject json) throws JSONException {
            return new IgnoredFileItem(json);
        }

        @Override
        JSONObject toJSON(IgnoredFileItem item) throws JSONException {
            return item.toJSON();
        }

        @Override
        String keyOf(IgnoredFileItem item) {
            return item.getFilePath();
        }
    };

    private IgnoreListManager() {
    }

    /** Position of the package in the ignored apps, -1 when it is not ignored. */
    public static synchronized int indexOfApp(Context context, String packageName) {
        return apps.indexOf(context, packageName);
    }

    /** Position of the path in the ignored files, -1 when it is not ignored. */
    public static synchronized int indexOfFile(Context context, String filePath) {
        return files.indexOf(context, filePath);
    }

    /** An app already ignored keeps its entry. */
    private static void addApp(Context context, IgnoredAppItem item) {
        if (indexOfApp(context, item.getPackageName()) < 0) {
            apps.add(context, item);
        }
    }

    /** A file already ignored keeps its entry. */
    private static void addFile(Context context, IgnoredFileItem item) {
        if (indexOfFile(context, item.getFilePath()) < 0) {
            files.add(context, item);
        }
    }

    /** Ignores a detected app or file from now on. */
    public static synchronized void addItem(Context context, MalwareFoundItem item) {
        if (item instanceof InstalledAppItem) {
            InstalledAppItem app = (InstalledAppItem) item;
            addApp(context, new IgnoredAppItem(app.getPackageName(), app.getDisplayName(), app.getDefMetadata(context)));
        } else if (item instanceof MalwareFoundItemFile) {
            addFile(context, new IgnoredFileItem(((MalwareFoundItemFile) item).getFilePath(), item.getDefMetadata(context)));
        }
    }

    /** Ignores what a quarantine record holds, as it is being restored. */
    public static synchronized void ignoreQuarantineEntry(Context context, QuarantineRecord record) {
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
        apps.remove(context, packageName);
    }

    public static synchronized void removeFile(Context context, IgnoredFileItem item) {
        files.remove(context, item.getFilePath());
    }

    public static synchronized int getAppCount(Context context) {
        return apps.getCount(context);
    }

    public static synchronized int getFileCount(Context context) {
        return files.getCount(context);
    }

    public static synchronized IgnoredAppItem getAppAt(Context context, int index) {
        return apps.getAt(context, index);
    }

    public static synchronized IgnoredFileItem getFileAt(Context context, int index) {
        return files.getAt(context, index);
    }

    public static synchronized void clearAll(Context context) {
        apps.clear(context);
        files.clear(context);
    }
}
