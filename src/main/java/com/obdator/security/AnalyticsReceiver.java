/*
 * Pairs a receiver that ignores every intent with a helper that logs one analytics event with
 * location reporting off, opening a session just before the event and closing it right after.
 */
package com.obdator.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public class AnalyticsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    // ----------------------------------------------------------------------------------------------
    protected static void logFlurryEvent(Context context, String eventId, Map parameters) {
        FlurryAgent.setReportLocation(false);
        Flurry.onStartSession(context);
        Flurry.onEvent(eventId, parameters);
        Flurry.onEndSession(context);
    }

}
