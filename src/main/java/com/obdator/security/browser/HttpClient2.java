package com.obdator.security.browser;

import com.obdator.security.browser.analytics.SecureLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Small HTTP client for the licence calls. A 2xx answer comes back as ResponseData; everything
 * else is thrown as one of the browser's checked exceptions.
 */
public class HttpClient2 {

	private static final int TIMEOUT_MS = 30000;

	public ResponseData get(String url, Map<String, String> headers, String body) throws NetworkException, ServerException, ResponseException, KeycodeException {
		return execute("GET", url, headers, body);
	}

	public ResponseData post(String url, Map<String, String> headers, String body) throws NetworkException, ServerException, ResponseException, KeycodeException {
		return execute("POST", url, headers, body);
	}

	private ResponseData execute(String method, String url, Map<String, String> headers, String body) throws NetworkException, ServerException, ResponseException, KeycodeException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet())
					conn.setRequestProperty(header.getKey(), header.getValue());
			}
			if (body != null && method.equals("POST")) {
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				try {
					os.write(body.getBytes("UTF-8"));
				} finally {
					os.close();
				}
			}

			int status = conn.getResponseCode();
			if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN)
				throw new KeycodeException("HTTP " + status + " from " + url);
			if (status >= 500)
				throw new ServerException("HTTP " + status + " from " + url);
			if (status < 200 || status >= 300)
				throw new ResponseException("HTTP " + status + " from " + url);

			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = is.read(buffer)) != -1)
					out.write(buffer, 0, n);
			} finally {
				is.close();
			}
			return new ResponseData(out.toByteArray(), conn.getHeaderFields());
		} catch (IOException e) {
			SecureLog.warn("HttpClient2 " + method + " " + url + " failed", e);
			throw new NetworkException(e.toString());
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
