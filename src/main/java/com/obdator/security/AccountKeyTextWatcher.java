/*
 * Formats an account key as the user types it and enables or disables the activity's submit button
 * by the formatted length. afterTextChanged upper-cases the text, strips everything but A-Z and
 * 0-9, adds dashes when useDashedKeyFormat is set, and enables the button. onTextChanged, which
 * the framework calls before afterTextChanged, disables the button while the text is short.
 */
package com.obdator.security;

import android.text.Editable;
import android.text.TextWatcher;

class AccountKeyTextWatcher implements TextWatcher {

	final AccountCreationActivity activity;
	
	AccountKeyTextWatcher(AccountCreationActivity act) {
		activity = act;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > 0) {
			String tmp = s.toString().toUpperCase();
			String mask = "[^A-Z0-9]";
			tmp = tmp.replaceAll(mask, "");
			
			if ( activity.useDashedKeyFormat ==true ) {
				int origLen = tmp.length();
				// Dashes are inserted from the right end so that the earlier indices stay valid.
				// For example, ABCD1234EFGH (12 characters) gets a dash at 8 and then at 4, giving
				// ABCD-1234-EFGH. No dash goes at 12, because x must be below the original length.
				for (int x = tmp.length(); x > 0; x--) {
					// insert the - at every 4th character, except the last one
					if ((x % 4) == 0 && x < origLen)
						tmp = tmp.substring(0, x) + '-' + tmp.substring(x);
				}
			}
			// Replacing the Editable fires this watcher again, and that second pass yields the
			// same string, so this check ends the repeat.
			if (tmp.equals(s.toString()) == false) {
				s.replace(0, s.length(), tmp, 0, tmp.length());
			}
			
			// A key is 20 characters, or 24 once the loop has added four dashes to 20 characters.
			if ( activity.useDashedKeyFormat ==false && s.length() == 20 )
			{
				activity.submitButton.setEnabled(true);
			}
			else if (s.length() == 24) {
				activity.submitButton.setEnabled(true);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (activity.useDashedKeyFormat ==false && s.length() < 20 )
		{
			activity.submitButton.setEnabled(false);
		}
		else
			if (s.length() < 24) {
			activity.submitButton.setEnabled(false);
		}
	}

	
	
}
