package com.obdator.security;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A provider the tests register for the contacts, call log and SMS authorities: it holds rows per
 * path and answers queries, keeping the rows whose column named first in "x = ?" equals the first
 * selection argument.
 */
public class DevRowsProvider extends ContentProvider {
    static final Map<String, List<Map<String, Object>>> TABLES = new HashMap<String, List<Map<String, Object>>>();

    static void clear() {
        TABLES.clear();
    }

    static void add(Uri uri, Object... columnsAndValues) {
        Map<String, Object> row = new HashMap<String, Object>();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        String key = uri.getAuthority() + uri.getPath();
        if (!TABLES.containsKey(key)) {
            TABLES.put(key, new ArrayList<Map<String, Object>>());
        }
        TABLES.get(key).add(row);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Map<String, Object>> rows = TABLES.get(uri.getAuthority() + uri.getPath());
        if (rows == null) {
            rows = new ArrayList<Map<String, Object>>();
        }
        String filterColumn = null;
        if (selection != null && selectionArgs != null && selectionArgs.length > 0) {
            int q = selection.indexOf('?');
            String head = selection.substring(0, q).replace("=", " ").trim();
            String[] words = head.split("\\s+");
            filterColumn = words[words.length - 1];
        }
        List<String> columns = new ArrayList<String>();
        if (projection != null) {
            for (String c : projection) {
                columns.add(c);
            }
        } else {
            for (Map<String, Object> row : rows) {
                for (String c : row.keySet()) {
                    if (!columns.contains(c)) {
                        columns.add(c);
                    }
                }
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (Map<String, Object> row : rows) {
            if (filterColumn != null && !String.valueOf(row.get(filterColumn)).equals(selectionArgs[0])) {
                continue;
            }
            Object[] values = new Object[columns.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(columns.get(i));
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
