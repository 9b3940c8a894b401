package com.obdator.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A detected installed app, kept by package name with the label it had when found.
 */
public class InstalledAppItem extends MalwareFoundItem {
    private String packageName;
    private String displayName;

    public InstalledAppItem(Context context, String packageName, DefinitionMetadata defMetadata) {
        super(defMetadata);
        this.packageName = packageName;
        this.displayName = appLabel(context, packageName);
    }

    InstalledAppItem(JSONObject json) throws JSONException {
        super(readMetadata(json));
        this.packageName = json.getString("packageName");
        this.displayName = json.optString("displayName", packageName);
    }

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("packageName", packageName);
        json.put("displayName", displayName);
        putMetadata(json, defMetadata);
        return json;
    }

    /** The label of an installed package, else the package name. */
    static String appLabel(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return pm.getApplicationLabel(info).toString();
        } catch (Exception e) {
            return packageName;
        }
    }

    /** The icon of an installed package, null when it is not installed. */
    static Drawable appIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public MalwareFoundType getMalwareFoundType() {
        return MalwareFoundType.InstalledApp;
    }

    @Override
    String getTarget() {
        return packageName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPackageName() {
        return packageName;
    }

    /** The key the app and the stores use for this item: its package name. */
    public String toJSON2() {
        return packageName;
    }

    /** The app's current icon; null once it is uninstalled. */
    public Drawable refreshMetadata(Context context) {
        return appIcon(context, packageName);
    }
}
