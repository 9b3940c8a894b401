package com.obdator.engine;

import android.content.Context;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file the user chose to ignore: later scans do not report it.
 */
public class IgnoredFileItem {
    private final String filePath;
    private DefinitionMetadata defMetadata;

    IgnoredFileItem(String filePath, DefinitionMetadata defMetadata) {
        this.filePath = filePath;
        this.defMetadata = defMetadata;
    }

    IgnoredFileItem(JSONObject json) throws JSONException {
        this(json.getString("filePath"), MalwareFoundItem.readMetadata(json));
    }

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("filePath", filePath);
        MalwareFoundItem.putMetadata(json, defMetadata);
        return json;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return new File(filePath).getName();
    }

    public DefinitionMetadata refreshMetadata(Context context) {
        defMetadata = ScannerModule.resolveMetadataFor(context, defMetadata, filePath);
        return defMetadata;
    }
}
