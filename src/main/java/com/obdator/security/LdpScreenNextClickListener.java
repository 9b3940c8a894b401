/*
 * On click, removes an active device admin while the V2 admin flag is still unset, then picks the
 * next activity. It starts that activity, records the V2 flag as configured and finishes the
 * screen.
 */
package com.obdator.security;

import android.content.Intent;
import android.view.View;

class LdpScreenNextClickListener implements android.view.View.OnClickListener {
	private final ConfiguratorLdpScreen screen;
	LdpScreenNextClickListener(ConfiguratorLdpScreen screen) {
		this.screen = screen;
	}

	public void onClick(View view) {
		if (DeviceAdminUtils.isDeviceAdminActive(screen)) {
			// remove admin item while the V2 admin is not configured
			if (!PrefsStore.getBooleanPrefOrDefault(screen, "PREF_DEVICE_ADMINISTRATOR_V2_CONFIGURED")) {
				DeviceAdminUtils.removeDeviceAdmin(screen);
			}
		}

        Intent intent;
		// checkVersionChanged may store the new version name as a side effect. A version change or
		// an upgrade pass completes the configurator and goes straight to MainActivity; otherwise
		// the complete screen follows.
		if (SetupStateManager.checkVersionChanged(screen) || screen.isUpgrade) {
            SetupStateManager.completeConfigurator(screen);
            intent = new Intent(screen, MainActivity.class);
        }
        else {
            intent = new Intent(screen, ConfiguratorCompleteScreen.class);
        }

        screen.startActivity(intent);
        // Set on every click, so the admin removal above happens only while this flag is still
        // false.
        PrefsStore.setBooleanPref(screen, "PREF_DEVICE_ADMINISTRATOR_V2_CONFIGURED", true);
        screen.onStarted();
        screen.finish();
	}
}
