/*
 * Static helpers for talking to an HTTP server: checking connectivity, URL-encoding parameters,
 * and sending GET or POST requests through HttpURLConnection. httpGet and httpPost set up the
 * connection and apply optional headers. They then check the status code and pass the response or
 * error stream to readStream, which joins the body into one string. Only status 200 yields a body;
 * any other status is logged and gives null, while I/O failures reach the caller as IOException.
 * Each connection is disconnected in a finally block.
 */
package com.obdator.security;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public class WebRequestHelper {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that case counts as
        // disconnected.
        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();

        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        return isConnected;
    }

    public static String urlEncode(String parameter) {
        String encodedParameter = null;

        try {
            // Uses form encoding, so for example "a b&c" becomes "a+b%26c". If the charset were
            // unsupported, the result would be null after logging.
            encodedParameter = URLEncoder.encode(parameter, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            Logger.error("WebRequestHelper", String.format("Unable to encode URL parameter.  Parameter: %s, Exception: %s", parameter, e.getMessage()));
        }

        return encodedParameter;
    }

    /**
     * Reads the whole stream as text in the platform default charset. Line breaks are dropped, so
     * "a\nb" becomes "ab". An IOException reaches the caller. Closing the reader also closes the
     * stream.
     */
    private static String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        // A null stream, such as getErrorStream returns when the server sent no error body, yields
        // an empty string.
        if (is == null) {
            return sb.toString();
        }
        BufferedReader br = null;
        String line;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        }
        catch (IOException e) {
            Logger.error("WebRequestHelper", "Exception occurred while getting response as string. Message: " + e.getMessage());
            // Rethrown after logging, so the request fails instead of returning a partial body.
            throw e;
        }
        finally {
            if (br != null) {
                try {
                    br.close();
                }
                catch (IOException e) {
                    Logger.error("WebRequestHelper", "Exception occurred while closing bufferedReader. Message: " + e.getMessage());
                }
            }
        }

        return sb.toString();
    }

    static String httpGet(String url, Map headers) throws IOException {
        URL address;
        HttpURLConnection con = null;
        String response = null;
        try {
            address = new URL(url);
            con = (HttpURLConnection) address.openConnection();
            con.setRequestMethod("GET");
            // Only the connect timeout, 15 seconds, is set; reading the response has no timeout
            // here.
            con.setConnectTimeout(15000);

            if(headers != null) {
                // The raw Map is iterated as String entries, so every header key and value must be
                // a String, or a ClassCastException is thrown.
                Set<Map.Entry<String, String>> headerEntrySet = headers.entrySet();

                for (Map.Entry<String, String> header : headerEntrySet) {
                    con.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            con.connect();

            int getResponse = con.getResponseCode();
            // Any status other than 200, including other 2xx codes such as 201 or 204, leaves the
            // response null.
            if (getResponse != HttpURLConnection.HTTP_OK) {
                // The error body is read only so it can be included in the log message.
                String errorString = readStream(con.getErrorStream());
                Logger.error("WebRequestHelper", String.format("Transport error occurred while issuing GET request.  URL: %s, Http Response Code: %s, Error: %s", url, getResponse, errorString));
            }
            else {
                response = readStream(new BufferedInputStream(con.getInputStream()));
            }
        }
        finally {
            // Close connection to release resources for this connection.
            if (con != null) {
                con.disconnect();
            }
        }

        return response;
    }

    static String httpPost(String url, Map headers, String json) throws IOException {
        URL address;
        HttpURLConnection con = null;
        String response = null;
        try {
            address = new URL(url);
            con = (HttpURLConnection) address.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setConnectTimeout(15000);
            con.setRequestProperty("Content-Type", "application/json");
            // Non-persistent connection.
            con.setRequestProperty("Connection", "close");


            if(headers != null) {
                Set<Map.Entry<String, String>> headerEntrySet = headers.entrySet();

                for (Map.Entry<String, String> header : headerEntrySet) {
                    // Caller headers are applied after the defaults, so a caller-supplied
                    // Content-Type or Connection header replaces them.
                    con.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            // Getting the output stream opens the connection, so the later connect() call does
            // nothing further; the JSON is written in the platform default charset.
            OutputStreamWriter osw = new OutputStreamWriter(con.getOutputStream());
            osw.write(json);
            osw.flush();
            osw.close();

            con.connect();

            int getResponse = con.getResponseCode();
            if(getResponse != HttpURLConnection.HTTP_OK) {
                String errorString = readStream(con.getErrorStream());
                // The logged message includes the full JSON request body.
                Logger.error("WebRequestHelper", String.format("Transport error occurred while issuing POST request.  URL: %s, JSON: %s, Http Response Code: %s, Error: %s", url, json, getResponse, errorString));
            }
            else {
                response = readStream(new BufferedInputStream(con.getInputStream()));
            }
        }
        finally {

            // Close connection to release resources for this connection.
            if (con != null) {
                con.disconnect();
            }
        }

        return response;
    }
}
