package com.obdator.security;

import java.util.HashMap;

/**
 * Runs scanLinks on its own thread rather than on the thread that creates it.
 */
class SmsProcessingThread extends Thread 
{ final SMSReceiver receiver;
  final HashMap extras;
  
	
	SmsProcessingThread(final SMSReceiver r, final HashMap e)
	{
		super();
		
		receiver = r;
		extras = e;
	}
	
	@Override
	public void run()
	{
		receiver.scanLinks(extras);
	}
}
