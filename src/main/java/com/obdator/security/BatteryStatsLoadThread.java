/*
 * Runs on a worker thread to turn the map from BatteryStats.getTimeMap into a list of
 * BatteryUsageEntry rows. It then hands that list, together with BatteryStats.getTotalCapacity as
 * the maximum, to the activity's UI thread through a BatteryStatsUpdateRunnable, which calls
 * updateStats.
 */
package com.obdator.security;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Helper thread for loading detail data and updating
 * the stats UI on the activity.
 */
class BatteryStatsLoadThread extends Thread
{
    final PrivacyAuditBatteryActivity activity;

    BatteryStatsLoadThread(PrivacyAuditBatteryActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void run()
    {
        final TreeMap items = BatteryStats.getTimeMap();
        final ArrayList entries;
        // A null map yields an empty list, so the UI update still runs, with zero rows.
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
                // Map keys are the usage numbers and map values are package names. Rows come out
                // in the map's iteration order, which for a TreeMap is its key order.
                entries.add(new BatteryUsageEntry(activity, (String) pairs.getValue(), (Double) pairs.getKey()));
            }
        }

        // Becomes the divisor for every row's percentage in the adapter.
        final double max = BatteryStats.getTotalCapacity();
        activity.runOnUiThread(new BatteryStatsUpdateRunnable(this, entries, max));
    }
}
