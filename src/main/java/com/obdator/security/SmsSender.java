/*
 * Sends a text message, either from a runnable that holds the number and text or through the
 * static sendSms. The length is measured in characters for English locales and in UTF-16 bytes for
 * other locales. A message up to 140 goes as one text; a longer one is split by
 * SmsManager.divideMessage, and each part is sent with the same intents.
 */
package com.obdator.security;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

public class SmsSender implements Runnable {
	private final String phoneNumber;
	private final String message;

	/**
	 * One reply to send, either on its own thread or by calling run() directly.
	 */
	public SmsSender(String phoneNumber, String message) {
		this.phoneNumber = phoneNumber;
		this.message = message;
	}

	@Override
	public void run() {
		sendSms(phoneNumber, null, message, null, null);
	}

	public static void sendSms(String phoneNumber, final String smsc, String message, final PendingIntent sentIntent, final PendingIntent deliveryIntent)
	{
		SmsManager smsManager = SmsManager.getDefault();
		// Takes the first two characters of the default locale name, so "en_US" gives "en".
		String language = Locale.getDefault().toString().substring(0, 2);
		
		try {

            String msg = message;
            int messageLength;
			if ( language.equalsIgnoreCase("en") ) {
				messageLength = msg.length();
			} else {
                // Outside English, measure the message in UTF-16 bytes.
                byte[] utf16 = message.getBytes("UTF-16");
                msg = new String(utf16,"UTF-16");
                utf16 = msg.getBytes("UTF-16");
                // getBytes("UTF-16") adds a 2-byte byte-order mark plus 2 bytes per basic
                // character. So "hi" measures 6, and outside English a text of 70 such characters
                // (142) is already split.
                messageLength = utf16.length;
			}
			
			Logger.debug("WebrootSecurity", "SMS message length ("+ messageLength + "): " + msg);
            if( smsManager != null ) {

                // In English a 140-character text goes whole, while 141 characters goes through
                // divideMessage.
                if (messageLength <= 140) {
                    try {
                        smsManager.sendTextMessage(phoneNumber, smsc, msg, sentIntent, deliveryIntent);
                    } catch (Exception e) {
                        // Send failures are logged and dropped, and the caller is not told.
                        e.printStackTrace();
                        Logger.error("WebrootSecurity", "There was an error while sending the text message.  The error was " + e.getMessage());
                    }
                }
                else {
                    // try to break up the message

                    Logger.error("WebrootSecurity", "SMS message text too long (" + messageLength + "):" + msg + " :Trying in parts now");

                    ArrayList<String> divMessages = smsManager.divideMessage(msg);

                    if (divMessages != null && !divMessages.isEmpty()) {
                        for (int i = 0; i < divMessages.size(); i++) {
                            String pmsg = divMessages.get(i);

                            // Each part is sent on its own, so one failing part does not stop the
                            // rest.
                            if (pmsg != null) {
                                try {
                                    smsManager.sendTextMessage(phoneNumber, smsc, pmsg, sentIntent, deliveryIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                Logger.warn("WebrootSecurity", "SMS not available!!!");
            }

		} catch (UnsupportedEncodingException e) {
			
		} catch (IllegalArgumentException e)
		{

		}
	}
}
