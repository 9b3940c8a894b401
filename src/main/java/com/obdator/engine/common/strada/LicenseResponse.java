/*
 * Turns a CheckLicenseResponse into a status, a replacement keycode, a JSON module list and an
 * absolute expiration time, then writes the outcome to a LicenseStore. The constructor copies the
 * result fields. When a license is present, it converts the license's days-left count into
 * milliseconds from now and its modules into name/type JSON objects. store() is the only action:
 * on a success message it saves the license. Otherwise it maps the response code to a specific
 * exception, storing a disabled license first for code 3.
 */
package com.obdator.engine.common.strada;

import com.obdator.engine.common.LmExceptions.WRLicenseManagerDisabledKeycode;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerException;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerInvalidKeycode;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerLicenseCheckResultFailure;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerUnexpectedError;
import com.obdator.engine.common.Logger;

import android.content.Context;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LicenseResponse {
    private String keycode = "";
    private String responseMessage = "";
    /**
     * These defaults mean a response without license data yields an empty keycode, null modules
     * and an expiration of 0.
     */
    private int responseCode = 0;
    private JSONArray modules = null;
    private long expiration = 0;

    public LicenseResponse(CheckLicenseResponse response) {
        // Status 0 is forced to the message "OK" so isOk() succeeds; other statuses keep the
        // server message. isOk() looks only at the message, so a non-zero status whose message is
        // "ok" or "1" also counts as success.
        if (response.result.status == 0) {
            responseMessage = "OK";
            responseCode = 0;
        } else {
            responseMessage = response.result.message;
            responseCode = response.result.status;
        }
        
        if (response.license != null) {
            
            keycode = nonNull(response.license.replaceKey);
            expiration = computeExpiration(response.license.daysLeft);
            modules = new JSONArray();

            if (response.license.modules != null) {
                // A module whose put throws JSONException is skipped, and the remaining modules
                // are still added.
                for (LicenseModule module : Arrays.asList(response.license.modules)) {
                    try {
                        JSONObject lmModule = new JSONObject();
                        lmModule.put("name", module.name);
                        lmModule.put("type", module.type);
                        modules.put(lmModule);
                    } catch (JSONException ex) {
                        //ignore
                    }
                }
            }
            
        }
        
    }

    private String getResponseMessage() {
        return responseMessage;
    }

    private boolean isOk() {
        return (responseMessage.equalsIgnoreCase("ok") || responseMessage.equals("1"));
    }

    private String getKeycode() {
        return keycode;
    }

    private int getResponseCode() {
        return responseCode;
    }

    private JSONArray getModules() {
        return modules;
    }
    
    /**
     * Example: 30 days gives now plus 30 × 86,400,000 = 2,592,000,000 ms; zero or negative days
     * give 0.
     */
    private long computeExpiration(long expiresDays) {
        if (expiresDays > 0) {
            return new Date().getTime() + (1000L * 60 * 60 * 24 * expiresDays);
        } else {
            return 0;
        }
    }
    
    /**
     * When the expiration has passed (including the 0 set when no days were left) and a
     * replacement keycode exists, the expiration moves to one year from now. The new value is kept
     * in the field, so later calls return the same value.
     */
    private long getExpiration() {
 
        if ((new Date().getTime() >= expiration) && (keycode.length() > 0)) {
            Logger.logWarning("A case of 'replacekey' -- adjusting expiration value...");
            expiration = computeExpiration(365);
        }
        
        return expiration;
    }

    private String nonNull(String value) {
        return value == null ? "" : value;
    }

    public void store(Context context, String keycode, LicenseStore licenseStore) throws WRLicenseManagerDisabledKeycode, WRLicenseManagerInvalidKeycode, WRLicenseManagerLicenseCheckResultFailure, WRLicenseManagerUnexpectedError {
        
        // On success, a non-empty replacement keycode from the response becomes the stored keycode
        // and the caller's keycode is kept as the paid parent keycode. Otherwise the caller's
        // keycode is stored with no parent.
        if (isOk()) {
            String paidKeycode = null;
            String storeKeycode;
            if (getKeycode().equals("")) {
                storeKeycode = keycode;
            } else {                
                storeKeycode = getKeycode();
                paidKeycode = keycode;
            }

            try {
                licenseStore.storeLicense(context, storeKeycode, paidKeycode, getModules(), getExpiration(), new Date().getTime(), false);
            } catch (JSONException e) {
                Logger.logVerbose("Exception processing license check response", e);
                throw new WRLicenseManagerUnexpectedError(e.getLocalizedMessage());
            }
        } else {
            String response = "Response code: " + getResponseCode() + " [" + getResponseMessage() + "]";
            Logger.logVerbose("License check returned error: " + response);

            // Codes 1 and 40 to 42 mean an invalid keycode. Code 3 stores the license as disabled
            // before throwing, so the disabled state persists. Every other code is mapped through
            // FailureType.fromCode.
            switch (getResponseCode()) {
                case 1:
                case 40:
                case 41:
                case 42:
                    throw new WRLicenseManagerInvalidKeycode("License check failed due to invalid keycode.  " + response);
                case 3:
                    try {
                        licenseStore.storeLicense(context, keycode, null, getModules(), getExpiration(), new Date().getTime(), true);
                    } catch (JSONException e) {
                        Logger.logVerbose("Exception processing license check response", e);
                        throw new WRLicenseManagerUnexpectedError(e.getLocalizedMessage());
                    }
                    throw new WRLicenseManagerDisabledKeycode("License check failed due to disabled keycode.  " + response);
                default:
                    WRLicenseManagerException.FailureType failureType = WRLicenseManagerException.FailureType.fromCode(getResponseCode());
                    throw new WRLicenseManagerLicenseCheckResultFailure("License check returned error.  " + response, failureType);
            }
        }

    }

}
