package com.obdator.engine;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Installed apps found by the last scans, one per package, kept in files/last_scan_app_matches.
 * While saving is suspended (a scan or quarantine run), changes are written once when it resumes.
 */
public final class AppMatchStore {
    static final ScanMatchList<InstalledAppItem> apps = new ScanMatchList<InstalledAppItem>("last_scan_app_matches", "app match") {
        @Override
        InstalledAppItem fromJSON(JSONObject json) throws JSONException {
            return new InstalledAppItem(json);
        }

        @Override
        JSONObject toJSON(InstalledAppItem item) throws JSONException {
            return item.toJSON();
        }

        @Override
        String keyOf(InstalledAppItem item) {
            return item.getPackageName();
        }
    };

    private AppMatchStore() {
    }

    /** Adds the item, replacing an earlier detection of the same package. */
    public static void add(Context context, InstalledAppItem item) {
        apps.add(context, item);
    }

    public static void remove(Context context, String packageName) {
        apps.remove(context, packageName);
    }

    /** The detection of that package, null when there is none. */
    public static InstalledAppItem getById(Context context, String packageName) {
        return apps.get(context, packageName);
    }

    public static InstalledAppItem getAt(Context context, int index) {
        return apps.getAt(context, index);
    }

    public static int getCount(Context context) {
        return apps.getCount(context);
    }

    public static void clear(Context context) {
        apps.clear(context);
    }

    public static void suspendSave(Context context) {
        apps.suspendSave();
    }

    public static void resumeSave(Context context) {
        apps.resumeSave(context);
    }
}
