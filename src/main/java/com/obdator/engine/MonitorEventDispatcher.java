package com.obdator.engine;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

/**
 * Android Intent based event dispatch. 
 * Handles serialization/deserialization and ensures that all events will be delivered through an
 * Intent only to known classes. Also prevents sending any data if the AV engine is not present or not enabled.
 * Usage pattern is:
 * <ol>
 * <li>Create a {@link MonitorEventIntent}
 * <li>Populate it with data
 * <li>Start it as a service
 * </ol>
 */
final class MonitorEventDispatcher
{
    /**
     * One shared Gson turns detections and metadata into JSON strings, because these extras are
     * carried as plain text.
     */
    private static Gson gson = new Gson();
	/**
	 * Target service class for every event intent. It stays null until isEngineAvailable resolves
	 * it from preferences, and is then cached for the process.
	 */
	static Class monitorClass = null;

	/**
	 * Returns UNCLASSIFIED for a null intent or one without the event-type extra, so a missing
	 * extra never yields null.
	 */
	public static ProtectionEventType getEventType(Intent i)
	{
		ProtectionEventType pte;
		
		if (i != null && i.hasExtra("monitorEventType"))
		{
			// The cast relies on the extra having been stored as a ProtectionEventType, as
			// MonitorEventIntent does.
			pte = (ProtectionEventType)i.getExtras().get("monitorEventType");
		}
		else
		{
			pte = ProtectionEventType.UNCLASSIFIED;
		}
		
		return pte;
	}
	
	/**
	 * Sets whether the file scan was canceled
	 * @param intent - The intent to set
	 * @param canceled - Indicates if the file scan was canceled
	 */
	private static final void putCanceled(Intent intent, boolean canceled)
	{
			intent.putExtra("canceled", canceled);
	}
	
	/**
	 * Sets the number of threats that were found.
	 * @param intent - The intent to set
	 * @param total - The total number of threats
	 */
	private static final void putThreatsFound(Intent intent, int total)
	{
		intent.putExtra("threatsFound", total);
	}
	
	/**
	 * Sets the number dialed to use for a detection intent
	 * @param intent - The intent to set
	 * @param numberDialed - The number dialed by the end user
	 */
	private static final void putNumberDialed(Intent intent, String numberDialed)
	{
		// A null number is skipped, so the extra stays absent and getNumberDialed returns null.
		if (numberDialed != null)
		{
			intent.putExtra("numberDialed", numberDialed);
		}
	}
	
	/**
	 * Gets the number dialed for a detection intent
	 * @param intent - The intent to set
	 * @return - The number dialed
	 */
	public static final String getNumberDialed(Intent intent)
	{
		String numberDialed = null;
		
		if (intent != null)
		{
			numberDialed = intent.getStringExtra("numberDialed");
		}
		
		return numberDialed;
	}
	
	/**
	 * Sets the ENABLED state to use as the extra data for intent.
	 * @param intent
	 * @param value
	 */
	private static final void putSafe(Intent intent, boolean value)
	{
		intent.putExtra("safe", value);
	}

	/**
	 * Sets the file detections to the specified intent.
	 * @param intent - The intent to set
	 * @param fileDetections - The file detections
	 */
	private static final void putFileDetections(Intent intent, MalwareFoundItemFile[] fileDetections)
	{
		// A null or empty array adds no extra, so getFileDetections returns null rather than an
		// empty array.
		if (fileDetections != null && fileDetections.length > 0)
		{
			String fileDetectionsJson = gson.toJson(fileDetections);
			intent.putExtra("fileDetections", fileDetectionsJson);		
		}
	}
	
	/**
	 * Gets the file detections from the intent.
	 * @param intent
	 * @return - The file detections
	 */
	public static final MalwareFoundItemFile[] getFileDetections(Intent intent)
	{
		MalwareFoundItemFile[] fileDetections = null;
		// hasExtra is checked first, so a missing extra yields null without calling Gson.
		if (intent != null && intent.hasExtra("fileDetections"))
		{
			String fileDetectionsJson = intent.getStringExtra("fileDetections");
			// Reads back the JSON written by putFileDetections with the same Gson instance.
			fileDetections = gson.fromJson(fileDetectionsJson, MalwareFoundItemFile[].class);		
		}
		
		return fileDetections;
	}
	
	/**
	 * Adds file path to intent.
	 */
	private static final void putFilePath(Intent intent, String filePath)
	{
		// Like the other string put helpers, a null value adds no extra, and the matching getter
		// then returns null.
		if (filePath != null)
		{
			intent.putExtra("filePath", filePath);
		}
	}
	
	/**
	 * Gets the file path from intent.
	 */
	public static final String getFilePath(Intent intent)
	{
		String filePath = null;
		
		if (intent != null)
		{
			filePath = intent.getStringExtra("filePath");
		}
		
		return filePath;
	}

	/**
	 * Adds package to intent.
	 */
	private static final void putPackageName(Intent intent, String packageName)
	{
		if (packageName != null)
		{
			intent.putExtra("packageName", packageName);
		}
	}
	
	/**
	 * Gets the package from a classified intent.
	 */
	public static final String getPackageName(Intent intent)
	{
		String packageName = null;
		
		if (intent != null)
		{
			packageName = intent.getStringExtra("packageName");
		}
		
		return packageName;
	}

	/**
	 * Adds the app label to an intent.
	 */
	private static final void putDisplayName(Intent intent, String displayName)
	{
		if (displayName != null)
		{
			intent.putExtra("displayName", displayName);
		}
	}
	
	/**
	 * Gets the display name from an intent.
	 */
	public static final String getDisplayName(Intent intent)
	{
		String displayName = null;
		
		if (intent != null)
		{
			displayName = intent.getStringExtra("displayName");
		}
		
		return displayName;
	}

	/**
	 * Adds the definition metadata for a detection to an intent.
	 * @param intent - The intent to set
	 * @param metadata - The definition metadata
	 */
	private static final void putMatchedDef(Intent intent, DefinitionMetadata metadata)
	{
		// Metadata round-trips as JSON under "matchedDef", and getMatchedDef reverses this. A null
		// value leaves the extra absent.
		if (metadata != null)
		{
			String json = gson.toJson(metadata);
			intent.putExtra("matchedDef", json);
		}
		
	}
	
	/**
	 * Retrieves the definition metadata for the specified intent.
	 * @param intent - The intent to set
	 * @return MatchedDef
	 */
	public static final DefinitionMetadata getMatchedDef(Intent intent)
	{
		DefinitionMetadata metadata = null;
		
		if (intent != null && intent.hasExtra("matchedDef"))
		{
			String metadataJson = intent.getStringExtra("matchedDef");
			metadata = gson.fromJson(metadataJson, DefinitionMetadata.class);
		}
		
		return metadata;
	}
	
	/**
	 * Notify a file has been downloaded.
	 */
	public static void notifyFileDownloaded(Context context, String path)
	{
		// Every notify method checks engine availability before building an intent. When it is
		// unavailable nothing is sent and the call does nothing further.
		if (MonitorEventIntent.isEngineAvailable(context))
		{
			MonitorEventIntent intent = new MonitorEventIntent(context, ProtectionEventType.FSS_FILE_DOWNLOADED);
			putFilePath(intent, path);
			context.startService(intent);
		}
	}

	/**
	 * Notify scan beginning for file located at given path.
	 */
	public static void notifyFileScanStart(Context context, String path)
	{
		// The ActiveProtectionNotifier call runs before the availability check and happens whether
		// or not an intent is sent.
		ActiveProtectionNotifier.notifyScanStarted(path, new java.io.File(path).getName());

		if (MonitorEventIntent.isEngineAvailable(context))
		{
			MonitorEventIntent intent = new MonitorEventIntent(context, ProtectionEventType.FSS_SCAN_START);
			putFilePath(intent, path);
			context.startService(intent);
		}
	}

	/**
	 * Notify file system malware detection.
	 */
	public static void notifyFileDetection(Context context, MalwareFoundItemFile[] fileDetections)
	{
		// With null or empty detections the intent is still sent, but without the fileDetections
		// extra.
		ActiveProtectionNotifier.notifyItemsFound(fileDetections);

		if (MonitorEventIntent.isEngineAvailable(context))
		{
			MonitorEventIntent intent = new MonitorEventIntent(context, ProtectionEventType.FSS_DETECTION);
			putFileDetections(intent, fileDetections);
			context.startService(intent);	
		}
	}

	/**
	 * Notify scan completion for file located at given path.
	 */
	public static void notifyFileScanComplete(Context context, String path)
	{
		ActiveProtectionNotifier.notifyScanComplete(path, new java.io.File(path).getName());

		if (MonitorEventIntent.isEngineAvailable(context))
		{
			MonitorEventIntent intent = new MonitorEventIntent(context, ProtectionEventType.FSS_SCAN_COMPLETE);
			putFilePath(intent, path);
			context.startService(intent);
		}
	}

	/**
	 * Notify application addition.
	 */
	protected static void notifyPackageAdded(Context context, String packageName)
	{
		ActiveProtectionNotifier.notifyAppInstalled(packageName);

		if (MonitorEventIntent.isEngineAvailable(context)) 
		{
			MonitorEventIntent intent = new MonitorEventIntent(context, ProtectionEventType.PACKAGE_ADDED);
			putPackageName(intent, packageName);
			context.startService(intent);
		}
	}

	/**
	 * Notify application replacement.
	 */
	protected static void notifyPackageReplaced(Context context, String packageName)
	{
		ActiveProtectionNotifier.notifyAppReplaced(packageName);

		if (MonitorEventIntent.isEngineAvailable(context)) 
		{
			MonitorEventIntent intent = new MonitorEventIntent(context, ProtectionEventType.PACKAGE_REPLACED);
			putPackageName(intent, packageName);
			context.startService(intent);
		}
	}

	/**
	 * Notify application uninstallation.
	 */
	protected static void notifyPackageUninstalled(Context context, String packageName)
	{
		ActiveProtectionNotifier.notifyAppRemoved(packageName);

		if (MonitorEventIntent.isEngineAvailable(context)) 
		{
			MonitorEventIntent intent = new MonitorEventIntent(context, ProtectionEventType.PACKAGE_UNINSTALLED);
			putPackageName(intent, packageName);
			context.startService(intent);
		}
	}

	/**
	 * Notify install scan begin.
	 */
	public static void notifyInstallScanStart(Context context, String packageName, String appLabel)
	{
		ActiveProtectionNotifier.notifyScanStarted(packageName, appLabel);

		if (MonitorEventIntent.isEngineAvailable(context))
		{
			MonitorEventIntent intent = new MonitorEventIntent(context, ProtectionEventType.IS_SCAN_START);
			putPackageName(intent, packageName);
			putDisplayName(intent, appLabel);
			context.startService(intent);
		}
	}

	/**
	 * Notify install scan malware detection.
	 */
	public static void notifyInstallDetection(Context context, String packageName, String appLabel, DefinitionMetadata matchedDef)
	{
		ActiveProtectionNotifier.notifyThreatDetected(packageName, appLabel, matchedDef);

		if (MonitorEventIntent.isEngineAvailable(context))
		{
			// Detection intents carry package, label and matched definition, and each is omitted
			// when null.
			MonitorEventIntent intent = new MonitorEventIntent(context, ProtectionEventType.IS_DETECTION);
			putPackageName(intent, packageName);
			putDisplayName(intent, appLabel);
			putMatchedDef(intent, matchedDef);
			context.startService(intent);
		}
	}

	/**
	 * Notify install scan completion.
	 */
	public static void notifyInstallScanComplete(Context context, String packageName, String appLabel)
	{
		ActiveProtectionNotifier.notifyScanComplete(packageName, appLabel);

		if (MonitorEventIntent.isEngineAvailable(context))
		{
			MonitorEventIntent intent = new MonitorEventIntent(context, ProtectionEventType.IS_SCAN_COMPLETE);
			putPackageName(intent, packageName);
			putDisplayName(intent, appLabel);
			context.startService(intent);
		}
	}

	/**
	 * Notify application launch.
	 */
	public static void notifyAppStarted(Context context, String packageName)
	{
		if (MonitorEventIntent.isEngineAvailable(context))
		{
			MonitorEventIntent intent = new MonitorEventIntent(context, ProtectionEventType.ES_APP_STARTED);
			putPackageName(intent, packageName);
			context.startService(intent);
		}
	}

	/**
	 * Notify execution scan begin.
	 */
	public static void notifyExecScanStart(Context context, String packageName)
	{
		if (MonitorEventIntent.isEngineAvailable(context)) 
		{
			MonitorEventIntent intent = new MonitorEventIntent(context, ProtectionEventType.ES_SCAN_START);
			putPackageName(intent, packageName);
			context.startService(intent);
		}
	}

	/**
	 * Notify execution scan malware detection.
	 */
	public static void notifyExecDetection(Context context, String packageName, String appLabel, DefinitionMetadata matchedDef)
	{
		ActiveProtectionNotifier.notifyThreatDetected(packageName, appLabel, matchedDef);

		if (MonitorEventIntent.isEngineAvailable(context))
		{
			MonitorEventIntent intent = new MonitorEventIntent(context, ProtectionEventType.ES_DETECTION);
			putPackageName(intent, packageName);
			putDisplayName(intent, appLabel);
			putMatchedDef(intent, matchedDef);
			context.startService(intent);	
		}
	}

	/**
	 * Notify execution scan completion.
	 */
	public static void notifyExecScanComplete(Context context, String packageName)
	{
		if (MonitorEventIntent.isEngineAvailable(context))
		{
			MonitorEventIntent intent = new MonitorEventIntent(context, ProtectionEventType.ES_SCAN_COMPLETE);
			putPackageName(intent, packageName);
			context.startService(intent);
		}
	}

	/**
	 * Notify user enabled USB Debugging mode
	 */
	public static void notifyUsbDebugDetection(Context context, boolean enabled)
	{
		ActiveProtectionNotifier.notifyUsbDebugChanged(enabled);

		if (MonitorEventIntent.isEngineAvailable(context)) 
		{
			MonitorEventIntent intent = new MonitorEventIntent(context, ProtectionEventType.USBDBG_DETECTION);
			// The enabled flag is stored under the "safe" key.
			putSafe(intent, enabled);
			context.startService(intent);
		}
	}
	
	/**
	 * Notify user enabled unknown sources
	 */
	public static void notifyUnknownSourcesDetection(Context context, boolean enabled)
	{
		ActiveProtectionNotifier.notifyUnknownSourcesChanged(enabled);

		if (MonitorEventIntent.isEngineAvailable(context)) 
		{
			MonitorEventIntent intent = new MonitorEventIntent(context, ProtectionEventType.UNKSRC_DETECTION);
			putSafe(intent, enabled);
			context.startService(intent);
		}
	}
	
	/**
	 * Notify user dialed a number
	 */
	public static void notifyDialerDetection(Context context, String numberDialed)
	{
		// A number is also required here. A null number sends no intent.
		if (numberDialed != null && MonitorEventIntent.isEngineAvailable(context)) 
		{
			MonitorEventIntent intent = new MonitorEventIntent(context, ProtectionEventType.DIALER_DETECTION);
			putNumberDialed(intent, numberDialed);
			context.startService(intent);
		}
	}
	
	/**
	 * Notify async scan has started
	 */
	public static void notifyAsyncScanStarted(Context context)
	{
		if (MonitorEventIntent.isEngineAvailable(context))
		{
			MonitorEventIntent intent = new MonitorEventIntent(context, ProtectionEventType.ASYNC_SYSSCAN_STARTED);
			// Start and cancel events carry only the event type.
			context.startService(intent);
		}
	}

	/**
	 * Notify async scan has been canceled
	 */
	public static void notifyAsyncScanCanceled(Context context)
	{
		if (MonitorEventIntent.isEngineAvailable(context))
		{
			MonitorEventIntent intent = new MonitorEventIntent(context, ProtectionEventType.ASYNC_SYSSCAN_CANCELED);
			context.startService(intent);
		}
	}
	
	/**
	 * Notify manual all files System scan has completed
	 */
	public static void notifyAsyncScanComplete(Context context, int total, boolean canceled)
	{
		if (MonitorEventIntent.isEngineAvailable(context))
		{
			MonitorEventIntent intent = new MonitorEventIntent(context, ProtectionEventType.ASYNC_SYSSCAN_COMPLETE);
			// The threat count and canceled flag are always written, including a count of zero.
			putThreatsFound(intent, total);
			putCanceled(intent, canceled);

			context.startService(intent);
		}
	}

	/**
	 * Method for forwarding intent without any modifications.
	 * @param context
	 * @param intent
	 */
	public static void forwardIntent(Context context, Intent intent)
	{
		// The availability check also guarantees monitorClass is set before attachEventType
		// retargets the intent.
		if (MonitorEventIntent.isEngineAvailable(context))
		{
			// The caller's own intent is retargeted and tagged UNCLASSIFIED, and its other extras
			// stay as passed.
			MonitorEventIntent.attachEventType(context, ProtectionEventType.UNCLASSIFIED, intent);
			context.startService(intent);
		}
	}
}
