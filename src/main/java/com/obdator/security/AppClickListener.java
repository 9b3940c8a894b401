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
     * position indexes powerUsageItems or packageList depending on showPowerUsage, the same choice
     * AppListAdapter.getCount() makes.
     */
    @Override
    public void onItemClick(AdapterView adapterview, View view, int position, long id)
    {
        String packageName;
        if (PrivacyAuditSubitemsActivity.showPowerUsage)
        {
            AppPowerUsage info = (AppPowerUsage)PrivacyAuditSubitemsActivity.powerUsageItems.get(position);
            // An entry without packageInfo opens details with an empty package name.
            packageName = info.packageInfo != null? info.packageInfo.packageName : "";
        }
        else
        {
            packageName = ((PackageInfo)PrivacyAuditSubitemsActivity.packageList.get(position)).packageName;
        }
        
        activity.showAppDetails(packageName);
    }
}
