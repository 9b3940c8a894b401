/*
 * Runs one URL check within a time limit; UrlLookup delegates remote lookups to it.
 */
package com.obdator.engine.url;

import android.content.Context;

interface ResultSource {
	UrlCheckResult performCheck(Context context, int timeOutMillis);
}
