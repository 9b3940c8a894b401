/*
 * Handles protection events delivered to onHandleIntent, choosing a handler from the event type
 * that fromIntent reads out of each intent. Scan-start events show progress notifications, and
 * detection events launch an alert activity in a new task and send analytics. Completion events
 * refresh the notifications and restart the scheduled services. The static startSdkService decides
 * whether the protection notification runs in the foreground, and logIntent formats an intent and
 * its extras for this class and for ScanService.
 */
package com.obdator.security;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obdator.engine.AppMatchStore;
import com.obdator.engine.DefinitionCategoryEnum;
import com.obdator.engine.DefinitionMetadata;
import com.obdator.engine.InstalledAppItem;
import com.obdator.engine.IntentExtras;
import com.obdator.engine.MalwareFoundItemFile;
import com.obdator.engine.NotificationBuilder;
import com.obdator.engine.ProtectionIntentService;
import com.obdator.security.complete.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is used to control when the SDK runs, and it notifies responders when events
 * occur while the SDK is running.
 */
public class SdkControllerService extends ProtectionIntentService
{
    /**
     * Starts or stops a foreground notification based on preferences and returns whether
     * the foreground notification was started
     * @param context used as a reference to internal resources
     */
    public static boolean startSdkService(Context context)
    {
        // The notification is updated before the enabled check, so it is refreshed whether or not
        // foreground mode follows.
        NotificationHelper.updateNotification(context);

        // Returns true only when the ongoing notification is enabled and a protection notification
        // was built. When it is disabled, protection is stopped; a null notification just returns
        // false.
        if (NotificationHelper.isOngoingNotificationEnabled(context))
        {
            NotificationBuilder notification = NotificationHelper.getProtectionNotification(context);
            if (notification != null)
            {
                startForegroundRequest(context, SdkControllerService.class, notification);
                return true;
            }
        }
        else
            stopProtection(context);

        return false;
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            // Event types without a case here fall to default and are only logged.
            switch (fromIntent(intent))
            {
                // scans
                case FSS_SCAN_START:
                    showMemoryCardNotification(intent);
                    break;
                case FSS_DETECTION:
                    showFileSystemAlert(intent);
                    break;
                case FSS_SCAN_COMPLETE:
                    onFileScanComplete();
                    break;

                // es
                case ES_DETECTION:
                    showExecutionShieldAlert(intent);
                    break;

                // is
                case IS_SCAN_START:
                    showInstallScanNotification(intent);
                    break;
                case IS_DETECTION:
                    showInstallShieldAlert(intent);
                    break;
                case IS_SCAN_COMPLETE:
                    onInstallScanComplete();
                    break;

                // usbdbg
                case UNKSRC_DETECTION:
                    // Unknown-sources and USB-debugging detections only refresh the notifications.
                    NotificationHelper.refreshNotifications(this);
                    break;
                case USBDBG_DETECTION:
                    NotificationHelper.refreshNotifications(this);
                    break;

                // dialer
                case DIALER_DETECTION:
                    showDialerAlert(intent);
                    break;

                default:
                    break;
            }
            // Runs after every non-null intent, including ones that hit the default case.
            logIntent(intent, "EVENT");
        }
    }

    private void showDialerAlert(Intent intent)
    {
        Intent launch = new Intent(this, DialerShieldAlertActivity.class);
        // The scan message extra is passed on as the dialled number.
        launch.putExtra("numberDialed", IntentExtras.getScanMessage(intent));
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(launch);
    }

    /**
     * Show a foreground scanning notification for installs
     */
    private void showInstallScanNotification(Intent intent)
    {
        String file = IntentExtras.getSourceName(intent);
        NotificationHelper.showAlertNotification(this, R.drawable.icon_processing,
                getString(R.string.status_text_scanning_new_software), "Package: " + file);
    }

    /**
     * Show an alert for a dangerous installed app
     */
    private void showInstallShieldAlert(Intent intent)
    {
        String packageName = IntentExtras.getDetailText(intent);
        String displayName = IntentExtras.getSourceName(intent);
        DefinitionMetadata def = IntentExtras.getDefinitionMetadata(intent);
        // When the intent carries no definition metadata, the stored match for the package name is
        // used instead.
        if (def == null)
        {
            InstalledAppItem app = AppMatchStore.getById(this, packageName);
            if (app != null)
                def = app.getDefMetadata(this);
        }
        
        // Log the detection; the category is Unclassified when no metadata is available
        ActivityReporter.logThreatRemoved(this, displayName, packageName, def == null ? DefinitionCategoryEnum.Unclassified : def.getCategory());

        // Sends the same package and display name that are reported to analytics below.
        Intent launch = new Intent(this, InstallShieldAlertActivity.class);
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launch.putExtra("packageName", packageName);
        launch.putExtra("packageDisplayName", displayName);
        startActivity(launch);

        // Log the event to Flurry
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("packageName", packageName);
        parms.put("displayName", displayName);
        AnalyticsReceiver.logFlurryEvent(this, "Antivirus: Install Shield Detection", parms);
    }

    /**
     * Clear out notifications when an install check is complete
     */
    private void onInstallScanComplete()
    {
        // Both scan-complete handlers take the same two steps: refresh the notifications, then
        // restart the scheduled services.
        NotificationHelper.refreshNotifications(this);
        ScanScheduler.startServices(this);
    }

    private void showMemoryCardNotification(Intent intent)
    {
        String message = IntentExtras.getFilePath(intent);

        NotificationHelper.showAlertNotification(this
                , R.drawable.icon_processing
                , getString(R.string.scanning_memory_card_notification), "Path: " + message);
    }

    private void onFileScanComplete()
    {
        NotificationHelper.refreshNotifications(this);
        ScanScheduler.startServices(this);
    }

    /**
     * Show an alert that contains a list of potentially dangerous files
     * @param intent the intent containing the list of dangerous files
     */
    private void showFileSystemAlert(Intent intent)
    {
        ArrayList<String> matches = new ArrayList<String>();

        MalwareFoundItemFile[] results = IntentExtras.getFoundItems(intent);

        // matches gains one entry per pass, so matches.get(index) is the path just added for
        // results[index].
        for (int index=0; index < results.length; index++)
        {
            matches.add(results[index].getFilePath());

            // This doesn't alert the user, it just logs the detection.
            DefinitionMetadata def = results[index].getDefMetadata(this);
            ActivityReporter.logFileThreatRemoved(this, matches.get(index), def == null ? DefinitionCategoryEnum.Unclassified : def.getCategory());
        }

        // The alert and the analytics event happen only when at least one file was found. The
        // first path goes in the path extra and the whole list in matches; for three results,
        // detectionCount is "3" and firstFile is the path of results[0].
        if (matches.size() > 0)
        {
            Intent launch = new Intent(this, FileSystemShieldAlertActivity.class);
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launch.putExtra("path", matches.get(0));
            launch.putExtra("matches", matches);
            startActivity(launch);

            // Log the event to Flurry
            HashMap<String, String> parms = new HashMap<String, String>();
            parms.put("detectionCount", String.valueOf(matches.size()));
            parms.put("firstFile", matches.get(0));
            AnalyticsReceiver.logFlurryEvent(this, "Antivirus: File System Shield Detection", parms);
        }
    }

    /**
     * Show a dangerous execution alert
     */
    private void showExecutionShieldAlert(Intent intent)
    {
        // Uses the same extras as the install alert, but does no metadata lookup and writes no
        // activity log entry.
        String packageName = IntentExtras.getDetailText(intent);
        String displayName = IntentExtras.getSourceName(intent);

        Intent launch = new Intent(this, ExecutionShieldAlertActivity.class);
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launch.putExtra("packageName", packageName);
        launch.putExtra("packageDisplayName", displayName);
        startActivity(launch);

        // Log the event to Flurry
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("packageName", packageName);
        parms.put("displayName", displayName);
        AnalyticsReceiver.logFlurryEvent(this, "Antivirus: Execution Shield Detection", parms);

        // detected execution; kill the app
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        // deprecated
        manager.restartPackage(packageName);
    }

    /**
     * A helper method that displays an intent using a log message that includes the intent,
     * the action, and any extras
     */
    protected static void logIntent(Intent intent, String action)
    {
        // The prefix passed in comes first. A null intent gives, for example, "EVENTintent is
        // null", while an action A with one extra n=1 gives "START: action=A n=1;".
        StringBuilder s = new StringBuilder();

        if (intent == null)
            s.append("intent is null");
        else
        {
            s.append(": ");
            s.append("action=").append(intent.getAction()).append(" ");
            Bundle extras = intent.getExtras();
            if (extras != null)
            {
                for (String key : extras.keySet())
                {
                    s.append(key).append("=").append(extras.get(key)).append(";");
                }
            }
        }
        logMessage(action + s);
    }

    /**
     * Intentionally logs nothing.
     */
    private static void logMessage(String message)
    {
    }
}
