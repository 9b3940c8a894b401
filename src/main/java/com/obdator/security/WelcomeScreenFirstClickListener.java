/*
 * Forwards a click to StoreHelper.openSingleAppUrl, passing the welcome screen held since
 * construction.
 */
package com.obdator.security;

import android.view.View;

class WelcomeScreenFirstClickListener implements View.OnClickListener {
    final ConfiguratorWelcomeScreen screen;

    WelcomeScreenFirstClickListener(ConfiguratorWelcomeScreen screen) {
        this.screen = screen;
    }

    public void onClick(View view) {
        StoreHelper.openSingleAppUrl(this.screen);
    }
}
