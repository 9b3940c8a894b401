/*
 * Opens the settings screen of the app behind a tapped list row by turning the row position into a
 * package name and passing it to PrivacyAuditSubitemsActivity.openAppSettings. The lookup happens
 * at tap time against the activity's static lists.
 */
package com.obdator.security;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.AdapterView;

class AppClickListener implements AdapterView.OnItemClickListener
{

    final PrivacyAuditSubitemsActivity activity;

    AppClickListener(PrivacyAuditSubitemsActivity privacyaudit)
    {
        super();
        activity = privacyaudit;
    }
    
    /**
     * position indexes batteryEntries or packageInfos depending on batteryMode, the same choice
     * AppListAdapter.getCount() makes.
     */
    @Override
    public void onItemClick(AdapterView adapterview, View view, int position, long id)
    {
        String packageName;
        if (PrivacyAuditSubitemsActivity.batteryMode)
        {
            AppPowerUsage info = (AppPowerUsage)PrivacyAuditSubitemsActivity.batteryEntries.get(position);
            // A battery entry with no packageInfo passes an empty package name instead of failing.
            packageName = info.packageInfo != null? info.packageInfo.packageName : "";
        }
        else
        {
            packageName = ((PackageInfo)PrivacyAuditSubitemsActivity.packageInfos.get(position)).packageName;
        }
        
        activity.openAppSettings(packageName);
    }
}
