package com.obdator.security;

import android.content.Context;
import android.content.Intent;

/**
 * Triggered when the command poll alarm fires. Runs the command poll on a new thread.
 */
public class CommandPollReceiver extends AnalyticsReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        Logger.info("WebrootSecurity", "Command poll alarm received");

        // The application context outlives this receiver; the receiver's own context is not valid
        // once onReceive returns.
        Context appContext = context.getApplicationContext();
        // Runs the poll on a new thread so it stays off the main thread.
        Thread t = new Thread(new CommandPollRunnable(this, appContext));
        t.start();
    }
}
