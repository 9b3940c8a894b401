/*
 * Static helpers used by the sync code for storage paths, cache directories, dates, file copying
 * and deletion, MIME types, size labels and MD5 hashes. Storage roots are fixed once when the
 * class loads, and every cache-directory getter builds its path on that primary root, creating the
 * directory and a .nomedia marker on first use. Dates travel as 14-digit yyyyMMddHHmmss strings
 * (formatDate/parseDate) or as "/Date(ms)/" JSON strings. getMd5Hash keeps a shared concurrent
 * cache for very large files so their full hash is not recomputed while their quick fingerprint is
 * unchanged.
 */
package com.obdator.security.sync;

import android.content.Context;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.obdator.security.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class FileUtils {
    /**
     * Always ends with a separator, so callers append relative segments such as
     * "webroot/servercache/" directly.
     */
    private final static String storageRoot;
    private final static String emmcRoot;
    /**
     * Maps the quick fingerprint of a file over 512 MB to its full uppercase MD5; shared by all
     * threads and emptied wholesale when it grows past 200 entries.
     */
    private final static ConcurrentHashMap<String, String> md5Cache;

    static {
        storageRoot = addTrailingSeparator(Environment.getExternalStorageDirectory().getPath());
        emmcRoot = addTrailingSeparator("/mnt/emmc");
        md5Cache = new ConcurrentHashMap<String, String>();
    }

    /**
     * Null passes through unchanged, and a separator is added only when missing, e.g. "/mnt/emmc"
     * becomes "/mnt/emmc/" while "/mnt/emmc/" is returned as is.
     */
    static public String addTrailingSeparator(String path) {
        if (path == null || path.endsWith(File.separator)) {
            return path;
        }
        return path + File.separator;
    }

    /**
     * Strips a single trailing separator only, so "a//" becomes "a/".
     */
    static public String removeTrailingSeparator(String path) {
        if (path == null || !path.endsWith(File.separator)) {
            return path;
        }
        return path.substring(0, path.length() - 1);
    }

    /**
     * Strips a single leading separator only, so "//a" becomes "/a".
     */
    static public String removeLeadingSeparator(String path) {
        if (path == null || !path.startsWith(File.separator)) {
            return path;
        }
        return path.substring(1);
    }

    /**
     * Gets the absolute file path for the root of the device's primary storage.
     */
    public static String getStorageRoot() {
        return storageRoot;
    }

    /**
     * Gets the absolute file paths for the roots of all of the device's other known removable storage.
     */
    public static final List findRemovableStorageRoots() {
    	// Candidate mount points, each ending with a separator; the buildSdCardPath entries expand
    	// to "/sdcard/external_sd/", "/sdcard/_ExternalSD/" and "/sdcard/sd/".
    	String[] sdDirArray =
    	{ "/emmc/", "/mnt/external_sd/", "/mnt/external1/", "/mnt/extSdCard/",
    	    "/mnt/sdcard/", "/mnt/sdcard-ext/", "/mnt/sdcard/bpemmctest/",
    	    "/mnt/sdcard/external_sd/", "/mnt/sdcard/_ExternalSD/",
    	    "/mnt/Removable/MicroSD/", "/Removable/MicroSD/", buildSdCardPath("card/external_sd/"),
    	    buildSdCardPath("card/_ExternalSD/"), buildSdCardPath("card/sd/") };
    	List result = new ArrayList();
        String primaryRoot = FileUtils.getStorageRoot();
        String primaryCanonicalPath = canonicalPathOrDefault(new File(primaryRoot), "///non-existing-path"); // starting with '///' guarantees this will not match one of the specified directories
    	for (String path : sdDirArray) {
            // Exact string match against the primary root, which also ends with a separator, so a
            // candidate written identically is skipped before any file system access.
            if (path.equals(primaryRoot)) {
                continue;
            }
    	    File sdDir = new File(path);
            if (!sdDir.exists() || !sdDir.canWrite()) {
                // skip paths which do not exist or are not writable
                continue;
            }
            // If the candidate cannot be resolved, the primary canonical path is used as its
            // default, which makes the prefix test below true and keeps the candidate out of the
            // result.
            String canonicalPath = canonicalPathOrDefault(sdDir, primaryCanonicalPath);
            // Comparing resolved paths drops candidates that are the primary storage or lie inside
            // it through links, e.g. a candidate resolving to "/storage/x/sd" is dropped when the
            // primary resolves to "/storage/x".
            if (!canonicalPath.startsWith(primaryCanonicalPath)) {
                result.add(path);
            }
    	}
    	return result;
    }
    
    /**
     * Returns the resolved path, or logs the failure and returns defaultValue so the caller's
     * comparison still has a value to work with.
     */
    private static String canonicalPathOrDefault(File file, String defaultValue) {
        String result = defaultValue;
        try {
            result = file.getCanonicalPath();
        } catch (Exception e) {
            Logger.error("Failed to get canonical path for storage root of " + file.getPath(), e);
        }
        return result;
    }
    
    private static String buildSdCardPath(String suffix) {
        return "/sd" + suffix;
    }
    
    /**
     * mkdirs returns true only when it actually created the directory, so the .nomedia marker is
     * written on first creation and not checked again afterwards; the path is returned even when
     * creation fails.
     */
    static public String getAppFilesDir(Context context) {
        String filesDir = FileUtils.getStorageRoot() + "Android/data/" + context.getPackageName() + "/files/";
        File directory = new File(filesDir);
        if (directory.mkdirs()) {
            createNoMediaDir(filesDir, false);
        }
        return filesDir;
    }

    /**
     * Same create-once pattern as getAppFilesDir, for the server cache under the primary storage
     * root.
     */
    static public String getServerCacheDir() {
        String cacheDir = FileUtils.getStorageRoot() + "webroot/servercache/";
        File directory = new File(cacheDir);
        if (directory.mkdirs()) {
            createNoMediaDir(cacheDir, false);
        }
        return cacheDir;
    }
    
    static public String getThumbCacheDir() {
        String cacheDir = FileUtils.getStorageRoot() + "webroot/thumbcache/";
        File directory = new File(cacheDir);
        if (directory.mkdirs()) {
            createNoMediaDir(cacheDir, false);
        }
        return cacheDir;
    }
    
    /**
     * Deletes only the direct children of the thumbnail cache; the .nomedia marker is deleted with
     * them, which is why it is recreated at the end.
     */
    static private void clearThumbCache() {
        String cacheDir = getThumbCacheDir();
        try {
            File directory = new File(cacheDir);
            File[] files = directory.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        } catch (Exception e) {
            Logger.error("WebrootSecurity", "Failed to clear thumbnail cache", e);
        }
        createNoMediaDir(cacheDir, false);
    }
    
    /**
     * A server-cache file is removed when it is empty or older than maxCacheExpiry milliseconds,
     * e.g. with an expiry of 86400000 a file last modified 25 hours ago is deleted and one
     * modified 23 hours ago is kept.
     */
    static public void clearSyncCache(long maxCacheExpiry) {
        clearThumbCache();
        String cacheDir = getServerCacheDir();
        try {
            Date now = new Date();
            File directory = new File(cacheDir);
            File[] files = directory.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (!files[i].isFile()) {
                        continue; // just an extra check, there shouldn't be any subfolders
                    }
                    // Subtracting the expiry from the current time gives the cutoff; any file
                    // whose modification time falls before that cutoff is deleted.
                    if (files[i].length() == 0 || files[i].lastModified() < now.getTime() - maxCacheExpiry) {
                        Logger.verbose("WebrootSecurity", "Deleting file from sync cache: " + files[i].getName());
                        files[i].delete();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("WebrootSecurity", "Failed to clear sync cache", e);
        }
        createNoMediaDir(cacheDir, false);
    }
    
    /**
     * Returns true when a path lies in the app's own or the cache directories, in one of the fixed
     * MP3 or webroot folders, or has a hidden segment such as "/x/.thumbs/a.jpg", and also when
     * its MIME type does not start with expectedMimeType, e.g. "video/mp4" against "image/".
     * Calling getAppFilesDir and getServerCacheDir here may create those directories as a side
     * effect.
     */
    static public boolean isExcludedPath(Context context, String localFilePath, String expectedMimeType) {
        // verify path
        if (localFilePath.startsWith(FileUtils.getAppFilesDir(context)) ||
            localFilePath.startsWith(FileUtils.getServerCacheDir()) ||
            localFilePath.startsWith("/mnt/sdcard/webroot/") ||
            localFilePath.startsWith("/mnt/sdcard/MP3/") ||
            localFilePath.startsWith("/mnt/emmc/MP3/") ||
            localFilePath.contains("/.")) {
            return true;
        }
        
        // check for correct mimeTypeFilter primaryType (video, image, etc)
        String mimeType = FileUtils.getMimeType(localFilePath);
        if (!mimeType.startsWith(expectedMimeType)) {
            return true;
        }
        return false;
    }
    
    /**
     * All failures are swallowed; without doMkDirs the marker is only created if the directory
     * already exists, and createNewFile leaves an existing marker untouched.
     */
    static public void createNoMediaDir(String dirPath, boolean doMkDirs) {
        try {
            String fullPath = addTrailingSeparator(dirPath);
            if (doMkDirs) {
                // creates the directory and any parent directories if necessary
                File directory = new File(fullPath);
                directory.mkdirs();
            }
            // ensure a .nomedia file exists in the directory
            File noMediaFile = new File(fullPath + ".nomedia");
            noMediaFile.createNewFile();
        } catch (Exception e) {}
    }
    
    static public String formatDate(Date date) {
        if (date == null) return null;
        // Produces 14 digits, year through second in the default time zone, matching the pattern
        // parseDate reads so values round-trip at one-second precision.
        return String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS", date);
    }

    /**
     * Returns null for null input or text that does not parse; a new SimpleDateFormat is built on
     * each call rather than shared.
     */
    static public Date parseDate(String dateString) {
        Date date = null;
        try {
            if (dateString != null) {
                date = (new SimpleDateFormat("yyyyMMddHHmmss")).parse(dateString);
            }
        } catch (java.lang.Exception e) {
            // unparseable dates yield null
        }
        return date;
    }
    
    static public String formatTimestamp(long timestamp) {
        return String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS", new Date(timestamp));
    }
    
    /**
     * Only a whole string of the form "/Date(n)/" with an optional minus sign is accepted, e.g.
     * "/Date(1500)/" yields 1500 ms after the epoch; anything else, or a number too large for a
     * long, yields null.
     */
    static public Date parseJsonDate(String jsonDate) {
        Date date = null;
        if (jsonDate != null) {
            try {
                if (jsonDate.matches("\\/Date\\((-?\\d+)\\)\\/")) {
                    String msFromEpoch = jsonDate.replaceAll("^/Date\\(", "");
                    int closingParenthesisIndex = msFromEpoch.indexOf(")");
                    msFromEpoch = msFromEpoch.substring(0, closingParenthesisIndex);
                    long epochMiliseconds = Long.parseLong(msFromEpoch);
                    date = new Date(epochMiliseconds);
                }
            } catch (java.lang.Exception e) {
                // unparseable dates yield null
            }
        }
        return date;
    }
    
    /**
     * Converts a JSON date straight to the 14-digit form, or null when the JSON date cannot be
     * parsed.
     */
    static public String formatJsonDate(String jsonDate) {
        return formatDate(parseJsonDate(jsonDate));
    }
    
    /**
     * Copies in 4 KB chunks and reports any exception as false; both streams are closed in finally
     * blocks, and a partly written destination file stays on disk after a failure.
     */
    static public boolean copyFile(File fin, File fout) {
        try {
            FileInputStream fis = new FileInputStream(fin);
            try {
                FileOutputStream fos = new FileOutputStream(fout);
                try {
                    byte[] buf = new byte[4096];
                    int i;
                    while((i=fis.read(buf))>0)  {
                        fos.write(buf,0,i);
                    }
                } finally {
                    fos.close();
                }
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    
    /**
     * Deletes depth first and keeps going after a failed delete; each delete call is placed before
     * "&& success" so an earlier failure cannot short-circuit later deletions, and the result is
     * false if anything remained. A plain file argument is simply deleted.
     */
    static public boolean deleteRecursively(File directory) {
        boolean success = true;
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        success = deleteRecursively(f) && success;
                    } else {
                        success = f.delete() && success;
                    }
                }
            }
        }
        success = directory.delete() && success;
        return success;
    }
    
    /**
     * Examples: "/a/b/" gives "/a", "/a" gives "/", "a" gives null, and "/" gives null because
     * trimming the separator leaves an empty string.
     */
    static public String getParentPath(String path) {
        if (path == null) return null;
        path = removeTrailingSeparator(path);
        int lastSlash = path.lastIndexOf(File.separator);
        if (lastSlash < 0) return null;
        // Keeping one character returns "/" instead of an empty string when the path sits directly
        // under the root.
        if (lastSlash == 0) lastSlash = 1; // catch case where root directory is the parent path
        String parentPath = path.substring(0, lastSlash);
        return parentPath;
    }
    
    static public String getMimeType(String filename) {
        int dotPosition = (filename == null ? -1 : filename.lastIndexOf('.'));

        if (dotPosition > 0) {
        	String extension = filename.substring(dotPosition + 1).toLowerCase();
        	String mimeType;
        	if ("jpeg".equals(extension)) { // edge case for jpeg
        		mimeType = "image/*";
        	} else {
        		mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        	}
        	return (mimeType != null ? mimeType : "application/*");
        }
        return "application/*";
    }
    
    /**
     * Unlike getMimeType the case is kept: "a.tar.GZ" gives "GZ", while ".x", "abc" and null give
     * "".
     */
    static public String getFileExtension(String filename) {
        int dotPosition = (filename == null ? -1 : filename.lastIndexOf('.'));

        if (dotPosition > 0) {
            return filename.substring(dotPosition + 1);
        }
        return "";
    }
    
    /**
     * Takes the text after the last separator, e.g. "/a/b.txt" gives "b.txt"; null gives "".
     */
    static public String getFileName(String filepath) {
        String filename = (filepath == null ? "" : filepath);

        if (filename.indexOf(File.separator) >= 0) {
            filename = filename.substring(filename.lastIndexOf(File.separator) + 1);
        }
        return filename;
    }
    
    static public String getParentPathOrEmpty(String filepath) {
        String parent = getParentPath(filepath);
        return (parent == null ? "" : parent);
    }
    
    static public boolean isAbsolutePath(String filepath) {
        return (filepath == null ? false : filepath.startsWith("/"));
    }
    
    /**
     * The thresholds are well above each unit's size, e.g. 30 MB is labelled "MB" but 10 MB is
     * labelled "KB", and 500 bytes "Bytes"; the labels match those getUnitMultiplier understands.
     */
    static public String getSizeUnit(long bytes) {
        String result = "Bytes";
        if (bytes >= (1024L * 1024 * 50 * 1024)) { // 50 GB
            result = "GB";
        } else if (bytes >= (1024L * 20 * 1024)) { // 20 MB
            result = "MB";
        } else if (bytes >= 1024L) { // 1 KB
            result = "KB";
        }
        return result;
    }
    
    /**
     * An unrecognised label falls back to 1, and a null unit throws from compareTo; the GB value
     * 1073741824 still fits in an int.
     */
    static public Integer getUnitMultiplier(String unit) {
        Integer multiplier = 1;
        if (unit.compareTo("GB") == 0) {
            multiplier = 1024 * 1024 * 1024;
        } else if (unit.compareTo("MB") == 0) {
            multiplier = 1024 * 1024;
        } else if (unit.compareTo("KB") == 0) {
            multiplier = 1024;
        } else if (unit.compareTo("Bytes") == 0) {
            multiplier = 1;
        }
        return multiplier;
    }
    
    /**
     * Turns a 14-digit date into month/day/two-digit-year followed by a 12-hour time with AM/PM;
     * null or unparseable input gives "".
     */
    static public String formatDisplayDate(String sdkdate) {
        String result = "";
        try {
            Date date = new SimpleDateFormat("yyyyMMddHHmmss").parse(sdkdate);
            result = String.format("%1$tD %1$tr", date);
        } catch (Exception e) {}
        return result;
    }

    /**
     * Takes a decimal byte count, e.g. "1536" gives "1.50 KB", "1" gives "1 Byte", "0" gives "0
     * Bytes", and non-numeric or null input gives ""; the decimal separator follows the default
     * locale.
     */
    static public String formatFileSize(String filesize) {
        String result = "";
        try {
            long bytes = Long.parseLong(filesize);
            if (bytes >= 1024L * 1024 * 1024) {
                result = String.format("%.2f %s", (float) bytes / (1024 * 1024 * 1024), "GB");
            } else if (bytes >= 1024L * 1024) {
                result = String.format("%.2f %s", (float) bytes / (1024 * 1024), "MB");
            } else if (bytes >= 1024L) {
                result = String.format("%.2f %s", (float) bytes / 1024, "KB");
            }
            else if (bytes == 1) {
                result = "1 Byte";
            }
            else {
                result = String.format("%d %s", bytes, "Bytes");
            }
        } catch (Exception e) {}
        return result;
    }

    /**
     * A missing or unparseable date is treated as the current time before comparing.
     */
    static public int compareDateToFile(String sdkdate, File file) {
        Date date = parseDate(sdkdate);
        if (date == null) date = new Date();
        long lastModified = date.getTime();
        return compareTimeToFile(lastModified, file);
    }

    /**
     * Both times are cut to whole seconds; the one-second tolerance applies only when the given
     * second is odd, so given 11 s against file 10 s returns 0, but given 10 s against file 11 s
     * returns -1.
     */
    static public int compareTimeToFile(long lastModified, File file) {
        int result = 0;
        // compare at a precision of seconds
        long localTime = lastModified / 1000;
        long fileTime = file.lastModified() / 1000;
        if (localTime % 2 > 0 && (-1 <= (localTime - fileTime) && (localTime - fileTime) <= 1)) { // allow up to 1 second difference
            result = 0;
        } else if (localTime < fileTime) {
            result = -1; // given time is older than the file
        } else if (localTime > fileTime) {
            result = 1; // given time is newer than the file
        }
        return result;
    }
    
    /**
     * Files over 512 MB are looked up by their quick fingerprint so a changed path, modification
     * time, length or first block yields a fresh hash; an empty hash is never cached, and any
     * exception on this path falls through to hashing the whole file.
     */
    static public String getMd5Hash(File file) {
        try {
            if (file.length() > 512L*1024*1024) { // more than 512MB
                String fileCacheKey = computeQuickMd5(file);
                String md5hash = md5Cache.get(fileCacheKey);
                if (md5hash == null) {
                    if (md5Cache.size() > 100) {
                        Logger.error("md5hash size is getting too big: " + md5Cache.size());
                        // Above 100 entries growth is only logged; past 200 the whole cache is
                        // dropped before the new entry is added.
                        if (md5Cache.size() > 200) {
                            md5Cache.clear();
                        }
                    }
                    md5hash = computeMd5(file);
                    if (md5hash.length() > 0) {
                        md5Cache.put(fileCacheKey, md5hash);
                    }
                }
                return md5hash;
            }
        } catch (Exception e) {}
        return computeMd5(file);
    }
    
    /**
     * Hashes the canonical path, modification time and length as text, then at most one read of up
     * to 1024 bytes from the start of the file, which is enough to tell large files apart cheaply.
     */
    static private String computeQuickMd5(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        String key = file.getCanonicalPath() + file.lastModified() + file.length();
        md.update(key.getBytes());
        InputStream is = new FileInputStream(file);
        try {
            byte[] buffer = new byte[1024];
            int n = is.read(buffer);
            if (n > 0) {
                md.update(buffer, 0, n);
            }
        } finally {
            is.close();
        }
        String hash = "";
        byte[] md5 = md.digest();
        for (int i = 0; i < md5.length; i++) {
            // Adding 0x100 forces three hex digits so substring(1) keeps two with any leading
            // zero, e.g. byte 0x0A becomes "10a" and then "0a"; the result is 32 characters once
            // uppercased.
            hash += Integer.toString((md5[i] & 0xFF) + 0x100, 16).substring(1);
        }
        return hash.toUpperCase();
    }
    
    /**
     * Streams the whole file in 1 KB blocks; any failure yields "", which getMd5Hash refuses to
     * cache.
     */
    static private String computeMd5(File file) {
        String hash = "";
        try {
            MessageDigest md5er = MessageDigest.getInstance("MD5");
            InputStream is = new FileInputStream(file);
            try {
                byte[] buffer = new byte[1024];
                int read;
                do {
                    read = is.read(buffer);
                    if (read > 0) {
                        md5er.update(buffer, 0, read);
                    }
                } while (read != -1);
            } finally {
                is.close();
            }
            byte[] md5 = md5er.digest();
            for (int i = 0; i < md5.length; i++) {
                hash += Integer.toString((md5[i] & 0xFF) + 0x100, 16).substring(1);
            }
            hash = hash.toUpperCase();
        } catch (Exception e) {}
        return hash;
    }
}
