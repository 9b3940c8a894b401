/*
 * Bundles several stored portal messages into one request and routes the server's reply back to
 * each of them. The constructor copies each member's JSON, tagged with its API name under
 * "function", into one array that getPostString serializes. processResults walks the reply array
 * by index, parses each entry into the matching member's params and reports a result code through
 * MessageResultCallback. resetBatch clears every member's flags and empties the list.
 */
package com.obdator.security;

import android.content.Context;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MobilePortalBatchMessage extends MobilePortalMessage {
	private ArrayList           messages = null;
	private JSONArray batchArray = new JSONArray();
	
	public MobilePortalBatchMessage(Context context, ArrayList messages) {
		// Type 7 maps to "send-batch" in getApiType; the base JSON is null because the request
		// body comes from batchArray.
		super(context, 7, null);
		this.messages = messages;
		if (messages != null) {
			for (Iterator iterator = messages.iterator(); iterator.hasNext();) {
				MobilePortalMessage message;
				try {
					message = (MobilePortalMessage) iterator.next();

					JSONObject json = message.getJson();
					if (json == null) {
						Logger.warn("WebrootSecurity", "Skipping object...");
						continue;
					}
					
					/*
					 * Clone and add the function type to each batched message
					 */
					JSONObject jobCopy = new JSONObject(json.toString());
					// jobCopy is a separate parse, so the "function" key never reaches the
					// member's own JSON or its getPostString output.
					jobCopy.put("function", message.getApiType());
					batchArray.put(jobCopy);
				}
				catch (JSONException jsonExc) {
					Logger.error("WebrootSecurity", "MobilePortalBatchMessage - JSONException: " + jsonExc.getMessage());
					
					continue;
				}

			}
		}


		Logger.debug("WebrootSecurity", String.format("New batch message ready for sending: %d", messages.size()));
	}

	@Override
	public synchronized String getPostString() {

		if (batchArray == null) {
			return null;
		}
		return batchArray.toString();
	}
	
	
	@Override
	public synchronized boolean prepare() {
		// Members were already prepared when the store built the batch, so nothing is left to do
		// here.
		return true;
	}

	public synchronized int processResults(Context context, JSONArray array, MessageResultCallback callback) {

		PowerManager powerMgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
       	// The partial wake lock keeps the CPU running while results are handed out; the finally
       	// block releases it on every exit, including the null-array return.
       	android.os.PowerManager.WakeLock wakeLock = powerMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WebrootSecurity");
       	wakeLock.acquire();	        	
		try {
			if (array == null) {
				Logger.warn("WebrootSecurity", "Error processing batch results: null array");
				return 0;				
			}

			/*
			 * Assumes the server returns the results in the same order
			 * as the messages were sent.
			 */
			for (int i = 0; i < array.length(); i++) {


				try {
					// A non-object entry, an index past the end of messages, or an exception from
					// the callback lands in the catch below, and that entry gets no callback.
					JSONObject job = (JSONObject)array.get(i);
					/*
					 * Get the message object corresponding to the returned JSON result
					 */
					
					MobilePortalMessage message = (MobilePortalMessage) messages.get(i);
					
					message.setParams(PasswordManager.parsePortalResponseObject(job.toString()));
					
					/*
					 * Check the result code and pass it to the callback.
					 */
					int result = -1;
					if (message.getParams() != null) {
						result = PasswordManager.checkResultCode(context, message.getParams());
						if (result != 0) {
							Logger.warn("WebrootSecurity", String.format("%d - %s - %s", result, message.getApiType(), message.getPostString()));
						}
					}
					callback.onResult(result, message);
				}
				catch (Exception exc) {
					continue;
				}
			}
		}
		finally {
			wakeLock.release();
		}
		
		// The return value is 0 on every path; results reach the caller only through the callback.
		return 0;
	}

	public synchronized void resetBatch(Context context, MobilePortalMessageStore portalMessages) {
		
		Logger.debug("WebrootSecurity", "MobilePortalBatchMessage.resetBatch");
		
		PowerManager powerMgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
       	android.os.PowerManager.WakeLock wakeLock = powerMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"WebrootSecurity");
		wakeLock.acquire();

		int count = 0;

		try
		{
			for (Iterator iterator = messages.iterator(); iterator.hasNext();) 
			{
				((MobilePortalMessage)iterator.next()).resetState(portalMessages);
				// Removing through the iterator empties messages, so a second call releases
				// nothing.
				iterator.remove();
				++count;
			}
			
			Logger.debug("WebrootSecurity", String.format("resetBatch - released %s messages from batch", count));
		}
		finally {
			wakeLock.release();
		}
	}
}
