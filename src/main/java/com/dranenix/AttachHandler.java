/*
 * Stores a fetched attachment through save_attach while still logged in; a failure only records
 * the request error.
 */
package com.dranenix;

public final class AttachHandler extends RequestHandler {

	public AttachHandler() {
	}

	@Override
	public void Success(final String s) {
		if (!LPCommon.instance.loggedin)
			return;
		LPCommon.instance.save_attach(s);
	}

	@Override
	public void Failure() {
		makerequesterror();
	}
}
