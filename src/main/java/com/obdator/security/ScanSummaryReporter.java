package com.obdator.security;

import com.obdator.engine.MalwareFoundItemFile;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** task for reporting the scanner summary in the background */
class ScanSummaryReporter implements Runnable {

	/**
	 * Counts are fixed at construction. The detection lists are read fresh when the task runs.
	 */
	final ScanResultCallback callback;
	private int scanCount;
	private int threatCount;
	private int cleanCount;

	public ScanSummaryReporter(ScanResultCallback callback, int scanCount, int threatCount,
							   int cleanCount) {
		
		this.callback = callback;
		this.scanCount = scanCount;
		this.threatCount = threatCount;
		this.cleanCount = cleanCount;
	}

	/**
	 * Reports the detected apps and files and the scan counts
	 */
	@Override
	public void run() {

		// log all the apps that were detected
		//
		for (int x=0; x < com.obdator.engine.AppMatchStore.getCount(callback.context); x++) {

			// One threat entry is logged per detected app, then one per detected file.
			com.obdator.engine.InstalledAppItem app = com.obdator.engine.AppMatchStore.getAt(callback.context, x);

			// An app without definition metadata is reported as Unclassified.
			com.obdator.engine.DefinitionMetadata appMetadata = app.getDefMetadata(callback.context);
			ActivityReporter.logNamedThreat(callback.context, app.getDisplayName(), app.toJSON2(),
					appMetadata != null ? appMetadata.getCategory() : com.obdator.engine.DefinitionCategoryEnum.Unclassified);
		}

		// log all the files that were detected
		//
		for (int x=0; x < com.obdator.engine.MalwareFoundFileList.getCount(callback.context); x++) {

			MalwareFoundItemFile f = com.obdator.engine.MalwareFoundFileList.getFileAt(callback.context, x);

			com.obdator.engine.DefinitionMetadata fileMetadata = f.getDefMetadata(callback.context);
			ActivityReporter.logThreat(callback.context, f.getFilePath(),
					fileMetadata != null ? fileMetadata.getCategory() : com.obdator.engine.DefinitionCategoryEnum.Unclassified);
		}

		// log how many total files were scanned
		//
		ActivityReporter.logScanCounts(callback.context, new Date(PrefsStore.getLongPrefOrDefault(callback.context, "last_scan")),
				scanCount, threatCount, cleanCount);

		// analytics
		//
		if (com.obdator.engine.AppMatchStore.getCount(callback.context) > 0 ||
				com.obdator.engine.MalwareFoundFileList.getCount(callback.context) > 0) {

			// Analytics are sent only when something was detected. These counts come from the
			// stores, not from threatCount, so the two can differ.
			Map<String,String> parameters = new HashMap<String,String>();
			parameters.put("appDetectionCount", String.valueOf(com.obdator.engine.AppMatchStore.getCount(callback.context)));
			parameters.put("fileDetectionCount", String.valueOf(com.obdator.engine.MalwareFoundFileList.getCount(callback.context)));
			Flurry.onEvent("Antivirus: Scan Had Detections", parameters);
		}

		// update the alerts
		//
		AlertManager.scheduleUpdate(callback.context);
	}
}
