package com.obdator.engine;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSON array kept in a file of the app's files directory (the engine's result and ignore
 * lists).
 */
final class ItemListFile {

    /** The application context of the last read or write, for context-less callers. */
    static Context appContext = null;

    private ItemListFile() {
    }

    /** The stored array; empty when the file is missing or unreadable. */
    static JSONArray read(Context context, String name) {
        appContext = context.getApplicationContext();
        File file = new File(context.getFilesDir(), name);
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                byte[] data = new byte[(int) file.length()];
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                return new JSONArray(new String(data, 0, read, StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                EngineLog.warn("Could not read " + name, e);
            }
        }
        return new JSONArray();
    }

    static void write(Context context, String name, JSONArray items) {
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(items.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            EngineLog.warn("Could not write " + name, e);
        }
    }
}
