/*
 * Lost device protection screen: a status band with a gap-count badge, toggle rows for device
 * shields and SIM card watching, a hidden password-protection row and a bottom button bar.
 * onCreate builds the views and binds the toggle fields, then onResume syncs every toggle from
 * PrefsStore through onStarted. Settings change in onLicenseResult, which receives one of the
 * three request tags and writes the matching preference, possibly starting ConfiguratorLdpScreen
 * or the system device admin request, and then resyncs the toggles. A refused authorization
 * re-prompts for the password with the same tag, and the device admin request's result is stored
 * in onActivityResult.
 */
package com.obdator.security;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obdator.security.CustomLayouts.BreadCrumbs;
import com.obdator.security.CustomLayouts.ButtonBar;
import com.obdator.security.CustomLayouts.CalloutBadge;
import com.obdator.security.CustomLayouts.StatusBand;
import com.obdator.security.CustomLayouts.ToggleBox;
import com.obdator.security.complete.R;

/**
 * Basic screen for lost device protection (anti-theft).
 */
public class NewLdpActivity extends SecureActivity {

	/*
	 * UI Elements
	 */
	ToggleButton shieldsToggle = null;
	/**
	 * This and shieldsToggle are assigned in setupToggleBoxes during onCreate, and their checked
	 * state is rewritten from preferences on each onStarted call.
	 */
	ToggleButton simCardToggle = null;
	private ToggleButton pwdProtectToggle = null;

	/*
	 * Request Codes for auth checking
	 */
	private final int requestShields = 12345;
	/**
	 * Distinct tags let onLicenseResult tell which toggle asked for authorization; the same tag is
	 * handed back when the password prompt is repeated.
	 */
	private final int requestPwdProtect = 45354;
	private final int requestSimCard = 77745;

	/*** Activity life cycle overrides *********************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.new_ldp_main);

		// Standard title bar
		setupBreadCrumbs();

		// Draw left side status callout view, and content view
		refreshStatus();

		// toggle boxes
		setupToggleBoxes();

		// setup bottom button row
		setupButtonBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reconciles a stale flag before the toggles are redrawn: when device admin is no longer
		// active the preference is reset here, so the onStarted call below shows the toggle off.
		if (PrefsStore.getBooleanPrefOrDefault(this, "PREV_LOST_DEVICE_PWD_PROTECT")) {
			if (!DeviceAdminUtils.isDeviceAdminActive(this)) {
				// password protection was lost together with device admin
				PrefsStore.setBooleanPref(this, "PREV_LOST_DEVICE_PWD_PROTECT", false);
				if (LicenseManager.isLicensed(this)) {
					Toast.makeText(getApplicationContext(),
                            getString(R.string.password_protection_requires_dev_admin),
                            Toast.LENGTH_SHORT).show();
				}
			}
		}
        onStarted();
	}
    /**
     * Re-reads status and preferences into the views; it runs from onResume and after each
     * authorized toggle. Any exception is logged, and the remaining steps of the sync are skipped.
     */
    private void onStarted() {
        try {
            updateStatusBand();

            // if its not supported, hide the box
            findViewById(R.id.ldpSimLockBox).setVisibility(AccountProvider.canCheckSimCard(this) ? View.VISIBLE : View.GONE);
            // The password row is hidden on every sync, even though its toggle is still bound and
            // kept in step with the preference.
            findViewById(R.id.ldpPwdProtect).setVisibility(View.GONE);

            boolean shieldsOn = PrefsStore.getBooleanPrefOrDefault(this, "PREF_SHIELDS_LOST_PHONE");
            shieldsToggle.setChecked(shieldsOn);

            boolean simCardOn = PrefsStore.getBooleanPrefOrDefault(this, "PREF_LOST_DEVICE_WATCH_SIMCARD");
            simCardToggle.setChecked(simCardOn);

            // based on the settings value
            boolean isPwdProtected = PrefsStore.getBooleanPrefOrDefault(this, "PREV_LOST_DEVICE_PWD_PROTECT");
            pwdProtectToggle.setChecked(isPwdProtected);
        } catch (Exception e) {
            Logger.error("WebrootSecurity", e.getMessage(), e);
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/*** UI Management path ********************************************/

	/** Draw up the standard fixed bread crumbs */
	private void setupBreadCrumbs() {
		BreadCrumbs crumbs = (BreadCrumbs) findViewById(R.id.ldpTopBand);
		crumbs.setCrumb(R.string.ldp_bread_crumb, R.drawable.ic_menu_back, createFinishListener());
	}

	
	/**
	 * Colors the screen from the number of device gaps: a positive count switches to the warning
	 * string and yellow icon and shows the count in a yellow badge, while zero hides the badge and
	 * shows the OK state. For example, 3 gaps give a badge reading "3" and the warning status.
	 */
	private void updateStatusBand() {
		AppTheme statusColor = AppTheme.Green;

		CalloutBadge calloutBadge = (CalloutBadge) findViewById(R.id.ldpCalloutBadge);

		int gaps = ColorTheme.countDeviceGaps(this);
		if (gaps > 0) {
			statusColor = AppTheme.Yellow;
			calloutBadge.setText("" + gaps);
			calloutBadge.setColor(CalloutColor.Yellow);
			calloutBadge.setVisibility(View.VISIBLE);
		} else {
			calloutBadge.setVisibility(View.GONE);
		}

		// callout band with custom status
		StatusBand statusBand = (StatusBand) findViewById(R.id.ldpStatusBand);
		int icon;
		int statusStringId;
		switch (statusColor) {
		case Green:
			statusStringId = R.string.ldp_status_ok;
			icon = R.drawable.statusgreen;
			break;
		case Red:
			statusStringId = R.string.ldp_status_critical;
			icon = R.drawable.statusred;
			break;
		case Yellow:
			statusStringId = R.string.ldp_status_warning;
			icon = R.drawable.statusyellow;
			break;
		default:
			statusStringId = R.string.ldp_status_ok;
			icon = R.drawable.statusgreen;
		}
		// The title resource stays fixed; only the icon and the status string vary with the chosen
		// color.
		statusBand.setStatusResources(icon, R.string.ldp_title, statusStringId);
		
		applyBackground();
	}

	/** Redraw the status callout and band */
	private void refreshStatus() {
		updateStatusBand();
	}

	/** Finds the toggle button inside a toggle box */
	private ToggleButton findToggleButton(ToggleBox box) {
		// The lookup runs inside the given box, because each ToggleBox holds its own toggle under
		// the same tbToggleButton id.
		return (ToggleButton) box.findViewById(R.id.tbToggleButton);
	}

	/** Bind toggle boxes */
	private void setupToggleBoxes() {
		ToggleBox box = (ToggleBox) findViewById(R.id.ldpPhoneProtectionBox);
		shieldsToggle = findToggleButton(box);
		box.setToggleResources(R.string.ldp_device_protection_box_title, 
				R.string.ldp_device_protection_box_detail,
				new LdpPhoneShieldClickListener(this));

		// SIMCARD
		box = (ToggleBox) findViewById(R.id.ldpSimLockBox);
		simCardToggle = findToggleButton(box);
		box.setToggleResources(R.string.ldp_sim_card_lock_box_title, R.string.ldp_sim_card_lock_box_detail,
				new LdpSimCardWatchClickListener(this));

		// password protection (its box stays hidden)
		pwdProtectToggle = findToggleButton((ToggleBox) findViewById(R.id.ldpPwdProtect));

	}

	/** Bind button bar */
	private void setupButtonBar() {
		ButtonBar buttonBar = (ButtonBar) findViewById(R.id.ldpButtonBar);
		// Slots 1 and 4 open the log screen and the help page; slots 2 and 3 get no text resource
		// and no listener.
		buttonBar.configureButtonResource(1, R.string.ldp_btn_log, createLaunchListener(LDPLogActivity.class));
		buttonBar.configureButtonResource(2, 0, null);
		buttonBar.configureButtonResource(3, 0, null);
		buttonBar.configureButtonResource(4, R.string.ldp_btn_help, createUrlListener("lost_device_protection.htm"));
	}

	/*** License request/response ***/
	
	@Override
	protected void onLicenseResult(boolean authorized, int requestTag) {
		// Only authorized requests change preferences; each branch toggles the preference named by
		// its tag, except that enabling SIM watching may wait for the device admin result instead.
		if (authorized) {

			if (requestTag == requestShields) {
				// get the current value
				boolean shieldsOn = PrefsStore.getBooleanPrefOrDefault(this, "PREF_SHIELDS_LOST_PHONE");
				PrefsStore.setBooleanPref(this, "PREF_SHIELDS_LOST_PHONE", !shieldsOn);
				// Turning shields on needs a configured device admin: an active admin without the
				// V2 configured flag is removed first, and if no admin is active afterwards, the
				// configurator is started with the ldp extra and this screen finishes. Turning
				// shields off touches no admin state.
				if (!shieldsOn) {
					// new state is on

					if (DeviceAdminUtils.isDeviceAdminActive(this)) {
						// admin is active. are we configured? no? remove
						if (!PrefsStore.getBooleanPrefOrDefault(this, "PREF_DEVICE_ADMINISTRATOR_V2_CONFIGURED")) {
							DeviceAdminUtils.removeDeviceAdmin(this);
						}
					}

					if (!DeviceAdminUtils.isDeviceAdminActive(this)) {
						// start configurator
						Intent startConfig = new Intent(this, ConfiguratorLdpScreen.class);
						startConfig.putExtra("upgrade", true);
						startConfig.putExtra("ldp", true);
						startActivity(startConfig);
						finish();
					}

				}
				// Reset on every authorized shields toggle, whether it was turned on or off.
				PrefsStore.setBooleanPref(this, "PREF_LOST_DEVICE_IGNORED", false);

			} else if (requestTag == requestSimCard) {
				boolean simOn = PrefsStore.getBooleanPrefOrDefault(this, "PREF_LOST_DEVICE_WATCH_SIMCARD");
				// On API 23 and above (SDK_INT > 22), enabling SIM watching without an active
				// device admin defers the change; in every other case, including turning it off,
				// the preference simply flips.
				if ((!simOn) && (Build.VERSION.SDK_INT > 22) && !DeviceAdminUtils.isDeviceAdminActive(this)) {
					// device admin is needed first; the result arrives in onActivityResult
					ComponentName cn = new ComponentName(this, WrDeviceAdminReceiver.class);
					Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, cn);
					intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.ldp_device_admin_additional_info));

					startActivityForResult(intent, 11);
				} else {
					// toggle
					PrefsStore.setBooleanPref(this, "PREF_LOST_DEVICE_WATCH_SIMCARD", !simOn);
				}
			} else if (requestTag == requestPwdProtect) {
				// toggle
				boolean isPwdProtected = PrefsStore.getBooleanPrefOrDefault(this,
						"PREV_LOST_DEVICE_PWD_PROTECT");
				PrefsStore.setBooleanPref(this, "PREV_LOST_DEVICE_PWD_PROTECT", !isPwdProtected);
				// Same admin handling as the shields branch, except that the configurator is
				// started without the ldp extra.
				if (!isPwdProtected) {// new state is protected

					if (DeviceAdminUtils.isDeviceAdminActive(this)) {
						// admin is active. are we configured? no? remove
						if (!PrefsStore.getBooleanPrefOrDefault(this, "PREF_DEVICE_ADMINISTRATOR_V2_CONFIGURED")) {
							DeviceAdminUtils.removeDeviceAdmin(this);
						}
					}

					if (!DeviceAdminUtils.isDeviceAdminActive(this)) {
						// kick off configuration
                        Intent startConfig = new Intent(this, ConfiguratorLdpScreen.class);
						startConfig.putExtra("upgrade", true);
						startActivity(startConfig);
						finish();
					}
				}

				PrefsStore.setBooleanPref(this, "PREF_LOST_DEVICE_PWD_PROTECT_IGNORED", false);
			}
			
			// Resyncs the toggles with the preferences just written; this runs even when finish()
			// was called above.
			onStarted();
		} else {
			Toast.makeText(this, getResources().getString(R.string.password_incorrect),
                    Toast.LENGTH_SHORT).show();
			PasswordCheckTask.promptPasswordForAction(this, true, false,
                    // We have to re-fire the request, and pass
                    // ourselves back to ourself
					requestTag);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 11 is the device admin request sent from the SIM branch; only RESULT_OK turns
		// SIM watching on, and any other result stores it off. The toggle picks this up in the
		// onResume that follows the result.
		if (requestCode == 11) {
			if (resultCode == Activity.RESULT_OK) {
				// callback for the admin permission.
				PrefsStore.setBooleanPref(this, "PREF_LOST_DEVICE_WATCH_SIMCARD", true);
			} else {
				PrefsStore.setBooleanPref(this, "PREF_LOST_DEVICE_WATCH_SIMCARD", false);
			}
		}
	}

}
