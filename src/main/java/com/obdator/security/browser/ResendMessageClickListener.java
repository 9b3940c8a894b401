/*
 * Dialog button listener that dispatches its stored Message to the message's handler on click,
 * whichever button was pressed.
 */
package com.obdator.security.browser;

import android.content.DialogInterface;
import android.os.Message;

class ResendMessageClickListener implements DialogInterface.OnClickListener {

	final SecureBrowserTab page;
	final Message message;
	
	ResendMessageClickListener(SecureBrowserTab page, Message message) {
		
		this.page = page;
		this.message = message;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {

		message.sendToTarget();
	}
	
}
