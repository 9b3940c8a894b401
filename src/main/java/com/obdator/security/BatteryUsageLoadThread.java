/*
 * Loads rows for the usage dialog on a worker thread. It takes the top-usage map from the
 * BatteryUsage instance, turns each pair into a BatteryUsageEntry, and posts the list with the
 * total percent as maximum to the UI thread. A BatteryUsageUpdateRunnable then fills the rootView
 * given at construction.
 */
package com.obdator.security;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

class BatteryUsageLoadThread extends Thread
{
    final PrivacyAuditBatteryActivity activity;
    final View rootView;

    BatteryUsageLoadThread(PrivacyAuditBatteryActivity activity, View rootView)
    {
        super();
        this.activity = activity;
        this.rootView = rootView;
    }

    @Override
    public void run()
    {
        final BatteryUsage usage = BatteryUsage.getInstance(true);
        final TreeMap items = usage.getTopUsage();
        final ArrayList entries;
        // A null map gives an empty list, so the dialog is still populated.
        if (items == null)
        {
            entries = new ArrayList(0);
        }
        else
        {
            entries = new ArrayList(items.size());
            @SuppressWarnings("rawtypes")
            Iterator iter = items.entrySet().iterator();

            while (iter.hasNext())
            {
                Map.Entry pairs = (Map.Entry) iter.next();
                entries.add(new BatteryUsageEntry(activity, (String) pairs.getValue(), (Double) pairs.getKey()));
            }
        }

        final double max = usage.getTotalPercent();
        activity.runOnUiThread(new BatteryUsageUpdateRunnable(this, entries, max));
    }
}
