package com.obdator.security;

import android.view.View;
import android.widget.Button;

import com.obdator.security.complete.R;

/**
 * Support tool: switches the portal client between HTTPS and HTTP; the button then names the next
 * switch.
 */
class TogglePortalHttpsListener implements View.OnClickListener {
    final SupportActivity activity;
    final Button button;

    TogglePortalHttpsListener(SupportActivity activity, Button button){
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        SupportActivity.portalHttpsEnabled = !SupportActivity.portalHttpsEnabled;
        PasswordManager.setHttps(SupportActivity.portalHttpsEnabled);
        button.setText(SupportActivity.portalHttpsEnabled
                ? R.string.support_toggle_portal_https_off : R.string.support_toggle_portal_https_on);
    }
}
