/*
 * Keeps a local store of scan definitions loaded and replaces it when the server offers a newer
 * version. Updates compare three versions: the installed one from preferences, the bundled asset's
 * from prefs.info, and the server's from a JSON reply. Only a server version above both of the
 * others triggers a download to serverDef; otherwise cachedDef and then the bundled asset are
 * tried. Every load runs postProcessDefinitions, which descrambles to defsDec, empties
 * DefinitionStore and imports each DefinitionType from the zip. A boolean flag guarded by lock
 * lets only one update or ensure run at a time, and progress is persisted through PreferenceStore
 * keys.
 */
package com.obdator.engine.local;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.obdator.engine.EngineException;
import com.obdator.engine.common.Logger;
import com.obdator.engine.common.PreferenceStore;

final class DefinitionManager
{
    /**
     * Memo of the PREF_DEFINITIONS_FILE_VERSION preference; it is null until getFileVersion first
     * reads it, after which setFileVersion keeps it and the preference in step.
     */
    private String cachedVersion = null;
    private Context context;
    private ScannerLocalImpl scanner;
    /**
     * True while one caller holds the update slot; read and written only inside synchronized
     * (lock) blocks. It is not reentrant: a holder that asks again is refused.
     */
    private boolean updating = false;
    private Object lock = new Object();

    DefinitionManager(Context ctx, ScannerLocalImpl instance) {
        this.scanner = instance;
        // Only the application context is kept, so the possibly short-lived context passed in is
        // not retained by this long-lived manager.
        this.context = ctx.getApplicationContext();
    }

    /*
     * Preferences accessors
     */

    private void saveLastUpdateTime(Context ctx, long ticks)
    {
        PreferenceStore.putLong(ctx, "PREF_DEFINITIONS_LAST_UPDATE",
                ticks);
    }

    private void recordLastUpdate(Context ctx)
    {
        // Stores the current wall-clock time in milliseconds as the last successful update.
        saveLastUpdateTime(ctx, new Date().getTime());
    }

    private void saveLastUpdateFailure(Context ctx, Date date)
    {
        PreferenceStore.putLong(ctx, "PREF_LAST_DEF_UPDATE_FAILURE",
                date.getTime());
    }

    String getFileVersion()
    {
        if (cachedVersion == null) {
            cachedVersion = PreferenceStore.getString(context,
                "PREF_DEFINITIONS_FILE_VERSION");
        }
        return cachedVersion;
    }

    private void setFileVersion(String ver)
    {
        // Writes the preference only when the value differs from the current one, e.g. installing
        // version "12" over "12" skips the write. ver must be non-null because equals is called on
        // it.
        if (!ver.equals(getFileVersion())) {
            cachedVersion = ver;
            PreferenceStore.putString(context,
                "PREF_DEFINITIONS_FILE_VERSION", ver);
        }
    }

    int getLocalVersion()
    {
        // Defaults to 0; Integer.parseInt throws NumberFormatException for null or non-numeric
        // text, so a missing or malformed stored version reads as 0 and any positive server or
        // bundled version counts as newer.
        int ourFileVer = 0;
        try {
            ourFileVer = Integer.parseInt(getFileVersion());
        }
        catch (NumberFormatException e) {
        }
        return ourFileVer;
    }

    /**
     * Version of the archive held in cachedDef, tracked apart from the installed file version;
     * clearCachedDefinitions resets it to 0.
     */
    private void saveCachedVersion(Context ctx, int ver)
    {
        PreferenceStore.putInt(ctx,
            "PREF_CACHED_DEFINITIONS_FILE_VER", ver);
    }

    private int getCachedVersion(Context ctx)
    {
        return PreferenceStore.getInt(ctx,
            "PREF_CACHED_DEFINITIONS_FILE_VER");
    }

    private boolean isDefinitionsLoaded(Context ctx)
    {
        return PreferenceStore.getBoolean(ctx,
            "PREF_DEFINITIONS_LOADED");
    }

    private void setDefinitionsLoaded(Context ctx, boolean loaded)
    {
        // Clearing removes the key rather than storing false.
        if (loaded) {
            PreferenceStore.putBoolean(ctx,
                "PREF_DEFINITIONS_LOADED", true);
        }
        else {
            PreferenceStore.remove(ctx,
                "PREF_DEFINITIONS_LOADED");
        }
    }

    /*
     * Updates
     */

    /**
     * Ensures that there are definitions loaded, using the cached or
     * bundled definitions. Does nothing if an update is already running.
     */
    void ensureDefinitions()
    {
        // Non-blocking: if another update or ensure holds the flag, this returns at once without
        // loading anything.
        if (tryAcquireUpdateLock()) {
            try {
                loadFallbackDefinitions(context);
            }
            catch (Exception e) {
                // Ignore the exception as we are only interested in making
                // sure that definitions are being loaded
            }
            finally {
                // Released in finally so a failing load cannot leave the flag set, which would
                // make every later update report itself as already running.
                releaseUpdateLock();
            }
        }
    }

    /**
     * Updates the definitions. NOTE: The return value is only meaningful for
     * {@link UpdateMode#DEFAULT}. For all other cases, the implementation
     * always returns true.
     *
     * @param mode Update mode
     * @return False if an update was already in progress; true otherwise
     * @throws EngineException
     * @throws IOException
     */
    boolean update(UpdateMode mode)
            throws EngineException, IOException
    {
        switch (mode) {
        // Contacts the server only when nothing is loaded yet; any failure is swallowed and the
        // method still returns true.
        case FAST:
            if (!isDefinitionsLoaded(context)) {
                try {
                    updateFromServer();
                }
                catch (Exception e) {
                    // Definitions may still be loaded, so ignore
                    // the exception.
                }
            }
            break;
        // If updateFromServer returns false because another update holds the flag, this polls once
        // a second until that update finishes. IOException and EngineException from the call still
        // propagate; an interrupt ends the wait and falls through to return true.
        case SLOW:
            try {
                if (!updateFromServer()) {
                    Logger.logWarning("Waiting for update definitions to finish...");
                    while (isUpdating()) {
                        Thread.sleep(1000);
                    }
                    Logger.logWarning("Update definitions done");
                }
                return true;
            }
            catch (InterruptedException e) {
                // ignore interrupt
            }
            break;
        // Starts the update on a new thread and returns true without waiting; nothing is started
        // when definitions are already loaded.
        case IMMEDIATE:
            if (!isDefinitionsLoaded(context)) {
                Thread t = new Thread(new DefinitionUpdateTask(this));
                t.start();
            }
            break;
        case DEFAULT:
        default:
            // Only this mode passes through the false returned when an update is already in
            // progress; exceptions propagate to the caller.
            return updateFromServer();
        }
        return true;
    }

    boolean isUpdating()
    {
        synchronized (lock) {
            return updating;
        }
    }

    private void releaseUpdateLock()
    {
        synchronized (lock) {
            updating = false;
        }
    }

    private boolean tryAcquireUpdateLock()
    {
        // Test-and-set in one synchronized block, so two threads can never both see the flag clear
        // and both proceed.
        boolean updateLockAcquired;
        synchronized (lock) {
            if (updating) {
                updateLockAcquired = false;
            }
            else {
                updateLockAcquired = true;
                updating = true;
            }
        }
        return updateLockAcquired;
    }

    /**
     * Downloads definitions from the server if needed.
     * @return True if the update ran; false if an update was already in progress
     * @throws EngineException
     * @throws IOException
     */
    boolean updateFromServer()
            throws EngineException, IOException
    {
        long timerStart = startTimer("UD: update definitions start");

        boolean success = false;

        if (tryAcquireUpdateLock()) {
            try {
                int ourFileVer = getLocalVersion();
                int bundledVersion = getBundledVersion(context);
                // Returns 0 when the server answers with a non-200 status or an unparsable body;
                // connection failures throw IOException into the failure handler below.
                int serverVersion = fetchServerVersion(context);
                Logger.logWarning("Versions: local=" + ourFileVer
                    + "; bundled=" + bundledVersion
                    + "; server=" + serverVersion);

                // check if there are new definitions on the server
                // postProcessDefinitions will also set the definitionsAreLoaded flag appropriately
                if ((serverVersion > bundledVersion) && (serverVersion > ourFileVer)) {
                    installServerDefinitions(context, serverVersion);
                }
                else {
                    // otherwise fall back to the cached or bundled definitions
                    if (serverVersion > 0) {
                        recordLastUpdate(context);
                    }
                    loadFallbackDefinitions(context);
                }

                success = true;
            }
            catch (IOException e) {
                // Each catch runs before the finally, so the failure handler reloads fallbacks
                // while this thread still holds the flag; the original exception is then rethrown.
                endTimer(timerStart, "UD: update definitions failed");
                handleServerUpdateFailure();
                throw e;
            }
            catch (EngineException e) {
                endTimer(timerStart, "UD: update definitions failed");
                handleServerUpdateFailure();
                throw e;
            }
            finally {
                releaseUpdateLock();
            }
            // Reached only on success, since both catch blocks rethrow.
            endTimer(timerStart, "UD: update definitions completed");
        }
        else {
            endTimer(timerStart, "UD: update definitions already in progress");
        }

        return success;
    }

    private void handleServerUpdateFailure()
    {
        long timerStart = startTimer("SUF: serverUpdateFailure start");

        saveLastUpdateFailure(context, new Date());
        // loadFallbackDefinitions does nothing while the loaded flag is set, so existing
        // definitions stay in place; otherwise the cached archive and then the bundled one are
        // tried.
        if (isDefinitionsLoaded(context))
        {
            // definitions already loaded, so nothing needs to be reloaded
            loadFallbackDefinitions(context);
        }
        else
        {
            // if not loaded or don't have defs from server, then load whatever we have
            resetDefinitions(context);
        }

        endTimer(timerStart, "SUF: serverUpdateFailure done");
    }

    private int getBundledVersion(Context ctx)
    {
        int bundledFileVer = 0;
        try
        {
            final String prefFile = "prefs";
            // Opening and closing the archive asset confirms it exists; if it is missing, the
            // exception makes the bundled version 0 even when prefs.info is present.
            ctx.getAssets().open(prefFile).close();  // assert exception if bundled file doesn't exist
            InputStream in = ctx.getAssets().open(prefFile + ".info");
            String fileInfoJson = readStreamToString(in);
            in.close();
            JSONObject infoObj = new JSONObject(fileInfoJson);
            // fileVersion is a JSON string parsed as an int. Any failure here, whether a missing
            // asset, bad JSON or non-numeric text, logs and leaves the result 0, which
            // loadBundledDefinitions treats as no bundle.
            bundledFileVer = Integer.parseInt(infoObj.getString(
                "fileVersion"));
        }
        catch (Exception e)
        {
            // bundled definitions might simply be missing
            Logger.logError("Failed to load bundled definitions", e);
        }

        return bundledFileVer;
    }

    private void downloadServerDefinitions(Context ctx)
            throws IOException
    {
        HttpParams params = new BasicHttpParams();
        // 30-second limits for both connecting and waiting on data.
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        HttpClient httpClient = new DefaultHttpClient(params);
        try {
        HttpGet request = new HttpGet(String.format(scanner.getDefinitionUrl()));
        request.setHeader("Connection", "close");
        HttpResponse response = httpClient.execute(request);  // I/O intensive
        int statusCode = response.getStatusLine().getStatusCode();

        // Any other status, or a missing entity, writes nothing and throws nothing here; the
        // caller's openFileInput then fails with FileNotFoundException if no serverDef file
        // exists.
        if (statusCode == 200)
        {
            HttpEntity entity = response.getEntity();

            if (entity != null)
            {
                InputStream src = entity.getContent();
                FileOutputStream dst = null;
                try
                {
                    // MODE_PRIVATE truncates any earlier serverDef before the copy starts.
                    dst = ctx.openFileOutput("serverDef", Context.MODE_PRIVATE);
                    byte[] data = new byte[1024];
                    int count;
                    // Copies in 1 KB chunks until read returns -1 (or 0).
                    while((count = src.read(data)) > 0)
                    {
                        dst.write(data, 0, count);
                    }
                }
                finally
                {
                    // The nested finally closes the network stream even when closing the file
                    // throws.
                    try
                    {
                        if (dst != null)
                        {
                            dst.close();
                        }
                    }
                    finally
                    {
                        src.close();
                    }
                }
            }
        }
        }
        finally
        {
            // Shutting down the connection manager frees the client's connections whether execute
            // succeeded or threw.
            httpClient.getConnectionManager().shutdown();
        }
    }

    private void postProcessDefinitions(Context ctx,
                                        InputStream in,
                                        int ver)
            throws EngineException, IOException
    {
        try {
            long timerStart = startTimer("  PPD: postprocess definitions file");

            FileOutputStream dec = null;
            try
            {
                dec = ctx.openFileOutput("defsDec", Context.MODE_PRIVATE);
                // Decodes the input stream into the private file defsDec; any exception here
                // becomes an EngineException, the type callers treat as corrupted data.
                DefinitionDecryptor.descramble("DEFINITIONS_KEY_PLACEHOLDER", in, dec);
            }
            catch (Exception e)
            {
                endTimer(timerStart, "  PPD: definitions file corrupted");
                EngineException throwable = new EngineException("Failed to descramble defs", e);
                throw throwable;
            }
            finally
            {
                try {
                    if (dec != null) {
                        dec.close();
                    }
                }
                catch (Exception e) {
                    // Nothing to do
                }
            }

            endTimer(timerStart, "  PPD: postprocess definitions file done");

            // The flag is cleared before the store is emptied, so a failure during import leaves
            // definitions marked as not loaded and lets the next fallback load try again.
            setDefinitionsLoaded(ctx, false);

            DefinitionStore.getInstance(ctx).clearDefinitions();

            // Populate the DB from the decoded archive
            timerStart = startTimer("  ID: import data");

            // Each type reopens defsDec and scans the whole archive again, one pass per
            // DefinitionType constant.
            for (DefinitionType defTableType : DefinitionType.values()) {
                importDefinitionType(ctx, defTableType, ver);
            }

            endTimer(timerStart, "  ID: import data done");

            logDebug("After Unzip");
            // The new version is recorded and the flag set only after every type has been imported
            // without throwing; resetIndexes is called on the scanner once the store holds the new
            // data.
            setFileVersion(ver + "");
            scanner.resetIndexes();

            setDefinitionsLoaded(ctx, true);
        }
        finally
        {
            // The decoded file is removed whether the import succeeded or failed, including when
            // descrambling threw.
            ctx.deleteFile("defsDec");
        }

    }

    private void clearCachedDefinitions(Context ctx)
    {
        // Version and file are reset together so no cached version remains for a deleted file.
        saveCachedVersion(ctx, 0);
        ctx.deleteFile("cachedDef");
    }

    private void deleteAllDefinitionFiles(Context ctx)
    {
        ctx.deleteFile("serverDef");
        clearCachedDefinitions(ctx);

        // Per-type files are named from each type's toString() plus the _index and _metadata
        // suffixes.
        for (DefinitionType defTableType : DefinitionType.values()) {
            ctx.deleteFile(defTableType.toString());
            ctx.deleteFile(defTableType.toString() + "_index");
            ctx.deleteFile(defTableType.toString() + "_metadata");
        }
    }

    private void insertDefinition(Context ctx, int ver,
                                  DefinitionType type, JSONObject obj)
    {
        try
        {
            // id and cat_id arrive as JSON strings and are parsed as ints; the payload field name
            // comes from type.getJsonKey().
            int id = Integer.parseInt(obj.getString("id"));
            int catId = Integer.parseInt(obj.getString("cat_id"));
            String spy = obj.getString("spy");
            String data = obj.getString(type.getJsonKey());

            DefinitionStore.getInstance(ctx).insertDefinition(ver, id, type, catId, spy,
                data);
        }
        catch (Exception e)
        {
            // skip entries that cannot be parsed or inserted
            Logger.logDebug("Error inserting definition", e);
        }
    }

    private void importDefinitionType(Context ctx,
                                      DefinitionType type,
                                      int ver)
            throws EngineException, IOException
    {
        String fileName;
        // Maps each type to the prefix of its zip entry names.
        switch (type) {
        case CertChecksum:
            fileName = "cert_checksum";
            break;
        case Checksum:
            fileName = "checksum";
            break;
        case FileName:
            fileName = "filename";
            break;
        case Regex:
            fileName = "package_regex";
            break;
        case Manifest:
            fileName = "manifest";
            break;
        case PackageName:
            fileName = "package_name";
            break;
        default:
            Logger.logVerbose("An unknown definition type was requested");
            // An empty name makes the import below skip this type without error.
            fileName = "";
            break;
        }

        try {
            if (fileName.length() > 0)
            {
                FileInputStream definitions =
                    ctx.openFileInput("defsDec");
                ZipInputStream zip = new ZipInputStream(definitions);
                try {
                ZipEntry entry;

                DefinitionStore store = DefinitionStore.getInstance(ctx);
                while ((entry = zip.getNextEntry()) != null)
                {
                    // Read the data for the entry
                    if (entry.getName().startsWith(fileName))
                    {
                        // Prefix matching means every entry starting with the name is imported,
                        // e.g. checksum_a and checksum_b both go to Checksum, while cert_checksum
                        // does not match checksum.
                        JSONArray defArray = JsonArrayParser.parse(zip);

                        // Insert all the records into the table
                        store.beginTransaction();

                        // Each matching entry is inserted in one transaction; endTransaction runs
                        // in finally even if reading a record throws a JSONException.
                        try {
                            for (int cnt = 0; cnt < defArray.length(); ++cnt)
                            {
                                insertDefinition(ctx, ver, type,
                                    defArray.getJSONObject(cnt));
                            }
                        }
                        finally {
                            store.endTransaction();
                        }
                    }
                }

                }
                finally {
                    zip.close();
                }
            }
        }
        catch (IOException e)
        {
            // IO errors are rewrapped with the entry prefix in the message; JSON errors become
            // EngineException.
            throw new IOException("Exception extracting " + fileName, e);
        }
        catch (JSONException e)
        {
            throw new EngineException("Exception extracting " + fileName, e);
        }
    }

    private int fetchServerVersion(Context ctx)
            throws IOException
    {
        int serverFileVer = 0;

        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        HttpClient httpClient = new DefaultHttpClient(params);
        try {

        // only fetch the version info, not the definitions file itself
        String versionCheckUrl = scanner.getDefinitionUrl() + ".md5";
        // The version is fetched from the definition URL with .md5 appended, and the reply is read
        // as JSON with a string fileVersion field.
        HttpGet request = new HttpGet(String.format(versionCheckUrl));
        request.setHeader("Connection", "close");

        Logger.logWarning("Checking for new versions at " + versionCheckUrl);
        HttpResponse response = httpClient.execute(request);  // I/O intensive
        int statusCode = response.getStatusLine().getStatusCode();

        // A non-200 status logs a warning and returns 0; an IOException from execute propagates to
        // the caller.
        if (statusCode == 200)
        {
            HttpEntity entity = response.getEntity();

            if (entity != null)
            {
                InputStream src = entity.getContent();
                String txt = readStreamToString(src);
                try
                {
                    src.close();
                }
                catch (IOException e)
                {
                    // ignore close failures
                }
                entity.consumeContent();

                try
                {
                    JSONObject obj = new JSONObject(txt);
                    String verStr = obj.getString("fileVersion");

                    try
                    {
                        // A non-numeric fileVersion or a body that is not JSON only logs, leaving
                        // the result at 0.
                        serverFileVer = Integer.parseInt(verStr);
                    }
                    catch (NumberFormatException e)
                    {
                        // verStr was not an int. invalid definitions
                        Logger.logDebug("Invalid version number from server: " + verStr);
                    }
                }
                catch (JSONException e)
                {
                    // json parsing error. probably not proper json
                    Logger.logDebug("Invalid JSON response from server: " + e.getMessage());
                }
            }
        }
        else
        {
            Logger.logWarning("Invalid response from server. Status code: " + statusCode);
        }
        }
        finally
        {
            httpClient.getConnectionManager().shutdown();
        }

        return serverFileVer;
    }

    private String readStreamToString(InputStream stream)
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream), 8192);
        StringBuilder sb = new StringBuilder();
        String line = null;

        try
        {
            // Lines are rejoined with '\n', so non-empty input always ends in a newline; an
            // IOException mid-read returns what was read so far. The stream is not closed here;
            // callers close it.
            while ((line = reader.readLine()) != null)
            {
                sb.append(line).append('\n');
            }
        }
        catch (IOException e)
        {
              Logger.logDebug("IOException converting stream to string", e);
        }

        return sb.toString();
    }

    /**
     * Clears the loaded flag and reloads the cached or bundled definitions.
     */
    private void resetDefinitions(Context ctx)
    {
        // Clearing the flag first forces loadFallbackDefinitions past its loaded check.
        setDefinitionsLoaded(ctx, false);
        loadFallbackDefinitions(ctx);
    }

    /**
     * Unstructured loading of definitions. If none are loaded, loads the
     * cached definitions, falling back to the bundled ones, without
     * worrying about versions.
     */
    private void loadFallbackDefinitions(Context ctx)
    {
        if (!isDefinitionsLoaded(ctx))
        {
            // A missing or unreadable cachedDef deletes serverDef, the cache and all per-type
            // files before the bundled archive is tried; if that also fails, nothing is loaded and
            // the flag stays clear.
            if (!loadCachedDefinitions(ctx))
            {
                // cached definitions are missing or bad: clean out all files and load the bundled ones
                deleteAllDefinitionFiles(ctx);
                loadBundledDefinitions(ctx);
            }
        }
    }

    private boolean loadBundledDefinitions(Context ctx)
    {
        Logger.logWarning("loading definitions B...");
        boolean defsLoaded = false;
        // try to load from bundle
        int bundledVersion = getBundledVersion(ctx);

        // Version 0 means the bundle is absent or its info is unreadable, so no load is attempted.
        if (bundledVersion > 0)
        {
            long timerStart = startTimer("LBD: load bundled definitions start");

            InputStream bundledDefs = null;
            try
            {
                // bundled definitions exist, so try to load
                final String prefFile = "prefs";
                bundledDefs = ctx.getAssets().open(prefFile);
                // The prefs asset is the archive itself, installed under the version read from
                // prefs.info.
                postProcessDefinitions(ctx, bundledDefs, bundledVersion);
                // Set only when postProcessDefinitions returns normally.
                defsLoaded = true;
            }
            catch (EngineException e)
            {
                // bundled definitions should never be corrupted
                Logger.logDebug("A corrupted bundled def error... this should never happen... head for the hills", e);
            }
            catch (Exception e)
            {
                // bundled definitions might simply be missing
                Logger.logDebug("Failed to load bundled definitions: " + e.getMessage());
            }
            finally
            {
                if (bundledDefs != null)
                {
                    try
                    {
                        bundledDefs.close();
                    }
                    catch (Exception e)
                    {
                        // nothing to do here
                    }
                }
            }

            endTimer(timerStart, "LBD: load bundled definitions done");
        }
        else
        {
            Logger.logDebug("Bundled defs missing (version is 0)");
        }

        return defsLoaded;
    }

    private boolean loadCachedDefinitions(Context ctx)
    {
        Logger.logWarning("loading definitions C...");

        boolean defsLoaded = false;
        long timerStart = startTimer("LCD: load cached definitions start");

        InputStream cachedDefs = null;
        try
        {
            cachedDefs = ctx.openFileInput("cachedDef");
            // The version comes from PREF_CACHED_DEFINITIONS_FILE_VER, which is saved only after a
            // successful rename into the cache.
            postProcessDefinitions(ctx, cachedDefs, getCachedVersion(ctx));
            endTimer(timerStart, "LCD: cached defs loaded");
            defsLoaded = true;
        }
        catch (FileNotFoundException e)
        {
            // A missing file is the ordinary no-cache case and returns false without an error log.
            endTimer(timerStart, "LCD: cached defs file missing");
        }
        catch (Exception e)
        {
            endTimer(timerStart, "LCD: failed to load cached defs");
            // cached defs might be bad in some way
            Logger.logInfo("Failed to load cached defs", e);
        }
        finally
        {
            if (cachedDefs != null)
            {
                try
                {
                    cachedDefs.close();
                }
                catch (Exception e)
                {
                    // nothing to do here
                }
            }
        }

        return defsLoaded;
    }

    private void installServerDefinitions(Context ctx, int ver)
            throws EngineException, IOException
    {
        Logger.logWarning("loading definitions S...");

        InputStream serverDefs = null;
        try
        {
            long timerStart = startTimer("LSD: downloading update definitions");
            downloadServerDefinitions(ctx);
            endTimer(timerStart, "LSD: downloaded update definitions");

            // server download successful
            serverDefs = ctx.openFileInput("serverDef");
            // Imported under the server version that triggered the download.
            postProcessDefinitions(ctx, serverDefs, ver);

            // the server definitions are installed, so record the update time
            recordLastUpdate(ctx);
        }
        finally
        {
            if (serverDefs != null)
            {
                try
                {
                    serverDefs.close();
                }
                catch (Exception e)
                {
                    // nothing to do here
                }
            }
        }

        // clear out the old cache files and move the new defs into the cache as another option for fallback
        clearCachedDefinitions(ctx);

        // defs are installed: move the serverDef to the cache
        File toDelete = new File(ctx.getFilesDir(), "cachedDef");
        // Reached only when download and import did not throw. The old cache is cleared first,
        // then serverDef is renamed to cachedDef; the version is saved only if the rename
        // succeeds, otherwise the cached version stays 0.
        File sourceFile = new File(ctx.getFilesDir(), "serverDef");
        if (sourceFile.renameTo(toDelete))
        {
            saveCachedVersion(ctx, ver);
        }
    }

    private long startTimer(String message)
    {
        return 0L;
    }

    private long endTimer(long start, String message)
    {
        return 0L;
    }

    // Debug logging hook; intentionally does nothing
    void logDebug(String message)
    {
    }
}
