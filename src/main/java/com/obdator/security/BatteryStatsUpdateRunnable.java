/*
 * Carries a finished entry list and its maximum from BatteryStatsLoadThread onto the UI thread,
 * where run passes them to the activity's updateStats with false as the first argument.
 */
package com.obdator.security;

import java.util.ArrayList;

class BatteryStatsUpdateRunnable implements Runnable
{
    final BatteryStatsLoadThread thread;
    final ArrayList entries;
    final double max;

    BatteryStatsUpdateRunnable(BatteryStatsLoadThread thread, ArrayList entries, double max)
    {
        this.thread = thread;
        this.entries = entries;
        this.max = max;
    }

    @Override
    public void run()
    {
        thread.activity.updateStats(false, entries, max);
    }
}
