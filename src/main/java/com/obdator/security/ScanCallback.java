/*
 * Observer base for scan state and results. postResult lets any thread deliver a result by posting
 * a CallbackRunnable to a handler on the main looper, which then calls the subclass's onResult.
 */
package com.obdator.security;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

public abstract class ScanCallback 
{
	private static final Class[] parameterTypes = {IntentSender.class, int.class, Intent.class, int.class, int.class, int.class};

	// Results are posted to the main thread, where the observers show their dialogs.
	private Handler handler = new Handler(Looper.getMainLooper());

	abstract public void onStateChanged(boolean running);

	abstract public void onResult(final OrderState result, final String message, final int scanType, final long messageTime, final String packageName, final boolean displayNotification);
	
	void postResult(final OrderState result, final String message, final int scanType, 
			final long messageTime, final String packageName, final boolean displayNotification)
	{
		// post returns at once, and onResult runs later on the main thread, in the order the
		// results were posted.
		handler.post(new CallbackRunnable(this, result, message, scanType, messageTime, packageName, displayNotification));
	}
}
