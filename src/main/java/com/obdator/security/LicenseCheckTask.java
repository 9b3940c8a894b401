/*
 * Runs one background license check at a time. It holds a partial wake lock and an analytics
 * session, verifies the license unless the install is in its grace period, sends a device check-in
 * and records when the check succeeded or failed. The static lock and flag make a second run that
 * starts while one is in progress return at once. Nested finally blocks clear the flag, end the
 * session and release the wake lock on every exit after the flag is set, including the early
 * return for a pending order notification.
 */
package com.obdator.security;

import android.content.Context;
import android.os.PowerManager;

import com.flurry.android.FlurryAgent;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerException;

import java.util.Date;

public class LicenseCheckTask implements Runnable
{
  private Context context;

  public LicenseCheckTask(Context c) {
    this.context = c;
  }

  @Override
  public void run()
  {
    synchronized (lock)
    {
      if (licenseCheckRunning)
      {
        Logger.info("MobileGuard", "License check already in progress");
        return;
      }

      licenseCheckRunning = true;
    }

    this.powerManager = ((PowerManager)this.context.getSystemService("power"));
    // Level 1 is a partial wake lock, which keeps the CPU running while the screen may be off.
    this.wakeLock = this.powerManager.newWakeLock(1, toString());
    this.wakeLock.acquire();
    try
    {
      FlurryAgent.setReportLocation(false);
      Flurry.onStartSession(this.context);
      try
      {
        try
        {
          if (PrefsStore.getBooleanPrefOrDefault(this.context, "PREF_ORDER_NOTIFICATION_PENDING")) {
            // An early return skips the check-in, the timestamps and GCM registration, but the
            // finally blocks still run.
            return;
          }
          else if (BillingRegistry.isInGracePeriod(this.context)) {
            Logger.debug("MobileGuard", "Skipping license check - grace period");
          }
          else {
            LicenseManager.verifyLicense(this.context);
            Logger.info("MobileGuard", "License check complete");
          }

          // A failed check-in is only logged; the success timestamp is still written, including in
          // the grace-period case where no verification ran.
          try
          {
            PasswordManager.sendDeviceCheckin(this.context);
            Logger.info("MobileGuard", "Device check in complete");
          }
          catch (Exception e)
          {
            Logger.error("MobileGuard", "Device check in exception", e);
          }

          PrefsStore.setLongPref(this.context, "PREF_LICENSE_LAST_LICENSE_CHECK", new Date().getTime());
        }
        catch (WRLicenseManagerException wre) {
          Logger.warn("MobileGuard", "Background license check failed: " + wre.getMessage());
          PrefsStore.setLongPref(this.context, "PREF_LICENSE_LAST_LICENSE_CHECK_FAILURE", new Date().getTime());
        }
        catch (ServiceException serviceException) {
          Logger.warn("MobileGuard", "Background license check failed: " + serviceException.getMessage());
          PrefsStore.setLongPref(this.context, "PREF_LICENSE_LAST_LICENSE_CHECK_FAILURE", new Date().getTime());
        }
        catch (NetworkException networkException) {
          Logger.error("MobileGuard", "Background license check failed: " + networkException.getMessage());
        }

        GcmReceiver.startRegistration(this.context);
      }
      finally
      {
        synchronized (lock)
        {
          licenseCheckRunning = false;
        }
        Flurry.onEndSession(this.context);
      }
    }
    finally
    {
      // The wake lock may no longer be held at this point, for example if it was released
      // elsewhere, so it is released only if held and a warning is logged otherwise.
      if (this.wakeLock.isHeld())
      {
        this.wakeLock.release();
      }
      else {
        Logger.warn("MobileGuard", "doLicenseCheck - Under-locked wakelock.");
      }
    }
  }

  private static Object lock = new Object();
  private static boolean licenseCheckRunning = false;

  private PowerManager powerManager = null;

  private PowerManager.WakeLock wakeLock = null;
}
