package com.obdator.engine;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.obdator.engine.common.PreferenceStore;
import com.obdator.engine.url.UrlCheckLauncher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

/**
 * Scanner that reads logcat to detect started apps, browsed URLs,
 * the master clear screen and device admin warnings.
 */
class LogcatScanner implements Runnable
{
	private Context context;
	private Handler handler;
	/**
	 * Volatile so that stop() called on another thread is seen by the read loop.
	 */
	private volatile boolean stopRequested = false;

	public LogcatScanner(Context context, Handler handler)
	{
		this.context = context;
		this.handler = handler;
	}
	
	/**
	 * After setting the flag, logs a marker line so a blocked readLine gets a fresh line, returns,
	 * and lets the loop see the flag and exit.
	 */
	public synchronized void stop()
	{
		stopRequested = true;
		generateMarker();
	}

	@Override
	public void run()
	{
		EngineLog.debug("ENTER: log scanner");

		Process process = null;
		InputStream stream = null;
		InputStreamReader reader = null;
		BufferedReader bufferedReader = null;

		try
		{
		    process = Runtime.getRuntime().exec(new String[] {
		        "logcat", "Controller:V ActivityManager:I SearchDialog:I webkit:V DeviceSecurityMarker:I PackageManager:W *:S"});

		    stream = process.getInputStream();
		    
			reader = new InputStreamReader(stream);
	
			bufferedReader = new BufferedReader(reader, 8192);
			
			String line;
			
			// Skips the backlog logged before this reader started, so old starts and URLs are not
			// processed again.
			waitForMarker(bufferedReader);
			EngineLog.debug("Log scanner starting main loop...");
			// Ends when logcat closes its output or stop is requested. A stop request is noticed
			// only after the next line arrives.
			while (((line = bufferedReader.readLine()) != null) && stopRequested == false)
			{
				processLine(line);
			}

			EngineLog.debug("Log scanner leaving main loop");
		}
		catch (IOException e)
		{
			EngineLog.error("Failed to execute Log scanner", e);
		}
		finally
		{
			// The reader close and the process destroy each have their own try block, so a failed
			// close still kills logcat.
			try
			{
				EngineLog.debug("Log scanner closing reader");
				if (bufferedReader != null)
				{
					bufferedReader.close();
				}
				EngineLog.debug("Log scanner closed reader");
			}
			catch (Exception ignore)
			{
			}

			try
			{
				EngineLog.debug("Kill logcat");
				if (process != null)
				{
					process.destroy();
				}
			}
			catch (Exception ignore)
			{
			}
		}

		EngineLog.debug("EXIT: log scanner");
	}

    /**
     * Logs a marker that we will recognize in our log.
     * This makes it easy to find the most recent logs when we read from the logcat.
     */
	private String generateMarker()
	{
		Random random = new Random();
		// A random number makes each marker distinct, for example "WSM:-:*12345". The number may
		// also be negative.
		String message = String.format("WSM:-:*%d", random.nextInt());
		// Logged under the DeviceSecurityMarker tag, which the logcat filter admits at info level.
		Log.i("DeviceSecurityMarker", message);
		return message;
	}

    /**
     * Logs a marker and spools through the current log on this thread until the marker
     * has been reached, so that old entries are skipped.
     */
	private void waitForMarker(BufferedReader bufferedReader)
		throws IOException
	{
		boolean spool = true;
		String message = generateMarker();

		// Exits on end of stream, a stop request, or as soon as the marker line has been read.
		while (true)
		{
			String line = bufferedReader.readLine();
			if (line == null || stopRequested || !spool)
			{
				break;
			}
			else if (line.contains(message))
			{
				spool = false;
				break;
			}
		}
	}
	
    void processLine(String line)
    {
        // Activity lines are handled for every line, before the settings-dependent checks.
        handleActivityLine(this.context, line);

        // Both settings are read again for each line, so changes take effect without a restart.
        boolean sb = ProtectionIntentService.isSecureBrowsingEnabled(context);
        boolean dasEnabled = PreferenceStore.getBoolean(context, "PREF_DEVICE_ADMINISTRATION_ENABLED");

        if (sb)
        {
            try
            {
                // The master clear check runs on every line while secure browsing is on, whatever
                // the line contains.
                checkSettingsScreen();
                // URL parsing runs only on the listed Kindle Fire models.
                if (isKindleFire() && checkForUrl(line))
                {
                    // if we found a url, no need to check any more strings on this log line
                    return;
                }
            }
            catch (StringIndexOutOfBoundsException e)
            {
                // a log line in an unexpected format can make the substring calls go out of bounds
                EngineLog.error("Unexpected format for string in log: " + line, e);
            }
        }

        if (dasEnabled)
        {
            checkDeviceAdminWarning(line);
        }
    }

    /**
     * Triggered when PackageManager reports that this app was not removed because it is
     * an active device admin.
     */
    private void checkDeviceAdminWarning(String line) {
        // Built from this app's own package name, so warnings about other packages are ignored.
        String warning = "Not removing package "+ this.context.getPackageName()+": has active device admin";
        if (line.contains(warning))  {
            ProtectionListenerHolder.notifyListener();
        }
    }

	private void checkSettingsScreen()
	{
		ActiveProtectionMonitor.detectMasterClear(this.context);
	}

    public static boolean isKindleFire()
    {
        return Build.MANUFACTURER.equalsIgnoreCase("Amazon")
                && (Build.MODEL.equalsIgnoreCase("Kindle Fire") || Build.MODEL.equalsIgnoreCase("KFTT"));
    }

    /**
     * Check for any URL request/queries
     */
    private boolean checkForUrl(String line) {
        // Lines that contain this process's pid as text are skipped.
        if (line.contains(Integer.valueOf(android.os.Process.myPid()).toString())) {
            return false;
        }
        
        String s = "Intent {";
        if (line.contains(s) && line.contains("android.intent.action.VIEW") && line.contains("dat=http")) {
            //        I/ActivityManager(  241): Starting activity: Intent { act=android.intent.action.VIEW dat=http://www.facebook.com/1 cmp=com.android.browser/.BrowserActivity (has extras) }
            int start = line.indexOf("dat=")+4;
            String rest = line.substring(start);
            rest = rest.substring(0, rest.indexOf(" "));
            EngineLog.debug("Checking url: "+rest);
            submitUrl(rest);
            return true;
        } else if (line.contains("android.intent.action.SEARCH") && line.contains("S.query=") && !line.contains("component=com.android.vending")) {
            //01-03 01:45:00.155  3898  3919 I ActivityManager: Starting: Intent { act=android.intent.action.SEARCH flg=0x24000000 cmp=com.google.android.googlequicksearchbox/com.google.android.search.shared.ui.SearchDialog (has extras) }
            //12-28 13:37:59.755  3724  4409 E AudioService: tickle: S.sp=google;S.query=xyzbar;S.ut=web;S.user=2;
            String s1 = "S.query=";
            int start = line.indexOf(s1)+s1.length();
            String rest = line.substring(start);
            // For "S.query=xyzbar;S.user=2;" the result is "xyzbar".
            rest = rest.substring(0, rest.indexOf(";S.user"));
            // a query containing spaces is a search term, not a url
            if (!rest.contains(" ")) {
                // An encoded URL keeps only the text after "%3A%2F%2F" (9 characters), so
                // "http%3A%2F%2Fa.com" becomes "a.com" before decoding.
                if (rest.indexOf("http") == 0 && rest.contains("%3A%2F%2F")) {
                    start = rest.indexOf("%3A%2F%2F")+9;
                    rest = rest.substring(start);
                }

                EngineLog.debug("Checking url: "+rest);
                submitUrl(Uri.decode(rest));
            }
            // Returns true even when a query containing a space was not submitted, which ends the
            // checks for this line.
            return true;
        } else if (line.contains("guessURL before queueRequest:")) {
            //02-09 06:11:31.245  7615  7714 D webkit  : guessURL before queueRequest: www.spabreaks.com/roehampton-spa-hotel-breaks/
            String s1 = "queueRequest: ";
            // Everything after the marker, up to the end of the line, is taken as the URL.
            int start = line.indexOf(s1)+s1.length();
            String rest = line.substring(start);
            EngineLog.debug("Checking url: "+rest);
            submitUrl(rest);
            return true;
        } else if (line.contains("Page Started Url =")) {
            String s1 = "Page Started Url =";
            int start = line.indexOf(s1)+s1.length();
            String rest = line.substring(start);
            EngineLog.debug("Checking url: "+rest);
            submitUrl(rest);
            return true;
        }
        return false;
    }

    /**
     * Parse the line and look for the package/activity name. If found, trigger
     * a scan for that package.
     * @param line
     */
    private void handleActivityLine(Context context, String line)
    {
        if (line.contains("ActivityManager"))
        {
            String component = extractComponent(line);
            if (component == null)
            {
                // A START line with no parsable component still triggers a scan, with a null
                // package.
                if (line.contains("START"))
                {
                    // Component could not be extracted; trigger without a package
                    ProtectionServiceManager.triggerScan(context, null);
                }
            }
            else
            {
                ProtectionServiceManager.triggerScan(context, component);
            }
        }
    }
    
	/**
	 * If the substring is absent, indexOf returns -1, so this returns the text from index length-1
	 * onward.
	 */
	private static String substringAfter(String source, String substring)
	{
		return source.substring(source.indexOf(substring) + substring.length());
	}

	private String extractComponent(String line)
	{
		String component = null;

		// "Displayed activity " is tested before "Displayed " because both match the same lines.
		if (line.contains("Starting activity: Intent {"))
		{
			//01-03 01:53:24.205  3915  3945 I ActivityManager: Starting activity: Intent { act=android.intent.action.MAIN cat=[android.intent.category.HOME] flg=0x10000000 cmp=com.htc.launcher/com.htc.launcher.Launcher bnds=[0,141][480,800] u=0 (has extras) }
			component = substringAfter(line, "cmp=");
			// For "com.htc.launcher/com.htc.launcher.Launcher bnds=..." the result is
			// "com.htc.launcher". With no slash, or one at index 0, the text is returned
			// unchanged.
			if (component.indexOf("/") > 0)
			{
				// remove the component specific part and leave the package name
				component = component.substring(0, component.indexOf("/"));
			}
		}
		else if (line.contains("Starting: Intent {"))
		{
			//01-03 01:45:00.155  3898  3919 I ActivityManager: Starting: Intent { act=android.intent.action.SEARCH flg=0x24000000 cmp=com.google.android.googlequicksearchbox/com.google.android.search.shared.ui.SearchDialog (has extras) }
			component = substringAfter(line, "cmp=");
			if (component.indexOf("/") > 0)
			{
				// remove the component specific part and leave the package name
				component = component.substring(0, component.indexOf("/"));
			}
		}
		else if (line.contains("Start proc "))
		{
			//01-02 23:26:14.745  3884  3933 I ActivityManager: Start proc com.svox.pico for service com.svox.pico/.TtsService: pid=2975 uid=10057 gids={1015, 3003, 1028}
			component = substringAfter(line, "Start proc ");
			// For "com.svox.pico for service ..." the result is "com.svox.pico", and any ":suffix"
			// process name is then dropped.
			if (component.indexOf(" ") > 0)
			{
				// remove the component specific part and leave the package name
				component = component.substring(0, component.indexOf(" "));
				if (component.indexOf(":") > 0)
				{
					// remove the process name suffix if it exists
					component = component.substring(0, component.indexOf(":"));
				}
			}
			// A component equal to the literal "app.processName" is treated as not found.
			if (component.equals("app.processName"))
				component = null;
		}
		else if (line.contains("Displayed activity "))
		{
			//01-02 23:27:02.181  3884  3933 I ActivityManager: Displayed activity com.sec.android.app.myfiles/.MainBlankActivity: 1500 ms (total 2420 ms)
			component = substringAfter(line, "Displayed activity ");
			if (component.indexOf("/") > 0)
			{
				// remove the component specific part and leave the package name
				component = component.substring(0, component.indexOf("/"));
			}
		}
		else if (line.contains("Displayed "))
		{
			//12-27 19:27:33.706  3584  3951 I ActivityManager: Displayed com.sec.android.app.contacts/.PeopleActivity: +630ms
			//09-22 18:53:07.299  3584  3928 I ActivityManager: Displayed com.google.android.googlequicksearchbox/.SearchActivity: +955ms (total +3s687ms)
			component = substringAfter(line, "Displayed ");
			if (component.indexOf("/") > 0)
			{
				// remove the component specific part and leave the package name
				component = component.substring(0, component.indexOf("/"));
			}
			// A "Displayed " line whose extracted text contains "shortComponentName:" yields null.
			if (component.contains("shortComponentName:"))
				component = null;
		}

		return component;
	}

    /**
     * Submits a URL to be checked.
     * 
     * @param url
     */
    private void submitUrl(String url) {
        // The handler given to the constructor is passed through to the URL checker.
        UrlCheckLauncher.startCheck(context, handler, url);
    }
}
