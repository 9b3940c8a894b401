package com.obdator.security;

import android.os.AsyncTask;

import java.io.IOException;

/**
 * Class that executes request asynchronously on background thread.
 */
public class WebRequestTask extends AsyncTask<WebRequest, Void, String> {
    /**
     * While this is null, the result is computed and then dropped.
     */
    private ResultCallback2 listener = null;

    @Override
    protected String doInBackground(WebRequest... params) {
        // Runs on the background thread.
        return executeRequest(params);
    }

    @Override
    protected void onPostExecute(String result) {
        // AsyncTask calls this on the UI thread, which is what notifyListener requires.
        notifyListener(result);
    }

    /**
     * Register an object to receive a callback with the result
     * after the worker has completed it's work.
     * @param listener Listener to be notified.
     */
    public void setListener(ResultCallback2 listener) {
        this.listener = listener;
    }

    /**
     * Executes the GET or POST request described by the first parameter.
     * @return The response from the web server, or null on failure.
     */
    protected String executeRequest(WebRequest... params) {
        String response = null;

        // Only the first request is used. Extra ones are ignored, and an empty array throws.
        WebRequest webRequest = params[0];
        try {
            // The match is case-sensitive. Any type other than "GET" or "POST" sends nothing and
            // returns null.
            if(webRequest.requestType.equals("GET")) {
                response = WebRequestHelper.httpGet(webRequest.url, webRequest.headers);
            }
            else if(webRequest.requestType.equals("POST")) {
                response = WebRequestHelper.httpPost(webRequest.url, webRequest.headers, webRequest.json);
            }
        }
        catch (IOException e) {
            // The exception is swallowed, so the listener gets null, the same as for a non-200
            // status.
            Logger.error("WebRequestHelper", String.format("Unable to execute web request. URL: %s, Request type: %s, Exception: %s", webRequest.url, webRequest.requestType, e.getMessage()));
        }

        return response;
    }

    /**
     * Notifies the registered listener that the work has been completed.
     * Must be invoked on the UI thread.
     * @param result The response from the web server.
     */
    protected void notifyListener(String result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
