/*
 * Runs at each process start. It chooses the engine callback and log level from the debuggable
 * flag, starts scan services, clears the lost-phone prefs on API 23 and up when device admin is
 * inactive, and flushes the license during a billing grace period.
 */
package com.obdator.security;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.obdator.engine.callback.EngineCallbackStub;
import com.obdator.engine.common.EngineManager;

public class WrApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        
        // FLAG_DEBUGGABLE is a bit in flags; a debuggable build logs VERBOSE through a stub
        // callback, while other builds use AppLogger and log only errors.
        boolean isDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        if(isDebuggable) {
            EngineManager.getInstance().init(new EngineCallbackStub(), null);
            Logger.setLevel(LogLevel.VERBOSE);
        } else {
            EngineManager.getInstance().init(new AppLogger(this), null);
            Logger.setLevel(LogLevel.ERROR);
        }
        
        ScanScheduler.startServices(this);
        
        if (Build.VERSION.SDK_INT > 22 && !DeviceAdminUtils.isDeviceAdminActive(this)) {
            PrefsStore.setBooleanPref(this, "PREF_SHIELDS_LOST_PHONE", false);
            PrefsStore.setBooleanPref(this, "PREF_LOST_DEVICE_WATCH_SIMCARD", false);
        }
        if (BillingRegistry.isInGracePeriod(this)) {
            LicenseManager.flushLicense(this);
        }
    }
}
