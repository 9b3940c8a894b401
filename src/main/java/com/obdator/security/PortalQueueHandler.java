package com.obdator.security;

import android.os.Handler;
import android.os.Message;

import org.json.JSONArray;

/** Handler that processes the message queue on a background thread */
class PortalQueueHandler extends Handler {
	
	final CommandQueueThread thread;

	PortalQueueHandler(CommandQueueThread parent) {
		
		super();
		
		this.thread = parent;
	}

	/**
	 * Processes API messages in the portal queue
	 */
	@Override
	public void handleMessage(Message ignored) {

		// fast path - portal is not setup yet
		//
		if (!PasswordManager.isPortalSetupComplete(thread.context) ||
				PasswordManager.isPortalEnabled() == false) {

			return;
		}

		// the result carries over to messages that are not posted
		//
		int result = -1;

		// The incoming message is ignored. Any post starts a pass that runs until the queue is
		// disabled or busy.
		while(thread.queue.isEnabled() && thread.queue.isBusy() != true) {

			// grab the next item in the queue to process
			//
			MobilePortalMessage message = thread.queue.nextMessage();

			// remember the message currently being processed
			//
			synchronized (thread.queue.lock) {

				// Written under the queue lock so readers that take the same lock see a consistent
				// value.
				thread.queue.current = message;
			}

			Logger.verbose("WebrootSecurity", "Process Portal Queue: " + thread.queue.queueSize());
			
			while(message != null) {

				String response = null;

				try {

					// Nothing is posted for type -1 or a missing post string, so onResult gets the
					// previous result. If this is the first message of the pass, that result is -1
					// and the pass stops as a connectivity failure.
					if (message.getType() != -1 && message.getPostString() != null) {

						// do the post
						//
						response = PasswordManager.postToPortal(
								PasswordManager.buildApiUrl(thread.context, message.getApiType()),
								message.getPostString());


						// what kind of message is being processed?
						//
						if (message.getType() == 7) {
							
							// parse out the response
							//
							JSONArray array = PasswordManager.parsePortalResponseArray(response);

							MobilePortalBatchMessage batch = ((MobilePortalBatchMessage) message);
							
							// process them
							//
							result = batch.processResults(thread.context, array, thread);
						}
						else {

							// parse out the response
							//
							message.setParams(PasswordManager.parsePortalResponseObject(response));

							if(message.getParams() != null) {

								// check the result code of the response
								//
								result = PasswordManager.checkResultCode(thread.context, message.getParams());

							} else {

								// no usable response
								//
								result = -1;
							}
						}
					}
				
				} catch (PortalConnectionException e) {

					Logger.error("WebrootSecurity", "PostToPortalTask: ", e);

					result = -1;

				} catch (PortalRequestException e) {
					
					// A request error is reported as a failed result for this message.
					Logger.error("WebrootSecurity", "PostToPortalTask: ", e);

					result = -1;
				}

				// process all the results
				//
				thread.onResult(result, message);

				// process the next message unless there was an error
				//
				if (result == -1 ||
						result == 2) {

					// stop processing - retry later
					//
					message = null;
					// onResult has already disabled the queue and handled rescheduling.
					break;
				}
				else {
					message = thread.queue.nextMessage();

					synchronized (thread.queue.lock) {

						thread.queue.current = message;
					}
				}
			}

			if (message == null)
				return;
		}
	}

}
