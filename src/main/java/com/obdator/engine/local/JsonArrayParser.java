package com.obdator.engine.local;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads one JSON array from a stream (a zip entry), leaving the stream open.
 */
final class JsonArrayParser {

    private JsonArrayParser() {
    }

    static JSONArray parse(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        return new JSONArray(out.toString("UTF-8"));
    }
}
