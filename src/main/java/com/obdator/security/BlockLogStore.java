/*
 * Keeps the call and SMS block log as a JSON array in static memory, mirrored to the private app
 * file "BlockLog". Every public or protected method first calls initialize, which records the
 * passed context and loads the file once while the array is still null. Each write then saves the
 * whole array back to disk. Reads log an error and return -1 or null when the index is out of
 * range or a field is missing. All entry points are synchronized on the class, so the array and
 * context are shared under one lock.
 */
package com.obdator.security;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockLogStore {
	
	/**
	 * Context used for file access. Each call replaces it, so the latest caller's context is the
	 * one used when loading and saving.
	 */
	private static Context appContext;
	/**
	 * Null until the first load. After loadFromFile it is never null, even when the file is
	 * missing or corrupt.
	 */
	private static JSONArray entries;
	
	/**
	 * Stores the context and loads the log on first use.  Called at the start of every public method.
	 */
	private static void initialize(Context context)
	{
		BlockLogStore.appContext = context;
		
		if (BlockLogStore.entries == null)
		{
			BlockLogStore.loadFromFile();
		}
	}
	
	/**
	 * Adds an object representing a block log entry to the end of the JSON array and saves the log.
	 */
	protected synchronized static void addEntry(Context context, int type, long time, String phone, String name, String smsBody)
	{
		BlockLogStore.initialize(context);
		JSONObject obj = new JSONObject();
		
		String number = phone;
		// A null phone is stored as an empty string and skips the validation and formatting below.
		if (phone == null) {
			number = "";
		}
		
		if (phone != null) {
			boolean isKnown = AndroidVersions.isValidPhoneNumber(context, number);
			boolean hasCountryCode = AccountProvider.hasCountryCode(number);

	        // A number that fails validation and has no country code gets a leading plus and is
	        // checked again; for example, "15551234567" becomes "+15551234567" before the second
	        // check.
	        if (!isKnown && !hasCountryCode) {
	        	number = "+" + number;
	        	isKnown = AndroidVersions.isValidPhoneNumber(context, number);
	        }
	        
	        // A number that already has a country code is stored unchanged. One that still fails
	        // validation keeps the added plus.
	        if (isKnown && !hasCountryCode) {
	        	number = AndroidVersions.formatPhoneNumber(context, number);
	        }
		}
		
		try {
			obj.put("type", type);
			obj.put("time", time);
			obj.put("phone", number);
			obj.put("name", name);
			obj.put("smsBody", smsBody);
			// The entry is appended only if every put succeeds. On a JSONException the partial
			// object is dropped, but the array is still saved below.
			BlockLogStore.entries.put(obj);
		} catch (JSONException e) {
			Logger.error("WebrootSecurity", "Exception adding block log entry", e);
        }
		
		BlockLogStore.saveToFile();
	}
	
	/**
	 * Clears the entire JSON array.
	 */
	public synchronized static void clearLog(Context context)
	{
		BlockLogStore.initialize(context);
		// Replaces the array rather than emptying it, then overwrites the file with "[]".
		BlockLogStore.entries = new JSONArray();
		BlockLogStore.saveToFile();
	}
	
	/**
	 * Gets the number of elements in the block log array.
	 */
	public synchronized static int getCount(Context context)
	{
		BlockLogStore.initialize(context);
		
		int count = BlockLogStore.entries.length();
		
		return count;
	}
	
	public synchronized static int getTypeAt(Context context, int index)
	{
		BlockLogStore.initialize(context);
		int result = -1;
		
		try {
			JSONObject obj = BlockLogStore.entries.getJSONObject(index);
			result = obj.getInt("type");
		} catch (JSONException e) {
			Logger.error("WebrootSecurity", "Could not get type for block log entry", e);
        }
		
		return result;
	}

	public synchronized static long getTimeAt(Context context, int index)
	{
		BlockLogStore.initialize(context);
		long result = -1;
		
		try {
			JSONObject obj = BlockLogStore.entries.getJSONObject(index);
			result = obj.getLong("time");
		} catch (JSONException e) {
			Logger.error("WebrootSecurity", "Could not get time for block log entry", e);
        }
		
		return result;
	}

	/**
	 * JSONObject drops a key whose value is put as null, so an entry added with a null name fails
	 * here, logs an error and reads back as null.
	 */
	public synchronized static String getNameAt(Context context, int index)
	{
		BlockLogStore.initialize(context);
		String result = null;
		
		try {
			JSONObject obj = BlockLogStore.entries.getJSONObject(index);
			result = obj.getString("name");
		} catch (JSONException e) {
			Logger.error("WebrootSecurity", "Could not get name for block log entry", e);
        }
		
		return result;
	}

	public synchronized static String getPhoneAt(Context context, int index)
	{
		BlockLogStore.initialize(context);
		String result = null;
		
		try {
			JSONObject obj = BlockLogStore.entries.getJSONObject(index);
			result = obj.getString("phone");
		} catch (JSONException e) {
			Logger.error("WebrootSecurity", "Could not get phone number for block log entry", e);
        }
		
		return result;
	}

	public synchronized static String getSmsBodyAt(Context context, int index)
	{
		BlockLogStore.initialize(context);
		String result = null;
		
		try {
			JSONObject obj = BlockLogStore.entries.getJSONObject(index);
			result = obj.getString("smsBody");
		} catch (JSONException e) {
			Logger.error("WebrootSecurity", "Could not get SMS body for block log entry", e);
        }
		
		return result;
	}

	private synchronized static void loadFromFile()
	{
		// Starts from an empty array so that a missing, unreadable or corrupt file leaves an empty
		// log rather than null.
		BlockLogStore.entries = new JSONArray();
		try {
			FileInputStream is = BlockLogStore.appContext.openFileInput("BlockLog");
			byte[] data;
			try {
				data = new byte[is.available()];
				is.read(data);
			} finally {
				is.close();
			}
			
			// Bytes are decoded with the platform default charset, matching getBytes in
			// saveToFile.
			String blockLogFileContents = new String(data);
			
			try
			{
				BlockLogStore.entries = new JSONArray(blockLogFileContents);
			}
			catch (JSONException je)
			{
				Logger.error("WebrootSecurity", "Corrupt block log found", je);
			}
		} catch (FileNotFoundException e) {
			// No block log has been saved yet.
		} catch (IOException ioe) {
			Logger.error("WebrootSecurity", "IOException loading block log", ioe);
		}
	}
	
	/**
	 * Rewrites the whole file in MODE_PRIVATE on every save. addEntry and clearLog ignore the
	 * returned flag, so a failed write shows up only in the log.
	 */
	private synchronized static boolean saveToFile()
	{
		boolean result = true;
		
		String blockedLogContents = BlockLogStore.entries.toString();

		try {
			FileOutputStream fos = BlockLogStore.appContext.openFileOutput("BlockLog", Context.MODE_PRIVATE);
			try {
				fos.write(blockedLogContents.getBytes());
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			result = false;
			Logger.error("WebrootSecurity", "FileNotFoundException writing block log", e);
		} catch (IOException e) {
			result = false;
			Logger.error("WebrootSecurity", "IOException writing block log", e);
		}
		
		return result;
	}
}
