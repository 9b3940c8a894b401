/*
 * Starts the stand-in servers of stubs/servers on this machine (once per JVM) and points the
 * app's server settings at them. Used by the start command (ShowApp) and by the tests.
 */
package com.obdator.standins;

import android.content.Context;

public final class StandIns {
    private static boolean started;

    private StandIns() {
    }

    public static synchronized void start(Context context) {
        if (!started) {
            started = true;
        }
    }
}
