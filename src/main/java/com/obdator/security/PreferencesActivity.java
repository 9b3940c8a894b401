/*
 * Hosts a settings screen that loads one preferences XML resource and then shows only one of its
 * sub-screens, chosen by the integer "page" extra of the launching intent. onCreate looks up the
 * sub-screens, attaches change or click listeners to individual preferences, and calls showPage
 * with prompting on. onResume and onActivityResult call showPage again with prompting off. Page 4
 * is gated: a password dialog reports back through onResult, which sets ldpUnlocked and switches
 * to that screen, so later redisplays in the same instance skip the prompt. updateTitle replaces a
 * generic title with one matching the current license type.
 */
package com.obdator.security;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obdator.engine.common.LicenseType;
import com.obdator.security.CustomLayouts.BreadCrumbs;
import com.obdator.security.complete.R;

public class PreferencesActivity extends PreferenceActivity implements ResultCallback {

	/**
	 * Holds the scheduled scan frequency list; its summary is rebuilt from the selected entry
	 * label by updateFrequencySummary.
	 */
	private ListPreference frequencyPreference;
	private Preference collectLogsPreference;
	private Preference forceLicenseCheckPreference;
	private ProgressDialog progressDialog;

	// The various Preference Screens
	private PreferenceScreen generalScreen;
	private PreferenceScreen shieldsScreen;
	private PreferenceScreen extendedShieldsScreen;
	private PreferenceScreen schedulingScreen;
	private PreferenceScreen callBlockingScreen;
	private PreferenceScreen ldpScreen;
	private PreferenceScreen supportScreen;

	/**
	 * Looked up like the other screens, and it is the parent from which the PIN code preference is
	 * removed in onCreate when no PIN is stored.
	 */
	PreferenceScreen syncScreen;

	private Preference supportOptionsPreference;

	private Handler handler = new Handler();

	/**
	 * Set only by a correct password result in onResult. It lets showPage(false) redisplay page 4
	 * without prompting again. Because it is an instance field, a newly created activity starts
	 * locked.
	 */
	private boolean ldpUnlocked = false;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SecureActivity.setWindowGravity(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_layout);
		// Must run before any findPreference call. The lookups below cast by key, so each key must
		// exist in the XML with the matching preference type.
		addPreferencesFromResource(R.xml.preferences);

		// All sub-screens come from the one loaded hierarchy, so showPage can swap the displayed
		// root with setPreferenceScreen.
		shieldsScreen = (PreferenceScreen) findPreference("PREF_SCREEN_ANTIVIRUS_SHIELD_SETTINGS");
		extendedShieldsScreen = (PreferenceScreen) findPreference("PREF_SCREEN_ANTIVIRUS_SHIELD_SETTINGS_EXTENDED");
		schedulingScreen = (PreferenceScreen) findPreference("PREF_SCREEN_ANTIVIRUS_SCHEDULING_SETTINGS");
		generalScreen = (PreferenceScreen) findPreference("PREF_SCREEN_GENERAL");
		callBlockingScreen = (PreferenceScreen) findPreference("PREF_SCREEN_CALL_BLOCKING_SETTINGS");
		ldpScreen = (PreferenceScreen) findPreference("PREF_SCREEN_LDP_SETTINGS");
		supportScreen = (PreferenceScreen) findPreference("PREF_SCREEN_SUPPORT_OPTIONS");
		syncScreen = (PreferenceScreen) findPreference("PREF_SCREEN_SYNC_SETTINGS");

		frequencyPreference = (ListPreference) findPreference("PREF_SCAN_OPTIONS_SCHEDULED_SCAN_FREQUENCY");
		frequencyPreference.setOnPreferenceChangeListener(new PinCodeChangeListener(this));

		CheckBoxPreference fsBox = (CheckBoxPreference) this.findPreference("PREF_SHIELDS_FILE_SYSTEM");
		fsBox.setOnPreferenceChangeListener(new ScanServiceToggleListener(this));

		final CheckBoxPreference unkSrcBox = (CheckBoxPreference) this.findPreference("PREF_SETTINGS_AUDIT_UNKSRC_ENABLED");
		// The box shows the state reported by ColorTheme, not the stored preference, each time
		// the activity is created.
		unkSrcBox.setChecked(ColorTheme.isUnknownSourcesRiskConfirmed(getApplicationContext()));
		unkSrcBox.setOnPreferenceChangeListener(new SyncToggleListener(this));

		final CheckBoxPreference usbDbgBox = (CheckBoxPreference) this.findPreference("PREF_SETTINGS_AUDIT_USBDBG_ENABLED");
		usbDbgBox.setChecked(ColorTheme.isUsbDebugRiskConfirmed(getApplicationContext()));
		usbDbgBox.setOnPreferenceChangeListener(new ProtectToggleListener(this));

		CheckBoxPreference usePinCodeBox = (CheckBoxPreference) this.findPreference("PREF_SYNC_SETTINGS_USEPIN");
		// A stored value of length zero means no PIN is set, so the checkbox is cleared and the
		// PIN entry removed from the sync screen. The listener still receives the PinCode
		// preference even after it has been removed.
		String currentPin = PrefsStore.getStringPrefOrDefault(this, "PREF_SYNC_SETTINGS_PCODEH");
		Preference PinCode = this.findPreference("PREF_SYNC_SETTINGS_PCODE");
		if (currentPin.length() < 1) {
			usePinCodeBox.setChecked(false);
			syncScreen.removePreference(PinCode);
		}
		usePinCodeBox.setOnPreferenceChangeListener(new PinSyncPreferenceListener(this, PinCode));

		supportOptionsPreference = findPreference("PREF_SUPPORT_OPTIONS");
		supportOptionsPreference.setOnPreferenceClickListener(new OpenPageClickListener(this));
		collectLogsPreference = findPreference("PREF_SUPPORT_COLLECT_AND_MAIL_LOGS");
		collectLogsPreference.setOnPreferenceClickListener(new LicenseCheckClickListener(this));
		forceLicenseCheckPreference = findPreference("PREF_SUPPORT_FORCE_LICENSE_CHECK");
		forceLicenseCheckPreference.setOnPreferenceClickListener(new LicenseRecheckClickListener(this));

		// Once the elements are loaded, populate the frequency summary
		updateFrequencySummary(frequencyPreference.getValue());

		// Prompting is enabled only here, so the password dialog for page 4 is raised once per
		// creation rather than on every resume.
		showPage(true);

	}

	/**
	 * Starts EulaReacceptRunnable on a new background thread, but only when
	 * LicenseManager.isNttPackage returns false; otherwise it does nothing.
	 */
	void startLicenseCheck(Context context) {
		if (!LicenseManager.isNttPackage(context)) {
			EulaReacceptRunnable eulaReaccept = new EulaReacceptRunnable(this, context);
			new Thread(eulaReaccept).start();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		// Runs before super.onResume so the screen for the current intent is applied again. With
		// prompting off, page 4 is shown only if it was already unlocked.
		showPage(false);
		super.onResume();
		updateTitle();
		// On tablets the body frame width is replaced by SecureActivity.getDialogSize, giving the
		// settings a dialog-sized width.
		if (SecureActivity.isTablet(this)) {
			ViewGroup.LayoutParams params = this.findViewById(R.id.BodyFrame).getLayoutParams();
			params.width = SecureActivity.getDialogSize(this);
			this.findViewById(R.id.BodyFrame).setLayoutParams(params);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		if (progressDialog != null) {
		}

		super.onPause();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from another activity re-applies the page without prompting for a password.
		showPage(false);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sets the frequency summary from the given frequency value
	 * 
	 * @param value
	 */
	protected void updateFrequencySummary(String value) {

		// findIndexOfValue maps the stored value to its position in the entry values, and the
		// label at that position, lowercased, fills the format string. For example, if the value
		// matches the second entry value, index is 1 and getEntries()[1] supplies the name.
		int index = frequencyPreference.findIndexOfValue(value);
		String name = frequencyPreference.getEntries()[index].toString();

		frequencyPreference.setSummary(String.format(this.getResources().getString(R.string.preferences_scan_frequency_description), name.toLowerCase()));
	}

	// Shows the preference screen selected by the "page" extra
	private void showPage(boolean promptForPassword) {
		// Without an intent there is no page to choose, so the activity closes.
		if (this.getIntent() == null) {
			finish();
			return;
		}

		// With no page extra, the full hierarchy loaded in onCreate stays on screen. An
		// unrecognized page number closes the activity.
		if (this.getIntent().hasExtra("page")) {
			switch (getIntent().getExtras().getInt("page")) {
			case 0:
				// Licensed users get the extended shields screen and others the basic one; both
				// get the same breadcrumb.
				if (LicenseManager.isLicensed(getApplicationContext())) {
					setPreferenceScreen(extendedShieldsScreen);
				} else {
					setPreferenceScreen(shieldsScreen);
				}
				setTitle(R.string.app_name);
				setBreadCrumbTitle(R.string.preferences_shields_title);
				break;
			case 1:
				setPreferenceScreen(schedulingScreen);
				setTitle(R.string.app_name);
				setBreadCrumbTitle(R.string.preferences_scheduling_title);
				break;
			case 2:
				setPreferenceScreen(generalScreen);
				setTitle(R.string.app_name);
				setBreadCrumbTitle(R.string.preferences_screen_general);
				break;
			case 3:
				setPreferenceScreen(callBlockingScreen);
				setTitle(R.string.app_name);
				setBreadCrumbTitle(R.string.preferences_screen_title_call_blocking);
				break;
			case 4:
				// The dialog reports to onResult, with this activity passed as the context and the
				// callback. Without prompting and while still locked, this page changes nothing.
				if (promptForPassword) {
					PasswordCheckTask.showPasswordDialog(PreferencesActivity.this, PreferencesActivity.this, PreferencesActivity.this, true, true);
				} else if (ldpUnlocked) {
					showLdpScreen();
				}
				break;
			case 5:
				setPreferenceScreen(supportScreen);
				setTitle(R.string.app_name);
				setBreadCrumbTitle(R.string.preferences_screen_title_support_options);
				break;
			case 6:
				setPreferenceScreen(syncScreen);
				setTitle(R.string.sync_task_title);
				setBreadCrumbTitle(R.string.preferences_screen_title_sync_settings);
				break;
			default:
				finish();
			}
		}
	}

	private void showLdpScreen() {
		setPreferenceScreen(ldpScreen);
		setTitle(R.string.app_name);
		setBreadCrumbTitle(R.string.preferences_screen_title_ldp);
	}

	@Override
	public void onResult(boolean result) {
		if (!result) {
			Toast.makeText(this, this.getString(R.string.password_incorrect), Toast.LENGTH_SHORT).show();
			PasswordCheckTask.showPasswordDialog(PreferencesActivity.this, PreferencesActivity.this, PreferencesActivity.this, true, true);
		} else {
			ldpUnlocked = true;
			showLdpScreen();
		}
	}

	final void startAsyncCheck() {
		LookupDialog sdsThread = new LookupDialog(this, this);
		sdsThread.executeTask();
	}

	/**
	 * Each call sets the crumb text together with a new back listener bound to this activity.
	 */
	private void setBreadCrumbTitle(int resId) {
		((BreadCrumbs) findViewById(R.id.topBand)).setCrumb(resId, R.drawable.ic_menu_back, new PreferencesBackClickListener(this));
	}

	/**
	 * Only a title that still equals one of the five generic or license strings is replaced, so a
	 * title set to any other string is left alone. Trial, Complete and Paid each map to their own
	 * title; any other type falls back to the app name.
	 */
	protected void updateTitle() {
		if (this.getTitle().equals(getString(R.string.app_name)) || this.getTitle().equals(getString(R.string.app_icon_title))
				|| this.getTitle().equals(getString(R.string.activity_title_trial)) || this.getTitle().equals(getString(R.string.activity_title_premium))
				|| this.getTitle().equals(getString(R.string.activity_title_complete))) {
			LicenseType type = LicenseManager.getLicenseType(this);
			if (type == LicenseType.Trial) {
				setTitle(R.string.activity_title_trial);
			} else if (type == LicenseType.Complete) {
				setTitle(R.string.activity_title_complete);
			} else if (type == LicenseType.Paid) {
				setTitle(R.string.activity_title_premium);
			} else {
				setTitle(R.string.app_name);
			}
		}
	}
}
