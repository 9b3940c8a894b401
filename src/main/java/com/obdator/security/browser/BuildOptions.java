/*
 * Answers boolean build flags from two JSON assets that are merged once per process. The first
 * getOption call makes loadOptions read "staticbuildopts", copy every key of "buildopts" over it,
 * and keep the result in a static cache that later calls reuse. getOption reads the named key with
 * JSONObject.getBoolean. If the key is absent, its value is neither a boolean nor a "true"/"false"
 * string, or anything else throws, the answer is whether defaultFlags holds the name. A missing,
 * unreadable or malformed asset is logged and read as an empty object.
 */
package com.obdator.security.browser;

import android.content.Context;
import android.content.res.AssetManager;

import com.obdator.security.browser.analytics.SecureLog;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildOptions {

	private static final Map<String, Boolean> primaryMap = Collections.unmodifiableMap(new OptionsMap());
	private static final Map<String, Boolean> secondaryMap = Collections.unmodifiableMap(new OverridesMap());
	/**
	 * Fallback for getOption; FlagSet adds no names, so every option without a usable asset value
	 * reads false.
	 */
	private static final Set<String> defaultFlags = Collections.unmodifiableSet(new FlagSet());
	
	/**
	 * Null until the first loadOptions call; no code in this class resets it, so later asset
	 * changes are not seen.
	 */
	private static JSONObject cachedOptions = null;

	
	public static boolean getOption(Context context, String optionName) {
		
		boolean value = false;

		try {
			// getBoolean accepts true/false or a case-insensitive "true"/"false" string; a number
			// such as 1 throws and drops to the default.
			value = loadOptions(context).getBoolean(optionName);
		}
		catch (Exception e) {
			value = BuildOptions.defaultFlags.contains(optionName);
		}
		
		return value;
	}
	
	
	/**
	 * Read in the provided options and overrides files into a new JSONObject, caching
	 * the result after first use.   This method should always return a valid
	 * JSONObject.
	 * 
	 * TODO: make this genericized so that we can read in any of the usual assets.
	 */
	private static JSONObject loadOptions(Context context) {
		
		if (BuildOptions.cachedOptions != null) {
			return BuildOptions.cachedOptions;
		}
		
		BuildOptions.cachedOptions = new JSONObject();
        
        SecureLog.debug("SecureBrowser", "Loading build options");
        
        //original file:
        BuildOptions.cachedOptions = readOptionsAsset(context, "staticbuildopts");
        
        //overides file:
        JSONObject overrideOptions = readOptionsAsset(context, "buildopts");

        //now override the original file with any overrides:
        if (overrideOptions.names() != null) {
	        // Example: static {"a":true,"b":false} with overrides {"b":true,"c":true} becomes
	        // {"a":true,"b":true,"c":true}; keys found only in the static file survive.
	        for (int i = 0; i < overrideOptions.names().length(); i++) {
	        	try {
	        		cachedOptions.put((String) overrideOptions.names().get(i), overrideOptions.get((String) overrideOptions.names().get(i)));
	        	} 
	        	catch (JSONException e) {
	        		SecureLog.error("SecureBrowser", "Exception trying to replace build options values with overrides.  Override value will be ignored.", e);
	        	}
	        } 
        }

        return BuildOptions.cachedOptions;
	}


	private static JSONObject readOptionsAsset(Context context, String assetFileName) {
		
		JSONObject result = null;
        
        AssetManager manager = context.getAssets();
        try {
        	// A missing asset throws FileNotFoundException, which is caught below before the
        	// broader IOException.
        	InputStream in = manager.open(assetFileName);
        	if (in != null) {

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                
                final int BUFFER_SIZE = 1024;
                byte[] buffer = new byte[BUFFER_SIZE];
                
                int length = in.read(buffer, 0, BUFFER_SIZE);
                
                // read returns -1 at end of stream, so the loop copies the asset in chunks of up
                // to 1024 bytes until then.
                while (length >= 0) {
                    stream.write(buffer, 0, length);
                    length = in.read(buffer, 0, BUFFER_SIZE);
                }

                try {
	                JSONObject options = new JSONObject(stream.toString());
	                result = options;
                }
                catch (JSONException e) {
                	SecureLog.debug("SecureBrowser", "JSONException loading build options - using blank build options", e);
                }
                
                in.close();
        	}
        }
        catch (FileNotFoundException e) {
        	SecureLog.debug("SecureBrowser", "FileNotFoundException loading build options file - using blank build options");
        }
        catch (IOException e) {
        	SecureLog.debug("SecureBrowser", "IOException loading build options file - using blank build options", e);
        }
        
        // Guarantees a non-null object, so loadOptions can call names() on the override result
        // without checking.
        if (result == null) {
            result = new JSONObject();
        }
		
        return result;
	}

	
}
