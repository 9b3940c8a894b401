/*
 * Caches the three child views of one battery row so that BatteryUsageAdapter can rebind reused
 * rows without looking them up again.
 */
package com.obdator.security;

import android.widget.ProgressBar;
import android.widget.TextView;

class BatteryUsageViewHolder
{
    final BatteryUsageAdapter adapter;

    TextView name;
    TextView percent;
    ProgressBar bar;

    BatteryUsageViewHolder(BatteryUsageAdapter adapter)
    {
        this.adapter = adapter;
    }
}
