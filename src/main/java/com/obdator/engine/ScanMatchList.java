package com.obdator.engine;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Items kept one per key in a file of the app's files directory: the last scans' findings and the
 * ignore lists. While saving is suspended (a scan or quarantine run), changes are written once
 * when it resumes.
 */
abstract class ScanMatchList<T> {
    private final String fileName;
    private final String kind;
    ArrayList<T> items = null;
    private int suspendCount = 0;
    private boolean dirty = false;

    ScanMatchList(String fileName, String kind) {
        this.fileName = fileName;
        this.kind = kind;
    }

    abstract T fromJSON(JSONObject json) throws JSONException;

    abstract JSONObject toJSON(T item) throws JSONException;

    abstract String keyOf(T item);

    private void load(Context context) {
        if (items == null) {
            items = new ArrayList<T>();
            JSONArray stored = ItemListFile.read(context, fileName);
            for (int i = 0; i < stored.length(); i++) {
                try {
                    items.add(fromJSON(stored.getJSONObject(i)));
                } catch (JSONException e) {
                    EngineLog.warn("Skipping bad " + kind + " entry", e);
                }
            }
        }
    }

    private void changed(Context context) {
        dirty = true;
        if (suspendCount == 0) {
            save(context);
        }
    }

    private void save(Context context) {
        JSONArray out = new JSONArray();
        for (T item : items) {
            try {
                out.put(toJSON(item));
            } catch (JSONException e) {
                EngineLog.warn("Skipping unsaveable " + kind, e);
            }
        }
        ItemListFile.write(context, fileName, out);
        dirty = false;
    }

    /** Position of the item with that key, -1 when there is none. */
    synchronized int indexOf(Context context, String key) {
        load(context);
        return indexOf(key);
    }

    private int indexOf(String key) {
        for (int i = 0; i < items.size(); i++) {
            if (keyOf(items.get(i)).equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /** Adds the item, replacing an earlier one with the same key. */
    synchronized void add(Context context, T item) {
        load(context);
        int index = indexOf(keyOf(item));
        if (index >= 0) {
            items.set(index, item);
        } else {
            items.add(item);
        }
        changed(context);
    }

    synchronized void remove(Context context, String key) {
        load(context);
        int index = indexOf(key);
        if (index >= 0) {
            items.remove(index);
            changed(context);
        }
    }

    /** The detection with that key, null when there is none. */
    synchronized T get(Context context, String key) {
        load(context);
        int index = indexOf(key);
        return index >= 0 ? items.get(index) : null;
    }

    synchronized T getAt(Context context, int index) {
        load(context);
        return items.get(index);
    }

    synchronized int getCount(Context context) {
        load(context);
        return items.size();
    }

    synchronized void clear(Context context) {
        load(context);
        items.clear();
        changed(context);
    }

    synchronized void suspendSave() {
        suspendCount++;
    }

    synchronized void resumeSave(Context context) {
        if (suspendCount > 0) {
            suspendCount--;
        }
        if (suspendCount == 0 && dirty) {
            load(context);
            save(context);
        }
    }
}
