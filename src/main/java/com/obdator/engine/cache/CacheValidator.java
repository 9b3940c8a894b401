package com.obdator.engine.cache;

/**
 * A callback to determine if a cache entry is valid or not
 */
interface CacheValidator {
    /**
     * Receives one appinfocache row in column order. The last three flags are true when sha256,
     * manifest or certs is NULL. Returning false deletes the row.
     */
    boolean isValid(
            String filepath,
            String packagename,
            long crc,
            String md5,
            int signedStatus,
            int versionCode,
            boolean debuggable,
            String versionName,
            boolean doAppverify,
            boolean doBitmap,
            boolean doGoodCerts);
}
