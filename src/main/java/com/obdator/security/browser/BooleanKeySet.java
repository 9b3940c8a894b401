/*
 * Lists the preference keys whose default is true when read through PreferenceStore.getBoolean.
 */
package com.obdator.security.browser;

import java.util.HashSet;

final class BooleanKeySet extends HashSet
{

	/**
	 * Any key added here makes getBoolean return true when nothing is stored; any key left out
	 * defaults to false.
	 */
	BooleanKeySet()
	{
		add("PREF_BROWSER_ENABLE_JAVASCRIPT");
		add("PREF_TOOLBAR_BACK");
		add("PREF_TOOLBAR_FORWARD");
		add("PREF_TOOLBAR_TABS");
		add("PREF_TOOLBAR_BOOKMARKS");
	}
}
