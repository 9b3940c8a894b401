/*
 * Takes part in an ordered SECURITY_ALREADY_INSTALLED broadcast and handles ACTION_REMOVE_SELF
 * requests that name this package. A receiver that did not send the broadcast writes its own
 * package name into the result data. When a receiver then sees a result, it records the package,
 * aborts the broadcast and wakes a thread waiting on lock. The originator also resets and wakes
 * that waiter the second time it sees no result.
 */
package com.obdator.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SingleInstallCheckReceiver extends BroadcastReceiver
{

    private static SingleInstallCheckReceiver instance;
    private static Object lock = new Object();
    /**
     * notified, alreadyInstalledCount and incompatibleAppPackage are static, so they persist
     * between onReceive calls.
     */
    private static boolean notified = false;
    private static int alreadyInstalledCount = 0;
    private static String incompatibleAppPackage = null;

    /**
     * Checks for other installed security apps and handles self-removal requests
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent != null)
        {
            if (intent.getAction().equalsIgnoreCase("SECURITY_ALREADY_INSTALLED"))
            {
                String result = getResultData();
                String originator = intent.getExtras().getString("originator");
                if (result != null)
                {
                    Logger.debug("ShieldApp", "Incompatible App Found: " + result);
                    // Aborting stops lower-priority receivers from getting the broadcast once a
                    // package name has been found.
                    abortBroadcast();

                    // Use static instance to store state.
                    incompatibleAppPackage = result;
                    resetAndNotify();

                }
                else
                {

                    // If the originator matches this package, monitor to see if
                    //   we get back a package name.
                    if (originator.equalsIgnoreCase(context.getPackageName()))
                    {
                        // The originator's first sighting without a result only increments the
                        // count; a second sighting resets the count to zero and wakes the waiter,
                        // leaving incompatibleAppPackage unchanged.
                        if (alreadyInstalledCount > 0)
                        {
                            // No result...
                            resetAndNotify();
                        }
                        else
                            alreadyInstalledCount++;
                    }
                    else
                    {

                        // Originator is different from self
                        // Send back this package as a response.
                        setResultData(context.getPackageName());
                    }
                }
            }
            else if (intent.getAction().equalsIgnoreCase("ACTION_REMOVE_SELF"))
            {
                // Extract package name if it exists
                String packageName = intent.getExtras().getString("package");
                // Only a request naming this package is acted on, and handling it also stops the
                // broadcast from going further.
                if (packageName.equalsIgnoreCase(context.getPackageName()))
                {
                    launchRemoval(context.getApplicationContext(), context.getPackageName());
                    abortBroadcast();
                }
            }
        }
    }

    /**
     * Synchronized on the class, and also on lock because notify needs that monitor held; it wakes
     * at most one thread waiting on lock.
     */
    private static synchronized void resetAndNotify()
    {
        notified = true;
        alreadyInstalledCount = 0;
        instance = null;

        synchronized (lock)
        {
            lock.notify();
        }
    }

    private static void launchRemoval(Context context, String packageName)
    {
        // With an account, MainActivity opens with existing set; without one, the system uninstall
        // screen for the package is started.
        if (LicenseManager.hasAccount(context))
        {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("existing", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.fromParts("package", packageName, null));
            context.startActivity(intent);
        }
    }
}
