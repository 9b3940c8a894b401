/*
 * Forwards a click to StoreHelper.openStorePage, passing the welcome screen given at construction.
 */
package com.obdator.security;

import android.view.View;

class WelcomeScreenSecondClickListener implements View.OnClickListener {
    private final ConfiguratorWelcomeScreen screen;
    WelcomeScreenSecondClickListener(ConfiguratorWelcomeScreen screen) {
        this.screen = screen;
    }

    public void onClick(View view) {
        StoreHelper.openStorePage(this.screen);
    }
}
