/*
 * Sends JSON POST requests for license, account, order, EULA, app lookup and device-info calls to
 * a list of service endpoints, and parses the replies with Gson. getInstance keeps one shared
 * client per keycode-and-locale key and rebuilds it after that key changes or setHost changes the
 * endpoint list. Each request method except sendDeviceInfo builds a map holding the shared
 * authRequest, then goes through postRequest, which tries the shuffled endpoints in order via
 * postToEndpoints and execute. Once every endpoint has failed with a network error, a
 * fifteen-minute back-off blocks further calls until it expires or resetCongestion clears it.
 * Response headers gather in a locked map that drainResponseHeaders empties.
 */
package com.obdator.engine.common.strada;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obdator.engine.common.CloudObjects;
import com.obdator.engine.common.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class StradaClient {
    /**
     * Shared client handed out by getInstance; set to null to force a rebuild when the keycode,
     * locale or endpoint list changes.
     */
    private static StradaClient instance = null;
    /**
     * Dash-free keycode joined with language and country code, e.g. "ABCDenUSA"; a different value
     * on the next getInstance discards instance.
     */
    private static String cachedKey = null;

    private static Gson gson = new Gson();
    private List endpoints = null;
    /**
     * Together with port and customHost, builds the custom endpoint URL; setHost sets all three,
     * and customHost null selects the two built-in endpoints.
     */
    private static String protocol = "https://";
    private static String port = ":443";
    private static String customHost = null;
    /**
     * Epoch milliseconds of the last failure across all endpoints; 0 means no back-off.
     */
    private long lastFailureTime = 0;
    private String apiKey = null;
    private AccountAction authRequest = null;
    /**
     * Names and values of headers from accepted responses since the last drain; a later value for
     * a name replaces the earlier one; guarded by headerLock.
     */
    private Map<String, String> responseHeaders = new HashMap();
    private final Object headerLock = new Object();

    /**
     * Shuffles the given list in place, so each client tries its endpoints in its own random
     * order.
     */
    public StradaClient(List endpoints, String apiKey, AccountAction authRequest) {
        this.endpoints = endpoints;
        this.apiKey = apiKey;
        this.authRequest = authRequest;
        shuffleEndpoints();
    }

    /**
     * The network is checked first: with no connected network it throws StradaConnectionException,
     * then StradaKeycodeException when the keycode is null or empty once its dashes are removed.
     * Unless shareInstance is true, the back-off is cleared before returning. Account requests use
     * fixed "en" and "USA", so the device locale does not affect them.
     */
    public static StradaClient getInstance(Context context, String keycode, String deviceKey, boolean shareInstance, boolean isAccountRequest) throws StradaKeycodeException, StradaConnectionException {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isConnected()) {
            String key = keycode;
            if(keycode != null) {
                key = keycode.replace("-", "");
            }

            // A keycode of only dashes, such as "--", becomes empty here and is rejected.
            if(key != null && key.length() >= 1) {
                String lang = "en";
                String country = "USA";
                if(!isAccountRequest) {
                    lang = Locale.getDefault().getLanguage();
                    country = Locale.getDefault().getISO3Country();
                }

                // Example: keycode "AB-CD" on an account request gives "ABCDenUSA"; any other
                // locale or keycode produces a different key and forces a new client.
                String localeKey = key + lang + country;
                if(!localeKey.equals(cachedKey)) {
                    cachedKey = localeKey;
                    instance = null;
                    Logger.logInfo("Reset m_strada to null after keycode or locale replacement");
                }

                if(instance == null) {
                    String versionName = "3.0.0.0";

                    try {
                        versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        Logger.logVerbose("Could not retrieve package version", e);
                    }

                    String numPart = "3.0.0.0";

                    try {
                        String[] versionParts = versionName.split("\\.");
                        if(Integer.parseInt(versionParts[0]) >= 3) {
                            numPart = versionName;
                        }
                    } catch (Exception e) {
                        // keep the default version
                    }

                    String sdkVersion = "" + Build.VERSION.SDK_INT;
                    // deviceKey is passed for both of the first two arguments, and the built
                    // object goes into each map-built request body this client sends.
                    AccountAction authRequest = new AccountAction(deviceKey, deviceKey, country, numPart, sdkVersion, lang, key);
                    instance = new StradaClient(getEndpoints(), "YOUR_API_KEY", authRequest);
                }

                if(instance != null && !shareInstance) {
                    instance.resetCongestion();
                }

                return instance;
            } else {
                throw new StradaKeycodeException("Communications aborted due to missing keycode");
            }
        } else {
            // Even without a network, the existing client's back-off is cleared before the failure
            // is reported.
            if(instance != null) {
                instance.resetCongestion();
            }

            throw new StradaConnectionException("No connection to Internet");
        }
    }

    /**
     * Builds a fresh list on each call, so a constructor's shuffle never reorders a list another
     * client holds. Each URL ends in "/StradaSvc/" so service names can be appended directly.
     */
    private static List getEndpoints() {
        ArrayList endpoints = new ArrayList();
        if(customHost == null) {
            endpoints.add("https://api-a.example" + port + "/StradaSvc/");
            endpoints.add("https://api-b.example" + port + "/StradaSvc/");
        } else {
            endpoints.add(protocol + customHost + port + "/StradaSvc/");
        }

        return endpoints;
    }

    /**
     * Concatenates the current endpoint URLs so setHost can tell whether its change altered them.
     */
    private static String buildEndpointKey() {
        StringBuilder sb = new StringBuilder();
        Iterator iterator = getEndpoints().iterator();

        while(iterator.hasNext()) {
            String url = (String)iterator.next();
            sb.append(url);
        }

        return sb.toString();
    }

    public static String getBaseUrl() {
        return customHost == null?null:protocol + customHost + port;
    }

    public static void setHost(String host) {
        String oldKey = buildEndpointKey();
        // Defaults are reset first so a previous custom scheme or port never carries over.
        protocol = "https://";
        port = ":443";
        if(TextUtils.isEmpty(host)) {
            customHost = null;
        } else {
            int index;
            if(host.startsWith("http://")) {
                protocol = "http://";
                port = ":80";
            } else if(host.startsWith("https://")) {
                protocol = "https://";
                port = ":443";
            }

            index = host.indexOf("://");
            if(index >= 0) {
                host = host.substring(index + 3);
            }

            // Everything from the first colon onward, colon included, becomes port.
            index = host.indexOf(":");
            if(index < 0) {
                customHost = host;
            } else {
                customHost = host.substring(0, index);
                port = host.substring(index);
            }
        }

        if(!oldKey.equals(buildEndpointKey())) {
            instance = null;
        }

    }

    /**
     * Seeding from System.nanoTime gives clients built at different moments different orders.
     */
    private void shuffleEndpoints() {
        long seed = System.nanoTime();
        Random rnd = new Random(seed);
        Collections.shuffle(this.endpoints, rnd);
    }

    /**
     * replaceKey and mcc are sent as "username" and "password" only when both are non-null;
     * otherwise the body carries just authRequest.
     */
    public CheckLicenseResponse checkLicense(String replaceKey, String mcc) throws StradaJsonException, StradaNetworkException, StradaAuthException {
        HashMap reqBody = new HashMap();
        reqBody.put("authRequest", this.authRequest);
        if(replaceKey != null && mcc != null) {
            reqBody.put("username", replaceKey);
            reqBody.put("password", mcc);
        }

        return (CheckLicenseResponse)this.postRequest("CheckLicense?apiKey=" + this.apiKey, gson.toJson(reqBody), false, CheckLicenseResponse.class);
    }

    public ApiResult createAccount(String username, String pass, String phone, boolean canEmail) throws StradaJsonException, StradaNetworkException, StradaAuthException {
        HashMap reqBody = new HashMap();
        reqBody.put("authRequest", this.authRequest);
        reqBody.put("username", username);
        reqBody.put("password", pass);
        reqBody.put("phone", phone);
        reqBody.put("emailOptIn", Boolean.valueOf(canEmail));
        String reqBodyJson = gson.toJson(reqBody);
        return (ApiResult)this.postRequest("CreateAccount?apiKey=" + this.apiKey, reqBodyJson, false, ApiResult.class);
    }

    /**
     * isEncrypted is sent under the key "isSalted".
     */
    public ApiResult verifyAccount(String username, String pass, boolean isEncrypted) throws StradaJsonException, StradaNetworkException, StradaAuthException {
        HashMap reqBody = new HashMap();
        reqBody.put("authRequest", this.authRequest);
        reqBody.put("username", username);
        reqBody.put("password", pass);
        reqBody.put("isSalted", Boolean.valueOf(isEncrypted));
        String reqBodyJson = gson.toJson(reqBody);
        return (ApiResult)this.postRequest("VerifyAccount?apiKey=" + this.apiKey, reqBodyJson, false, ApiResult.class);
    }

    public ApiResult orderNotification(String orderID, int orderType, String productID, long purchaseTime) throws StradaJsonException, StradaNetworkException, StradaAuthException {
        HashMap reqBody = new HashMap();
        reqBody.put("authRequest", this.authRequest);
        reqBody.put("googleOrderNumber", orderID);
        reqBody.put("orderType", Integer.valueOf(orderType));
        reqBody.put("itemID", productID);
        reqBody.put("purchaseTime", Long.valueOf(purchaseTime));
        String reqBodyJson = gson.toJson(reqBody);
        return (ApiResult)this.postRequest("OrderNotification?apiKey=" + this.apiKey, reqBodyJson, false, ApiResult.class);
    }

    /**
     * Gson converts the reply body to a String instead of a model object.
     */
    public String getLicenseRenewUrl() throws StradaJsonException, StradaNetworkException, StradaAuthException {
        HashMap reqBody = new HashMap();
        reqBody.put("authRequest", this.authRequest);
        String reqBodyJson = gson.toJson(reqBody);
        return (String)this.postRequest("GetLicenseRenewUrl?apiKey=" + this.apiKey, reqBodyJson, false, String.class);
    }

    public CloudObjects.EulaResponse acceptEula(int version) throws StradaJsonException, StradaNetworkException, StradaAuthException {
        HashMap reqBody = new HashMap();
        reqBody.put("authRequest", this.authRequest);
        reqBody.put("eulaAccepted", Integer.valueOf(version));
        String reqBodyJson = gson.toJson(reqBody);
        return (CloudObjects.EulaResponse)this.postRequest("EulaAccepted?apiKey=" + this.apiKey, reqBodyJson, false, CloudObjects.EulaResponse.class);
    }

    /**
     * thoroughScan is sent under "onlyDetections" and origin under "scanType"; the md5s array
     * becomes a JSON array.
     */
    public CloudObjects.LookupResponse lookupApps(String[] md5s, boolean thoroughScan, String origin) throws StradaJsonException, StradaNetworkException, StradaAuthException {
        HashMap reqBody = new HashMap();
        reqBody.put("authRequest", this.authRequest);
        reqBody.put("md5s", md5s);
        reqBody.put("onlyDetections", Boolean.valueOf(thoroughScan));
        reqBody.put("scanType", origin);
        String reqBodyJson = gson.toJson(reqBody);
        return (CloudObjects.LookupResponse)this.postRequest("2.0/LookupApps?apiKey=" + this.apiKey, reqBodyJson, false, CloudObjects.LookupResponse.class);
    }

    /**
     * Same reply model as lookupApps, but sends app descriptions under "apps" instead of hashes.
     */
    public CloudObjects.LookupResponse scanApps(CloudObjects.ScannableApp[] apps, boolean thoroughScan) throws StradaJsonException, StradaNetworkException, StradaAuthException {
        HashMap reqBody = new HashMap();
        reqBody.put("authRequest", this.authRequest);
        reqBody.put("apps", apps);
        reqBody.put("onlyDetections", Boolean.valueOf(thoroughScan));
        String reqBodyJson = gson.toJson(reqBody);
        return (CloudObjects.LookupResponse)this.postRequest("2.0/ScanApps?apiKey=" + this.apiKey, reqBodyJson, false, CloudObjects.LookupResponse.class);
    }

    /**
     * Posts the caller's JSON as is, without adding authRequest.
     */
    public ApiResult sendDeviceInfo(String jsonPayload) throws StradaJsonException, StradaNetworkException, StradaAuthException {
        return (ApiResult)this.postRequest("2.0/SendDeviceInfo?apiKey=" + this.apiKey, jsonPayload, false, ApiResult.class);
    }

    /**
     * Every caller in this class passes injectHeader false, so no license request header is added.
     */
    private Object postRequest(String serviceName, String reqBodyJson, boolean injectHeader, Class type) throws StradaJsonException, StradaNetworkException, StradaAuthException {
        String headerJson = encodeAuthHeader(injectHeader);
        String resultJson = postToEndpoints(serviceName, reqBodyJson, headerJson);
        return parseJson(resultJson, type);
    }

    /**
     * With true, serializes authRequest to JSON and Base64-encodes it with flag 2 (NO_WRAP) so the
     * header value has no line breaks; with false it returns null.
     */
    private String encodeAuthHeader(boolean injectHeader) {
        String headerJson = null;
        if(injectHeader) {
            headerJson = gson.toJson(this.authRequest);
            byte[] headerBytes = headerJson.getBytes();
            headerJson = Base64.encodeToString(headerBytes, 2);
        }

        return headerJson;
    }

    /**
     * A null body yields null without parsing; malformed JSON becomes StradaJsonException.
     */
    private Object parseJson(String resultJson, Class type) throws StradaJsonException {
        try {
            Object result = resultJson != null?gson.fromJson(resultJson, type):null;
            return result;
        } catch (JsonSyntaxException e) {
            throw new StradaJsonException(e);
        }
    }

    /**
     * Returns the first successful response. Only StradaNetworkException moves on to the next
     * endpoint. StradaAuthException and StradaJsonException escape at once and do not start the
     * back-off. sneakyThrow rethrows the checked exceptions unchanged.
     */
    private String postToEndpoints(String serviceName, String jsonPayload, String header) throws StradaNetworkException, StradaAuthException {
        try {
            // Checked before any endpoint is contacted, so during back-off no request is sent and
            // lastFailureTime is not renewed.
            this.checkCongestion();
            StringBuilder errors = new StringBuilder();
            Iterator iterator = this.endpoints.iterator();

            while(iterator.hasNext()) {
                String endpoint = (String)iterator.next();

                try {
                    String url = endpoint + serviceName;
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.setHeader("Content-Type", "application/json");
                    if(header != null) {
                        httpPost.setHeader("WRSAM-LIC-REQ", header);
                    }

                    try {
                        StringEntity entity = new StringEntity(jsonPayload, "UTF-8");
                        httpPost.setEntity(entity);
                        logMessage("POSTing data...");
                        logPayload(jsonPayload);
                    } catch (UnsupportedEncodingException encodingException) {
                        throw new StradaJsonException(encodingException);
                    }

                    return this.execute(httpPost);
                } catch (StradaNetworkException networkException) {
                    String message = networkException.getLocalizedMessage();
                    logMessage("POST failed: " + message);
                    // Messages accumulate as "first; second; " so the final exception lists each
                    // endpoint's failure.
                    errors.append(message).append("; ");
                }
            }

            String result;
            // errors is empty only when the endpoint list is empty, and that case ends without
            // starting the back-off.
            if(errors.length() > 0) {
                this.lastFailureTime = (new Date()).getTime();
                result = errors.toString();
                throw new StradaNetworkException(result);
            } else {
                result = "Retries failed for unknown reason";
                throw new StradaNetworkException(result);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Throws while less than 15 minutes (900000 ms) have passed since lastFailureTime. Example: a
     * failure at T and a call at T + 60000 give delay 840000, so the call fails at once; with
     * lastFailureTime 0 the delay is negative and nothing is thrown.
     */
    private void checkCongestion() throws StradaNetworkException {
        long currentTime = (new Date()).getTime();
        long delay = this.lastFailureTime + 15L * 60L * 1000L - currentTime;
        if(delay > 0L) {
            String errorMsg = "Network congestion; wait " + delay + " milliseconds";
            throw new StradaNetworkException(errorMsg);
        }
    }

    /**
     * Clears the back-off so the next call contacts the endpoints again.
     */
    protected void resetCongestion() {
        this.lastFailureTime = 0L;
    }

    /**
     * Sends one request on a new client and returns the body text. The license header is checked
     * before headers are stored and before the status code, so a rejected license fails even on a
     * 200 reply and its headers are never stored.
     */
    private String execute(HttpUriRequest request) throws StradaNetworkException, StradaAuthException {
        HttpClient httpClient = createHttpClient();
        HttpParams httpParams = httpClient.getParams();
        int TIMEOUT_MILLISEC = 30000;
        int SO_TIMEOUT = 300000;
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
        request.setHeader("Connection", "close");
        inspectRequest(request);
        HttpResponse response;
        try {
            // Any failure here, including a 30 s connect or 300 s read timeout, becomes a network
            // error, so the next endpoint is tried.
            response = httpClient.execute(request);
        } catch (Exception e) {
            throw new StradaNetworkException(e);
        }

        inspectResponse(response);
        if(response == null) {
            String message = "Strada response invalid: response is null";
            throw new StradaNetworkException(message);
        } else {
            String responseBody;
            try {
                // Only the first WRSAM-LIC-RESP header is read; without one, the license check is
                // skipped.
                Header[] licenseHeaders = response.getHeaders("WRSAM-LIC-RESP");
                if(licenseHeaders != null && licenseHeaders.length > 0) {
                    String headerValue = licenseHeaders[0].getValue();

                    int licenseCode;
                    try {
                        // Decoding uses flag 0 (DEFAULT). Malformed Base64 or JSON, or a JSON null
                        // that leaves licenseHeader null, all end as StradaAuthException.
                        headerValue = new String(Base64.decode(headerValue, 0));
                        logMessage("HEADER:" + licenseHeaders[0].getName() + "=" + headerValue);
                        LicenseHeader licenseHeader = (LicenseHeader)gson.fromJson(headerValue, LicenseHeader.class);
                        licenseCode = licenseHeader.code;
                    } catch (Exception e) {
                        String message = "Strada auth failure: invalid license header=" + headerValue;
                        throw new StradaAuthException(message);
                    }

                    // A code of 0 or below passes; a decoded header without "code" also passes
                    // because the int defaults to 0.
                    if(licenseCode > 0) {
                        String message = "Strada auth failure: license status code=" + licenseCode;
                        throw new StradaAuthException(message);
                    }
                }

                // Stored before the status check, so headers of 403, 404 or 500 replies are still
                // collected.
                this.storeHeaders(response.getAllHeaders());
                StatusLine statusLine = response.getStatusLine();
                if(statusLine == null) {
                    String message = "Strada response invalid: status is null";
                    throw new StradaNetworkException(message);
                }

                int statusCode = statusLine.getStatusCode();
                // Codes up to 300 count as success. 403 and 404 end the whole request as auth
                // failures; any other code above 300, e.g. 500 or 302, is a network failure that
                // moves on to the next endpoint.
                if(statusCode > 300) {
                    String errorMessage;
                    if(statusCode != 404 && statusCode != 403) {
                        errorMessage = "Strada response invalid: unexpected status code=" + statusCode;
                        throw new StradaNetworkException(errorMessage);
                    }

                    errorMessage = "Strada auth failure: status code=" + statusCode;
                    throw new StradaAuthException(errorMessage);
                }

                try {
                    responseBody = EntityUtils.toString(response.getEntity());
                    if(responseBody == null) {
                        String msg = "Strada response invalid: returnValue is null";
                        throw new StradaNetworkException(msg);
                    }
                } catch (Exception e) {
                    String message = "Strada response invalid: unexpected result ";
                    throw new StradaNetworkException(message, e);
                }
            } finally {
                // Runs on success and on each failure after a reply arrived, releasing the entity
                // and aborting the request; errors here are only printed.
                try {
                    response.getEntity().consumeContent();
                    request.abort();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            logResponseBody(responseBody);
            return responseBody;
        }
    }

    /**
     * Hands back a copy of the headers gathered since the last call and empties the store, so two
     * calls in a row give the data once and then an empty map.
     */
    public Map drainResponseHeaders() {
        synchronized(this.headerLock) {
            HashMap headers = new HashMap();
            headers.putAll(this.responseHeaders);
            this.responseHeaders.clear();
            return headers;
        }
    }

    /**
     * A header name seen again replaces the earlier value; null or empty arrays change nothing.
     */
    private void storeHeaders(Header[] headers) {
        if(headers != null && headers.length > 0) {
            synchronized(this.headerLock) {
                for(int i = 0; i < headers.length; ++i) {
                    this.responseHeaders.put(headers[i].getName(), headers[i].getValue());
                }

            }
        }
    }

    /**
     * Same 30-second connect and 300-second read timeouts that execute sets again on the client's
     * params.
     */
    private static DefaultHttpClient createHttpClient() {
        HttpParams httpParameters = new BasicHttpParams();
        int TIMEOUT_MILLISEC = 30000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_MILLISEC);
        int SO_TIMEOUT = 300000;
        HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
        return new DefaultHttpClient(httpParameters);
    }

    // Debug hooks, intentionally empty.
    private static void inspectRequest(HttpUriRequest request) {
    }

    private static void inspectResponse(HttpResponse response) {
    }

    private static void logResponseBody(String responseBody) {
    }

    private static void logPayload(String payload) {
    }

    private static void logMessage(String payload) {
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
