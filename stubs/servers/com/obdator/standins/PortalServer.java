/*
 * Stand-in for the mobile portal (PasswordManager: POST https://<PREF_MOBILE_PORTAL_HOST>/api/<function>,
 * JSON {"params":{...},"type":n}, reply {"resultCode":"n","info":...}; "send-batch" posts an array
 * of such messages, each with its "function", and gets an array of replies in the same order) and
 * for the keycode lookup (KeycodeFetcher: POST <portal server>/StradaSvc/1/GetUserKeycode?userId=,
 * reply a quoted keycode). It keeps accounts, devices with their settings, alerts, activities,
 * check-ins, locate responses and queued commands in its own state and answers each call from it.
 * Result codes as the app reads them: 0 success, 1 failure, 2 invalid logon, 3 invalid device,
 * 5 invalid parameters, 7 function not supported. While "down" it drops every connection unanswered.
 */
package com.obdator.standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PortalServer {

    /** One account: its password hash and the keycode the portal holds for it. */
    public static final class Account {
        public final String email;
        public String passwordHash;
        public String keycode;

        Account(String email, String passwordHash, String keycode) {
            this.email = email;
            this.passwordHash = passwordHash;
            this.keycode = keycode;
        }
    }

    /** One device of an account and what it has reported. */
    public static final class Device {
        public final String id;
        public final String email;
        public final Map<String, String> settings = new LinkedHashMap<>();
        /** Every setting change as "id=value", in arrival order. */
        public final List<String> settingChanges = new ArrayList<>();
        public final Map<Integer, Integer> alerts = new LinkedHashMap<>();
        public final List<JSONObject> activities = new ArrayList<>();
        public final List<JSONObject> commands = new ArrayList<>();
        public final List<String> acknowledged = new ArrayList<>();
        public final List<JSONObject> locateResponses = new ArrayList<>();
        public final List<JSONObject> checkIns = new ArrayList<>();
        public String keycode;

        Device(String id, String email) {
            this.id = id;
            this.email = email;
        }
    }

    private final HttpServer server;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    /** Every function called, in order, batched ones included. */
    private final List<String> calls = new ArrayList<>();
    private int nextAlertId = 100;
    private int nextCommandId = 1;
    private volatile boolean down;

    private PortalServer(HttpServer server) {
        this.server = server;
    }

    public static PortalServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        PortalServer portal = new PortalServer(http);
        http.createContext("/", portal::handle);
        http.start();
        return portal;
    }

    /** host:port, the form PREF_MOBILE_PORTAL_HOST takes. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** Base URL of the keycode lookup server. */
    public String url() {
        return "http://" + host();
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    // ---- state, as a portal user or support would see it ----

    public synchronized void addAccount(String email, String passwordHash, String keycode) {
        accounts.put(email.toLowerCase(), new Account(email.toLowerCase(), passwordHash, keycode));
    }

    /** A device registered for the account, as create-account registers it. */
    public synchronized Device addDevice(String id, String email) {
        Device device = new Device(id, email.toLowerCase());
        devices.put(id, device);
        return device;
    }

    public synchronized Account account(String email) {
        return accounts.get(email.toLowerCase());
    }

    public synchronized Device device(String id) {
        return devices.get(id);
    }

    /** Queues a remote command for the device, as the portal's web page does; returns its id. */
    public synchronized String queueCommand(String deviceId, int commandSpecifier, String commandData, String message) {
        Device device = devices.get(deviceId);
        if (device == null) {
            throw new IllegalStateException("unknown device " + deviceId);
        }
        String id = String.valueOf(nextCommandId++);
        JSONObject command = new JSONObject();
        try {
            command.put("commandSpecifier", String.valueOf(commandSpecifier));
            command.put("commandId", id);
            command.put("commandData", commandData);
            command.put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        device.commands.add(command);
        return id;
    }

    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public synchronized void reset() {
        accounts.clear();
        devices.clear();
        calls.clear();
        down = false;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        if (down) {
            exchange.close();
            return;
        }
        String body = read(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        String reply;
        int status = 200;
        try {
            if (path.startsWith("/api/")) {
                String function = path.substring("/api/".length());
                if (function.equals("send-batch")) {
                    record(function);
                    JSONArray messages = new JSONArray(body);
                    JSONArray results = new JSONArray();
                    for (int i = 0; i < messages.length(); i++) {
                        JSONObject message = messages.getJSONObject(i);
                        results.put(call(message.optString("function"), message));
                    }
                    reply = results.toString();
                } else {
                    reply = call(function, new JSONObject(body)).toString();
                }
            } else if (path.endsWith("/GetUserKeycode")) {
                String keycode = lookupKeycode(query(exchange.getRequestURI().getRawQuery()).get("userId"));
                if (keycode == null) {
                    status = 404;
                    reply = "no keycode for this account";
                } else {
                    reply = "\"" + keycode + "\"";
                }
            } else {
                status = 404;
                reply = "not found";
            }
        } catch (JSONException e) {
            reply = result(6, null).toString();
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized void record(String function) {
        calls.add(function);
    }

    private synchronized String lookupKeycode(String userId) {
        if (userId == null) {
            return null;
        }
        Account account = accounts.get(userId.toLowerCase());
        return account == null ? null : account.keycode;
    }

    private synchronized JSONObject call(String function, JSONObject message) throws JSONException {
        calls.add(function);
        JSONObject params = message.optJSONObject("params");
        if (params == null) {
            return result(5, null);
        }
        String email = params.optString("email", "").toLowerCase();
        String hash = params.optString("passwordHash", "");
        String deviceId = params.optString("uniqueDeviceId", "");

        if (function.equals("create-account")) {
            Account account = accounts.get(email);
            if (email.isEmpty() || hash.isEmpty()) {
                return result(5, null);
            }
            if (account == null) {
                account = new Account(email, hash, emptyToNull(params.optString("keyCode", "")));
                accounts.put(email, account);
            } else if (!account.passwordHash.equals(hash)) {
                return result(2, null);
            }
            Device device = devices.get(deviceId);
            if (device == null && !deviceId.isEmpty()) {
                device = new Device(deviceId, email);
                devices.put(deviceId, device);
            }
            if (device != null && params.has("keyCode")) {
                device.keycode = emptyToNull(params.optString("keyCode", ""));
            }
            return result(0, null);
        }

        Account account = accounts.get(email);
        if (account == null || !account.passwordHash.equals(hash)) {
            return result(2, null);
        }
        Device device = devices.get(deviceId);
        if (device == null || !device.email.equals(email)) {
            return result(3, null);
        }

        switch (function) {
            case "setting-changed":
                if (!params.has("settingId")) {
                    return result(5, null);
                }
                device.settings.put(params.getString("settingId"), params.optString("newSettingValue"));
                device.settingChanges.add(params.getString("settingId") + "=" + params.optString("newSettingValue"));
                return result(0, null);
            case "add-activity":
                device.activities.add(params);
                return result(0, null);
            case "add-alert": {
                if (!params.has("alertTypeId")) {
                    return result(5, null);
                }
                int alertId = nextAlertId++;
                device.alerts.put(alertId, params.getInt("alertTypeId"));
                JSONObject info = new JSONObject();
                info.put("alertId", alertId);
                return result(0, info);
            }
            case "remove-alert":
                if (device.alerts.remove(params.optInt("alertId", -1)) == null) {
                    return result(1, null);
                }
                return result(0, null);
            case "remove-all-alert":
                device.alerts.clear();
                return result(0, null);
            case "update-keycode":
                device.keycode = emptyToNull(params.optString("keyCode", ""));
                if (device.keycode != null) {
                    account.keycode = device.keycode;
                }
                return result(0, null);
            case "acknowledge-command": {
                String commandId = params.optString("commandId", "");
                for (Iterator<JSONObject> it = device.commands.iterator(); it.hasNext();) {
                    if (it.next().optString("commandId").equals(commandId)) {
                        it.remove();
                        device.acknowledged.add(commandId);
                        return result(0, null);
                    }
                }
                return result(9, null);
            }
            case "locate-response":
                device.locateResponses.add(params);
                return result(0, null);
            case "retrieve-command-queue": {
                JSONArray info = new JSONArray();
                for (JSONObject command : device.commands) {
                    info.put(new JSONObject(command.toString()));
                }
                return result(0, info);
            }
            case "device-check-in":
                device.checkIns.add(params);
                return result(0, null);
            default:
                return result(7, null);
        }
    }

    private static JSONObject result(int code, Object info) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("resultCode", String.valueOf(code));
            if (info != null) {
                reply.put("info", info);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() || s.equals("null") ? null : s;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
