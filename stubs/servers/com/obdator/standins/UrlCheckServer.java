/*
 * Stand-in for the URL reputation server (HttpUrlChecker posts to .../ptc/lookupurl). It answers
 * each lookup from its own list of bad domains and pages, in the reply format HttpUrlChecker
 * parses: the request's auth block and version echoed, one result per URL ("result" is the
 * ThreatType code: 1 bad page, 2 bad domain, 3 suspicious, 6 phishing, 5 clean).
 */
package com.obdator.standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UrlCheckServer {
    /** Whole domains (and their subdomains) with their result code. */
    static final Map<String, Integer> BAD_DOMAINS = new LinkedHashMap<>();
    /** Single pages (host/path, no scheme) with their result code. */
    static final Map<String, Integer> BAD_PAGES = new LinkedHashMap<>();

    static {
        BAD_DOMAINS.put("malware-domain.test", 2);
        BAD_DOMAINS.put("phishing-bank.test", 6);
        BAD_DOMAINS.put("suspicious-ads.test", 3);
        BAD_PAGES.put("files.example-share.test/trojan.apk", 1);
    }

    private final HttpServer server;

    private UrlCheckServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ptc/lookupurl", this::lookup);
        server.start();
    }

    static UrlCheckServer start() throws IOException {
        return new UrlCheckServer();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ptc/lookupurl";
    }

    static int classify(String url) {
        String key = url.toLowerCase();
        if (key.endsWith("/")) {
            key = key.substring(0, key.length() - 1);
        }
        Integer page = BAD_PAGES.get(key);
        if (page != null) {
            return page;
        }
        String host = key.contains("/") ? key.substring(0, key.indexOf('/')) : key;
        for (Map.Entry<String, Integer> e : BAD_DOMAINS.entrySet()) {
            if (host.equals(e.getKey()) || host.endsWith("." + e.getKey())) {
                return e.getValue();
            }
        }
        return 5;
    }

    private void lookup(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            JSONArray results = new JSONArray();
            JSONArray urls = request.getJSONArray("urls");
            for (int i = 0; i < urls.length(); i++) {
                JSONObject u = urls.getJSONObject(i);
                int code = classify(u.getString("url"));
                JSONObject r = new JSONObject();
                r.put("id", u.optInt("id"));
                r.put("result", code);
                r.put("a1cat", 0);
                r.put("bcri", code == 5 ? 90 : 10);
                r.put("categories", new JSONArray());
                results.put(r);
            }
            JSONObject response = new JSONObject();
            response.put("auth", request.getJSONObject("auth"));
            response.put("ver", request.getInt("ver"));
            response.put("urls", results);
            reply = response.toString();
        } catch (Exception e) {
            status = 400;
            reply = "{}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
