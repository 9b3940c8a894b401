/*
 * Turns one sign-in reply node into a header and region: when success is exactly "true", the
 * cookie or token, prefixed "4:", is encoded by base64Utf16 after "WRAuth "; otherwise authHeader
 * is null and regionId holds msg.
 */
package com.obdator.security.sync;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthResult {

    public String regionId;

    public String authHeader;

    public AuthResult(JSONObject node, boolean isCookie) throws UnsupportedEncodingException, JSONException {
        if (node.getString("success").equals("true")) {
            String credentials = "4:" + node.getString(isCookie ? "cookie" : "authenticationtoken");
            authHeader = "WRAuth " + SkyAuthClient.base64Utf16(credentials);
            regionId = node.getString("regionid");
        } else {
            authHeader = null;
            regionId = node.getString("msg");
        }
    }
}
