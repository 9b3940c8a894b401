package com.obdator.engine.monitor;

import android.content.Context;

/**
 * Queried by the monitor thread every cycle. isPhoneBusy switches to 400 ms polling and to the
 * excluded-package check.
 */
public interface MonitorCallbacks
{
    boolean isPhoneBusy(Context context);
    void onNonExcludedForeground();
    boolean hasNewPackages(Context context);
    void onPackageStarted(Context context, String packageName);
}
