/*
 * Delivers a loaded entry list and its maximum to the UI thread. There, run calls populateDialog
 * on the activity with the loader's rootView, so the rows land in the view that the loader was
 * created for.
 */
package com.obdator.security;

import java.util.ArrayList;

class BatteryUsageUpdateRunnable implements Runnable
{
    final BatteryUsageLoadThread thread;
    final ArrayList entries;
    final double max;

    BatteryUsageUpdateRunnable(BatteryUsageLoadThread thread, ArrayList entries, double max)
    {
        this.thread = thread;
        this.entries = entries;
        this.max = max;
    }

    @Override
    public void run()
    {
        thread.activity.populateDialog(thread.rootView, false, entries, max);
    }
}
