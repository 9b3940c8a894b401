/*
 * Keeps the current license as one JSON object in memory and persists it AES-encrypted under a
 * preference key. LicenseBase queries for type, expiration, modules, keycodes and account and sync
 * credentials are answered from that object. A single lazily created instance loads the saved
 * object at construction and falls back to an empty one when nothing can be read. A private lock
 * guards the object after construction. storeLicense builds a new set of fields and merges them
 * in, and several setters save at once, while others change only memory until a later save. A
 * second preference key holds a backup copy that revertToFree can restore, removing it as it reads
 * it.
 */
package com.obdator.engine.common.strada;

import android.content.Context;

import com.obdator.engine.common.HashUtil;
import com.obdator.engine.common.LicenseBase;
import com.obdator.engine.common.LicenseType;
import com.obdator.engine.common.Logger;
import com.obdator.engine.common.PreferenceStore;

import java.util.Date;
import java.util.EnumSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LicenseStore extends LicenseBase {
    /**
     * Guards reads and writes of licenseInfo after construction; saves made while holding it
     * serialise a consistent snapshot.
     */
    private final Object lock = new Object();
    private Context context;
    private JSONObject licenseInfo = null;

    private static LicenseStore instance = null;

    /**
     * Creates the instance on the first call using that call's context; later calls ignore their
     * argument and return the same object.
     */
    public static LicenseStore getInstance(Context context) {

        if(instance == null) {
            instance = new LicenseStore(context);
        }

        return instance;
    }
    
    private LicenseStore(Context ctx) {
        // Holds the application context, which lives as long as the process, because this object
        // is kept for the process lifetime.
        context = ctx.getApplicationContext();

        licenseInfo = loadLicenseInfo();
        if (licenseInfo == null) {
            Logger.logVerbose("Could not load license info. Resetting license info...");
            licenseInfo = new JSONObject();
        }
    }

    private void saveTo(String source) {
        try {
            // The whole JSON object is serialised, encrypted with a fixed key string and stored as
            // Base64 text. Any exception, including a RuntimeException from encryption, is only
            // logged, so the previously stored value stays.
            PreferenceStore.putString(context, source, CipherUtil.encrypt("LICENSE_STORE_KEY_PLACEHOLDER", licenseInfo.toString()));
        } catch (Exception e) {
            Logger.logVerbose("saveTo() failed due to Exception ", e);
        }
    }
    
    private void saveLicenseInfo(){
        saveTo("PREF_LICENSE_INFO");
    }

    private JSONObject loadLicenseInfo() {
        return readLicenseInfo("PREF_LICENSE_INFO", false);
    }

    /**
     * Reads the stored text under the given key, decrypts it and parses it as JSON. Returns null
     * when nothing is stored or when decryption or parsing does not give a JSON object. With reset
     * true, the preference is removed before parsing, even if parsing then fails, so a backup can
     * be read only once.
     */
    private JSONObject readLicenseInfo(String source, boolean reset) {
        String privateData = PreferenceStore.getString(context, source, "");
        if (reset) {
            PreferenceStore.remove(context, source);
        }
        JSONObject result = null;
        if (privateData.length() > 0) {
            try {
                String decrypted = CipherUtil.decrypt("LICENSE_STORE_KEY_PLACEHOLDER", privateData);
                result = new JSONObject(decrypted);
            } catch (Exception e) {
                Logger.logVerbose("Error reading license info", e);
            }
        } else {
            Logger.logWarning("License info not set");
        }
        return result;
    }
    
    /**
     * On success the backup replaces the in-memory object and is written to the main key, so the
     * restored state survives restarts.
     */
    private boolean restoreFrom(String source) {
        JSONObject restored = readLicenseInfo(source, true);
        if (restored == null) {
            return false;
        }

        synchronized (lock) {
            licenseInfo = restored;
            saveLicenseInfo();
        }
        
        return true;
    }
    
    /**
     * Sets or clears the flag in memory, then writes the whole object to the given key rather than
     * the main one; markPaidLocally uses this to copy the current license to the backup key.
     */
    private void saveForcedTrialCancelled(String source, boolean cancelled) {
        try {
            synchronized (lock) {
                if (cancelled) {
                    licenseInfo.put("forcedTrialCancelled", true);
                } else {
                    licenseInfo.remove("forcedTrialCancelled");
                }
                saveTo(source);
            }
        } catch (JSONException e) {
            Logger.logVerbose("saveLicenseTo() failed due to Exception ", e);
        }
    }

    private boolean isForcedTrialCancelled() {
        synchronized (lock) {
            return licenseInfo.optBoolean("forcedTrialCancelled", false);
        }
    }

    boolean isUberUpdateKeycodePending() {
        synchronized (lock) {
            return licenseInfo.optBoolean("uberUpdateKeycodePending", false);
        }        
    }
    
    /**
     * Changes only memory; the value reaches preferences with the next save, and a JSONException
     * is ignored.
     */
    void setUberUpdateKeycodePending(boolean value) {
        try {
            synchronized (lock) {
                licenseInfo.put("uberUpdateKeycodePending", value);
            }           
        } catch (JSONException e) {}
    }

    @Override
    protected Date getExpirationDate() {
        // -1 marks a missing expiration so it stays distinct from a stored 0; a stored 0 becomes
        // the epoch date.
        long expiration = getExpiration(-1l);
        return expiration < 0 ? null : new Date(expiration);
    }

    @Override
    protected long getExpiration(long defaultValue) {
        synchronized (lock) {
            return licenseInfo.optLong("expiration", defaultValue);
        }
    }

    @Override
    protected int getDaysLeft() {

        // Starts at 1 so an unexpired license counts the current partial day: 36 hours left gives
        // 1 + 1 = 2. With no expiration stored it returns 1, and once the expiration has passed it
        // returns 0.
        int daysLeft = 1;
        Date expiration = getExpirationDate();

        if (expiration != null) {
            Date today = new Date();

            if (today.after(expiration)) {
                daysLeft = 0;
            } else {
                long millisLeft = expiration.getTime() - today.getTime();
                daysLeft += millisLeft / (24 * 60 * 60 * 1000);
            }

        }

        return daysLeft;
    }

    @Override
    protected boolean hasSdkModule() {
        // True when a module is named "sdk", or is named "mobile" with type "sdk"; a missing
        // module list or an exception while reading gives false.
        boolean result = false;

        try {
            synchronized (lock) {
                JSONArray modules = licenseInfo.optJSONArray("modules");
                result = false;
                if (modules != null) {
                    for (int i = 0; i < modules.length(); ++i) {
                        String module = modules.getJSONObject(i).optString("name");
                        if ("sdk".equals(module)) {
                            result = true;
                            break;
                        }
                        if ("mobile".equals(module)) {
                            String moduleType = modules.getJSONObject(i).optString("type");
                            if ("sdk".equals(moduleType)) {
                                result = true;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return result;
    }

    @Override
    protected LicenseType getLicenseType() {
        // The disabled flag wins over origType; a missing or unknown origType falls back to Free.
        synchronized (lock) {
            if (licenseInfo.optBoolean("disabled", false)) {
                return LicenseType.Disabled;
            }

            try {
                return LicenseType.valueOf(licenseInfo.getString("origType"));
            } catch (Exception e) {
                return LicenseType.Free;
            }
        }
    }

    void storeLicense(Context ctx, String keycode, String oemParentKeycode, JSONArray modules, long expiration, long lastLicenseCheck, boolean disabled) throws JSONException {
        JSONObject jsonParameters = new JSONObject();
        
        // Dashes are stripped from both keycodes, so "AB-CD" is stored as "ABCD". Modules are
        // written only when non-null, so a null argument leaves the old list in place, while
        // origType is recomputed on each call (Free for null).
        if (oemParentKeycode != null && !oemParentKeycode.equals("")) {
            jsonParameters.put("oem_parent_keycode", oemParentKeycode.replace("-", ""));
        }

        jsonParameters.put("keycode", keycode.replace("-", ""));
        if (modules != null) {
            jsonParameters.put("modules", modules);
        }
        jsonParameters.put("expiration", expiration);
        jsonParameters.put("lastLicenseCheck", lastLicenseCheck);
        
        if (disabled) {
            Logger.logDebug("License is in 'Disabled' state");
        }
        jsonParameters.put("disabled", disabled);

        jsonParameters.put("origType", getTypeFromModules(modules));
        
        // This days-left value is only logged. It rounds up like getDaysLeft, so 36 hours left
        // logs 2, but it logs 0 rather than 1 when the expiration is 0.
        int daysLeft = 0;
        if (expiration > 0) {
            Date today = new Date();
            long now = today.getTime();
            if (now > expiration) {
                daysLeft = 0;
            } else {
                long millisLeft = expiration - now;
                daysLeft = (int) (millisLeft / (24 * 60 * 60 * 1000));
                daysLeft += 1;
            }
        }
        
        Logger.logWarning(String.format("Expiration is set to: %1$tD %1$tr", new Date(expiration)) + " days left: " + daysLeft);
        
        jsonParameters.put("lastupdated", new Date().getTime());
        
        // Merging keeps fields not set here, such as account credentials, and saves to
        // preferences.
        mergeLicenseInfo(jsonParameters);
    }

    private LicenseType getTypeFromModules(JSONArray modules) {
        // Only a "mobile" module sets the type. Type paid gives Paid and scanning continues, while
        // free or trial stop the loop at once, so later modules cannot change the result. Paid
        // becomes Complete only when modules named sync and pwmgmt were also seen. A module
        // without a name, or a mobile module without a type, throws JSONException and gives Free.
        LicenseType type = LicenseType.Free;

        if (modules == null) {
            Logger.logInfo("NOTE: modules is set to null -- missing or old style license?");
        } else {
            try {
                boolean syncFound = false;
                boolean passwordFound = false;

                for (int i = 0; i < modules.length(); i++) {
                    if (modules.getJSONObject(i).getString("name").equalsIgnoreCase("sync")) {
                        syncFound = true;
                    } else if (modules.getJSONObject(i).getString("name").equalsIgnoreCase("pwmgmt")) {
                        passwordFound = true;
                    } else if (modules.getJSONObject(i).getString("name").equalsIgnoreCase("mobile")) {
                        if (modules.getJSONObject(i).getString("type").equalsIgnoreCase("paid")) {
                            type = LicenseType.Paid;
                        } else if (modules.getJSONObject(i).getString("type").equalsIgnoreCase("free")) {
                            type = LicenseType.Free;
                            break;
                        } else if (modules.getJSONObject(i).getString("type").equalsIgnoreCase("trial")) {
                            type = LicenseType.Trial;
                            break;
                        }
                    }
                }

                if (type == LicenseType.Paid && syncFound && passwordFound) {
                    type = LicenseType.Complete;
                }
            } catch (JSONException e) {
                Logger.logVerbose("JSONException processing license check response: " + modules.toString(), e);
                type = LicenseType.Free;
            }
            Logger.logError("License type based on modules: " + type.toString());
        }

        return type;
    }
    
    @Override
    protected void markPaidLocally() {
        // Writes the current object, with the forced-trial flag from preferences, to the backup
        // key before changing anything, so revertToFree can later bring this state back. The Paid
        // type and one-year expiration are then set in memory only and reach preferences with the
        // next save.
        saveForcedTrialCancelled("PREF_LICENSE_INFO_STORED", isForceTrialFlagCancelled());
        
        try {
            synchronized (lock) {
                licenseInfo.put("expiration", new Date().getTime() + (1000L * 60 * 60 * 24 * 365));
                licenseInfo.put("origType", LicenseType.Paid);
            }           
        } catch (JSONException e) {
            Logger.logVerbose("Exception marking current version as paid locally", e);
        }
    }

    @Override
    protected void revertToFree() {
        // If a backup exists it is restored instead. Only when there is none is the license set to
        // Free for a year, and then in memory only.
        if (!clearTrialIfNotStored()) {
        
            try {
                Logger.logInfo("Revert license to FREE");
                synchronized (lock) {
                    licenseInfo.put("expiration", new Date().getTime() + (1000L * 60 * 60 * 24 * 365));
                    licenseInfo.put("origType", LicenseType.Free);
                }           
            } catch (JSONException e) {
                Logger.logVerbose("Exception reverting current version to free locally", e);
            }
            
        }
    }

    @Override
    protected String getAccountEncKey() {
        String encKey;
        try {
            synchronized( lock) {
                encKey = licenseInfo.getString("accountEncKey");
            }
        } catch (JSONException e) {
            encKey = "";
        }
        return encKey;        
    }
    
    @Override
    protected void restoreKeycode() {
        synchronized (lock) {
            try {
                // Swaps back the keycode kept by setKeycode; without a paid_keycode entry nothing
                // changes, and the change stays in memory only.
                licenseInfo.put("keycode", licenseInfo.getString("paid_keycode"));
            } catch (JSONException e) {
                Logger.logVerbose("Unable to update keycode value", e);
            }        
        }       
    }
    
    @Override
    protected void setKeycode(String keyCode) {
        synchronized (lock) {
            try {
                // Keeps the current keycode as paid_keycode before replacing it, so restoreKeycode
                // can undo one change; a second call overwrites the first saved value.
                licenseInfo.put("paid_keycode", getKeycode());
                licenseInfo.put("keycode", keyCode);
            } catch (JSONException e) {
                Logger.logVerbose("Unable to update keycode value", e);
            }        
        }
    }

    boolean isLastUpdatedWithin(long millis) {
        boolean result;
        try {
            synchronized( lock) {
                long lastUpdated = licenseInfo.getLong("lastupdated");
                // True when less than millis ms have passed since lastupdated: lastupdated 1,000
                // ms ago with millis 5,000 gives true. A missing lastupdated gives false.
                result = millis > new Date().getTime() - lastUpdated;
            }
        } catch (JSONException e) {
            result = false;
        }
        return result;        
    }

    String getOemParentKeycode() {
        String oemParentKeycode;
        try {
            synchronized( lock) {
                oemParentKeycode = licenseInfo.getString("oem_parent_keycode");
            }
        } catch (JSONException e) {
            oemParentKeycode = null;
        }
        return oemParentKeycode;        
    }
    
    void clearOemParentKeycode() {
        synchronized( lock) {
            // In memory only; the removal reaches preferences with the next save.
            licenseInfo.remove("oem_parent_keycode");
        }        
    }
    
    private void mergeLicenseInfo(JSONObject jsonParameters) throws JSONException {
        if (jsonParameters != null) {
            // Copies each field of the given object over the stored one and leaves other fields
            // untouched. It then saves to the main key while still holding the lock; a null
            // argument does nothing.
            synchronized (lock) {
                JSONArray names = jsonParameters.names();
                if (names != null) {
                    for (int i = 0; i < names.length(); i++) {
                        String name = names.getString(i);
                        // If the value is null, then the entry should be
                        // removed.
                        if (jsonParameters.opt(name) == null) {
                            licenseInfo.remove(name);
                        } else {
                            licenseInfo.put(name, jsonParameters.get(name));
                        }
                    }
                }
                saveLicenseInfo();
            }
        }
    }
    

    @Override
    protected String getAccountUserName() {
        String accountUserName;
        try {
            synchronized (lock) {
                accountUserName = licenseInfo.getString("accountUserName");
            }
        } catch (JSONException ex) {
            accountUserName = null;
        }
        return accountUserName;
    }

    @Override
    protected boolean isConfHideDays() {
        synchronized (lock) {
            try {
                JSONArray modules = licenseInfo.optJSONArray("modules");
                if (modules != null) {
                    for (int i = 0; i < modules.length(); ++i) {
                        String module = modules.getJSONObject(i).optString("name");
                        // The module name is matched ignoring case, and the type must be "y" in
                        // any case. Anything else, a missing list or a JSON error gives false.
                        if ("conf_hide_days".equalsIgnoreCase(module)) {
                            String moduleType = modules.getJSONObject(i).optString("type");
                            if ("y".equalsIgnoreCase(moduleType)) {
                                return true;
                            }
                        }
                    }
                }
            } catch (JSONException ex) {
                //ignore
            }
        
            return false;
        }
    }

    @Override
    protected String getAccountPasswordHash() {
        String accountPasswordHash;
        try {
            synchronized (lock) {
                accountPasswordHash = licenseInfo.getString("accountPasswordHash");
            }
        } catch (JSONException e) {
            accountPasswordHash = "";
        }
        return accountPasswordHash;
    }

    @Override
    protected String getVoguePasswordHash() {
        String voguePasswordHash;
        try {
            synchronized (lock) {
                voguePasswordHash = licenseInfo.getString("voguePasswordHash");
            }
        } catch (JSONException e) {
            voguePasswordHash = "";
        }
        return voguePasswordHash;
    }

    @Override
    protected String getVoguePasswordEnc() {
        String voguePasswordEnc;
        try {
            synchronized (lock) {
                voguePasswordEnc = licenseInfo.getString("voguePasswordEnc");
            }
        } catch (JSONException e) {
            voguePasswordEnc = "";
        }

        return voguePasswordEnc;
    }

    @Override
    protected void setAccountPasswordHash(String accountPasswordHash) {
        try {
            synchronized (lock) {
                licenseInfo.put("accountPasswordHash", accountPasswordHash);
                saveLicenseInfo();
            }
        } catch (JSONException e) {
            Logger.logVerbose("Unable to update password hash value", e);
        }
    }

    @Override
    protected void clearVogueCredentials() {
        synchronized (lock) {
            licenseInfo.remove("voguePasswordHash");
            licenseInfo.remove("voguePasswordEnc");
            saveLicenseInfo();
        }
    }

    @Override
    protected String getKeycode() {
        String keycode;
        try {
            synchronized (lock) {
                keycode = licenseInfo.getString("keycode");
            }
        } catch (JSONException e) {
            keycode = null;
        }
        return keycode;
    }

    private void storeAccountCredentials(String accountUserName, String accountPasswordHash, String accountEncKey) throws JSONException {
        // Username and hash are written each time; a null enc key leaves any stored one as it was.
        // The save happens at once.
        synchronized (lock) {
            licenseInfo.put("accountUserName", accountUserName);
            licenseInfo.put("accountPasswordHash", accountPasswordHash);
            if (accountEncKey != null) {
                licenseInfo.put("accountEncKey", accountEncKey);
            }
            saveLicenseInfo();
        }
    }

    @Override
    protected void setAccountCredentials(String username, String password) throws JSONException {
        // Only the two HashUtil results derived from username and password are stored, not the
        // password itself.
        storeAccountCredentials(username, HashUtil.hashTwice(username, password), HashUtil.hashWithSalt(username, password));
    }

    @Override
    protected void rewriteCredentials() throws JSONException {
        // Reads the current values and writes them back, which also saves them to preferences; a
        // missing enc key is read as "" and stored that way.
        storeAccountCredentials(getAccountUserName(), getAccountPasswordHash(), getAccountEncKey());
    }

    @Override
    protected void clearAccount() throws JSONException {
        // Writes empty strings rather than removing the fields, so the getters return ""
        // afterwards, getAccountUserName included.
        storeAccountCredentials("", "", "");
    }

    @Override
    protected void resetLicenseInfo() {
        synchronized (lock) {
            licenseInfo = new JSONObject();
            saveLicenseInfo();
        }        
    }
    
    @Override
    protected boolean isForceTrialFlagCancelled() {
        // This flag lives in its own preference outside the encrypted object;
        // isForcedTrialCancelled reads the copy inside the object.
        return PreferenceStore.getBoolean(context, "PREF_FORCE_TRIAL_FLAG_CANCELLED");
    }
    
    @Override
    protected void setForceTrialFlagCancelled(boolean flag) {
        if (flag) {
            PreferenceStore.putBoolean(context, "PREF_FORCE_TRIAL_FLAG_CANCELLED", true);
        } else {
            PreferenceStore.remove(context, "PREF_FORCE_TRIAL_FLAG_CANCELLED");
        }
    }
    
    private boolean clearTrialIfNotStored() {
        // Restores the backup first, then sets the separate preference flag from the object now
        // current: the restored one, or the unchanged one when no backup existed.
        boolean result = restoreFrom("PREF_LICENSE_INFO_STORED");
        setForceTrialFlagCancelled(isForcedTrialCancelled());
        return result;
    }
    
    @Override
    protected void setSyncCredentials(String userName, String password) {
        try {

            JSONObject jsonParameters = new JSONObject();
            // The sync hash applies hashTwice again to the first hash with a fixed string as the
            // first argument; all three values are merged and saved in one step.
            jsonParameters.put("syncPasswordHash", HashUtil.hashTwice("sugarsync", HashUtil.hashTwice(userName, password)));
            jsonParameters.put("voguePasswordHash", HashUtil.hashTwice(userName, password));
            jsonParameters.put("voguePasswordEnc", HashUtil.hashWithSalt(userName, password));
    
            mergeLicenseInfo(jsonParameters);
            
        } catch (JSONException ex) {
            Logger.logVerbose("Unable to update sync credentials ", ex);
        }
    }

    @Override
    protected boolean isDisabled() {
        return getLicenseType() == LicenseType.Disabled;
    }

    @Override
    protected boolean isKeycodeChanged() {
        
        String curKeycode = getKeycode();
        
        boolean hasPaidKeycode = (curKeycode != null) && (curKeycode.length() > 0);
        // A missing parent keycode counts as different, so any non-empty keycode then counts as
        // changed, unless the license is disabled.
        boolean keycodeChanged = hasPaidKeycode && !curKeycode.equalsIgnoreCase(getOemParentKeycode());

        return keycodeChanged && (getLicenseType() != LicenseType.Disabled);
        
    }

    @Override
    protected boolean hasFeatures(EnumSet result) {
        // Returns true whatever set is passed.
        return true;
    }

}
