package com.obdator.security;

import android.content.pm.PackageInfo;
import android.view.View;

/**
 * Reads packageInfos at click time, so the target follows whatever entry is at position by then.
 */
class AppArrowClickListener implements View.OnClickListener {

    final AppListAdapter adapter;
    final int position;

    AppArrowClickListener(AppListAdapter adapter, int position) {
        super();
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        adapter.activity.openAppSettings(((PackageInfo)PrivacyAuditSubitemsActivity.packageInfos.get(position)).packageName);
    }
}
