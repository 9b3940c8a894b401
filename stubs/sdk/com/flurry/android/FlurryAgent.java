/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent): the static members the
 * app calls. It records nothing remote; events go to the log only.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void setReportLocation(boolean reportLocation) {
    }

    public static void setVersionName(String versionName) {
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "session start");
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "session end");
    }

    public static void onError(String errorId, String message, String errorClass) {
        Log.d(TAG, "error " + errorId + ": " + message);
    }

    public static void logEvent(String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void logEvent(String eventId, Map parameters) {
        Log.d(TAG, "event " + eventId + " " + parameters);
    }

    public static void onEvent(String eventId) {
        logEvent(eventId);
    }

    public static void onPageView() {
    }
}
