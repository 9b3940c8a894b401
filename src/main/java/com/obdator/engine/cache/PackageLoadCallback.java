package com.obdator.engine.cache;

import com.obdator.engine.common.FileUtil;

/**
 * This callback is used to load data from the backing database into the
 * currently executing process's memory cache. 
 */	
class PackageLoadCallback implements CacheValidator {

	final PackageInfoCache owner;
	final long expectedCrc;
	
	PackageLoadCallback(final PackageInfoCache owner, final long expectedCrc) {
		this.owner = owner;
		this.expectedCrc = expectedCrc;
	}
	
	@Override
	public boolean isValid(
			final String path,
			String packageName,
			long crc,
			String md5,
			int versionCode,
			int targetSdk,
			boolean debuggable,
			String pkgVersionName,
			boolean scanned,
			boolean signatureVerified,
			boolean certificateVerified
			) {
		
		boolean result = false;
		
		if (crc == expectedCrc) {
			// The data in the backing store matches the file on disk.
			
			if (FileUtil.isEmpty(packageName))
				// the package name wasn't given, but could be extracted from the archive instead
				packageName = PackageUtil.getArchivePackageName(owner.appContext, path);
			
			if (packageName != null) {
				CachedPackageInfo entry = new CachedPackageInfo();
				entry.crc = crc;
				entry.md5 = md5;
				entry.versionCode = versionCode;
				entry.targetSdk = targetSdk;
				entry.debuggable = debuggable;
				entry.versionName = pkgVersionName;
				entry.scanned = scanned;
				entry.signatureVerified = signatureVerified;
				entry.certificateVerified = certificateVerified;
				
				entry.packageName = packageName;
				
				// Store the loaded info in the local cache
				this.owner.putEntry(path, entry);
				AppInfoDatabase.log("Loaded: " + entry);
				
				result = true;
			}
		}
		
		return result;
	}

}
