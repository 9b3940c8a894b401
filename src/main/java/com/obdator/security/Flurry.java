package com.obdator.security;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.obdator.engine.InstalledAppItem;
import com.obdator.engine.MalwareFoundItem;
import com.obdator.engine.MalwareFoundItemFile;
import com.obdator.engine.QuarantineRecord;
import com.obdator.engine.common.LicenseType;
import com.obdator.security.complete.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Static wrapper around FlurryAgent. It counts open sessions per Context and catches any Exception
 * from the agent, so analytics failures never reach callers.
 */
public class Flurry
{
	private static final String TAG = "FlurryAgent";
	
	// Static helper class, not instantiated
	private Flurry()
	{
	}

	// Number of open sessions per context.
	private static HashMap sessionTracker = new HashMap();

	// Product Version
	private static String productVersion = null;
	
	/**
	 * Starts event and error tracking for the activity. Only the first call
	 * for a context starts a Flurry session; further calls are counted.
	 * 
	 * @param context
	 *            The context (Activity) to track
	 */
	public synchronized static void onStartSession(Context context)
	{
		if (context != null)
		{
			// Counts are keyed by the Context object itself. The map keeps a reference to each
			// context until its count drops to zero.
			Integer numSessions = (Integer) sessionTracker.get(context);
			if (numSessions == null)
			{
				try
				{
					log("flurry - onStartSession");

					FlurryAgent.setReportLocation(false);
					FlurryAgent.setVersionName(getProductVersion(context));
					FlurryAgent.onStartSession(context, getFlurryKey(context));
					// The count is stored only after FlurryAgent.onStartSession returns. If that
					// throws, no entry is kept and the next call tries the start again.
					sessionTracker.put(context, 1);
				}
				catch (Exception e)
				{
					log("Exception occurred in FlurryAgent.onStartSession");
				}
			}
			else
				sessionTracker.put(context, ++numSessions);
		}
	}

	/**
	 * Ends event and error tracking for the activity. The Flurry session is
	 * only ended when the last open session for the context is closed.
	 * 
	 * @param context
	 *            The context (Activity) being tracked
	 */
	public synchronized static void onEndSession(Context context)
	{
		if (context != null)
		{
			Integer numSessions = (Integer) sessionTracker.get(context);
			if (numSessions == null)
				log("Exception occurred in FlurryAgent.onEndSession0");
			else
			{
				// Example: two starts give a count of 2. The first end stores 1, and the second
				// removes the entry and ends the Flurry session.
				Integer num = new Integer(numSessions.intValue() - 1);
				if (num > 0)
					sessionTracker.put(context, num);
				else
				{
					// The entry is removed before the agent is called, so a throwing onEndSession
					// still leaves the context untracked and a later start opens a new session.
					sessionTracker.remove(context);
					try
					{
						log("flurry - onEndSession1");
						FlurryAgent.onEndSession(context);
					}
					catch (Exception e)
					{
						log("Exception occurred in FlurryAgent.onEndSession1");
					}
				}
			}
		}
	}

	/**
	 * Track the error, where errorId is the identifier for that error,
	 * errorMessage is any details associated with the error, and errorClass is
	 * the name of the exception (or the class reporting the error)
	 * 
	 * @param errorId
	 *            - String identifying the error
	 * @param errorMessage
	 *            - String with the details of the error
	 * @param errorClass
	 *            - Class name of the error
	 */
	public synchronized static void onError(String errorId, String errorMessage, String errorClass)
	{
		try
		{
			log("flurry - onError");
			FlurryAgent.onError(errorId, errorMessage, errorClass);
		}
		catch (Exception e)
		{
			log("Exception occurred in FlurryAgent.onError");
		}
	}

	/**
	 * Track a single occurrence of the event specified by eventId
	 * 
	 * @param eventId
	 *            - String identifying the event to track
	 */
	public synchronized static void onEvent(String eventId)
	{
		try
		{
			log("flurry - onEvent1");
			FlurryAgent.logEvent(eventId);
		}
		catch (Exception e)
		{
			log("Exception occurred in FlurryAgent.onEvent1");
		}
	}

	/**
	 * Track a single occurrence of the event identified by eventId, with the
	 * parameter/value pairs specified in parameters. Nothing is logged when
	 * there are no parameters.
	 * 
	 * @param eventId
	 *            - String identifying the event to track
	 * @param parameters
	 *            - parameter/value pairs to associate with the event
	 */
	public synchronized static void onEvent(String eventId, Map parameters)
	{
		try
		{
			log("flurry - onEvent2");
			// A null or empty map drops the event entirely rather than sending it without
			// parameters.
			if (parameters != null && !parameters.isEmpty())
				FlurryAgent.logEvent(eventId, parameters);
		}
		catch (Exception e)
		{
			log("Exception occurred in FlurryAgent.onEvent2");
		}
	}

	/**
	 * Report a page view.
	 */
	public synchronized static void onPageView()
	{
		try
		{
			log("flurry - onPageView");
			FlurryAgent.onPageView();
		}
		catch (Exception e)
		{
			log("Exception occurred in FlurryAgent.onPageView");
		}
	}
	
	private static void log(String message)
	{
		Logger.verbose(TAG, message);
	}

	public synchronized static void addThreatIgnored(MalwareFoundItem mfi) {
		// Only File and InstalledApp items are reported. The casts rely on the reported type
		// matching the concrete class of the item.
		switch (mfi.getMalwareFoundType()) {
		case File:
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("fileName", ((MalwareFoundItemFile) mfi).getFilePath());
			Flurry.onEvent("Antivirus: File Ignored", map);
			break;
		case InstalledApp:
			map = new HashMap<String, String>();
			map.put("displayName",
					((InstalledAppItem) mfi).getDisplayName());
			map.put("packageName", ((InstalledAppItem) mfi).getPackageName());
			Flurry.onEvent("Antivirus: App Ignored", map);
			break;
		}
	}

	public synchronized static void addThreatIgnored(QuarantineRecord quarantineRecord) {
		// Uses the same event names as the MalwareFoundItem overload, so ignores from both sources
		// are counted under one event.
		switch (quarantineRecord.getType()) {
			case File:
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("fileName", quarantineRecord.getOriginalPath());
				Flurry.onEvent("Antivirus: File Ignored", map);
				break;
			case InstalledApp:
				map = new HashMap<String, String>();
				map.put("displayName", quarantineRecord.getPackageDisplayName());
				map.put("packageName", quarantineRecord.getPackageName());
				Flurry.onEvent("Antivirus: App Ignored", map);
				break;
		}
	}

	public synchronized static void addUrlToTemporaryIgnoreList(String url) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("url", url);
		Flurry.onEvent("Secure Browsing: URL Temporarily Ignored", map);
	}

	public synchronized static void addUrlToIgnoreList(String url) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("url", url);
		Flurry.onEvent("Secure Browsing: URL Ignored", map);
	}
	
	private static String getFlurryKey(final Context appContext)
	{
		String key = appContext.getString(R.string.flurry_key);
		// Complete and Paid licenses get their own key; every other license type keeps the default
		// key.
		if (LicenseManager.getLicenseType(appContext) == LicenseType.Complete)
			key = appContext.getString(R.string.flurry_key_complete);
		else if (LicenseManager.getLicenseType(appContext) == LicenseType.Paid)
			key = appContext.getString(R.string.flurry_key_paid);
		
		return key;
	}
	
	private static String getProductVersion(final Context appContext)
	{
		// Read once and cached for the life of the process. Its only caller, onStartSession, is
		// synchronized.
		if (productVersion == null)
			productVersion = appContext.getResources().getString(R.string.flurry_product_version);
		
		return productVersion;
	}
}
