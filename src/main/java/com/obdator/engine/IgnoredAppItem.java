package com.obdator.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app the user chose to ignore: later scans do not report it.
 */
public class IgnoredAppItem {
    private final String packageName;
    private final String displayName;
    private DefinitionMetadata defMetadata;

    IgnoredAppItem(String packageName, String displayName, DefinitionMetadata defMetadata) {
        this.packageName = packageName;
        this.displayName = displayName;
        this.defMetadata = defMetadata;
    }

    IgnoredAppItem(JSONObject json) throws JSONException {
        this(json.getString("packageName"), json.optString("displayName", json.getString("packageName")),
                MalwareFoundItem.readMetadata(json));
    }

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("packageName", packageName);
        json.put("displayName", displayName);
        MalwareFoundItem.putMetadata(json, defMetadata);
        return json;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Drawable getAppIcon(Context context) {
        return InstalledAppItem.appIcon(context, packageName);
    }

    public Drawable getIcon(Context context) {
        return getAppIcon(context);
    }

    public DefinitionMetadata refreshMetadata(Context context) {
        defMetadata = ScannerModule.resolveMetadataFor(context, defMetadata, packageName);
        return defMetadata;
    }
}
