package com.obdator.security;

import java.util.Map;

/**
 * One web request for WebRequestTask: the URL, its headers, "GET" or "POST", and the JSON body of
 * a POST.
 */
public class WebRequest {
	final String url;
	final Map headers;
	final String requestType;
	final String json;

	public WebRequest(String url, Map headers, String requestType, String json) {
		this.url = url;
		this.headers = headers;
		this.requestType = requestType;
		this.json = json;
	}
}
