/*
 * Opens the preferences screen with the integer extra "page" set to 0. The page-one listener is
 * identical except for the value 1.
 */
package com.obdator.security;

import android.content.Intent;
import android.view.View;

class PreferencesPageZeroClickListener implements View.OnClickListener {
    final NewAvProtectionActivity activity;

    PreferencesPageZeroClickListener(NewAvProtectionActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity.getApplicationContext(), PreferencesActivity.class);
        intent.putExtra("page", 0);
        activity.startActivity(intent);
    }
}
