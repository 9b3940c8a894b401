/*
 * Dialog listener that lets a blocked pop-up request finish without creating its window.
 */
package com.obdator.security.browser;

import android.content.DialogInterface;
import android.os.Message;

class PopupBlockListener implements DialogInterface.OnClickListener
{
	final BrowserChromeClient chromeClient;
	final Message message;

	PopupBlockListener(BrowserChromeClient chromeClient, Message message)
	{
		this.chromeClient = chromeClient;
		this.message = message;
	}

	public void onClick(DialogInterface dialogInterface, int i)
	{
		// The message is sent with no WebView set on its transport, so no new window is opened.
		message.sendToTarget();
	}
}
