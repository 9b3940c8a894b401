package com.obdator.engine;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Installed apps found by the last scans, one per package, kept in files/last_scan_app_matches.
 * While saving is suspended (a scan or quarantine run), changes are written once when it resumes.
 */
public final class AppMatchStore {
    private static final String FILE_NAME = "last_scan_app_matches";
    static ArrayList<InstalledAppItem> apps = null;
    private static int suspendCount = 0;
    private static boolean dirty = false;

    private AppMatchStore() {
    }

    private static void load(Context context) {
        if (apps == null) {
            apps = new ArrayList<InstalledAppItem>();
            JSONArray stored = ItemListFile.read(context, FILE_NAME);
            for (int i = 0; i < stored.length(); i++) {
                try {
                    apps.add(new InstalledAppItem(stored.getJSONObject(i)));
                } catch (JSONException e) {
                    EngineLog.warn("Skipping bad app match entry", e);
                }
            }
        }
    }

    private static void changed(Context context) {
        dirty = true;
        if (suspendCount == 0) {
            save(context);
        }
    }

    private static void save(Context context) {
        JSONArray out = new JSONArray();
        for (InstalledAppItem item : apps) {
            try {
                out.put(item.toJSON());
            } catch (JSONException e) {
                EngineLog.warn("Skipping unsaveable app match", e);
            }
        }
        ItemListFile.write(context, FILE_NAME, out);
        dirty = false;
    }

    private static int indexOf(String packageName) {
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).getPackageName().equals(packageName)) {
                return i;
            }
        }
        return -1;
    }

    /** Adds the item, replacing an earlier detection of the same package. */
    public static synchronized void add(Context context, InstalledAppItem item) {
        load(context);
        int index = indexOf(item.getPackageName());
        if (index >= 0) {
            apps.set(index, item);
        } else {
            apps.add(item);
        }
        changed(context);
    }

    public static synchronized void remove(Context context, String packageName) {
        load(context);
        int index = indexOf(packageName);
        if (index >= 0) {
            apps.remove(index);
            changed(context);
        }
    }

    /** The detection of that package, null when there is none. */
    public static synchronized InstalledAppItem getById(Context context, String packageName) {
        load(context);
        int index = indexOf(packageName);
        return index >= 0 ? apps.get(index) : null;
    }

    public static synchronized InstalledAppItem getAt(Context context, int index) {
        load(context);
        return apps.get(index);
    }

    public static synchronized int getCount(Context context) {
        load(context);
        return apps.size();
    }

    public static synchronized void clear(Context context) {
        load(context);
        apps.clear();
        changed(context);
    }

    public static synchronized void suspendSave(Context context) {
        suspendCount++;
    }

    public static synchronized void resumeSave(Context context) {
        if (suspendCount > 0) {
            suspendCount--;
        }
        if (suspendCount == 0 && dirty) {
            load(context);
            save(context);
        }
    }
}
