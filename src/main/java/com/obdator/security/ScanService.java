/*
 * Runs as a long-lived background service that subscribes itself to the scan engine, URL guard,
 * protection, active-protection and lockdown monitors, and turns their callbacks into
 * notifications, alert activities, analytics events and device locks. onCreate does all the
 * registration and, depending on stored preferences, may lock the device or start a single poll
 * thread. onDestroy unregisters the same objects and then starts the service again. Start commands
 * arrive as intent actions, and remote commands, scans and browser redirects run only while
 * canProcessCommands reports that the license is not in expired shutdown. The static overlayView,
 * lastEventTime and handler are shared by every instance of the service.
 */
package com.obdator.security;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.obdator.engine.MasterClearListener;
import com.obdator.engine.ActiveProtectionMonitor;
import com.obdator.engine.LockdownListener;
import com.obdator.engine.LockdownMonitor;
import com.obdator.engine.ProtectionListener;
import com.obdator.engine.ProtectionListenerHolder;
import com.obdator.engine.ScanEngineApi;
import com.obdator.engine.ScanPhase;
import com.obdator.engine.ScannerListener;
import com.obdator.engine.url.ThreatType;
import com.obdator.engine.url.UrlCategory;
import com.obdator.engine.url.UrlCheckListener;
import com.obdator.engine.url.UrlGuard;
import com.obdator.security.complete.R;

import java.util.Date;
import java.util.HashMap;

public class ScanService extends Service implements ProtectionListener, ScannerListener, UrlCheckListener, MasterClearListener, LockdownListener
{
    /**
     * Set in onCreate only while it is still null, under threadLock, so one service instance
     * starts at most one thread running pollRunnable.
     */
    Thread pollThread;
    /**
     * Holds the result of DeviceAdminUtils.isSecureLockActive, taken at the end of onCreate.
     */
    boolean licenseChecked;
    Object threadLock = new Object();
    private BroadcastReceiver overlayReceiver = null;
    private UpgradeReceiver alertReceiver = null;
    private ScanResultCallback scanHelper = null;

    /**
     * Built during field initialization; getHandler only returns the static handler, which is
     * already set because static fields are initialized before any instance exists.
     */
    private ContentObserver settingsObserver = new ScanStateObserver(this, getHandler());
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PreferenceChangeListener(this);

    static OverlayView overlayView = null;
    /**
     * Time in milliseconds of the last onLockdown call that was acted on, where zero means none
     * yet; being static, the 5-second debounce carries across service instances.
     */
    private static long lastEventTime = 0;
    private static final Handler handler = new SafeHandler();

    Runnable foregroundRunnable = new ScreamRunnable(this);
    Runnable pollRunnable = new DeviceWiper(this);

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means clients cannot bind, so the service is driven only through start
        // commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Logger.debug("ScanService received start command");
        SdkControllerService.logIntent(intent, "START");

        // Intents without an action, including the null intent the system passes when it restarts
        // a sticky service, go straight to the base-class return.
        if (intent != null && intent.getAction() != null)
        {
            Logger.debug("ScanService received action: " + intent.getAction());

            if (intent.getAction().equals("ACTION_LICENSE_CHECK"))
            {
                // The license check runs on its own thread, so onStartCommand, which is called on
                // the main thread, returns at once.
                new Thread(new LicenseCheckTask(this)).start();
            }
            else if (intent.getAction().equals("ACTION_ACCOUNT_SETUP_COMPLETE"))
            {
                updateForeground();
            }
            else if (intent.getAction().equals("ACTION_COMMAND_POLL"))
            {
                Logger.debug("ScanService received command poll");
                // The poll thread starts before the license check, so it runs even when
                // canProcessCommands then cancels the scheduled poll.
                startCommandPoll(this);
                
                // receive the queued remote commands
                if (canProcessCommands())
                {
                    Logger.debug("ScanService receiving command queue");
                    PasswordManager.startCommandPoll(this);
                }
            }
            else if (intent.getAction().equals("ACTION_COMMAND_START_SCAN"))
            {
                Logger.debug("ScanService received command start scan");
                // The request is skipped while a scan is already running, so repeated commands do
                // not start overlapping scans.
                if (!ScanEngineApi.isRunning() && canProcessCommands())
                {
                    ScanEngineApi.addListener(getScanHelper());
                    ScanEngineApi.startScan(this, this);
                }
            }
            else if (intent.getAction().equals("ACTION_REDIRECT_BROWSER"))
            {
                String url = intent.getStringExtra("url");
                Boolean fromSecureWeb = intent.getBooleanExtra("isFromSecureWeb", false);
                Boolean block = intent.getBooleanExtra("block", false);
                
                // Nothing is redirected once the license is in expired shutdown.
                if (canProcessCommands())
                {
                    // Set default protocol if one is not set
                    if (!url.startsWith("http") && !url.toUpperCase().equals("ABOUT:BLANK"))
                    {
                        url = "http://" + url;
                    }
                    // Only requests not marked isFromSecureWeb are handled. The URL is first put
                    // on the ignore list with a 30000 value, then either checked again and
                    // redirected when block is set, or redirected as ignored.
                    if (!fromSecureWeb)
                    {
                        UrlGuard.addToIgnoreListFor(getApplicationContext(), url, 30000);
                        if (block)
                            UrlGuard.checkAndRedirect(getApplicationContext(), url);
                        else
                            UrlGuard.ignoreUrlAndRedirect(getApplicationContext(), url);
                    }
                }
            }
            else if (intent.getAction().equals("ACTION_CLOSE_OVERLAY"))
            {
                Logger.debug("Closing overlay");
                // Hides the shared static overlay and drops the reference, so a later close
                // request does nothing.
                if (overlayView != null)
                {
                	overlayView.setVisibility(View.GONE);
                    overlayView = null;
                }
            }
        }

        // Every action returns the base Service restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Besides answering, this cancels the scheduled command poll whenever the license is in
     * expired shutdown, so each refused command also stops future polls.
     */
    private boolean canProcessCommands()
    {
        boolean eligible = true;
        
        // if it's expired then cancel the command poll and don't process any new commands
        if (LicenseManager.isExpiredShutdown(this))
        {
            ScanScheduler.cancelCommandPoll(this);
            eligible = false;
        }
        
        return eligible;
    }

    private ScanResultCallback getScanHelper()
    {
        // The callback is created lazily with the application context and then reused, so onCreate
        // and onStartCommand register the same object that onDestroy later removes.
        if (scanHelper == null)
            scanHelper = new ScanResultCallback(getApplicationContext());
        return scanHelper;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        
        // always reset the settings lockdown flag when the service starts
        PrefsStore.setBooleanPref(this, "PREF_DEV_ADMIN_IN_SETTINGS_LOCKDOWN", false);

        // apply settings first
        AndroidVersions.applySettings(this.getApplicationContext());

        // User-present and shutdown broadcasts go to LockDownReceiver; the reference is kept so
        // onDestroy can unregister it.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_SHUTDOWN);
        overlayReceiver = new LockDownReceiver();
        registerReceiver(overlayReceiver, intentFilter);
        
        // start listening to an intent from upgrading from free to complete
        IntentFilter exportFilter = new IntentFilter("EXPORT_UPGRADE_DATA");
        alertReceiver = new UpgradeReceiver(this);
        // The receiver is also stored statically in UpgradeReceiver before it is registered.
        UpgradeReceiver.setInstance(alertReceiver);
        registerReceiver(alertReceiver, exportFilter);
        
        // listen for changes in the preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        
        // A stored true "ild" flag locks the device again each time the service is created.
        if (PrefsStore.getBooleanPref(getApplicationContext(), "ild", false))
        {
            DeviceAdminUtils.lockDevice(getApplicationContext());
        }

        // if a wipe was ordered and the device is not locked down, lock down
         if (PrefsStore.getBooleanPref(getApplicationContext(), "rw", false))
         {
             // Holding threadLock while testing and setting pollThread keeps a second thread from
             // starting. "ild" is set true first, so the flag is already stored when pollRunnable
             // begins.
             synchronized (threadLock)
             {
                 if (pollThread == null)
                 {
                     if (!PrefsStore.getBooleanPref(getApplicationContext(), "ild", false))
                         PrefsStore.setBooleanPref(getApplicationContext(), "ild", true);
                     pollThread = new Thread(pollRunnable);
                     pollThread.start();
                 }
             }
         }
         
         // Foreground mode is requested here only once an account exists;
         // ACTION_ACCOUNT_SETUP_COMPLETE requests it later.
         if (LicenseManager.hasAccount(this))
         {
             updateForeground();
         }

         // ScanRunnable runs on its own thread only when this is not the complete package and no
         // non-default key is set.
         if (!LicenseManager.isCompletePackage(this) && !LicenseManager.hasNonDefaultKey(this))
         {
             new Thread(new ScanRunnable(this)).start();
         }

        // Each listener registered here has a matching removal in onDestroy.
        ScanEngineApi.addListener(this);
        ScanEngineApi.addListener(getScanHelper());
        UrlGuard.addListener((UrlCheckListener) this);
        ProtectionListenerHolder.setListener(this, this);
        ActiveProtectionMonitor.addListener(this);
        LockdownMonitor.addListener(this);

        // ignore the blank page
        UrlGuard.addUrlToIgnoreList(this, "http://www.mobile.example/protect/blank.htm");

         // Settings.Secure and every URI under it are observed, because notifyForDescendants is
         // true.
         licenseChecked = DeviceAdminUtils.isSecureLockActive(this, null);

        // monitor changes to settings...
         getContentResolver().registerContentObserver(Settings.Secure.CONTENT_URI, true, settingsObserver);
    }

    @Override
    public void onDestroy()
    {
        Logger.debug("Service stopping");

        // remove the observers
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);

        if (overlayReceiver != null)
            unregisterReceiver(overlayReceiver);

        if (alertReceiver != null)
            unregisterReceiver(alertReceiver);

        NotificationHelper.clearOngoingNotification(this);

        ScanEngineApi.removeListener(this);
        UrlGuard.removeListener(this);
        ProtectionListenerHolder.setListener(this, null);
        ActiveProtectionMonitor.removeListener(this);
        LockdownMonitor.removeListener(this);
        if (scanHelper != null)
        {
            ScanEngineApi.removeListener(scanHelper);
            scanHelper = null;
        }
        getContentResolver().unregisterContentObserver(settingsObserver);

        super.onDestroy();
        
        // restart the service
        startService(new Intent(this, ScanService.class));
    }

    @Override
    public void onScanStarted()
    {
        Logger.info("Scan service starting scan...");
        // Location reporting is turned off before the analytics session is opened.
        FlurryAgent.setReportLocation(false);
        Flurry.onStartSession(this);
        NotificationHelper.showAlertNotification(this, R.drawable.icon_processing,
        		this.getString(R.string.scanner_scan_notification_title),
        		this.getString(R.string.scanner_scan_notification_body));
        AlertManager.scheduleUpdate(this);
    }

    @Override
    public void onPhase(ScanPhase phase, int min, String msg)
    {
    }

    @Override
    public void onProgress(int progress, int max, int detections)
    {
        // Each progress report refreshes the notifications and ends the analytics session opened
        // in onScanStarted.
        NotificationHelper.refreshNotifications(this);
        Flurry.onEndSession(this);
    }

    @Override
    public void onFileScanned(String srcFilePath, boolean isMalware, String sig)
    {
        // Only malware hits are reported; the scanned path goes in the packageName parameter and
        // the signature in defID.
        if (isMalware)
        {
            HashMap<String, String> parms = new HashMap<String, String>();
            parms.put("packageName", srcFilePath);
            parms.put("defID", sig);
            Flurry.onEvent("Antivirus: Scanner Detected Malware Package", parms);
        }
    }

    @Override
    public boolean onError(Exception e)
    {
        // Returns true for every error.
        return true;
    }

    @Override
    public void onThreatFound(String filePath, boolean isMalware, String sig)
    {
        if (isMalware)
        {
            HashMap<String, String> parms = new HashMap<String, String>();
            parms.put("file", filePath);
            parms.put("defID", sig);
            Flurry.onEvent("Antivirus: Scanner Detected Malware File", parms);
        }
    }

	@Override
	public boolean onUrlAllowed(String url, ThreatType result)
	{
		return true;
	}
	
	@Override
	public void onUrlBlocked(String url, ThreatType result)
	{
        // The alert appears only when ignoring is not enabled, so the secureWeb extra sent below
        // is false whenever it is sent. The activity gets the host as url and the full address as
        // originalUrl.
        boolean enabled = UrlGuard.isIgnoreEnabled();
		String host = UrlGuard.toHost(url);
        if (!enabled)
        {
            Intent intent = new Intent(this, SafeBrowsingAlertActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("result", result);
            intent.putExtra("url", host);
            intent.putExtra("originalUrl", url);
            intent.putExtra("secureWeb", enabled);
            startActivity(intent);
            // Log the event
            ActivityReporter.logUsbDebuggingState(this, url);
            // Log the event to Flurry
            HashMap<String, String> parms = new HashMap<String, String>();
            parms.put("url", host);
            Flurry.onEvent("Secure Browsing: URL Detection", parms);
        }
	}

	@Override
	public boolean onUrlChecked(String url, ThreatType result, UrlCategory[] categories, int highestReputation)
	{
		return true;
	}

    @Override
    public void notifyChanged()
    {
        // The attempt is recorded in preferences before MainActivity opens. A new task is needed
        // because a service has no task of its own.
        PrefsStore.setBooleanPref(this, "PREF_UNINSTALL_ATTEMPTED", true);

        // launch the main menu
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onProtectionEvent()
    {
        // Settings lockdown starts only when the lost-device password protection preference is set
        // and isRecentlyVerified(5) is false.
        if (PrefsStore.getBooleanPrefOrDefault(this, "PREV_LOST_DEVICE_PWD_PROTECT"))
        {
            if (!PasswordCheckTask.isRecentlyVerified(5))
            {
                DeviceAdminUtils.startSettingsLockdown(this, true);
            }
        }
    }
    
	public Handler getHandler() {
		return handler;
	}

    @Override
    public void onLockdown()
    {
        // ignore calls within 5 seconds of the last handled one
        if (lastEventTime != 0)
        {
            // If the last handled call was at 10000 ms, a call at 13000 gives 3000 and returns,
            // while one at 16000 gives 6000, goes ahead and becomes the new lastEventTime. Skipped
            // calls leave lastEventTime unchanged, so calls arriving every 3 seconds are handled
            // every other time.
            long elapsed = new Date().getTime() - lastEventTime;
            if (elapsed < 5000)
                return;
        }
        lastEventTime = new Date().getTime();
        
        // With device admin active, the device is locked only when both "ild" and
        // PREF_DEV_ADMIN_IN_LOCKDOWN are set. Otherwise a LockDownOverlay is posted to the static
        // handler.
        if (DeviceAdminUtils.isDeviceAdminActive(this))
        {
            // If Device Admin lockdown is enabled, only perform a lock if lock down is active
            if (PrefsStore.getBooleanPrefOrDefault(this, "ild") &&
            	PrefsStore.getBooleanPrefOrDefault(this, "PREF_DEV_ADMIN_IN_LOCKDOWN"))
                DeviceAdminUtils.lockDevice(this);
        }
        else
        {
            LockDownOverlay runner = new LockDownOverlay(this);
            getHandler().post(runner);
        }
    }

    /**
     * Enters the foreground with the scan notification when startSdkService reports that its own
     * foreground notification started; otherwise it leaves the foreground and removes the
     * notification.
     */
    final void updateForeground()
    {
        if (SdkControllerService.startSdkService(this))
        {
            startForeground(NotificationHelper.getScanNotificationId(), NotificationHelper.getNotification(this));
        }
        else
        {
            stopForeground(true);
        }
    }
    
    private void startCommandPoll(Context context)
    {
        // run in a separate thread so the caller is not blocked
        new Thread(new PendingOrderTask(this, context)).start();
    }
}
