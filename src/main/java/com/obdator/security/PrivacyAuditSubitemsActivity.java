package com.obdator.security;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.obdator.security.complete.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Lists the apps of one audit category, named by an intent extra, or per-app battery entries in
 * battery mode. The state lives in static fields, so it is shared by every instance and replaced
 * on each load.
 */
public class PrivacyAuditSubitemsActivity extends SecureActivity {
	static boolean batteryMode = false;
	static ArrayList batteryEntries = null;
	protected static List packageInfos = new ArrayList();
	protected static PackageManager packageManager;
	private ActivityFinisher finisher = null;

	static HashSet messageAuditKeys = new HashSet();
	static HashSet moneyAuditKeys = new HashSet();
	static HashSet identityAuditKeys = new HashSet();
	static HashSet locationAuditKeys = new HashSet();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_audit_subitems);

		loadSubitems();

		ListView listView = (ListView) findViewById(R.id.ListView01);
		listView
				.setAdapter(new AppListAdapter(this, getApplicationContext()));
		listView.setOnItemClickListener(new AppClickListener(this));

		fitListHeight(listView);
	}
	
	// Start the audit if the set of installed apps has changed.
	private void startAudit() {
		// Created once and reused on every later audit check from this activity.
		if (finisher == null) {
			finisher = new ActivityFinisher(this);
		}

		startAuditIfChanged(getApplicationContext(), finisher);
	}

	/**
	 * Capture the activity result from when the user visits the App Info Screen,
	 * so the apps can be audited again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Must match the request code passed to startActivityForResult in openAppSettings. Coming
		// back from the app details screen re-runs the audit check.
		case 1878934:
			startAudit();
			break;
		}
	}

	private void fitListHeight(ListView listView) {

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
			return;

		// Sizes the list to the sum of its rows so it shows in full inside the ScrollView. For
		// example, 3 rows of 60 px with 2 px dividers give 3*60 + 2*2 = 184.
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				View.MeasureSpec.AT_MOST);
		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			view = listAdapter.getView(i, null, listView);

			// A height spec of 0 is UNSPECIFIED mode, so each row takes its natural height.
			view.measure(desiredWidth, 0);
			totalHeight += view.getMeasuredHeight();

		}
    ViewGroup.LayoutParams params = listView.getLayoutParams();
    // Dividers sit only between rows, so there are count - 1 of them.
    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
    listView.setLayoutParams(params);
		listView.requestLayout();

		ScrollView scrollView = (ScrollView) findViewById(R.id.privacyAuditScrollView);
		scrollView.fling(100);
	}

	private void loadSubitems() {
		packageManager = getApplicationContext().getPackageManager();
		// Cleared on every load so apps from an earlier category don't carry over into this list.
		packageInfos.clear();
		// Only the battery branch sets this back to true.
		batteryMode = false;

		// The starting intent names the category whose apps should be listed.
		Intent startingIntent = getIntent();
		String leafKey = startingIntent.getStringExtra("PREF_SETTINGS_AUDIT_SUBITEM_TYPE");
		// Without the category extra the activity closes and packageInfos stays empty.
		if (leafKey == null) {
			Toast.makeText(getApplicationContext(), "Don't pass null to me",
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// Starts empty so the battery and unknown-key branches add no packages.
			String[] apps = new String[0];
			if (leafKey.equalsIgnoreCase("PREF_SETTINGS_AUDIT_KEEP_MESSAGES")) {
				setTitleCrumb(R.string.appinspector_subitems_messages_title);
				showStatus(0, R.string.privacy_audit_settings_can_access_messages_text);
				apps = PrefsStore.getMessageKeepList(getApplicationContext());
			} else if (leafKey.equalsIgnoreCase("PREF_SETTINGS_AUDIT_KEEP_MONEY")) {
				setTitleCrumb(R.string.appinspector_subitems_money_title);
				showStatus(0, R.string.privacy_audit_settings_can_cost_you_money_text);
				apps = PrefsStore.getMoneyKeepList(getApplicationContext());
			} else if (leafKey.equalsIgnoreCase("PREF_SETTINGS_AUDIT_KEEP_IDENTITY")) {
				setTitleCrumb(R.string.appinspector_subitems_identity_title);
				showStatus(0, R.string.privacy_audit_settings_can_read_identity_info_text);
				apps = PrefsStore.getIdentityKeepList(getApplicationContext());
			} else if (leafKey.equalsIgnoreCase("PREF_SETTINGS_AUDIT_KEEP_LOCATION")) {
				setTitleCrumb(R.string.appinspector_subitems_location_title);
				showStatus(0, R.string.privacy_audit_settings_can_track_your_location_text);
				apps = PrefsStore.getLocationKeepList(getApplicationContext());
			} else if (leafKey.equalsIgnoreCase("PREF_SETTINGS_AUDIT_KEEP_BATTERY")) {
				setTitleCrumb(R.string.appinspector_subitems_battery_title);
				showStatus(0, R.string.privacy_audit_battery_info_text);
				// Unlike the other modes of operation, we don't store a list of apps - we store one of app power stats
				batteryMode = true;
				batteryEntries = buildBatteryEntries();
			} else {
				showStatus(R.string.error, R.string.error);
			}
			for (String app : apps) {
				if (apps.length > 0) {
					try {
						// Listed packages that are no longer installed throw NameNotFoundException
						// and are skipped.
						packageInfos.add(packageManager.getPackageInfo(app, 0));
					} catch (PackageManager.NameNotFoundException e) {
					}
				}
			}
		}
	}
	
	// Builds the list of per-app power usage entries from the battery stats.
	private static ArrayList buildBatteryEntries() {
		// The result list follows the TreeMap's ascending key order. totalCapacity is a static
		// shared by all AppPowerUsage entries and is overwritten on every build.
		TreeMap profileMap = BatteryStats.getAppMap();
		AppPowerUsage.totalCapacity = BatteryStats.getTotalCapacity();
		ArrayList returnArray;
		// A missing map gives an empty list, never null.
		if (profileMap == null) {
			returnArray = new ArrayList(0);
		} else {
			returnArray = new ArrayList(profileMap.size());
			Set<Map.Entry<Double, String>> entrySet = profileMap.entrySet();
			for (Map.Entry<Double, String> appEntry : entrySet) {
				returnArray.add(new AppPowerUsage(appEntry.getValue(), appEntry.getKey()));
			}
		}
		return returnArray;
	}

	
	/**
	 * This sets the bread crumb at the top of the page so the user knows what page they're on
	 * @param titleId
	 */
	private void setTitleCrumb(int titleId) {
		CustomLayouts.BreadCrumbs crumb = (CustomLayouts.BreadCrumbs) findViewById(R.id.topBand);
		crumb.setCrumb(titleId, R.drawable.ic_menu_back, createFinishListener());
	}

	/**
	 * This sets the status indicator at the top of the page
	 * @param type
	 * @param textId
	 */
	private void showStatus(int type, int textId) {
		CustomLayouts.StatusBand statusBand = (CustomLayouts.StatusBand) findViewById(R.id.statusBand);
		statusBand.setStatusResources(R.drawable.statusinfo, type, textId);
	}

	// Opens the system app details screen for the package, falling back to the
	// older settings activity if the first attempt fails.
	protected void openAppSettings(String packageName) {

		// An empty package name opens nothing.
		if (packageName.length() > 0) {
			// If the details settings action can't be started, the old InstalledAppDetails
			// activity is tried with both extra names. Both attempts use the same request code, so
			// either one triggers the audit on return.
			try {
			        Intent intent = new Intent(
			                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			        Uri uri = Uri.parse("package:" + packageName);
			        intent.setData(uri);
			        startActivityForResult(intent, 1878934);
			} catch (Exception e) {
			        try {
			                Intent intent = new Intent(Intent.ACTION_VIEW);
			                intent.setClassName("com.android.settings",
			                                "com.android.settings.InstalledAppDetails");
			                intent.putExtra("pkg", packageName);
			                intent.putExtra("com.android.settings.ApplicationPkgName", packageName);
			                startActivityForResult(intent, 1878934);
			        } catch (ActivityNotFoundException e2) {
			        	// do nothing here
			        }
			}
		}
	}

	/**
	 * Check the number of installed apps on the phone and then compare it to what the last stored
	 * value was. If it's different, spawn off a new task for the audit.
	 * @param context
	 * @param closer
	 */
	public static void startAuditIfChanged(Context context, ActivityCloser closer) {
		// What did we store last time we checked? (Zero if we've never checked)
		SharedPreferences defaultPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// This defaults to 0 when no count was ever stored, so the first check starts an audit
		// unless no packages are installed.
		int storedCount = defaultPrefs.getInt(
				"PREF_SETTINGS_AUDIT_COUNT_TOTAL", 0);
		
		// What do we have right now? (If the number's different, something's changed...)
		int actualCount = context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS)
				.size();
		// Only the count is compared. An install and an uninstall between checks leave it
		// unchanged, and then no audit starts.
		if (actualCount != storedCount) {
			new CallbackTask(context, closer).execute(new Void[0]);
		}
	}

	// Joins the keys of a HashSet into one string, separated by "+-+".
	public static String joinKeys(HashSet keys) {
		// The order follows HashSet iteration, not insertion. Null or empty input gives "".
		// {"a","b"} gives "a+-+b" or "b+-+a".
		StringBuilder keyBuilder = new StringBuilder();

		if (keys != null) {
			for (String key : (HashSet<String>)keys) {
				if (keyBuilder.length() > 0) {
					keyBuilder.append("+-+");
				}
				keyBuilder.append(key);
			}
		}

		return keyBuilder.toString();
	}

}
