/*
 * Stand-in for the Strada licence API (engine StradaClient: .../StradaSvc/<call>?apiKey=...).
 * It always refuses: CheckLicense answers a non-zero result (3 "disabled" for the keycodes on its
 * own revoked list, else 1 "invalid keycode"), CreateAccount and VerifyAccount answer a failure
 * status, OrderNotification a status other than 1, EulaAccepted a non-zero errorCode, and
 * GetLicenseRenewUrl 403. Every request is kept, with the keycode it carried.
 *
 * It also stands in for the cloud reputation calls. It keeps a list of known-bad md5s (the
 * sample app bad-sample.apk of the test resources, hashed when the server starts) and the md5s
 * it has seen: 2.0/LookupApps answers listed md5s with their malware name and type, seen ones as
 * clean (type 0) and the rest as unknown; 2.0/ScanApps answers every app sent (listed: bad, else
 * clean) and remembers it as seen. 2.0/SendDeviceInfo keeps the last device report.
 */
package com.obdator.standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StradaServer {
    /** Keycodes (dashes removed, upper case) this server has revoked. */
    static final Set<String> REVOKED = new HashSet<>();

    static {
        REVOKED.add("REVOKED0000000000001");
    }

    /** Known-bad md5 (lower case) to {malware name, malware type}. */
    static final Map<String, Object[]> BAD_MD5S = new LinkedHashMap<>();

    static {
        try (java.io.InputStream in = StradaServer.class.getResourceAsStream("bad-sample.apk")) {
            if (in != null) {
                java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
                StringBuilder hex = new StringBuilder();
                for (byte b : md5.digest(in.readAllBytes())) {
                    hex.append(String.format("%02x", b));
                }
                BAD_MD5S.put(hex.toString(), new Object[] {"Android.Trojan.BadSample", 1});
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** md5s this server has looked at (2.0/ScanApps) and found clean or bad. */
    private final Set<String> seen = Collections.synchronizedSet(new HashSet<String>());
    /** The last device report received. */
    volatile String deviceInfo;

    private final HttpServer server;
    /** "Call keycode" of every request, in order (LookupApps: with the md5s asked). */
    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private StradaServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/StradaSvc/", this::handle);
        server.start();
    }

    static StradaServer start() throws IOException {
        return new StradaServer();
    }

    /** The value for the licence client's host setting. */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<String> requests() {
        return requests;
    }

    private static JSONObject details(String md5) {
        JSONObject d = new JSONObject();
        Object[] bad = BAD_MD5S.get(md5);
        try {
            d.put("md5", md5);
            d.put("malwareType", bad != null ? bad[1] : 0);
            if (bad != null) {
                d.put("malwareName", bad[0]);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return d;
    }

    private JSONObject lookupApps(JSONArray md5s) {
        JSONArray known = new JSONArray();
        JSONArray unknown = new JSONArray();
        for (int i = 0; md5s != null && i < md5s.length(); i++) {
            String md5 = md5s.optString(i).toLowerCase();
            if (BAD_MD5S.containsKey(md5) || seen.contains(md5)) {
                known.put(details(md5));
            } else {
                unknown.put(md5);
            }
        }
        JSONObject reply = new JSONObject();
        try {
            reply.put("appDetails", known);
            reply.put("unknownMd5s", unknown);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    private JSONObject scanApps(JSONArray apps) {
        JSONArray known = new JSONArray();
        for (int i = 0; apps != null && i < apps.length(); i++) {
            JSONObject app = apps.optJSONObject(i);
            if (app != null && app.optString("md5", "").length() > 0) {
                String md5 = app.optString("md5").toLowerCase();
                seen.add(md5);
                known.put(details(md5));
            }
        }
        JSONObject reply = new JSONObject();
        try {
            reply.put("appDetails", known);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/StradaSvc/".length());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String keycode = "";
        JSONObject request;
        try {
            request = new JSONObject(body);
            JSONObject auth = request.optJSONObject("authRequest");
            if (auth != null) {
                keycode = auth.optString("kc", "").replace("-", "").toUpperCase();
            }
        } catch (Exception e) {
            request = new JSONObject();
        }
        JSONArray md5s = request.optJSONArray("md5s");
        requests.add(path + " " + keycode + (md5s != null ? " " + md5s : ""));
        String reply;
        int status = 200;
        switch (path) {
            case "CheckLicense":
                reply = REVOKED.contains(keycode)
                        ? "{\"Result\":{\"status\":3,\"message\":\"keycode disabled\"}}"
                        : "{\"Result\":{\"status\":1,\"message\":\"invalid keycode\"}}";
                break;
            case "CreateAccount":
                reply = "{\"status\":2,\"message\":\"account not created: licence refused\"}";
                break;
            case "VerifyAccount":
                reply = "{\"status\":2,\"message\":\"account not verified: licence refused\"}";
                break;
            case "OrderNotification":
                reply = "{\"status\":0,\"message\":\"order refused\"}";
                break;
            case "EulaAccepted":
                reply = "{\"errorCode\":1,\"errorMessage\":\"licence refused\"}";
                break;
            case "2.0/LookupApps":
                reply = lookupApps(md5s).toString();
                break;
            case "2.0/ScanApps":
                reply = scanApps(request.optJSONArray("apps")).toString();
                break;
            case "2.0/SendDeviceInfo":
                deviceInfo = body;
                reply = "{\"status\":0,\"message\":\"OK\"}";
                break;
            default:
                status = 403;
                reply = "{}";
                break;
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
