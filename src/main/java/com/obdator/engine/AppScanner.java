/*
 * Runs one scan pass over a set of ScanTarget entries keyed by file hash. scan sets the order:
 * first a ZIP duplicate-entry check, then either a cloud lookup or the local definitions scanner,
 * then reporting of each target to the match stores, the scan log and its listener. Verdicts live
 * in each target's metadata field, where null means clean, so later stages and the report see what
 * earlier stages found. A static one-hour rolling cache of hashes, shared by all instances, keeps
 * recently cleared hashes out of repeated cloud lookups.
 */
package com.obdator.engine;

import android.content.Context;

import com.obdator.engine.cache.CachedPackageInfo;
import com.obdator.engine.cache.PackageDetails;
import com.obdator.engine.cache.PackageInfoCache;
import com.obdator.engine.common.CloudEngine;
import com.obdator.engine.common.CloudObjects;
import com.obdator.engine.common.CommonEngine;
import com.obdator.engine.common.ScanOption;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class AppScanner {

	/**
	 * Maps a hash key to the millisecond time it was last cleared by a cloud lookup. It is static,
	 * so it spans scans, and every access locks on the map itself.
	 */
	private static final HashMap rollingWindowCache =
		new HashMap();

	/**
	 * Maps a hash key to its ScanTarget. A second target with the same hash H is stored as H:0, a
	 * third as H:1, and so on (see registerTarget).
	 */
	private HashMap targets = new HashMap();
	private ScanType scanType;
	/**
	 * Set at the start of each scan from the app-reputation option. It is passed to both cloud
	 * calls and also decides whether reputation values are applied.
	 */
	private boolean appRepDisabled;
	/**
	 * True only for the one-target constructor. In that case scan returns that target's metadata
	 * if the target was reported.
	 */
	private boolean singleTarget;

	/**
	 * Returns null when PackageInfoCache has no entry for the path, and callers treat that as an
	 * unscannable file. The malware flag decides later whether a hit is recorded as an app or as a
	 * file.
	 */
	static ScanTarget createTarget(final Context context, final String filePath, final boolean malware,
			final ScanCallback listener) {
		final CachedPackageInfo fileInfo = PackageInfoCache.getCachedEntry(context, filePath);
		if (fileInfo != null) {
			return new ScanTarget(context, filePath, fileInfo, malware, listener);
		}
		else {
			return null;
		}
	}

	public AppScanner(final ScanTarget target, final ScanType scanType) {
		singleTarget = true;

		this.scanType = scanType;
		registerTarget(target);
	}

	/**
	 * Drains the caller's list while registering, taking from the end so each removal is constant
	 * time. Batch scans always use ASYNC_SCAN.
	 */
	public AppScanner(final ArrayList incoming) {
		singleTarget = false;

		scanType = ScanType.ASYNC_SCAN;
		while(incoming.size() > 0) {
			registerTarget((ScanTarget)incoming.remove(incoming.size() - 1));
		}
	}

	/**
	 * Returns the single target's metadata when it was reported as malware. Otherwise, and always
	 * in batch mode, it returns null.
	 */
	public DefinitionMetadata scan(final Context context) {
		/* Make sure options are of latest state.
		 */
		appRepDisabled = !CommonEngine.isOptionEnabled(context, ScanOption.OPTION_APPREP);
		// Pruning runs before the cloud step consults the rolling cache.
		pruneRecentCache(context);

		long startTicks = System.currentTimeMillis();
		EngineLog.debug("Executing ZIP scan...");
		scanZipEntries();

		EngineLog.debug("ZIP scan done: " + (System.currentTimeMillis() - startTicks) + "ms");

		boolean cloudEnabled = CommonEngine.isOptionEnabled(context, ScanOption.OPTION_CLOUD_SCAN);
		boolean localEnabled = CommonEngine.isOptionEnabled(context, ScanOption.OPTION_LOCAL_SCAN);

		EngineLog.debug("Cloud option=" + cloudEnabled +
				"; local option=" + localEnabled);

		// The cloud path is taken only when a local scanner is available and the cloud option is
		// on. Otherwise, or if the cloud lookup fails or throws, the local scan runs, but only if
		// the local option is enabled.
		boolean runLocalScan = !(ScannerModule.isLocalScannerAvailable(context) &&
				cloudEnabled);
		if (!runLocalScan) {
			try {
				ArrayList<String> cloudHashes = new ArrayList<String>();
				Iterator i = targets.entrySet().iterator();
				while(i.hasNext()) {
					Map.Entry e = (Map.Entry)i.next();
					ScanTarget t = (ScanTarget)e.getValue();
					notifyScanning(t);
					// Only targets still clean after the ZIP check are sent, with any :n suffix
					// removed. Hashes cleared within the last hour are skipped.
					if (t.isClean()) {
						String hash = stripSuffix((String)e.getKey());
						if (!isRecentlyScanned(hash)) {
							cloudHashes.add(hash);
						}
					}
				}
				// cloudLookup returns false only when a cloud response is null. An empty hash list
				// counts as success.
				if (!cloudLookup(context, cloudHashes)) {
					EngineLog.debug("Cloud scan failed. Fall back to local scan if allowed...");
					runLocalScan = true;
				}
			}
			catch(Exception cex) {
				EngineLog.debug("Fall back to local scan if allowed: " + cex.getMessage());
				runLocalScan = true;
			}
		}
		if (runLocalScan &&
				localEnabled) {
			EngineLog.debug("Running local scan...");
			runLocalScan(context);
		}

		DefinitionMetadata result = null;
		// In batch mode every target is reported, but no metadata is returned.
		if(singleTarget) {
			ScanTarget singlet = firstTarget();
			if (reportMalware(context, singlet)) {
				result = singlet.metadata;
			}
		}
		else {
			Collection<ScanTarget> results = targets.values();
			for(ScanTarget target : results) {
				reportMalware(context, target);
			}
		}
		// Stale package-cache entries are purged only after reporting has updated the targets'
		// cached info.
		PackageInfoCache.purgeStaleEntries(context);

		return result;
	}

	/**
	 * Returns whichever value the map iterates first. When the map is empty, next throws, the
	 * exception is swallowed, and the method returns null.
	 */
	private ScanTarget firstTarget() {
		try {
			Iterator<ScanTarget> i = targets.values().iterator();
			return i.next();
		}
		catch(RuntimeException ignore) {
		}

		return null;
	}

	/**
	 * Records a detected target in AppMatchStore when it came from a package scan, or in
	 * MalwareFoundFileList when it came from a file scan, unless its package or file path is on
	 * the ignore list. An ignored hit is still logged with the -- IGNORED mark. Returns true only
	 * when something was recorded. For every target, detected or not, it stores the category value
	 * (0 when clean) in the cached info, writes a scan-log line and fires onTargetResult.
	 */
	private static final boolean reportMalware(final Context context, final ScanTarget target) {
		boolean malwareFound = false;
		if (target != null) {
			String scanPackage = null;
			String filePath = target.getFilePath();
			DefinitionMetadata metadata = null;
			int vCode = 0;
			if (!target.isClean()) {
				boolean packageIgnored = false;
				boolean fileIgnored = false;
				int indexObj = IgnoreListManager.indexOfApp(context, target.getPackageName());
				if (indexObj >= 0) {
					packageIgnored = true;
				}
				if (target.isMalware) {
					if (!packageIgnored) {
						AppMatchStore.add(context, new InstalledAppItem(context, target.getPackageName(), target.metadata));
						malwareFound = true;
					}

					EngineLog.info("Malware app found: " + target.getPackageName() + "/" + filePath +
							(malwareFound ? "" : " -- IGNORED"));
				}
				else {
					indexObj = IgnoreListManager.indexOfFile(context, filePath);
					if (indexObj >= 0) {
						fileIgnored = true;
					}
					if (!packageIgnored &&
							!fileIgnored) {
						MalwareFoundFileList.addFile(context, new MalwareFoundItemFile(context, filePath, target.getPackageName(), target.metadata));
						malwareFound = true;
					}
					EngineLog.info("Malware file found: " + filePath +
							(malwareFound ? "" : " -- IGNORED"));
				}
				if (malwareFound) {
					metadata = target.metadata;
				}
				// This stored category value is what ScanTarget.shouldRescan later compares with
				// zero.
				vCode = target.metadata.getCategory().getCategory();
			}
			target.fileInfo.setVersionCode(vCode);
			// An empty package name is passed to the log as null, so ScanLog leaves it out of the
			// line.
			if (!target.getPackageName().equals("")) {
				scanPackage = target.getPackageName();
			}
			ScanLog.logResult(filePath, scanPackage, metadata);
			notifyResult(target);
		}
		return malwareFound;
	}

	/**
	 * Listener exceptions are swallowed in both notify methods, so a throwing callback does not
	 * end the scan loop.
	 */
	private static final void notifyScanning(final ScanTarget target) {
		try {
			if (target != null &&
					target.listener != null) {
				target.listener.onTargetChecked(target.isMalware, target.getPackageName(), target.getFilePath());
			}
		}
		catch(Exception ignore) {
		}
	}

	private static final void notifyResult(final ScanTarget target) {
		try {
			if (target != null &&
					target.listener != null) {
				target.listener.onTargetResult(target.isMalware, target.getPackageName(), target.getFilePath(), target.metadata);
			}
		}
		catch(Exception ignore) {
		}
	}

	/**
	 * Checks each target's file for duplicate root ZIP entries unless its cached info is already
	 * flagged. A hit sets a Trojan verdict. A file found without duplicates is flagged, so a later
	 * scan of the same cached entry skips the check.
	 */
	private boolean scanZipEntries() {
		boolean zipScanned = false;
		Iterator i = targets.entrySet().iterator();
		while(i.hasNext()) {
			boolean checkZip = true;
			Map.Entry e = (Map.Entry)i.next();
			ScanTarget t = (ScanTarget)e.getValue();
			if (t.fileInfo.isDebuggable()) {
				checkZip = false;
			}
			if (checkZip) {
				String filePath = t.getFilePath();
				if (filePath != null &&
						filePath.length() > 0) {
					DefinitionMetadata zipMeta = checkDuplicateEntries(filePath);
					if (zipMeta != null) {
						debugLog("Zip match!!!");
						t.metadata = zipMeta;
						zipScanned = true;
					}
					else {
						t.fileInfo.setDebuggable(true);
					}
				}
			}
		}
		return zipScanned;
	}

	/**
	 * Returns null when the path is null or the archive has no duplicate entries.
	 */
	private DefinitionMetadata checkDuplicateEntries(final String filePath) {
		DefinitionMetadata metadata = null;

		if (filePath != null) {
			if (new ZipDuplicateScanner(filePath).hasDuplicateEntries()) {
				EngineLog.error("Detected duplicate root entry");
				metadata = new DefinitionMetadata("Multiple.Dex.Entries", DefinitionCategoryEnum.Trojan, 9991);
			}
		}

		return metadata;
	}

	/**
	 * Sends all hashes to CloudEngine.lookupUrls and applies the returned verdicts. For the hashes
	 * the service reports as unknown, it then sends full app descriptions, 20 per request: for
	 * example, 45 unknown hashes go out as batches of 20, 20 and 5. Every target still clean
	 * afterward is remembered in the rolling cache, and pending server commands are handled.
	 */
	private boolean cloudLookup(final Context context, final ArrayList csApps) {
		if (csApps.size() > 0) {
			CloudObjects.LookupResponse linfo = CloudEngine.lookupUrls(context,
				(String[])csApps.toArray(new String[csApps.size()]), appRepDisabled,
				scanType.toString());
			if (linfo == null) {
				return false;
			}

			applyAppDetails(linfo.appDetails);

			String[] unknownMd5s = linfo.unknownMd5s;
			final int CHUNK_SIZE = 20;
			if (unknownMd5s != null &&
					unknownMd5s.length > 0) {
				int hashCount = unknownMd5s.length;
				for(int i = 0; i < hashCount; i = i + CHUNK_SIZE) {
					// The last batch holds only the remainder, hashCount - i.
					final int batchMax = i + CHUNK_SIZE > hashCount ? hashCount - i : CHUNK_SIZE;
					CloudObjects.ScannableApp[] batch = new CloudObjects.ScannableApp[batchMax];
					for(int n = 0; n < batchMax; n++) {
						Iterator i2 = targetsForHash(unknownMd5s[n + i]).iterator();
						while(i2.hasNext()) {
							batch[n] = buildScannableApp(context, (ScanTarget)i2.next());
						}
					}
					linfo = CloudEngine.lookupApps(context, batch, appRepDisabled);
					if (linfo == null) {
						return false;
					}
					applyAppDetails(linfo.appDetails);
				}
			}

			Iterator i = targets.entrySet().iterator();
			while(i.hasNext()) {
				Map.Entry e = (Map.Entry)i.next();

				ScanTarget target = (ScanTarget)e.getValue();
				String hashStrip = (String)e.getKey();
				if (target.isClean()) {
					rememberSignature(hashStrip);
				}
			}

			handleServerCommands(context);
		}

		return true;
	}

	/**
	 * Only REQUEST_DEVICE_INFO is acted on, by uploading device details on a new thread. Other
	 * command keys are ignored.
	 */
	private void handleServerCommands(final Context context) {
		Map cmds = CloudEngine.getEntries(context);
		if (cmds != null) {
			Iterator i = cmds.keySet().iterator();
			while(i.hasNext()) {
				String command = (String)i.next();
				switch(command) {
				case "REQUEST_DEVICE_INFO":
					new Thread(new DeviceInfoUploader(this, context)).start();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Builds the cloud request record from the cached package details plus the target's MD5, path
	 * and package name.
	 */
	private CloudObjects.ScannableApp buildScannableApp(final Context context, final ScanTarget target) {
		String filePath = target.getFilePath();
		PackageDetails details = PackageInfoCache.getPackageDetails(context, target.fileInfo, filePath);
		CloudObjects.ScannableApp out = new CloudObjects.ScannableApp();
		out.applicationName = details.packageName;
		out.base64certs = details.activities;
		out.certChecksums = details.permissions;
		out.filePath = filePath;
		out.installerPackage = details.versionName;
		out.manifest = details.installerName;
		out.md5 = target.fileInfo.getMd5();
		out.packageName = target.getPackageName();
		out.sha256 = details.signature;
		return out;
	}

	/**
	 * Targets whose hash cannot be computed are logged and dropped, so they are never scanned or
	 * reported. Duplicate hashes get numbered keys: with three targets of hash H, the keys are H,
	 * H:0 and H:1.
	 */
	private void registerTarget(final ScanTarget target) {
		if (target != null) {
			String hash = target.getHash();
			if (hash != null &&
					hash.length() > 0) {
				int hashSuffix = 0;
				String key = hash;
				while(targets.containsKey(key)) {
					key = hash + ":" + hashSuffix;
					++hashSuffix;
				}
				targets.put(key, target);
			}
			else {
				EngineLog.error("Failed to calculate hash for: " + target.getFilePath());
			}
		}
	}

	/**
	 * Turns a numbered key such as H:0 back into the plain hash H. Keys without a colon are
	 * returned unchanged.
	 */
	private String stripSuffix(final String arg) {
		if (arg != null &&
				arg.indexOf(":") >= 0) {
			return arg.substring(0, arg.indexOf(":"));
		}

		return arg;
	}

	/**
	 * Collects the target at the plain hash, then H:0, H:1 and onward until the first missing
	 * number. Returns an empty list if H itself is absent.
	 */
	private List targetsForHash(final String hash) {
		List list = new ArrayList();
		ScanTarget target = (ScanTarget)targets.get(hash);
		if (target != null) {
			list.add(target);

			int hashSuffix = 0;
			String key = hash + ":" + hashSuffix;
			while(targets.containsKey(key)) {
				list.add(targets.get(key));
				++hashSuffix;
				key = hash + ":" + hashSuffix;
			}
		}
		return list;
	}

	/**
	 * For every returned entry with a positive malware type, it gives all targets sharing that MD5
	 * a verdict with the reported name and category. When reputation is enabled, the reputation
	 * string is also stored in those targets' cached info, unless StorageLocator.commandExists
	 * returns true for it.
	 */
	private void applyAppDetails(final CloudObjects.AppDetails[] result) {
		if (result != null) {
			for(int i = 0; i < result.length; i++) {
				if (result[i].malwareType > 0) {
					String hash = result[i].md5;
					String thrName = result[i].malwareName;
					DefinitionCategoryEnum thrType =
						DefinitionCategoryEnum.fromValue(result[i].malwareType);
					if (hash != null) {
						List scan = targetsForHash(hash);
						Iterator targeti = scan.iterator();
						while(targeti.hasNext()) {
							ScanTarget target = (ScanTarget)targeti.next();
							target.metadata =
								new DefinitionMetadata(thrName, thrType, 9999);
						}
					}
				}
				if (!appRepDisabled) {
					String repVal = result[i].reputation;
					if (!StorageLocator.commandExists(repVal)) {
						String hash = result[i].md5;
						if (hash != null) {
							List scan = targetsForHash(hash);
							Iterator targeti = scan.iterator();
							while(targeti.hasNext()) {
								ScanTarget target = (ScanTarget)targeti.next();
								target.fileInfo.setVersionName(repVal);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Picks the definitions update policy from the scan type: SLOW for ASYNC_SCAN, IMMEDIATE for
	 * SYNC_ES, and FAST for every other type. A failed update is logged and passed to
	 * ScanNotifier, and the scan continues with the definitions at hand.
	 */
	private void updateDefinitions(final Context context) {
		try {
			if (scanType == ScanType.ASYNC_SCAN) {
				ScannerModule.updateDefs(context, UpdatePolicy.SLOW);
			}
			else
			if (scanType == ScanType.SYNC_ES) {
				ScannerModule.updateDefs(context, UpdatePolicy.IMMEDIATE);
			}
			else {
				ScannerModule.updateDefs(context, UpdatePolicy.FAST);
			}
		}
		catch(Exception ex) {
			EngineLog.warn("Scan definitions update failed.", ex);
			ScanNotifier.notifyError(ex);
		}
	}

	private void runLocalScan(final Context context) {
		updateDefinitions(context);

		// Stays 0 when the version string is missing or not a number. In that case no version is
		// stored, and shouldRescan compares against 0.
		int defsVersion = 0;
		try {
			defsVersion = Integer.parseInt(ScannerModule.getDefsVersionFor(context));
		}
		catch(Exception ignore) {
		}
		Iterator i = targets.entrySet().iterator();
		while(i.hasNext()) {
			Map.Entry e = (Map.Entry)i.next();
			ScanTarget target = (ScanTarget)e.getValue();
			if (target != null) {
				String hashWithSuffix = (String)e.getKey();
				String hash = stripSuffix(hashWithSuffix);
				notifyScanning(target);
				// Only clean targets that shouldRescan approves are looked up. Storing the
				// definitions version afterward lets a later scan with the same version skip a
				// target whose stored category is 0 or less.
				if (target.isClean() &&
					target.shouldRescan(context, defsVersion)) {
					target.metadata = ScannerModule
						.lookupMetadata(context, hash, target.getPackageName(), target.getFilePath());
					if (defsVersion > 0) {
						target.fileInfo.setTargetSdk(defsVersion);
					}
				}
			}
		}
	}

	private static final void rememberSignature(final String sig) {
		synchronized(rollingWindowCache) {
			rollingWindowCache.put(sig, new Date().getTime());
		}
	}

	/**
	 * True when the hash was recorded less than 3600000 ms (one hour) ago. For example, a hash
	 * recorded at time T is skipped until T + 3600000.
	 */
	private static final boolean isRecentlyScanned(final String sig) {
		synchronized(rollingWindowCache) {
			Long recordedTime = (Long)rollingWindowCache.get(sig);
			if (recordedTime != null) {
				if (new Date().getTime() < recordedTime.longValue() + 3600000L) {
					debugLog("Signature is in the rolling window cache: " + sig);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Runs only when the engine's last check time lies within the past hour. It then drops every
	 * entry recorded before that check time, so hashes cleared before the latest check are looked
	 * up again.
	 */
	private static final void pruneRecentCache(final Context context) {
		synchronized(rollingWindowCache) {
			final long marginTime = new Date().getTime() - 3600000L;
			final long currentCheck = CommonEngine.getLastCheckTime(context);
			if (currentCheck > marginTime) {
				Iterator mapKeys = rollingWindowCache.entrySet().iterator();
				while(mapKeys.hasNext()) {
					Map.Entry mpe = (Map.Entry)mapKeys.next();
					Long pruneTime = (Long)mpe.getValue();
					if (pruneTime == null ||
							currentCheck > pruneTime.longValue()) {
						mapKeys.remove();
					}
				}
			}
		}
	}

	/* Debug logging is disabled. */
	private static void debugLog(final String entry) {
	}
}
