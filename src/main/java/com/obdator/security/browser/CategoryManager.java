/*
 * Keeps the list of URL category settings and answers whether a category at a given reputation
 * should be blocked. The list is loaded lazily from the private file CategoryList. The public
 * entry points are synchronized static methods, and the first call runs ensureLoaded. ensureLoaded
 * parses the file into Category objects; if nothing usable is found, it builds one unblocked
 * default per categoryNames entry and writes that list back. Lookups use the category id directly
 * as a list index. getNameResource serves Category.fromJSON while the list is loading.
 */
package com.obdator.security.browser;

import android.annotation.SuppressLint;
import android.content.Context;

import com.obdator.security.browser.analytics.SecureLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * CategoryManager, wrapper for keeping track of the URL Categories list and blocking settings.
 * See Category class for details
 *
 */

public final class CategoryManager {
	// This maps category identifiers to UI strings, 
	@SuppressLint("UseSparseArrays")
	private static Map categoryNames = new CategoryNameMap();
	   
	// internal categories list read from the file in data directory and kept up to date.
	private static ArrayList categories = null;
		
	// This is the access point that allows us to determine if a payload should be blocked.
	public static synchronized boolean isCategoryBlocked(Context context, int category, int rep){
		// Invalid ids are redirected to entry 0 rather than failing, so a record is still
		// consulted.
		Category c = getCategory(context, category);
		return c.shouldBlock(context, rep);
	}
			
	// returns a category record for a given category Id
	public static synchronized Category getCategory(Context context, int category){
		ensureLoaded(context);
		
		// With ten loaded categories, an id of 12 or -1 logs an error and returns the record at
		// index 0. Because an id is used only as a list position, the stored order decides which
		// record each id reaches.
		if( category < 0 || category >= categories.size() ){
			SecureLog.error("location out of range: " + category + "(list size=" + categories.size() + ")" );
			category = 0;
		}
		return (Category)categories.get(category);
	}
	
	private static void ensureLoaded(Context context){
		// Null means not yet loaded. categories is never reset to null afterwards, so loading runs
		// at most once per process.
		if( categories == null){
			loadCategories(context);
		}
	}
	
	@SuppressWarnings("unused")
	private static void loadCategories(Context context){
		// The fresh list is assigned before reading, so even after a read failure categories is no
		// longer null and loading is not retried.
		categories = new ArrayList();
		FileInputStream fis;
		try {
			fis = context.openFileInput("CategoryList");
			byte[] data;
			try {
				// The buffer is sized from available() and filled with a single read call.
				data = new byte[fis.available()];
				fis.read(data);
			} finally {
				fis.close();
			}

			String item = new String(data);
		
			JSONObject jobj = null; 
			try{
				// The expected shape is an object whose "array" holds category/blocked/confidence
				// objects, as saveCategories writes. A bad item is logged and skipped, while a bad
				// top level leaves the list empty, so defaults are created.
				jobj = new JSONObject(item);
				JSONArray jarr = jobj.getJSONArray("array");
				for( int i = 0; i < jarr.length(); i++){
					try{
						JSONObject item2 = jarr.getJSONObject(i);
						Category cat = new Category(item2);
						categories.add( cat );
					} catch ( JSONException je ) {
						SecureLog.warn("Corrupt item found in CategoryList array", je);
					}
				}
			} catch (JSONException ee ) {
				SecureLog.warn("Corrupt Ignore list found, try old style", ee);
			}
		} catch (FileNotFoundException e) {
			// nothing to load, ok.
		} catch (IOException e) {
			SecureLog.warn("IOException loading CategoryList", e);
		}		

		// Also reached when the file does not exist, since FileNotFoundException is silently
		// ignored.
		if ( categories.size() < 1 ){
			createDefaults(context);
		}
	}
	
	private static void createDefaults(Context context){
		Set<Integer> myKeys = categoryNames.keySet();
		Iterator<Integer> iter = myKeys.iterator();
		while( iter.hasNext() ) {
			int category = iter.next();
			int name = (Integer)categoryNames.get(category);
			// Defaults are unblocked with confidence 0 and are added in the order the map's key
			// set yields them.
			categories.add( new Category(name, category, false, 0) );
		}
		
		// Saving right away means the next process start reads these defaults from the file
		// instead of rebuilding them.
		saveCategories(context);
	}
	
	private static void saveCategories(Context context){
		JSONArray array = new JSONArray();

		for( int i = 0; i < categories.size(); i++ ){
			Category c = (Category)categories.get(i);
			array.put( c.toJSON() );
		}
		
		JSONObject object = new JSONObject();
		try {
			object.put("array", array);
		} catch (JSONException e1) {
		}
		
		try {
			// Save into local file
			FileOutputStream fos;
			// MODE_PRIVATE replaces any existing file, so each save rewrites the whole list.
			fos = context.openFileOutput("CategoryList", Context.MODE_PRIVATE);
			try {
				fos.write(object.toString().getBytes());
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			SecureLog.warn("FileNotFoundException writing CategoryList", e);
		} catch (IOException e) {
			SecureLog.warn("IOException writing CategoryList", e);
		}	
	}

	static int getNameResource(int category){
		// Ids absent from categoryNames fall back to the name registered for id 0.
		Integer getter = (Integer)categoryNames.get(category);
		
		if( getter == null ){
			getter = (Integer)categoryNames.get(0);
		}
		
		return getter;
	}
}
