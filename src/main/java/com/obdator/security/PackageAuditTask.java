package com.obdator.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Date;
import java.util.List;

/**
 * Audits the permissions requested by installed packages.
 */
class PackageAuditTask extends BackgroundTask
{
    /**
     * List of installed packages.
     */
    private List installedPackages = null;

    /**
     * Current package name of this application. Used to make sure this app isn't scanned.
     */
    private String currentPackageName = "undefined";
    
    private Context context = null;

    @Override
    protected Object doInBackground(Object... params)
    {
        return auditInstalledPackages((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        saveResults((Void) result);
    }
    
    /**
     * The package list is loaded with GET_PERMISSIONS so that requestedPermissions is filled in.
     * With a null context the list stays null and the audit does nothing.
     */
    PackageAuditTask(Context mContext)
    {
    	context = mContext;    	
        // Initialize the scanner.
        if (context != null) installedPackages = context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
    }

    /**
     * Loops through all installed packages and sorts them by the permissions they request.
     * 
     * @param params
     * @return always null
     */
    protected Void auditInstalledPackages(final Void... params) {

        // The four lists are static and shared with the activity, so they are emptied first;
        // otherwise a rerun would add to the previous results.
        PrivacyAuditSubitemsActivity.messageAuditKeys.clear();
        PrivacyAuditSubitemsActivity.moneyAuditKeys.clear();
        PrivacyAuditSubitemsActivity.identityAuditKeys.clear();
    	PrivacyAuditSubitemsActivity.locationAuditKeys.clear();

        if(context!=null)
        {
            currentPackageName = context.getPackageName();

            // An exception on one package skips only that package, and the loop goes on with the
            // next.
            for (int i = 0; i < installedPackages.size(); i++) {

                try
                {
                    // Get the package information
                    final PackageInfo packageInfo = (PackageInfo)installedPackages.get(i);

                    // Is this package apk this application?
                    if (!currentPackageName.equals(packageInfo.packageName))
                    {

                        // Get the application information.
                        final ApplicationInfo applicationInfo = packageInfo.applicationInfo;

                        // Is this application a user application (e.g. not a system application)?
                        if (!isTrustedApp(applicationInfo)) {

                            // Look at the permission associated with the application.
                            if (packageInfo.requestedPermissions != null) {

                                // add is called once per matching permission. A package asking for
                                // both READ_SMS and RECEIVE_SMS reaches messageAuditKeys twice
                                // unless that list drops duplicates.
                                for (int k = 0; k < packageInfo.requestedPermissions.length; k++) {

                                    if(hasSmsPermission(packageInfo.requestedPermissions[k]))
                                    {
                                        PrivacyAuditSubitemsActivity.messageAuditKeys.add(applicationInfo.packageName);
                                    }

                                    if(hasSmsSendPermission(packageInfo.requestedPermissions[k]))
                                    {
                                        PrivacyAuditSubitemsActivity.moneyAuditKeys.add(applicationInfo.packageName);
                                    }

                                    if(hasAccountPermission(packageInfo.requestedPermissions[k]))
                                    {
                                        PrivacyAuditSubitemsActivity.identityAuditKeys.add(applicationInfo.packageName);
                                    }

                                    if(hasLocationPermission(packageInfo.requestedPermissions[k]))
                                    {
                                        PrivacyAuditSubitemsActivity.locationAuditKeys.add(applicationInfo.packageName);
                                    }
                                }
                            }
                        }

                        // Report progress for this package.
                        publishProgress(new String[]{applicationInfo.packageName});
                    }
                }
                catch(Exception ex)
                {
                    // Just skip this package if it wasn't installed correctly.
                }
            }
        }

        // Return nothing.  Results are kept in the activity's lists.
        return null;
    }
    
    /**
     * Runs through onPostExecute on the UI thread. The total counts every installed package,
     * including this app and trusted ones, so it is not the sum of the category counts.
     */
    protected void saveResults(Void result) {
    	
    	super.onPostExecute(result);

        if(context != null)
        {
            // Save the totals to prefs to retrieve in the initial activity next time.
            PrefsStore.setIntPref(context, "PREF_SETTINGS_AUDIT_COUNT_TOTAL", installedPackages.size());
            PrefsStore.setIntPref(context, "PREF_SETTINGS_AUDIT_COUNT_MESSAGES", PrivacyAuditSubitemsActivity.messageAuditKeys.size());
            PrefsStore.setIntPref(context, "PREF_SETTINGS_AUDIT_COUNT_MONEY", PrivacyAuditSubitemsActivity.moneyAuditKeys.size());
            PrefsStore.setIntPref(context, "PREF_SETTINGS_AUDIT_COUNT_IDENTITY", PrivacyAuditSubitemsActivity.identityAuditKeys.size());
            PrefsStore.setIntPref(context, "PREF_SETTINGS_AUDIT_COUNT_LOCATION", PrivacyAuditSubitemsActivity.locationAuditKeys.size());

            // Save the packages that have permission to permission prefs for recall later.
            PrefsStore.setStringPref(context, "PREF_SETTINGS_AUDIT_KEEP_MESSAGES", PrivacyAuditSubitemsActivity.joinKeys(PrivacyAuditSubitemsActivity.messageAuditKeys));
            PrefsStore.setStringPref(context, "PREF_SETTINGS_AUDIT_KEEP_MONEY", PrivacyAuditSubitemsActivity.joinKeys(PrivacyAuditSubitemsActivity.moneyAuditKeys));
            PrefsStore.setStringPref(context, "PREF_SETTINGS_AUDIT_KEEP_IDENTITY", PrivacyAuditSubitemsActivity.joinKeys(PrivacyAuditSubitemsActivity.identityAuditKeys));
            PrefsStore.setStringPref(context, "PREF_SETTINGS_AUDIT_KEEP_LOCATION", PrivacyAuditSubitemsActivity.joinKeys(PrivacyAuditSubitemsActivity.locationAuditKeys));

            // Save this last scan date for initial activity as well.
            PrefsStore.setLongPref(context, "PREF_SETTINGS_AUDIT_LAST_SCAN", new Date().getTime());
        }
    }
    
    /**
     * Checks if an application is a system application or otherwise trusted.
     *
     * @param appInfo Information about this application.
     *
     * @return true if system or trusted application.
     */
    private static boolean isTrustedApp(final ApplicationInfo appInfo)
    {
        // A null appInfo counts as trusted and is never audited, as does any app installed under
        // /system/.
        if ((appInfo == null) || appInfo.sourceDir.startsWith("/system/"))
        {
            return true;
        } 
        else
        {
            final String s = appInfo.packageName;
            // A package with no name is treated as untrusted and is audited.
            if (s == null)
                return false;
            
            // The Play Store package and packages known to LicenseManager are trusted.
            return s.equals("com.android.vending") || LicenseManager.isKnownPackage(s);
        }
    }
        
    // Read sms permision
    private boolean hasSmsPermission(String permission)
    {
    	// Matching ignores case, and any one of these puts the package in the message category.
    	return permission.equalsIgnoreCase("android.permission.READ_SMS")
                || permission.equalsIgnoreCase("android.permission.RECEIVE_MMS")
                || permission.equalsIgnoreCase("android.permission.RECEIVE_SMS");
    }
    
    // Send text permission
    private boolean hasSmsSendPermission(String permission)
    {
    	// CALL_PHONE is counted with SEND_SMS as a money permission.
    	return permission.equalsIgnoreCase("android.permission.SEND_SMS")
                || permission.equalsIgnoreCase("android.permission.CALL_PHONE");
    }
    
    // Account related permissions
    private boolean hasAccountPermission(String permission)
    {
    	return permission.equalsIgnoreCase("android.permission.GET_ACCOUNTS")
                || permission.equalsIgnoreCase("android.permission.READ_OWNER_DATA")
                || permission.equalsIgnoreCase("android.permission.READ_PHONE_STATE")
                || permission.equalsIgnoreCase("android.permission.USE_CREDENTIALS");
    }
    
    // Location permission
    private boolean hasLocationPermission(String permission)
    {              
    	// Mock location and extra location commands count as location access as well.
    	return permission.equalsIgnoreCase("android.permission.ACCESS_COARSE_LOCATION")
                || permission.equalsIgnoreCase("android.permission.ACCESS_FINE_LOCATION")
                || permission.equalsIgnoreCase("android.permission.ACCESS_MOCK_LOCATION")
                || permission.equalsIgnoreCase("android.permission.ACCESS_LOCATION_EXTRA_COMMANDS");
    }
}
