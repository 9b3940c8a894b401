/*
 * Recomputes every portal alert from the current device state in one pass under
 * AlertManager.scanLock. It counts app and file detections and checks whether any of them falls
 * outside the PUA categories. Slot 0 is refreshed only when the total differs from the saved
 * count. Every other slot is then added or removed based on shield switches, the scan schedule and
 * scan age, license state, and device risk checks that run only for licensed users. Each
 * AlertManager call sends a portal message only when a slot really changes between on and off.
 */
package com.obdator.security;

import android.content.Context;

import com.obdator.engine.AppMatchStore;
import com.obdator.engine.DefinitionCategoryEnum;
import com.obdator.engine.DefinitionMetadata;
import com.obdator.engine.MalwareFoundFileList;
import com.obdator.engine.ProtectionIntentService;

import java.util.Date;

import org.json.JSONArray;

final class AlertUpdateTask implements Runnable {
	
	final Context context;
	
	AlertUpdateTask(Context ctx) {
		this.context = ctx;
	}
	
	@Override
    public void run() {
		synchronized (AlertManager.scanLock) {

			// Before trying to do anything, ensure the queue is ready!
			if (!MobilePortalMessages.ensureQueueReady(context))
				return;
			
			// Sets the shared Context before any AlertManager call loads the table.
			AlertManager.context = context;
			
			boolean hasCriticalThreats = false;
			
			// Figure out which detections are critical.
			int totalThreats = 0;
			boolean critical = false;
			
			totalThreats = AppMatchStore.getCount(context);
			totalThreats += MalwareFoundFileList.getCount(context);
			
			// critical becomes true as soon as one app detection has a definition whose category
			// is neither PUA nor PUAAdSDK; detections without metadata do not count. Files are
			// checked only if no app qualified.
			for (int i=0; i < AppMatchStore.getCount(context); i++) {
				DefinitionMetadata def = AppMatchStore.getAt(context, i).getDefMetadata(context);
				if (def != null){
					if ((def.getCategory() != DefinitionCategoryEnum.PUA)
							&&(def.getCategory() != DefinitionCategoryEnum.PUAAdSDK)) {
						critical = true;
						break;
					}
				}
			}
			if (!critical) {
				for (int i=0; i < MalwareFoundFileList.getCount(context); i++) {
					DefinitionMetadata def = MalwareFoundFileList.getFileAt(context, i).getDefMetadata(context);
					if (def != null){
						if ((def.getCategory() != DefinitionCategoryEnum.PUA)
								&&(def.getCategory() != DefinitionCategoryEnum.PUAAdSDK)) {
							critical = true;
							break;
						}
					}
				}
			}

			hasCriticalThreats = critical;
			
			// addCriticalAlert acts only when slot 0 is off, so new count text goes out only if
			// slot 0 was cleared first. Example: the saved count is 2 and the current total is 3.
			// With messages pending, slot 0 is removed once it has an id, then added again as "3
			// threat(s) found on your device" with parameter "3".
			if (totalThreats > 0) {
				if (totalThreats != AlertManager.threatCount) {
					if (AlertManager.threatCount > 0 && MobilePortalMessages.hasPendingMessages(context)) {
						AlertManager.removeAlertWhenIdAssigned(context, 0);
					}
					JSONArray additionalParameters = new JSONArray();
					additionalParameters.put(String.valueOf(totalThreats));
					AlertManager.addCriticalAlert(context, 0, String.format("%d threat(s) found on your device", totalThreats), additionalParameters, hasCriticalThreats);
					AlertManager.threatCount = totalThreats;
				}
			} else {
				// With no threats the count is reset. Slot 0 is cleared here while portal messages
				// are pending; otherwise hasPendingMessages has already cleared it.
				if (MobilePortalMessages.hasPendingMessages(context)) {
					AlertManager.removeAlertWhenIdAssigned(context, 0);
				}
				AlertManager.threatCount = totalThreats;
			}
			
			if (!ProtectionIntentService.isInstallEnabled(context))
				AlertManager.addAlert(context, 1, "Install Shield disabled", null);
			else
				AlertManager.removeAlert(context, 1);
			
			if (!ProtectionIntentService.isExecutionEnabled(context))
				AlertManager.addAlert(context, 2, "Execution Shield disabled", null);
			else
				AlertManager.removeAlert(context, 2);
			
			if (!ProtectionIntentService.isFileSystemEnabled(context))
				AlertManager.addAlert(context, 3, "File System Shield disabled", null);
			else
				AlertManager.removeAlert(context, 3);

			if (!ProtectionIntentService.isDialerEnabled(context)){
				// NOTE: Dialer shield does not generate an alert
			}
			
			long t = PrefsStore.getLongPref(context, "last_scan", 0);
			Date d = new Date();
			d.setTime(t);

			if (ColorTheme.isScanOverdue(context))
				AlertManager.addAlert(context, 4, "Current scan out of date", null);
			else
				AlertManager.removeAlert(context, 4);
			
			// Slots 5 and 7 are cleared on every pass.
			AlertManager.removeAlert(context, 5);
			
			// The frequency preference defaults to "168", and only the exact string "0" raises
			// slot 6.
			if (PrefsStore.getStringPref(context, "PREF_SCAN_OPTIONS_SCHEDULED_SCAN_FREQUENCY", "168").compareTo("0") == 0) {
				AlertManager.addAlert(context, 6, "Scheduled scans disabled", null);
			} else {
				AlertManager.removeAlert(context, 6);
			}
			
			AlertManager.removeAlert(context, 7);
			
			if (!PrefsStore.getBooleanPref(context, "PREF_SHIELDS_SECURE_BROWSING", true))
				AlertManager.addAlert(context, 8, "Secure Browsing disabled", null);
			else
				AlertManager.removeAlert(context, 8);
			
			// The lost-device preference defaults to false, so slot 9 stays raised until that
			// option is turned on.
			if (!PrefsStore.getBooleanPref(context, "PREF_SHIELDS_LOST_PHONE", false))
				AlertManager.addAlert(context, 9, "Lost Device Protection disabled", null);
			else
				AlertManager.removeAlert(context, 9);

			// Slot 15 is raised when the subscription has expired and the build is either not a
			// forced trial or a forced trial with in-app upgrade. Slot 17 below covers the
			// remaining case, a forced trial without upgrade, and uses isExpiredShutdown instead.
			if (LicenseManager.isExpired(context) &&
					(!BuildOptions.getBoolean(context, "forceTrialVersion")
							|| ( BuildOptions.getBoolean(context, "forceTrialVersion")
									&& PrefsStore.getBooleanPref(context, "PREF_IN_APP_UPGRADE", false)))) {
				AlertManager.addCriticalAlert(context, 15, "The subscription has expired.", null, true);
			} else {
				AlertManager.removeAlert(context, 15);
			}

			if (LicenseManager.isExpiredShutdown(context) &&
					BuildOptions.getBoolean(context, "forceTrialVersion") &&
					!PrefsStore.getBooleanPref(context, "PREF_IN_APP_UPGRADE", false)) {
				AlertManager.addCriticalAlert(context, 17, "The trial has expired.", null, true);
			} else {
				AlertManager.removeAlert(context, 17);
			}
			
			// The risk slots come in pairs: slot 12 (shield off) takes precedence over slot 10
			// (insecure option on) and clears it, and slot 13 does the same for slot 11.
			// Unlicensed devices clear slots 10 to 14 and slot 16.
			if (LicenseManager.isLicensed(context)) {
				if (ColorTheme.isUnknownSourcesRisk(context)) {
					AlertManager.addAlert(context, 12, "Unknown sources shield disabled", null);
					AlertManager.removeAlert(context, 10);
				} else {
					AlertManager.removeAlert(context, 12);
					if (ColorTheme.detectUnknownSourcesEnabled(context)) {
						AlertManager.addAlert(context, 10, "Insecure option enabled: Unknown sources", null);
					} else {
						AlertManager.removeAlert(context, 10);
					}
				}
				
				if (ColorTheme.isUsbDebugRisk(context)) {
					AlertManager.addAlert(context, 13, "USB Debugging shield disabled", null);
					AlertManager.removeAlert(context, 11);
				} else {
					AlertManager.removeAlert(context, 13);
					if (ColorTheme.detectUsbDebugEnabled(context)) {
						AlertManager.addAlert(context, 11, "Insecure option enabled: USB debugging", null);
					} else {
						AlertManager.removeAlert(context, 11);
					}
				}
				
				if (ColorTheme.isPasswordProtectionLapsed(context)) {
					AlertManager.addAlert(context, 14, "Uninstall Password Protection is disabled", null);
				} else {
					AlertManager.removeAlert(context, 14);					
				}
				
				// Slot 16 is raised when 30 or fewer days remain, the key is not managed, and the
				// same build condition as slot 15 holds. For example, 30 days left raises it and
				// 31 clears it.
				if (LicenseManager.getDaysLeft(context) <= 30
						&& !LicenseManager.isManagedKey(context)
						&& (!BuildOptions.getBoolean(context, "forceTrialVersion")
								|| ( BuildOptions.getBoolean(context, "forceTrialVersion")
										&& PrefsStore.getBooleanPref(context, "PREF_IN_APP_UPGRADE", false)))) {
					AlertManager.addAlert(context, 16, "The subscription is about to expire.", null);
				} else {
					AlertManager.removeAlert(context, 16);
				}
			} else {
				AlertManager.removeAlert(context, 10);
				AlertManager.removeAlert(context, 11);
				AlertManager.removeAlert(context, 12);
				AlertManager.removeAlert(context, 13);
				AlertManager.removeAlert(context, 14);
				AlertManager.removeAlert(context, 16);
			}
		}
    }
}
