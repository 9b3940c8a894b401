/*
 * Opens the privacy audit subitems screen on click. The keep-battery subitem type is passed as a
 * string extra, which tells that screen which subitem to show.
 */
package com.obdator.security;

import android.content.Intent;
import android.view.View;

class AuditKeepBatteryClickListener implements View.OnClickListener {
    final NewAppInspectorReviewActivity activity;

    AuditKeepBatteryClickListener(NewAppInspectorReviewActivity activity) { this.activity = activity; }


    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity.getApplicationContext(), PrivacyAuditSubitemsActivity.class);
        intent.putExtra("PREF_SETTINGS_AUDIT_SUBITEM_TYPE", "PREF_SETTINGS_AUDIT_KEEP_BATTERY");
        activity.startActivity(intent);
    }
}
