package com.obdator.security.browser.analytics;

import com.flurry.android.FlurryAgent;

public class FlurryEvents {

    private static String lastSession = null;
    private static String lastEvent = null;
    private static Object pendingError = null;
    private static int eventCount = 0;

    private FlurryEvents() {

    }

    public static synchronized void logEvent(String eventName) {
        try {
            FlurryAgent.onEvent(eventName);
        }
        catch (Exception e) {
            SecureLog.warn("Exception occurred in FlurryAgent.onEvent(String)");
        }
    }
}
