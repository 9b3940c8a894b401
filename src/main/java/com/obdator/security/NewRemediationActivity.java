/*
 * Lists the device-security issues that still need attention and sums them up in a status band.
 * There is one RemediationBand per RemediationBandState. onStarted refreshes each band's
 * visibility and recolors the status band from the ColorTheme counts. It runs on resume, after
 * each applyXRemedy call marks an issue ignored, and after a successful password result. While the
 * screen is resumed, scan progress posts a RemediationRefreshRunnable to the handler. Settings
 * shortcuts open system screens with request code 123. Re-enabling a protection needs
 * pendingAction to be set before applyPendingRemedy is called; its outcome arrives in onResult,
 * which may start the configurator and finish this activity.
 */
package com.obdator.security;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.obdator.engine.ScanEngineApi;
import com.obdator.engine.ScanPhase;
import com.obdator.engine.ScannerListener;
import com.obdator.security.CustomLayouts.StatusBand;
import com.obdator.security.complete.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NewRemediationActivity extends SecureActivity implements ScannerListener {
	/**
	 * Filled once in createActions with one band per enum value; the raw list is cast back to
	 * RemediationBand when iterated.
	 */
	private final List remediationActions = new ArrayList();
	RemediationBandState pendingAction = null;
	/**
	 * Same value as the literal 123 passed to each startActivityForResult call and tested in
	 * onActivityResult.
	 */
	private final int settingsRequestCode = 123;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_remediation);
		createActions();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press while no issues remain finishes the screen and consumes the key; while
		// issues remain, default key handling applies.
		if (getWarningCount() > 0) {
			return super.onKeyDown(keyCode, event);
		} else {
			finish();
			return true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Password protection that was on but now lacks an active device admin on a branded build
		// is switched off, and the user is told why.
		if (PrefsStore.getBooleanPrefOrDefault(this, "PREV_LOST_DEVICE_PWD_PROTECT")) {
			if (!DeviceAdminUtils.isDeviceAdminActive(this) && LicenseManager.isBrandedBuild(this)) {
				PrefsStore.setBooleanPref(this, "PREV_LOST_DEVICE_PWD_PROTECT", false);
				Toast.makeText(getApplicationContext(), this.getString(R.string.password_protection_requires_dev_admin), 0).show();
			}
		}
		
		// Registered here and removed in onPause, so scanner callbacks reach this screen only
		// while it is resumed.
		ScanEngineApi.addListener(this);
		onStarted();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ScanEngineApi.removeListener(this);
	}

	final void onStarted() {
		for (Iterator i = remediationActions.iterator(); i.hasNext(); ) {
			((RemediationBand)i.next()).updateVisibility();
		}
		updateStatusBand();
	}

	private void updateStatusBand() {
		AppTheme statusColor = AppTheme.Green;
		int titleRsrcID = R.string.status_text_ok;
		int messageRsrcID = R.string.remediation_status_ok;
		
		// Yellow covers any warning or advisory, and any critical count then overrides it with
		// red; for example 0 warnings, 2 advisories and 1 critical gives Red.
		if(getWarningCount() > 0 || getAdvisoryCount() > 0) {
			statusColor = AppTheme.Yellow;
		}
		
		if(getCriticalCount() > 0) {
			statusColor = AppTheme.Red;
		}
		
		StatusBand statusBand = (StatusBand)findViewById(R.id.remediationStatusBand);
		
		int statusResourceID;
		
		// Only the green state gets a Finish button; yellow and red pass 0 and null, so the band
		// shows no button.
		int buttonTextRsrcID = 0;
		View.OnClickListener buttonListener = null;
		
		switch(statusColor) {
			case Green:
				statusResourceID = R.drawable.statusgreen;
				buttonTextRsrcID = R.string.finish;
				buttonListener = createFinishListener();
				break;
			case Yellow:
				statusResourceID = R.drawable.statusyellow;
				titleRsrcID = R.string.status_text_warning;
				messageRsrcID = R.string.remediation_status_warning;
				break;
			case Red:
				statusResourceID = R.drawable.statusred;
				titleRsrcID = R.string.status_text_critical;
				messageRsrcID = R.string.remediation_status_critical;
				break;
			// Any other theme value keeps the OK title and message with the green image and no
			// button.
			default:
				statusResourceID = R.drawable.statusgreen;
				break;
		}
		statusBand.setStatusWithButtonResource(statusResourceID, titleRsrcID, messageRsrcID, buttonTextRsrcID, buttonListener);
		applyBackground();
	}

	private int getWarningCount() {
		return ColorTheme.getTotalIssueCount(this);
	}

	private int getCriticalCount() {
		return ColorTheme.countNonPuaThreats(this);
	}
	
	private int getAdvisoryCount() {
		return ColorTheme.countPuaThreats(this);
	}

	private void createActions() {
		// Bands are created in the enum's declaration order.
		for(RemediationBandState state : RemediationBandState.values()) {
			remediationActions.add(new RemediationBand(this, this, state));
		}
	}

	final void showEulaReacceptDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		TextView body = new TextView(this);
		body.setTextColor(Color.WHITE);
		body.setTextSize(18);
		body.setPadding(40, 0, 0, 20);
		// The link label is underlined inside HTML text, and a tap anywhere on the body runs the
		// listener built for the link target.
		body.setText(Html.fromHtml(this.getString(R.string.remediation_eula_reacceptance_begin) + " <font color=#5882FA><u>" + this.getString(R.string.eula_link_label) + "</u></font> " + this.getString(R.string.remediation_eula_reacceptance_part)));
		body.setOnClickListener(createClickListener(this.getString(R.string.eula_link_target)));
		builder.setTitle(R.string.attention);
		builder.setView(body);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(R.string.agree, new EulaReacceptDialogListener(this));
		// If the activity's window is no longer valid, show throws BadTokenException and the
		// dialog is simply not shown.
		try {
			builder.show();
		} catch (WindowManager.BadTokenException ex) {
			// ... swallow ...
		}
	}
	
	final void openUnknownSourcesSettings() {
		try {
			// On SDK 14 and above, the intent is chosen by the AndroidVersions.getPlatform value;
			// older SDKs, or platform value 3, open application settings instead.
			if (Build.VERSION.SDK_INT >= 14 && AndroidVersions.getPlatform() != 3) {
				if (AndroidVersions.getPlatform() == 2)
					startActivityForResult(new Intent("com.android.settings.OTTER_DEVICE_INFO"), 123);
				else if (AndroidVersions.getPlatform() == 4){
					Intent intent = new Intent();
					intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.ApplicationsSettings"));
					startActivityForResult(intent, 123);
				}
				else
					startActivityForResult(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS), 123);
			}
			else
				startActivityForResult(new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS), 123);
		} catch (Exception ex) {
			Logger.error("MobileGuard", "Error redirecting to UnknownSources option");
		}
        // The toasts are shown whether or not the settings screen opened.
        ToastHelper.createToastFromResource(getApplicationContext(),R.string.settings_audit_unksrc_toast,Toast.LENGTH_LONG).show();
		ToastHelper.createToastFromResource(getApplicationContext(),R.string.settings_audit_unksrc_toast,Toast.LENGTH_LONG).show();
		ToastHelper.createToastFromResource(getApplicationContext(),R.string.settings_audit_unksrc_toast,Toast.LENGTH_LONG).show();
	}

	final void openUsbDebuggingSettings() {
		try {
			// Non-custom platforms open DevelopmentSettings by component; custom platforms choose
			// by platform value, and a custom value other than 2, 3 or 4 opens nothing.
			if (!AndroidVersions.isCustomPlatform()) {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.DevelopmentSettings"));
				startActivityForResult(intent, 123);
			} else {
				if(AndroidVersions.getPlatform() == 3) {
					startActivityForResult(new Intent("com.android.settings.DEVICE_SETTINGS"), 123);
				} else if(AndroidVersions.getPlatform() == 2) {
					startActivityForResult(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"), 123);
				} else if(AndroidVersions.getPlatform() == 4) {
					Intent intent = new Intent();
					intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.DevelopmentSettings"));
					startActivityForResult(intent, 123);
				}
			}
		} catch (Exception ex) {
			Logger.error("MobileGuard", "Error redirecting to USB Debugging option");
		}
        ToastHelper.createToastFromResource(getApplicationContext(),R.string.settings_audit_usbdbg_toast,Toast.LENGTH_LONG).show();
        ToastHelper.createToastFromResource(getApplicationContext(),R.string.settings_audit_usbdbg_toast,Toast.LENGTH_LONG).show();
		ToastHelper.createToastFromResource(getApplicationContext(),R.string.settings_audit_usbdbg_toast,Toast.LENGTH_LONG).show();
	}

	final void openLockScreenSettings() {
		try {
			startActivityForResult(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS), 123);
		} catch (Exception ex) {
			Logger.error("MobileGuard", "Error redirecting to UnknownSources option");
		}

        ToastHelper.createToastFromResource(getApplicationContext(),R.string.settings_lock_screen_toast,Toast.LENGTH_LONG).show();
		ToastHelper.createToastFromResource(getApplicationContext(),R.string.settings_lock_screen_toast,Toast.LENGTH_LONG).show();
		ToastHelper.createToastFromResource(getApplicationContext(),R.string.settings_lock_screen_toast,Toast.LENGTH_LONG).show();
	}

	/**
	 * Each applyXRemedy method marks one issue as ignored, refreshes notifications, then calls
	 * onStarted so the bands and status band reflect the lower counts.
	 */
	final void applyFirstRemedy() {
		Context context = getApplicationContext();
		ColorTheme.ignoreUnknownSources(context);
		NotificationHelper.refreshNotifications(this);
		onStarted();
	}

	final void applySecondRemedy() {
		Context context = getApplicationContext();
		ColorTheme.ignoreUsbDebug(context);
		NotificationHelper.refreshNotifications(this);
		onStarted();
	}

	final void applyThirdRemedy() {		
		Context context = getApplicationContext();
		ColorTheme.ignorePasswordProtect(context);
		NotificationHelper.refreshNotifications(this);
		onStarted();
	}

	final void applyFourthRemedy() {
		Context context = getApplicationContext();
		ColorTheme.ignoreLostDevice(context);
		NotificationHelper.refreshNotifications(this);
		onStarted();
	}

	final void applyFifthRemedy() {
		Context context = getApplicationContext();
		ColorTheme.ignoreDeviceAdmin(context);
		NotificationHelper.refreshNotifications(this);
		onStarted();
	}

	final void applySixthRemedy() {
		Context context = getApplicationContext();
		ColorTheme.ignoreLockScreen(context);
		NotificationHelper.refreshNotifications(this);
		onStarted();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only returns from the settings shortcuts refresh notifications; the bands are rebuilt
		// when onResume runs onStarted afterwards.
		if (requestCode == 123)
			NotificationHelper.refreshNotifications(this);
	}
	
	private void launchConfigurator(boolean isLdp) {
		// An active admin that is not marked as V2-configured is removed first; the second check
		// then decides whether the configurator starts.
		if (DeviceAdminUtils.isDeviceAdminActive(this) && 
				!PrefsStore.getBooleanPrefOrDefault(NewRemediationActivity.this, "PREF_DEVICE_ADMINISTRATOR_V2_CONFIGURED")) {
			DeviceAdminUtils.removeDeviceAdmin(this);
		}
		if (!DeviceAdminUtils.isDeviceAdminActive(this)) {
			Intent welcomeIntent = new Intent(this, ConfiguratorLdpScreen.class);
			// upgrade is always set and ldp only for lost-device protection; finishing drops this
			// screen so the configurator takes its place.
			welcomeIntent.putExtra("upgrade", true);
			if (isLdp)
				welcomeIntent.putExtra("ldp", true);
			startActivity(welcomeIntent);
			finish();
		}
	}
	
	/**
	 * Applies the remedy for pendingAction through onResult, after the account password when
	 * askPassword is set.
	 */
	final void applyPendingRemedy(boolean askPassword) {
		if (askPassword) {
			// The dialog's result comes back through onResult, the same path the no-password
			// branch uses directly.
			PasswordCheckTask.showPasswordDialog(this, this, this, true, false);
		} else {
			onResult(true);
		}
	}

	@Override
	public void onResult(boolean successful) {
		super.onResult(successful);
		if (successful) {
			// Re-run the configurator for the protection the pending action turned off.
			if (pendingAction == RemediationBandState.LdpTurnedOff) {
				launchConfigurator(true);
				// The preference is set after launchConfigurator returns, whether or not the
				// configurator was started.
				PrefsStore.setBooleanPref(this, "PREF_SHIELDS_LOST_PHONE", true);
			} else if(pendingAction == RemediationBandState.PwdProtectTurnedOff) {
				launchConfigurator(false);
				PrefsStore.setBooleanPref(this, "PREV_LOST_DEVICE_PWD_PROTECT", true);
			} else if (pendingAction == RemediationBandState.DevAdminTurnedOff) {
				launchConfigurator(true);
			}			
			// launchConfigurator may already have finished this activity, so a refresh is skipped
			// in that case.
			if (!this.isFinishing()) {
			onStarted();
			}
		} else {
			// A wrong password shows a message and reopens the dialog, so the user can try again
			// until one succeeds.
			Toast.makeText(this, getResources().getString(R.string.password_incorrect), Toast.LENGTH_SHORT).show();
			PasswordCheckTask.showPasswordDialog(this, this, this, true, false);
		}		
	}
	@Override
	public void onProgress(int foldersScanned, int threatsFoundCount, int filesScannedCount) {
		// Posting to the activity's handler runs the refresh through that handler instead of
		// inside the scanner callback.
		getHandler().post(new RemediationRefreshRunnable(this));
	}

	/**
	 * No other scanner event changes this screen; onError returns false.
	 */
	@Override
	public void onPhase(ScanPhase newPhase, int totalSteps, String item) {
	}

	@Override
	public boolean onError(Exception error) {
		return false;
	}

	@Override
	public void onScanStarted() {
	}

	@Override
	public void onFileScanned(String absolutePath, boolean wasCompressedFile, String status) {
	}

	@Override
	public void onThreatFound(String absolutePath, boolean wasCompressedFile, String status) {
	}
}
