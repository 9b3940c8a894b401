/*
 * Carries the app's saved data across an upgrade by way of an encrypted copy in a temp folder on
 * external storage. While importPending is false, a broadcast exports: each preference and data
 * file in the app's data directory is encrypted into that folder. While it is true, a later
 * broadcast starts UpgradeImportTask on a new thread. That task calls the static restore methods,
 * which decrypt each temp file back into the data directory and delete it. The static flags, lock,
 * tempDir and dataDir are shared between the receiver and that task.
 */
package com.obdator.security;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public class UpgradeReceiver extends BroadcastReceiver {
	/**
	 * Set only by the constructor. UpgradeImportTask uses it for preference writes, and it is
	 * distinct from the context passed to onReceive.
	 */
	Context context = null;

	/**
	 * Selects import or export in onReceive. UpgradeImportTask sets it back to false after
	 * restoring data.
	 */
	static boolean importPending = false;
	/**
	 * Set to true by UpgradeImportTask as its last step before notifying lock.
	 */
	static boolean importComplete = false;
	/**
	 * Monitor that UpgradeImportTask notifies when it finishes.
	 */
	static Object lock = new Object();
	private static UpgradeReceiver instance = null;
    /**
     * Counts broadcasts received while an import is pending; this class never resets it.
     */
    private static int receiveCount = 0;

	/**
	 * Built once at class load from the external storage root. It ends with a slash, so file names
	 * are appended directly, as in tempDir + "BlockList".
	 */
	static String tempDir = Environment.getExternalStorageDirectory().getPath() + "/webroot/temp/";
	/**
	 * The app's private data directory. It stays null until importData sets it, and every restore
	 * path is built from it.
	 */
	static String dataDir;

	public UpgradeReceiver(Context con){
		context = con;
	}

    @Override
	public void onReceive(Context context, Intent intent) {
    	Logger.debug("WebrootSecurity", "UpgradeManager::onReceive (Receiver name: " + context.getPackageName() + ")");

    	// Import starts only on the second and later broadcasts while pending. With receiveCount
    	// at 0 the first is just counted (0 to 1), the next one imports (1 to 2), and each further
    	// one starts another import.
    	if (importPending){
            if (receiveCount > 0) {
    		    Logger.debug("WebrootSecurity", "UpgradeManager: Start data import...");
                importData(context);
            }
            receiveCount += 1;
    	} 
    	else {
    		Logger.debug("WebrootSecurity", "UpgradeManager: Start data export...");
    		exportData(context);
    	}
   }
    
	private void exportData(Context context){
		File dir = new File(tempDir);
		// copyFileRaw does not create parent folders, so the folder must exist first or every
		// backup's output stream would fail.
		if(!dir.exists()) dir.mkdirs();
		
		// Return values are ignored, so one failed or missing file does not stop the others.
		backupEula(context);
		backupPreferences(context);

		backupBlockList(context);
		backupUrlIgnoreList(context);
		backupAppMatches(context);
		backupFileMatches(context);
		backupBlockLog(context);
		backupAppIgnoreList(context);
		backupFileIgnoreList(context);
		backupLdpLog(context);
	}    

	private void importData(Context context){
		UpgradeImportTask task = new UpgradeImportTask(this);
		// Must be set before the thread starts, because the restore methods the task calls build
		// their destination paths from it.
		dataDir = context.getApplicationInfo().dataDir;
		// The import runs on its own thread, so onReceive returns right away.
		Thread t = new Thread(task);
		t.start();
	}

	/**
	 * Decrypts the source into the destination and then deletes the source. Returns true when the
	 * source is missing or decryption finished. Returns false only on FileNotFoundException or
	 * IOException, and the source is then left in place.
	 */
	private static boolean copyFile(String sourcePath, String destinationPath){
		boolean result = true;
		File source = new File(sourcePath);
		File destination = new File(destinationPath);
		
		if (!source.exists()){
			Logger.warn("WebrootSecurity", String.format("Source file, does not exist: %s", source.getAbsolutePath()));
		}
		else{
			Logger.debug("WebrootSecurity", String.format("Copying %s to %s", source.getAbsolutePath(), destination.getAbsolutePath()));
			FileInputStream fis = null;
			FileOutputStream fos = null;
			try {
				// Creating the parent folders lets a destination under a folder that does not
				// exist yet, such as files/, still be opened.
				if(!destination.getParentFile().exists()) destination.getParentFile().mkdirs();
				if(!destination.exists()) destination.createNewFile();
				
				fis = new FileInputStream(source);
				// Append is false, so an existing destination is overwritten rather than extended.
				fos = new FileOutputStream(destination, false);
				AesCipherHelper aesHelper = new AesCipherHelper("<ENCRYPTION_KEY_PLACEHOLDER>");
				aesHelper.decryptStream(fis, fos);
				// Closing here comes before the source is deleted. The finally block covers the
				// exception path, where these closes are skipped.
				fis.close();
				fos.close();
			} 
			catch (FileNotFoundException e) {
				Logger.error("WebrootSecurity", "FileNotFoundException copying file", e);
				// The return inside a catch still runs the finally block, so both streams get
				// closed.
				return false;
			} 
			catch (IOException e) {
				Logger.error("WebrootSecurity", "IOException writing copying file", e);
				return false;
			}
			finally {
				closeQuietly(fis);
				closeQuietly(fos);
			}

			// Reached only after a successful decrypt, so each temp file is restored at most once.
			source.delete();
		}

		return result;
	}

	/**
	 * Restores preferences by reading the decrypted backup as a map and writing each entry through
	 * the default SharedPreferences editor. If the map cannot be read, it falls back to a
	 * whole-file copy to destinationPath.
	 */
	private static void transferPreferences(Context context, String sourcePath, String destinationPath){
		Logger.debug("WebrootSecurity", String.format("Transferring preferences from %s to %s", sourcePath, context.getPackageName()));

        FileInputStream fis = null;
        try {
            // A missing source ends the transfer with only a warning and no preference changes.
            fis = new FileInputStream(new File(sourcePath));
        } catch (FileNotFoundException fnfEx){
            Logger.warn("WebrootSecurity", String.format("Source file, does not exist: %s", sourcePath));
            return;
        }
	    AesCipherHelper aesHelper = new AesCipherHelper("<ENCRYPTION_KEY_PLACEHOLDER>");
	    Map prefs = aesHelper.readMapFromStream(fis);

        try {
            fis.close();
        } catch (IOException ioEx){
            // just continue on
        }

        // if the file could not be read as a preference map, fall back to a plain decrypting copy
		if (prefs == null){
			copyFile(sourcePath, destinationPath);
		} else {
		    // if we got something from the original file, delete it and open the new default preferences
		    new File(sourcePath).delete();
		    // Entries are added to the existing default preferences; keys absent from the map keep
		    // their current values.
		    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		    Iterator<Map.Entry> itrPref = prefs.entrySet().iterator();
		    while (itrPref.hasNext()) {
		        String message = "Skipped UNSUPPORTED type";
		        Map.Entry pair = itrPref.next();
		        // Each value is stored under its matching editor type. A Double is narrowed to
		        // float, so 0.1 is kept as the nearest float value. Values of other types are
		        // skipped and only logged.
		        if (pair.getValue() instanceof Boolean) {
                    editor.putBoolean((String) pair.getKey(), (Boolean) pair.getValue());
                    message = "Added BOOLEAN entry";
                }
                else if (pair.getValue() instanceof Float) {
                    editor.putFloat((String) pair.getKey(), (Float) pair.getValue());
                    message = "Added FLOAT entry";
                }
                else if (pair.getValue() instanceof Double) {
                    editor.putFloat((String) pair.getKey(), ((Double) pair.getValue()).floatValue());
                    message = "Added DOUBLE FLOAT entry";
                }
                else if (pair.getValue() instanceof Integer) {
                    editor.putInt((String) pair.getKey(), (Integer) pair.getValue());
                    message = "Added INTEGER entry";
                }
                else if (pair.getValue() instanceof Long) {
                    editor.putLong((String) pair.getKey(), (Long) pair.getValue());
                    message = "Added LONG entry";
                }
                else if (pair.getValue() instanceof String) {
                    editor.putString((String) pair.getKey(), pair.getValue().toString());
                    message = "Added STRING entry";
                }

				Logger.verbose("WebrootSecurity", message + ": " + pair.getKey() + ":" + pair.getValue().getClass().getName() );
		    }
		    
		    try {
				// commit writes synchronously. Any exception is caught and logged as a warning, so
				// the import continues.
				editor.commit();
			}
			catch (Exception e) {
				Logger.warn("WebrootSecurity", "commit() caused an exception, which can be safely ignored");
			}
        }
	}
	
	
	/**
	 * Each restore method decrypts one named temp file into the matching path under dataDir. The
	 * eula goes to shared_prefs, and the lists and logs go to files. Each mirrors a backup method
	 * with the same file name.
	 */
	static boolean restoreEula(){
		return copyFile(tempDir + "eula.xml", dataDir + "/shared_prefs/eula.xml");
	}
	
	static void restorePreferences(Context context){
		// The destination is used only by the fallback copy. A successful map read goes through
		// SharedPreferences instead.
		transferPreferences(
			context,
			tempDir + "preferences.xml", 
			dataDir + "/shared_prefs/" + context.getPackageName().toLowerCase() + "_preferences.xml"
		);
	}

	static boolean restoreBlockList(){
		return copyFile(tempDir + "BlockList", dataDir + "/files/BlockList");
	}

	static boolean restoreUrlIgnoreList(){
		return copyFile(tempDir + "UrlIgnoreList", dataDir + "/files/UrlIgnoreList");
	}

	static boolean restoreAppMatches(){
		return copyFile(tempDir + "last_scan_app_matches", dataDir + "/files/last_scan_app_matches");
	}
	
	static boolean restoreFileMatches(){
		return copyFile(tempDir + "last_scan_file_matches", dataDir + "/files/last_scan_file_matches");
	}

	static boolean restoreBlockLog(){
		return copyFile(tempDir + "BlockLog", dataDir + "/files/BlockLog");
	}

	static boolean restoreAppIgnoreList(){
		return copyFile(tempDir + "AppIgnoreList", dataDir + "/files/AppIgnoreList");
	}

	static boolean restoreFileIgnoreList(){
		return copyFile(tempDir + "FileIgnoreList", dataDir + "/files/FileIgnoreList");
	}

	static boolean restoreLdpLog(){
		return copyFile(tempDir + "LDPLog", dataDir + "/files/LDPLog");
	}

	/**
	 * Encrypts the source into the destination, overwriting it, and keeps the source. Returns true
	 * when the source is missing or encryption finished. Returns false on an IOException, which
	 * also covers FileNotFoundException as a subclass.
	 */
	private static boolean copyFileRaw(String sourcePath, String destinationPath){
		boolean result = false; 
		File source = new File(sourcePath);
		File destination = new File(destinationPath);
		
		if(!source.exists()){
			Logger.warn("WebrootSecurity", String.format("Source file, does not exist: %s", source.getAbsolutePath()));
			result = true;
		}
		else{
			Logger.debug("WebrootSecurity", String.format("Copying %s to %s", source.getAbsolutePath(), destination.getAbsolutePath()));
			FileInputStream fis = null;
			FileOutputStream fos = null;
			try {
				fis = new FileInputStream(source);
				fos = new FileOutputStream(destination, false);
				AesCipherHelper aesHelper = new AesCipherHelper("<ENCRYPTION_KEY_PLACEHOLDER>");
				aesHelper.encryptStream(fis, fos);
				fis.close();
				fos.close();
				result = true;
			} 
			catch (IOException e) {
				Logger.error("WebrootSecurity", "IOException copying file", e);
			}
			finally {
				closeQuietly(fis);
				closeQuietly(fos);
			}
		}

		return result;
	}

	/**
	 * Null-safe close that ignores IOException, so finally blocks can close streams that were
	 * never opened or were already closed.
	 */
	private static void closeQuietly(Closeable c){
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// just continue on
			}
		}
	}

	/**
	 * Lower-cases with the default locale, which the SuppressLint annotation allows. The backup
	 * name must match restorePreferences, which lower-cases the package name the same way.
	 */
	@SuppressLint("DefaultLocale")
	private static String getLowerPackageName(Context context){
		return context.getPackageName().toLowerCase();
	}

	// The app's files are read from its data directory, the one importData restores into.
	private static boolean backupEula(Context context){
		return copyFileRaw(String.format("%s/shared_prefs/eula.xml", context.getApplicationInfo().dataDir), tempDir + "eula.xml");
	}

	private static boolean backupPreferences(Context context){
		// The package-named preference file is stored as preferences.xml, the name
		// restorePreferences reads back.
		return copyFileRaw(String.format("%s/shared_prefs/%s_preferences.xml", context.getApplicationInfo().dataDir, getLowerPackageName(context)), tempDir + "preferences.xml");
	}

	private static boolean backupBlockList(Context context){
		// Every backup from here on reads one file under the data directory's files folder and
		// keeps the same name in tempDir.
		return copyFileRaw(String.format("%s/files/BlockList", context.getApplicationInfo().dataDir), tempDir + "BlockList");
	}

	private static boolean backupUrlIgnoreList(Context context){
		return copyFileRaw(String.format("%s/files/UrlIgnoreList", context.getApplicationInfo().dataDir), tempDir + "UrlIgnoreList");
	}

	private static boolean backupAppMatches(Context context){
		return copyFileRaw(String.format("%s/files/last_scan_app_matches", context.getApplicationInfo().dataDir), tempDir + "last_scan_app_matches");
	}

	private static boolean backupFileMatches(Context context){
		return copyFileRaw(String.format("%s/files/last_scan_file_matches", context.getApplicationInfo().dataDir), tempDir + "last_scan_file_matches");
	}

	private static boolean backupBlockLog(Context context){
		return copyFileRaw(String.format("%s/files/BlockLog", context.getApplicationInfo().dataDir), tempDir + "BlockLog");
	}

	private static boolean backupAppIgnoreList(Context context){
		return copyFileRaw(String.format("%s/files/AppIgnoreList", context.getApplicationInfo().dataDir), tempDir + "AppIgnoreList");
	}

	private static boolean backupFileIgnoreList(Context context){
		return copyFileRaw(String.format("%s/files/FileIgnoreList", context.getApplicationInfo().dataDir), tempDir + "FileIgnoreList");
	}

	private static boolean backupLdpLog(Context context){
		return copyFileRaw(String.format("%s/files/LDPLog", context.getApplicationInfo().dataDir), tempDir + "LDPLog");
	}

	/**
	 * Replaces the single static reference held in instance.
	 */
	public static void setInstance(UpgradeReceiver inst){
		instance = inst;
	}
	
}
