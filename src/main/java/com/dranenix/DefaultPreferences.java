/*
 * Keeps default preference values, filled by a subclass's populate while this constructor runs,
 * plus a set of keys marked hidden. Lookups of unknown keys give an empty string, and showpref
 * returns false only for keys added as hidden.
 */
package com.dranenix;

import java.util.Hashtable;

public abstract class DefaultPreferences {

	protected Hashtable defaultPrefs = new Hashtable();
	protected Hashtable hiddenPrefs = new Hashtable();

	public DefaultPreferences() {
		// populate runs before any subclass constructor assigns its fields, so a populate override
		// cannot rely on them.
		populate();
	}
	
	protected abstract void populate();

	protected void addpref(String pref, String value) {
		addpref(pref, value, false);
	}

	protected void addhiddenpref(String pref, String value) {
		addpref(pref, value, true);
	}
	
	protected void addpref(String pref, String value, boolean hide) {
		defaultPrefs.put(pref, value);

		if (hide)
			hiddenPrefs.put(pref, "");
	}

	public String getpref(String pref) {
		return haspref(pref) ? (String)defaultPrefs.get(pref) : "";
	}
	
	public boolean haspref(String pref) {
		return defaultPrefs.containsKey(pref);
	}

	public boolean showpref(String pref) {
		return hiddenPrefs.containsKey(pref) == false;
	}

	
}
