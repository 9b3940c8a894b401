/*
 * Static helpers for the app's device administrator receiver: they check that it is active with
 * the needed policies, lock or wipe the device, set and clear a temporary PIN, and probe for a
 * secure lock screen. Most actions first call hasRequiredAdminPolicies, which deactivates an
 * active admin that lacks a policy. SecurityException handlers also call removeDeviceAdmin. Shared
 * preference flags record lockdown state and whether a temporary password was set; lockDevice
 * writes the password flag and clearTempPassword reads it back.
 */
package com.obdator.security;

import android.app.admin.DeviceAdminInfo;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;

import com.obdator.security.complete.R;

public class DeviceAdminUtils {

	public static boolean isDeviceAdminActive(final Context context) {
		final ComponentName cn = new ComponentName(context, WrDeviceAdminReceiver.class);
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		return dpm.isAdminActive(cn);
	}
	
	/**
	 * Starts true, so an inactive admin passes. An active one must declare all five policies:
	 * force lock, limit password, watch login, reset password and wipe data. Any exception while
	 * reading them counts as false.
	 */
	public static boolean hasRequiredAdminPolicies(final Context context){
		boolean result = true;
		if(isDeviceAdminActive(context)){
			try {
				ResolveInfo riAdmin = new ResolveInfo();
				riAdmin.activityInfo = context.getPackageManager().getReceiverInfo(new ComponentName(context, WrDeviceAdminReceiver.class), PackageManager.GET_META_DATA);
				final DeviceAdminInfo adminInfo = new DeviceAdminInfo(context, riAdmin);
				result = (adminInfo.usesPolicy(DeviceAdminInfo.USES_POLICY_FORCE_LOCK) && adminInfo.usesPolicy(DeviceAdminInfo.USES_POLICY_LIMIT_PASSWORD))
					&& (adminInfo.usesPolicy(DeviceAdminInfo.USES_POLICY_WATCH_LOGIN))
					&& (adminInfo.usesPolicy(DeviceAdminInfo.USES_POLICY_RESET_PASSWORD))
					&& (adminInfo.usesPolicy(DeviceAdminInfo.USES_POLICY_WIPE_DATA));
			} catch (Exception e) {
				result = false;
			}
			// An active admin that fails the check is deactivated, so later calls see it as
			// inactive.
			if(!result){
				removeDeviceAdmin(context);
			}
		}
		
		return result;
	}

	/**
	 * Needs API level 14 or higher, a maker other than the two excluded by name, and a platform
	 * that isPlatformSupported accepts.
	 */
	public static boolean isLockdownSupported(){
		return (Build.VERSION.SDK_INT >= 14)
				&&!Build.MANUFACTURER.equalsIgnoreCase("nec")
				&&!Build.MANUFACTURER.equalsIgnoreCase("casio")
				&& isPlatformSupported();
	}
	
	public static boolean isPlatformSupported() {
		// Only platform values 1 and 2 on a custom platform are rejected; any other value, or a
		// non-custom platform, passes.
		if(AndroidVersions.isCustomPlatform()) {
			int pf = AndroidVersions.getPlatform();
			if((pf == 1) || (pf == 2))
				return false;
		}
		
		return true;
	}
	
	/**
	 * LockDownActivity is started at the end in every case, even when the lock step was skipped or
	 * threw.
	 */
	public static void lockDevice(Context applicationContext) {
		if(hasRequiredAdminPolicies(applicationContext)){
			try {
				if(isDeviceAdminActive(applicationContext) && isLockdownSupported()){
					String commandPin = PasswordManager.getCommandPin(applicationContext);
					ComponentName compName = new ComponentName(applicationContext.getApplicationContext(), WrDeviceAdminReceiver.class);
					DevicePolicyManager dpm = (DevicePolicyManager) applicationContext.getSystemService(Context.DEVICE_POLICY_SERVICE);			
					PrefsStore.setBooleanPref(applicationContext, "PREF_DEV_ADMIN_IN_LOCKDOWN", true);
					// A PIN of four or more characters becomes a numeric device password that must
					// be entered. A three-character PIN, for example, leaves the password as it is
					// and only locks.
					if(commandPin.length()>3){
						dpm.setPasswordQuality(compName, DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
						dpm.resetPassword(commandPin, DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
						// the PIN is a temporary device password that clearTempPassword removes
						PrefsStore.setBooleanPref(applicationContext, "PREF_DEV_ADMIN_TEMP_PASSWORD", true);
					}
					dpm.lockNow();
				}				
			}catch(SecurityException e){
				Logger.error("SecurityException!",e);
				removeDeviceAdmin(applicationContext);
			}
		}
		Intent intent = new Intent(applicationContext, LockDownActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		applicationContext.startActivity(intent);		
	}
	
	/**
	 * NEW_TASK lets a non-activity context start the block screen. The FACTORY_RESET extra is
	 * added only when asked for.
	 */
	public static void startSettingsLockdown(Context applicationContext, boolean isFactoryReset) {
		PrefsStore.setBooleanPref(applicationContext, "PREF_DEV_ADMIN_IN_SETTINGS_LOCKDOWN", true);
		Intent intent = new Intent(applicationContext, SettingsBlockActivity.class);

		if (isFactoryReset) {
			intent.putExtra("FACTORY_RESET", true);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		applicationContext.startActivity(intent);
	}
	
	public static void clearTempPassword(Context applicationContext) {
		try{
			if(isDeviceAdminActive(applicationContext) ){
				// Acts only when lockDevice's temporary-password flag is set. The flag is cleared
				// before the password is reset to empty.
				if(PrefsStore.getBooleanPrefOrDefault(applicationContext, "PREF_DEV_ADMIN_TEMP_PASSWORD")){
					PrefsStore.setBooleanPref(applicationContext, "PREF_DEV_ADMIN_TEMP_PASSWORD", false);
					DevicePolicyManager dpm = (DevicePolicyManager) applicationContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
					dpm.resetPassword("", 0);
				}				
			}
		}catch(SecurityException e){
			Logger.error("SecurityException!",e);
			removeDeviceAdmin(applicationContext);
		}
	}
	
	/**
	 * Wipes with flags 0 only when the admin is active and holds every required policy; a
	 * SecurityException removes the admin instead.
	 */
	public static void wipeDevice(Context applicationContext) {
		try{
			if(hasRequiredAdminPolicies(applicationContext)){
				if(isDeviceAdminActive(applicationContext)){
					final DevicePolicyManager dpm = (DevicePolicyManager) applicationContext.getSystemService(Context.DEVICE_POLICY_SERVICE);			
					dpm.wipeData(0);
				}				
			}
		}catch(SecurityException e){
			Logger.error("SecurityException!",e);
			removeDeviceAdmin(applicationContext);
		}
	}
	
	/**
	 * Opens the system screen that asks the user to activate this app's receiver, passing an
	 * explanation string.
	 */
	public static void requestDeviceAdmin(Context applicationContext) {
		ComponentName deviceAdminReceiver = new ComponentName(applicationContext, WrDeviceAdminReceiver.class);
	
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdminReceiver);
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, applicationContext.getString(R.string.ldp_device_admin_additional_info));
		applicationContext.startActivity(intent);
	}
	
	/**
	 * Does nothing when the admin is already inactive; a SecurityException during removal is only
	 * logged.
	 */
	public static void removeDeviceAdmin(Context applicationContext) {
		if(isDeviceAdminActive(applicationContext)){
			try {
				DevicePolicyManager dpm = (DevicePolicyManager) applicationContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
				ComponentName deviceAdminReceiver = new ComponentName(applicationContext.getApplicationContext(),  WrDeviceAdminReceiver.class);
				dpm.removeActiveAdmin(deviceAdminReceiver);
			} catch (SecurityException e) {
				Logger.error("Error disabling Device Administrator", e);
			} 
		}
	}
	
	// Returns true iff a lockscreen is set to active
	public static boolean hasSecureLock(Context context) {
		return isSecureLockActiveIfSupported(context, null);
	}
	
	/**
	 * Reads lock_pattern_autolock first. When that is not 1 or can't be read, it probes the
	 * password: it briefly raises the required quality (minimum length on API 13 and below), asks
	 * isActivePasswordSufficient, then drops the requirement back. The probe changes admin policy
	 * on the way.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isSecureLockActive(Context context, DevicePolicyManager dPM){
		boolean result = false;
		try {
			if(hasRequiredAdminPolicies(context)){
				if(isDeviceAdminActive(context)) {
					try {
						if(dPM == null) {
							dPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);	
						}

						result = (Settings.Secure.getInt(context.getContentResolver(), "lock_pattern_autolock") == 1);
					} catch (Exception e) {
						Logger.error("ShieldApp", e.getMessage());
					}
					
					if(!result) {
						ComponentName compName = new ComponentName(context.getApplicationContext(), WrDeviceAdminReceiver.class);
						// BIOMETRIC_WEAK is tried first; if that throws, SOMETHING is used
						// instead.
						if(Build.VERSION.SDK_INT > 13) {
							try {
								dPM.setPasswordQuality(compName, DevicePolicyManager.PASSWORD_QUALITY_BIOMETRIC_WEAK);
								result  = dPM.isActivePasswordSufficient();
								dPM.setPasswordQuality(compName, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
							} catch (Exception e) {
								dPM.setPasswordQuality(compName, DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
								result  = dPM.isActivePasswordSufficient();
								dPM.setPasswordQuality(compName, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
							}
						} else {
							// A minimum length of 1 accepts any non-empty password; 0 then removes
							// the requirement.
							dPM.setPasswordMinimumLength(compName, 1);
							result  = dPM.isActivePasswordSufficient();
							dPM.setPasswordMinimumLength(compName, 0);
						}
					}
				}	
			}
		} catch (SecurityException e) {
			Logger.error("SecurityException!", e);
			removeDeviceAdmin(context);
		}
		
		return result;
	}

	// Takes an existing dPM if it can (pass null otherwise)
	public static boolean isSecureLockActiveIfSupported(Context context, DevicePolicyManager dPM) {
		// Unsupported devices report false without touching the admin.
		if(isLockdownSupported()) {
			return isSecureLockActive(context, dPM);
		} else {
			return false;
		}
	}
}
