/*
 * Handler that dispatches messages as usual but logs and drops WindowManager.BadTokenException.
 * Any other exception still propagates.
 */
package com.obdator.security;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

class SafeHandler extends Handler {

	@Override
	public void dispatchMessage(Message msg) {
	    try {
	        super.dispatchMessage(msg);
	    }
	    catch( WindowManager.BadTokenException e ){
	        // Handle the BadTokenException here
	    	Logger.info("BadTokenException ", e);
	    }
	}
}
