/*
 * Holds a response body's bytes and its headers map, and decodes the body as UTF-8 on request.
 */
package com.obdator.security.browser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class ResponseData {

	final byte[] body;

	Map headers;
	

	ResponseData(byte[] body, Map headers) {

		this.body = body;
		
		this.headers = headers;
	}

	public String asString(){
	    try {
			return new String(body,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java requires UTF-8 support, so this fallback is not expected to run.
			return "";
		}
	}
}
