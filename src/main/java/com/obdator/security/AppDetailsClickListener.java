/*
 * Opens settings for the package of one AppPowerUsage entry, which is fixed when AppListAdapter
 * builds the row.
 */
package com.obdator.security;

import android.view.View;

class AppDetailsClickListener implements View.OnClickListener {

    final AppListAdapter adapter;
    final AppPowerUsage item;

    AppDetailsClickListener(AppListAdapter adapter, AppPowerUsage item) {
        super();
        this.adapter = adapter; 
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // packageInfo is used directly; AppListAdapter attaches this listener only when it is
        // non-null.
        adapter.activity.openAppSettings(item.packageInfo.packageName);
    }
}
