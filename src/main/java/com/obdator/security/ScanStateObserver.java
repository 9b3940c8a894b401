/*
 * Content observer that checks on each change whether the secure lock is active. It refreshes the
 * service notification only when that state differs from the value cached in the service's
 * licenseChecked field.
 */
package com.obdator.security;

import android.database.ContentObserver;
import android.os.Handler;

class ScanStateObserver extends ContentObserver {
	final ScanService service;
	
	ScanStateObserver(final ScanService s, final Handler handler) {
		super(handler);
		
		service = s;
	}
	
	@Override
	public boolean deliverSelfNotifications() {
		// Changes made by this observer itself are not delivered to it.
		return false;
	}
	
    @Override
    public void onChange(boolean selfChange)
    {
        super.onChange(selfChange);
        
        final boolean secureLockActive = DeviceAdminUtils.isSecureLockActive(service, null);
        
        if (service.licenseChecked != secureLockActive) {
            NotificationHelper.updateNotification(service);
            service.licenseChecked = secureLockActive;
        }
    }

}
