/*
 * On click, records PREF_SHIELDS_LOST_PHONE as true, then picks the next activity from platform
 * support, version and engine state. Every branch finishes the portal screen.
 */
package com.obdator.security;

import android.content.Intent;
import android.view.View;

import com.obdator.engine.ScanEngineApi;

class PortalScreenClickListener implements View.OnClickListener {
    private final ConfiguratorPortalScreen screen;

    PortalScreenClickListener(ConfiguratorPortalScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {

        // moving onto next screen
        PrefsStore.setBooleanPref(screen, "PREF_SHIELDS_LOST_PHONE", true);

        // With device admin support the Ldp screen comes next, and the version check is left to
        // that screen's click handler.
        if (DeviceAdminUtils.isPlatformSupported()) {
            Intent intent = new Intent(screen, ConfiguratorLdpScreen.class);
            screen.startActivity(intent);
            screen.finish();
        }
        else {
            boolean versionChanged = SetupStateManager.checkVersionChanged(screen);

            // A version change or a stopped scan engine completes the configurator and opens
            // MainActivity; only a running engine with an unchanged version leads to the complete
            // screen.
            if (versionChanged || !ScanEngineApi.isRunning()) {
                SetupStateManager.completeConfigurator(screen);
                Intent intent = new Intent(screen, MainActivity.class);
                screen.startActivity(intent);
                screen.finish();
            }
            else {
                Intent intent = new Intent(screen, ConfiguratorCompleteScreen.class);
                screen.startActivity(intent);
                screen.finish();
            }
        }
    }
}
