package com.obdator.security;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

public abstract class ScanCallback 
{
	private static final Class[] parameterTypes = {IntentSender.class, int.class, Intent.class, int.class, int.class, int.class};

	private Handler handler;

	abstract public void onStateChanged(boolean running);

	abstract public void onResult(final OrderState result, final String message, final int scanType, final long messageTime, final String packageName, final boolean displayNotification);
	
	void postResult(final OrderState result, final String message, final int scanType, 
			final long messageTime, final String packageName, final boolean displayNotification)
	{
		// onResult runs on the handler's thread, not the caller's, and the arguments travel in a
		// CallbackRunnable.
		handler.post(new CallbackRunnable(this, result, message, scanType, messageTime, packageName, displayNotification));
	}
}
