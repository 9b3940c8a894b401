/*
 * Default string values that PreferenceStore.getString returns when the search provider or safe
 * search keys are not stored.
 */
package com.obdator.security.browser;

import java.util.HashMap;

final class StringDefaultMap extends HashMap
{

	StringDefaultMap()
	{
		put("PREF_BROWSER_SEARCH_PROVIDER", "https://www.google.com/search");
		put("PREF_BROWSER_SAFE_SEARCH_CRITERIA", "Off");
	}
}
