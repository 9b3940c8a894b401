/*
 * Opens the preferences screen with the integer extra "page" set to 1. The page-zero listener is
 * identical except for the value 0.
 */
package com.obdator.security;

import android.content.Intent;
import android.view.View;

class PreferencesPageOneClickListener implements View.OnClickListener {
    final NewAvProtectionActivity activity;

    PreferencesPageOneClickListener(NewAvProtectionActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity.getApplicationContext(), PreferencesActivity.class);
        intent.putExtra("page", 1);
        activity.startActivity(intent);
    }
}
