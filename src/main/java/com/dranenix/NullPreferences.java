/*
 * Preference set that reports no preferences: every key is absent, reads as an empty string and
 * counts as shown, and populate adds nothing.
 */
package com.dranenix;

class NullPreferences extends DefaultPreferences {

	final LPCommon common;
	
	NullPreferences(LPCommon common) {
		super();
		this.common = common;
	}

	@Override
	public final void populate() {
		
	}	

	@Override
	public final String getpref(String pref) {
		return "";
	}
	
	@Override
	public final boolean haspref(String pref) {
		return false;
	}

	@Override
	public final boolean showpref(String pref) {
		return true;
	}

}
