/*
 * Carries one scan result's arguments so that ScanCallback.postResult can post them to its
 * handler. run passes them unchanged to onResult.
 */
package com.obdator.security;

class CallbackRunnable implements Runnable
{
	final ScanCallback callback;
	final OrderState result;
	final String message;
	final int scanType;
	final long messageTime; 
	final String packageName; 
	final boolean displayNotification;
	
	
	CallbackRunnable(final ScanCallback callback, final OrderState result, final String message, final int scanType, 
			final long messageTime, final String packageName, final boolean displayNotification)
	{
		this.callback = callback;
		this.result = result;
		this.message = message;
		this.scanType = scanType;
		this.messageTime = messageTime;
		this.packageName = packageName;
		this.displayNotification = displayNotification;
	}
	
	@Override
	public void run()
	{
		// Runs on whichever thread executes this runnable; when it comes through postResult, that
		// is the main thread.
		callback.onResult(result, message, scanType, messageTime, packageName, displayNotification);
	}
}
