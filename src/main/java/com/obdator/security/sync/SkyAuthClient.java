/*
 * Signs in over two JSON posts and turns the reply into an AuthResult, and sends other requests
 * through a fresh Apache HttpClient per call. authenticate records the app version, then
 * authenticateAccount posts a preauth step whose token and ts feed the hashed-password auth step,
 * both through postJson and execute. addHeaders stamps a User-Agent built from the static
 * appVersion, the only shared state, plus credential headers when given; executeWithRetry calls it
 * again before its one retry.
 */
package com.obdator.security.sync;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

import com.obdator.security.Logger;
import com.obdator.security.PrefsStore;

// This class is used to get the authentication header to hit the Sky API.
public class SkyAuthClient {

    /**
     * Null until loadAppVersion runs; then it holds the package versionName, or "3.0" if the
     * lookup threw.
     */
    private static String appVersion = null;

    /**
     * Lines are read with the platform default charset and joined with no separators, so a
     * multi-line body comes back as one line.
     */
    public static String readStreamToString(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String output;
        while ((output = reader.readLine()) != null) {
            sb.append(output);
        }
        return sb.toString();
    }

    private static void logResponse(HttpResponse response) {
    }

    private static void logRequest(HttpUriRequest request) {
    }

    /**
     * Retries only on a 401 with both response and credentials present; the credentials then
     * decide, so null credentials never cause a second send.
     */
    private static boolean shouldRetry(HttpResponse response, RequestCredentials credentials) {
        if (response != null && credentials != null && response.getStatusLine().getStatusCode() == 401) {
            return credentials.shouldReauthenticate();
        } else {
            return false;
        }
    }

    /**
     * At most one retry. The same request object is sent again with its headers refreshed from the
     * credentials, and the second response is returned whatever its status.
     */
    public static HttpResponse executeWithRetry(final HttpUriRequest request, final RequestCredentials credentials) throws IOException {
        HttpResponse response = execute(request);
        if (shouldRetry(response, credentials)) {
            // setHeader replaces earlier headers of the same name, so the resend carries the
            // Authorization now held by the credentials.
            addHeaders(request, credentials);
            response = execute(request);
        }
        return response;
    }

    public static HttpResponse execute(HttpUriRequest request) throws IOException {
        logRequest(request);
        HttpClient httpClient = newHttpClient();
        HttpResponse response = httpClient.execute(request);
        logResponse(response);
        return response;
    }

    private static DefaultHttpClient newHttpClient() {
        HttpParams params = new BasicHttpParams();
        // Connect and socket-read timeouts are both 30000 ms, so a stalled server fails the call
        // with an IOException after 30 seconds.
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        DefaultHttpClient client = new DefaultHttpClient(params);
        // HTTPS trusts what HttpsURLConnection currently trusts, as downloadFile does.
        client.getConnectionManager().getSchemeRegistry().register(new Scheme("https",
                new SSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory()), 443));
        return client;
    }

    private static String getAppVersion()
    {
        return appVersion == null ? "3.0" : appVersion;
    }

    private static void loadAppVersion(Context context)
    {
        if (appVersion == null) {
            try
            {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVersion = info.versionName;
            }
            catch (Exception e) {
                // appVersion is still null here, so this stores "3.0" and later calls skip the
                // lookup.
                appVersion = getAppVersion();
            }
        }
    }

    /**
     * postJson passes null credentials, so only the three fixed headers go out on sign-in posts.
     */
    protected static void addHeaders(final HttpUriRequest request, final RequestCredentials credentials) {
        request.setHeader("User-Agent", "Acme OnlineStorage Client/" + getAppVersion() + " (Android Mobile)");
        request.setHeader("DataServiceVersion", "2.0");
        request.setHeader("MaxDataServiceVersion", "2.0");

        if (credentials != null) {
            request.setHeader("Device-Info", credentials.getDeviceInfo());
            request.setHeader("Authorization", credentials.getAuthorization());
        }
    }

    /**
     * Encodes UTF-16LE bytes, two per char, and strips the newlines Base64.DEFAULT adds; for
     * example "ab" becomes bytes 61 00 62 00, then "YQBiAA==".
     */
    protected static String base64Utf16(String str) throws UnsupportedEncodingException {
        return Base64.encodeToString(str.getBytes("UTF-16LE"), Base64.DEFAULT).replaceAll("\\n", "");
    }

    /**
     * The https URI of path under an account base "host[:port]/base" (RequestCredentials.getAccountId).
     * A port goes in the URI's own field, because java.net.URI reads a host holding ':' as an IPv6
     * address.
     */
    static URI makeUri(String accountId, String path) throws URISyntaxException {
        // Example: "files.example:8443/v1" with path "/list" gives host "files.example", port 8443
        // and URI path "/v1/list"; with no slash the base is empty, with no colon the port stays
        // -1, and a non-numeric port throws NumberFormatException.
        int slash = accountId.indexOf('/');
        String host = (slash < 0) ? accountId : accountId.substring(0, slash);
        String base = (slash < 0) ? "" : accountId.substring(slash);
        int port = -1;
        int colon = host.lastIndexOf(':');
        if (colon >= 0) {
            port = Integer.parseInt(host.substring(colon + 1));
            host = host.substring(0, colon);
        }
        return new URI("https", null, host, port, base + path, null, null);
    }

    protected static JSONObject parseJson(String data) throws JSONException {
        // A null or empty body gives an empty object, so a later getString on it throws
        // JSONException for the missing key.
        if (data != null && data.length() >= 1) {
            return new JSONObject(data);
        } else {
            return new JSONObject();
        }
    }

    /**
     * Returns the parsed reply for status 200 and null for any other status.
     */
    private static JSONObject postJson(String url, StringBuilder body) throws IOException, JSONException {
        HttpPost post = new HttpPost(url);
        StringEntity params = new StringEntity(body.toString(), "UTF-8");
        params.setContentType("application/json");
        post.setEntity(params);

        addHeaders(post, null);
        post.setHeader("Accept", "application/json");
        post.setHeader("Content-type", "application/json");
        post.setHeader("Accept-Charset", "utf-8");

        HttpResponse response = execute(post);
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            return parseJson(readStreamToString(response.getEntity().getContent()));
        } else {
            return null;
        }
    }

    /**
     * Returns null when a post fails, a required field is missing, or anything throws.
     */
    private static AuthResult authenticateAccount(String url, String lkey, String email, String password) {

        try {
            StringBuilder sb = new StringBuilder();

            sb.append("{\r\n");
            sb.append("\"trans\":\"preauth\",\r\n");
            sb.append("\"email\":" + JSONObject.quote(email) + ",\r\n");
            sb.append("\"lkey\":" + JSONObject.quote(lkey.trim()) + "\r\n");
            sb.append("}");

            JSONObject o = postJson(url, sb);
            if (o == null) {
                return null;
            }

            // Both ts and token are required from the preauth reply; a missing one throws and ends
            // in a null result.
            String ts = o.getString("ts");
            String token = o.getString("token");

            // The password itself is not sent: it is appended to the token, hashed with SHA-256
            // over UTF-8, and the Base64 digest without newlines goes out as passh.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] encodedhash = digest.digest((token + password).getBytes("UTF-8"));
            String hashedPassword = Base64.encodeToString(encodedhash, Base64.DEFAULT).replaceAll("\\n", "");

            sb.setLength(0); // clear StringBuilder
            sb.append("{\r\n");
            sb.append("\"trans\":\"auth\",\r\n");
            sb.append("\"version\":\"2.0\",\r\n");
            sb.append("\"lcode\":\"EN\",\r\n");
            sb.append("\"email\":" + JSONObject.quote(email) + ",\r\n");
            sb.append("\"lkey\":" + JSONObject.quote(lkey.trim()) + ",\r\n");
            sb.append("\"passh\":\"" + hashedPassword + "\",\r\n");
            sb.append("\"ts\":\"" + ts + "\",\r\n");
            sb.append("\"services\": [\r\n\"SB\"\r\n]\r\n");
            sb.append("}");

            o = postJson(url, sb);
            if (o == null) {
                return null;
            }

            // Success is checked ignoring case; the first services entry then goes to AuthResult
            // with isCookie true, so its cookie field forms the header.
            if ("true".equalsIgnoreCase(o.getString("success"))) {
                JSONObject service = o.getJSONArray("services").getJSONObject(0);
                return new AuthResult(service, true);
            }

            // Get here, the auth was not successful
            Logger.error("Error authenticating with skyDb: " + o.optString("msg"));
            // The whole reply goes to AuthResult, which leaves authHeader null and puts msg in
            // regionId; a reply without msg throws, and null is returned instead.
            return new AuthResult(o, true);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static AuthResult authenticate(Context context, String lkey, String email, String password)
    {
        // Loading the version first puts the real package version in both sign-in posts; the
        // PREF_SYNC_SIGNIN_URL preference can override the sign-in URL.
        loadAppVersion(context);
        return authenticateAccount(PrefsStore.getStringPref(context, "PREF_SYNC_SIGNIN_URL",
                "https://signin.service.example/authenticate?v=2.0&t=a"), lkey, email, password);
    }
}
