package com.obdator.engine.cache;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

import com.obdator.engine.common.FileUtil;

/**
 * Maintains cached metadata about installed and archived packages.
 * 
 * Entries are keyed by file path. The cache is populated lazily from the app
 * info database when possible, and then from the Android package manager.
 * A CRC is also maintained in order to detect changes in packages on disk.
 * 
 */
public final class PackageInfoCache {

	private static PackageInfoCache instance = null;
	private static PackageInfoCache getInstance(Context context) {
		if (instance == null)
			instance = new PackageInfoCache(context);
		return instance;
	}
	
	private final ConcurrentHashMap cache = new ConcurrentHashMap();
	Context appContext;
	
	private PackageInfoCache(Context context) {
		appContext = context.getApplicationContext(); }

	private boolean removeEntry(final String path) {
		return this.cache.remove(path) != null;
	}
	
	void putEntry(final String path, final CachedPackageInfo entry) {
		this.cache.put(path, entry);
	}

	private void loadEntry(final String path, final long crc) {
		AppInfoCache.loadPackageInfo(this.appContext, path, new PackageLoadCallback(this, crc));
	}
	
	private long computeFileCrc(final String path) {

		final int maxSampleSize = 100;
		long result = 0;
		InputStream fis = PackageUtil.openWithTimeout(path);

		try {
			if (fis != null) {
				File targetFile = new File(path);
				long fileSize = targetFile.length();
				byte [] timeStamp = (
						"" + targetFile.lastModified()).getBytes();

				if (fileSize > 2) {		

					CRC32 CRC = new CRC32();

					CRC.update(timeStamp, 0, timeStamp.length);
					int bytesRead = 0;
					int totalBytesRead = 0;

					int maxByteCount = fileSize > maxSampleSize ? maxSampleSize : (int)fileSize;				
					byte [] byteArray = new byte[maxByteCount];

					do {
						bytesRead = fis.read(byteArray);
						if (bytesRead > 0) {
							CRC.update(byteArray, 0, bytesRead);
							totalBytesRead += bytesRead;
						}
					} while (bytesRead != -1 && totalBytesRead < maxByteCount);

					/*
					 * Only return a non-zero result if the file starts with the zip signature ("PK").
					 */
					if (byteArray[0] == 0x50 && byteArray[1] == 0x4B) {
						if (fileSize > byteArray.length) {
							// skip to the end
							long toSkip = fileSize - totalBytesRead - byteArray.length;
							if (toSkip > 0) fis.skip(toSkip);
							// and read the sample
							int tailBytesRead = 0;
							do {
								bytesRead = fis.read(byteArray);
								if (bytesRead > 0) {
									CRC.update(byteArray, 0, bytesRead);
									tailBytesRead += bytesRead;
								}
							} while (bytesRead != -1 && tailBytesRead < maxByteCount);
						}
						result = CRC.getValue();
					}
				}
			}
		} catch (Exception ex) {
		} finally {
			try { fis.close(); } catch (Exception ex) { }
		}

		return result;
	}
	
	private CachedPackageInfo lookupPackage(final String path) {
		
		CachedPackageInfo result = null;
		
		if (FileUtil.isNotEmpty(path)) {
			File fInfo = new File(path);
			if (fInfo.canRead()) {
				long crc = computeFileCrc(path);
				if (crc > 0) {
					result = (CachedPackageInfo) this.cache.get(path);
					
					if (result == null) {
						this.loadEntry(path, crc);
						result = (CachedPackageInfo) this.cache.get(path);
					} else {
						if (crc != result.crc) {
							// The data is out of date; drop it from the memory cache and the backing store.
							if (this.removeEntry(path)) {
								AppInfoCache.deleteCacheEntry(this.appContext, path);
							}
							result = null;
						}
					}
					
					if (result == null) {
						PackageInfo pkgInfo = this.appContext.getPackageManager().getPackageArchiveInfo(path, 0);
						if (pkgInfo != null) {
							String packageName = pkgInfo.packageName;
							
							if (crc > 0 && FileUtil.isNotEmpty(packageName)) {		
								// The file is valid, but we don't yet have metadata.
								// Create an entry with the basic metadata we have now.
								result = new CachedPackageInfo();
								result.dirty = true;
								result.crc = crc;
								result.packageName = packageName;
								this.putEntry(path, result);
							}
						}
					}
				}
			}
		}
		
		return result;
	}
	
	private void evictStale() {
		AppInfoCache.flushCache(this.appContext, this.cache);
	}

	/**
	 * Retrieve the package details for a given set of cached package information
	 */
	public static PackageDetails getPackageDetails(final Context context, final CachedPackageInfo pkgInfo, final String path) {
		return AppInfoCache.loadAppInfo(context, pkgInfo, path);
	}

	/**
	 * Retrieve the cached package information for a given package path
	 */
	public static CachedPackageInfo getCachedEntry(final Context context, final String path) {
		return PackageInfoCache.getInstance(context).lookupPackage(path);
	}
	
	public static void purgeStaleEntries(final Context context) {
		PackageInfoCache.getInstance(context).evictStale();
	}

}
