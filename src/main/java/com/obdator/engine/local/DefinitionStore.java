package com.obdator.engine.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The imported local definitions (definitions.db): one row per definition with its type, id,
 * category, name ("spy") and match data.
 */
final class DefinitionStore extends SQLiteOpenHelper {

    /** One definition as read back. */
    static final class Definition {
        final int id;
        final int catId;
        final String spy;
        final String data;

        Definition(int id, int catId, String spy, String data) {
            this.id = id;
            this.catId = catId;
            this.spy = spy;
            this.data = data;
        }
    }

    private static DefinitionStore instance = null;

    static synchronized DefinitionStore getInstance(Context ctx) {
        if (instance == null) {
            instance = new DefinitionStore(ctx.getApplicationContext());
        }
        return instance;
    }

    private DefinitionStore(Context ctx) {
        super(ctx, "definitions.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table definitions (ver integer not null, id integer not null, type text not null, "
                + "cat_id integer not null, spy text, data text not null)");
        db.execSQL("create index definitions_type_data on definitions (type, data)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists definitions");
        onCreate(db);
    }

    void clearDefinitions() {
        getWritableDatabase().delete("definitions", null, null);
    }

    void insertDefinition(int ver, int id, DefinitionType type, int catId, String spy, String data) {
        ContentValues values = new ContentValues();
        values.put("ver", ver);
        values.put("id", id);
        values.put("type", type.name());
        values.put("cat_id", catId);
        values.put("spy", spy);
        values.put("data", data);
        getWritableDatabase().insert("definitions", null, values);
    }

    void beginTransaction() {
        getWritableDatabase().beginTransaction();
    }

    /** Ends the transaction begun by beginTransaction, keeping what was inserted. */
    void endTransaction() {
        SQLiteDatabase db = getWritableDatabase();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private List<Definition> query(String selection, String[] args) {
        List<Definition> result = new ArrayList<Definition>();
        Cursor c = getReadableDatabase().query("definitions", new String[] {"id", "cat_id", "spy", "data"},
                selection, args, null, null, "id");
        try {
            while (c.moveToNext()) {
                result.add(new Definition(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3)));
            }
        } finally {
            c.close();
        }
        return result;
    }

    /** The first definition of that type whose data equals the value (ignoring case). */
    Definition find(DefinitionType type, String value) {
        if (value == null) {
            return null;
        }
        List<Definition> found = query("type = ? and lower(data) = lower(?)", new String[] {type.name(), value});
        return found.isEmpty() ? null : found.get(0);
    }

    List<Definition> list(DefinitionType type) {
        return query("type = ?", new String[] {type.name()});
    }

    Definition findById(int id) {
        List<Definition> found = query("id = ?", new String[] {String.valueOf(id)});
        return found.isEmpty() ? null : found.get(0);
    }
}
