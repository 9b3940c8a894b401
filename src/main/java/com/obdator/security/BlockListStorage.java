package com.obdator.security;

import android.content.Context;
import android.telephony.PhoneNumberUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The block list as a JSON array of {type, name, number} objects, kept in memory and in a private
 * file. Type 1 is a phone number, type 2 any other sender address (an e-mail or a name). Every
 * change rewrites the whole file. BlockListStore serializes the calls.
 */
class BlockListStorage {

	private final String fileName;
	private JSONArray entries = null;

	BlockListStorage(String fileName) {
		this.fileName = fileName;
	}

	void addEntry(Context context, String name, String number) {
		load(context);
		entries.put(makeEntry(name, number));
		save(context);
	}

	void updateEntry(Context context, int index, String name, String number) {
		load(context);
		if (index >= 0 && index < entries.length()) {
			try {
				entries.put(index, makeEntry(name, number));
			} catch (JSONException e) {
				Logger.error("WebrootSecurity", "Exception updating block list entry", e);
			}
			save(context);
		}
	}

	void deleteEntry(Context context, int index) {
		load(context);
		if (index >= 0 && index < entries.length()) {
			JSONArray kept = new JSONArray();
			for (int i = 0; i < entries.length(); i++) {
				if (i != index) {
					kept.put(entries.opt(i));
				}
			}
			entries = kept;
			save(context);
		}
	}

	/**
	 * Removes every entry whose number matches.
	 */
	void deleteNumber(Context context, String number) {
		load(context);
		JSONArray kept = new JSONArray();
		for (int i = 0; i < entries.length(); i++) {
			if (!sameNumber(entries.optJSONObject(i).optString("number"), number)) {
				kept.put(entries.opt(i));
			}
		}
		entries = kept;
		save(context);
	}

	void clearEntries(Context context) {
		load(context);
		entries = new JSONArray();
		save(context);
	}

	/**
	 * -1 when no entry has this number. Phone numbers match in any format ("+1 202 555 0123"
	 * matches "(202) 555-0123"); other addresses match ignoring case.
	 */
	int findEntryIndex(Context context, String number) {
		load(context);
		for (int i = 0; i < entries.length(); i++) {
			if (sameNumber(entries.optJSONObject(i).optString("number"), number)) {
				return i;
			}
		}
		return -1;
	}

	int findEntryIndexByName(Context context, String name) {
		load(context);
		for (int i = 0; i < entries.length(); i++) {
			if (name != null && name.equalsIgnoreCase(entries.optJSONObject(i).optString("name"))) {
				return i;
			}
		}
		return -1;
	}

	int getEntryCount(Context context) {
		load(context);
		return entries.length();
	}

	int getEntryType(Context context, int index) {
		JSONObject entry = getEntry(context, index);
		return entry == null ? -1 : entry.optInt("type", -1);
	}

	String getEntryName(Context context, int index) {
		JSONObject entry = getEntry(context, index);
		return entry == null ? null : entry.optString("name");
	}

	String getEntryNumber(Context context, int index) {
		JSONObject entry = getEntry(context, index);
		return entry == null ? null : entry.optString("number");
	}

	private JSONObject getEntry(Context context, int index) {
		load(context);
		try {
			return entries.getJSONObject(index);
		} catch (JSONException e) {
			Logger.error("WebrootSecurity", "No block list entry " + index, e);
			return null;
		}
	}

	private static JSONObject makeEntry(String name, String number) {
		JSONObject entry = new JSONObject();
		try {
			entry.put("type", isPhoneNumber(number) ? 1 : 2);
			entry.put("name", name == null ? "" : name);
			entry.put("number", number == null ? "" : number);
		} catch (JSONException e) {
			Logger.error("WebrootSecurity", "Exception building block list entry", e);
		}
		return entry;
	}

	private static boolean isPhoneNumber(String number) {
		return number != null && number.matches("[+]?[0-9 ().\\-]*[0-9][0-9 ().\\-]*");
	}

	private static boolean sameNumber(String stored, String number) {
		if (stored == null || number == null) {
			return false;
		}
		if (isPhoneNumber(stored) && isPhoneNumber(number)) {
			return PhoneNumberUtils.compare(stored, number);
		}
		return stored.equalsIgnoreCase(number.trim());
	}

	private void load(Context context) {
		if (entries != null) {
			return;
		}
		entries = new JSONArray();
		try {
			FileInputStream is = context.openFileInput(fileName);
			byte[] data;
			try {
				data = new byte[is.available()];
				is.read(data);
			} finally {
				is.close();
			}
			try {
				entries = new JSONArray(new String(data));
			} catch (JSONException je) {
				Logger.error("WebrootSecurity", "Corrupt block list found", je);
			}
		} catch (FileNotFoundException e) {
			// nothing blocked yet
		} catch (IOException e) {
			Logger.error("WebrootSecurity", "IOException loading block list", e);
		}
	}

	private void save(Context context) {
		try {
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				fos.write(entries.toString().getBytes());
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			Logger.error("WebrootSecurity", "IOException writing block list", e);
		}
	}
}
