package com.obdator.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

/** implementation of the privacy audit scanner */
class PrivacyAuditScanner extends BackgroundTask<Void, String, Void> {
	
	/**
	 * Raw list from the package manager, taken at construction. It stays null if no context was
	 * given.
	 */
	private List installedPackages = null;
	private String ownPackageName = "undefined";
	
	private Context context = null;
	
	PrivacyAuditScanner(Context context) {
		
		super();
		
		this.context = context;
		
		if (context != null)
	        installedPackages = context.getPackageManager().
	        		getInstalledPackages(
	        				PackageManager.GET_PERMISSIONS);
	}

	/**
	 * The work is filtering the list of installed packages by permission
	 * @return
	 */
	@Override
	protected Void doInBackground(Void... arg0) {

		// The buckets are static on NewAppInspectorActivity, so every scan clears and refills the
		// same shared collections.
		NewAppInspectorActivity.reviewedPackages.clear();
		NewAppInspectorActivity.flaggedPackages.clear();
		NewAppInspectorActivity.batteryPackages.clear();
		NewAppInspectorActivity.networkPackages.clear();
		
		// With no context the scan ends here and all buckets stay empty.
		if (context != null)
			ownPackageName = context.getPackageName();
		else
			return null;
		
        for(int x = 0; x < this.installedPackages.size(); x++) {
        	
        	// An exception in one package skips that package, including its progress update.
        	try {
	        	PackageInfo info = (PackageInfo) this.installedPackages.get(x);

	        	// skip this app
	        	//
	        	if (this.ownPackageName.equals(info.packageName))
	        		continue;
	        	
	        	ApplicationInfo app = info.applicationInfo;

	        	// do not process system apps
	        	//
	        	if (!isSystemOrTrustedApp(app) && info.requestedPermissions != null) {
	
	        		// One app can land in several buckets. SMS send and CALL_PHONE go to
	        		// flaggedPackages, account access goes to batteryPackages, and location goes
	        		// to networkPackages.
	        		for (int y=0; y <info.requestedPermissions.length; y++) {
						
	        			if (isSmsReadPermission(info.requestedPermissions[y]))
	        				NewAppInspectorActivity.reviewedPackages.add(app.packageName);
	
	        			if (isSmsSendPermission(info.requestedPermissions[y]))
	        				NewAppInspectorActivity.flaggedPackages.add(app.packageName);
	
	        			if (isAccountPermission(info.requestedPermissions[y]))
	        				NewAppInspectorActivity.batteryPackages.add(app.packageName);
	
	        			if (isLocationPermission(info.requestedPermissions[y]))
	        				NewAppInspectorActivity.networkPackages.add(app.packageName);
					}
	        	}
	        	
	        	// Published for every package not skipped, system apps included.
	        	publishProgress(app.packageName);

        	} catch (Exception ex) {

        		// eat up any exception caused by something unexpected happening in an invalid package
        	}
        	
        }
		
		return null;
	}

	@Override
	protected void onPostExecute(Void end) {

		super.onPostExecute(end);
		
		// Saves the full package count, including this app and system apps, alongside the buckets.
		if (context != null)
			PrefsStore.saveAuditResults(context, this.installedPackages.size(),
					NewAppInspectorActivity.reviewedPackages, NewAppInspectorActivity.flaggedPackages,
					NewAppInspectorActivity.batteryPackages, NewAppInspectorActivity.networkPackages);
	}

	/**
	 * Null info or a source directory under /system/ counts as system. The Play Store package and
	 * LicenseManager's known packages count as trusted. A null sourceDir throws, and the scan
	 * loop's catch skips that package.
	 */
	private static boolean isSystemOrTrustedApp(ApplicationInfo info) {
		String packageName;
		boolean value = false;
		
		// system app
		//
		if (info == null ||
				info.sourceDir.startsWith("/system/"))
				return true;
		
		// if it's one of the android Market Placey thingies
		//
		packageName = info.packageName;

		// A null name skips the trusted checks and counts as untrusted.
		if (packageName == null)
			return value;
		
		// Google stuff
		//
		if (packageName.equals("com.android.vending"))
			return true;
		
		// whitelist check
		//
		if (LicenseManager.isKnownPackage(packageName))
			return true;
		
		return value;
	}
	
	/**
	 * return the total count of flagged items
	 * @return
	 */
	protected int getFlaggedCount() {
		
		// Sums the bucket sizes, so an app in two buckets counts twice.
		return
		NewAppInspectorActivity.reviewedPackages.size() +
		NewAppInspectorActivity.flaggedPackages.size() +
		NewAppInspectorActivity.batteryPackages.size() +
		NewAppInspectorActivity.networkPackages.size();
	}

	/**
	 * Anything that falls into this category will result in the app being added to the smsread bucket 
	 * @param permission
	 * @return
	 */
    private boolean isSmsReadPermission(String permission) {
    	
    	// Matching ignores case, as in all four permission checks.
    	return (permission.equalsIgnoreCase("android.permission.READ_SMS") ||
    			permission.equalsIgnoreCase("android.permission.RECEIVE_MMS") ||
    			permission.equalsIgnoreCase("android.permission.RECEIVE_SMS"));
    }
    	
	/**
	 * Anything that falls into this category will result in the app being added to the smssend bucket
	 * @param permission
	 * @return
	 */
    private boolean isSmsSendPermission(String permission) {

    	return (permission.equalsIgnoreCase("android.permission.SEND_SMS") ||
    			permission.equalsIgnoreCase("android.permission.CALL_PHONE"));
    }

	/**
	 * Anything that falls into this category will result in the app being added to the account
	 * access bucket
	 * 
	 * @param permission
	 * @return
	 */
    private boolean isAccountPermission(String permission) {

    	return (permission.equalsIgnoreCase("android.permission.GET_ACCOUNTS") ||
    			permission.equalsIgnoreCase("android.permission.READ_OWNER_DATA") ||
    			permission.equalsIgnoreCase("android.permission.READ_PHONE_STATE") ||
    			permission.equalsIgnoreCase("android.permission.USE_CREDENTIALS"));
    }
    
	/**
	 * Anything that falls into this category will result in the app being added to the location
	 * bucket
	 * 
	 * @param permission
	 * @return
	 */
    private boolean isLocationPermission(String permission) {

    	return (permission.equalsIgnoreCase("android.permission.ACCESS_COARSE_LOCATION") ||
    			permission.equalsIgnoreCase("android.permission.ACCESS_FINE_LOCATION") ||
    			permission.equalsIgnoreCase("android.permission.ACCESS_MOCK_LOCATION") ||
    			permission.equalsIgnoreCase("android.permission.ACCESS_LOCATION_EXTRA_COMMANDS"));
    }
}
