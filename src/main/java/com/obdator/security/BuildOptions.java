/*
 * Reads build options from two JSON asset files, merging "buildopts" over "staticbuildopts" once
 * and caching the result for the process. getString and getBoolean look up a key in that cache and
 * fall back to fixed defaults when the key cannot be read. Strings fall back to the defaults map
 * or an empty string; booleans fall back to true only for names in the feature flag set. A missing
 * or malformed asset counts as an empty object, so lookups return defaults instead of failing.
 */
package com.obdator.security;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/** Utility class that reads build options from JSON asset files and provides access to them. */
public class BuildOptions {
	private static final Map defaultStrings = Collections.unmodifiableMap(new BuildOptionDefaults());	
	private static final Map defaultBooleans = Collections.unmodifiableMap(new EmptyStringMap());
	private static final Set featureFlags = Collections.unmodifiableSet(new FeatureFlagSet());
	
	private static JSONObject cachedOptions = null;
	
	public static String getString(Context context, String name) {
		String result = "";
		
		try {
			JSONObject options = loadOptions(context);
			result = options.getString(name);
		} catch (JSONException e) {
			// Reached when the key cannot be read. For example, a missing
			// accountCreationActivityTitle yields "app_name", and any other missing key yields an
			// empty string.
			if (BuildOptions.defaultStrings.containsKey(name)) {
				result = (String)BuildOptions.defaultStrings.get(name);
			} else {
				result = "";
			}
		}
		
		return result;
	}
	
	public static boolean getBoolean(Context context, String name) {
		boolean result = false;
		
		try {
			JSONObject options = loadOptions(context);
			// getBoolean accepts a JSON boolean or the strings "true" and "false"; anything else
			// throws and the feature flag fallback applies.
			result = options.getBoolean(name);
		} catch (Exception e) {
			// Options in the feature flag set default to true, all others to false.
			result = BuildOptions.featureFlags.contains(name);
		}
		
		return result;
	}
	
	private static JSONObject loadOptions(Context context) {
		JSONObject result = null;
		
		if (BuildOptions.cachedOptions != null) {
			result = BuildOptions.cachedOptions;
		} else {
			BuildOptions.cachedOptions = new JSONObject();
			Logger.debug("WebrootSecurity", "Loading build options");
			
			// The static options form the base object. readAssetJson returns an empty object when
			// an asset is absent, so the merge below always has a target.
			BuildOptions.cachedOptions = readAssetJson(context, "staticbuildopts");		
			JSONObject overrides = readAssetJson(context, "buildopts");
			
			// names() is null for an object with no keys. Each override key replaces the same key
			// from the static file; for example, static {"a":1,"b":2} with overrides {"b":3} gives
			// {"a":1,"b":3}.
			if (overrides.names() != null) {
				for (int i = 0; i < overrides.names().length(); i++) {
					
					try {
						BuildOptions.cachedOptions.put((String)overrides.names().get(i), overrides.get((String)overrides.names().get(i)));
					}
					catch (JSONException exception) {
						Logger.error("WebrootSecurity", "Exception trying to replace build options values with overrides.  Override value will be ignored.", exception);
					}
				}
			}
			
			result = BuildOptions.cachedOptions;
		}
		
		return result;
	}
	
	private static JSONObject readAssetJson(Context context, String path)
	{
		InputStream stream = null;
		JSONObject json = null;
		
		try {
			// Reads the asset in 1 KB chunks until read returns -1, then parses the collected
			// bytes as a single JSON object.
			stream = context.getAssets().open(path);		
			
			if (stream != null) {
				// Use ByteArrayOutputStream as a helper to convert the InputStream to a String...
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				int bytesRead = 0;
				byte[] buffer = new byte[1024];
				
				bytesRead = stream.read(buffer, 0, buffer.length);
				
				while (bytesRead >= 0) {
					os.write(buffer, 0, bytesRead);
					bytesRead = stream.read(buffer, 0, buffer.length);
				}
				
				try {
					json = new JSONObject(os.toString());
				} catch (JSONException e) {
					Logger.debug("WebrootSecurity", "JSONException loading build options - using blank build options", e);
				}
			}
		} catch (FileNotFoundException e) {
			Logger.debug("WebrootSecurity", "FileNotFoundException loading build options file - using blank build options");
		} catch (IOException e) {
			Logger.debug("WebrootSecurity", "IOException loading build options file - using blank build options", e);
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				Logger.debug("WebrootSecurity", "IOException loading build options file - using blank build options", e);
			}
		}
		
		// Every failure path leaves json null, and it becomes an empty object here.
		if (json == null) {
			json = new JSONObject();
		}
		
		return json;
	}
}
