/*
 * Hands the login-check reply to a LoginCheckXmlHandler for parsing; a failed request does
 * nothing.
 */
package com.dranenix;

public final class LoginCheckHandler extends RequestHandler {
	@Override
	public void Success(String response) {
		LoginCheckXmlHandler xmlHandler = new LoginCheckXmlHandler(this);
		
    	LPCommon.instance.parsexml(response, xmlHandler);
	}

	@Override
	public void Failure() {
	}
}
