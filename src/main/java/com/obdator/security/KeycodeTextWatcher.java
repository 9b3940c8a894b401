/*
 * Keeps the keycode field upper-case alphanumeric, regrouped with a dash every four characters
 * when grouped, and enables OK at full length.
 */
package com.obdator.security;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

class KeycodeTextWatcher implements TextWatcher {

	final KeycodeActivationActivity activity;
	final Button okButton;
	
	KeycodeTextWatcher(KeycodeActivationActivity ctx, Button ok) {
		activity = ctx;
		okButton = ok;
	}
	
	@Override
	public void afterTextChanged(Editable s) {	
		if (s.length() > 0) {
			String filtered = s.toString().toUpperCase().replaceAll("[^A-Z0-9]", "");

			if(activity.groupedKeycode) {
				int origLength = filtered.length();
				// Going from the end keeps earlier indexes valid after each insert. Twenty
				// characters get dashes at 16, 12, 8 and 4, giving 24 characters.
				for(int i = origLength; i > 0; i--) {
					if(i % 4 == 0 && i < origLength) {
						filtered = filtered.substring(0,i) + "-" + filtered.substring(i);
					}
				}
			}

			// Replacing runs this method again; that pass finds the text already formatted and
			// stops, which prevents endless recursion.
			if (!filtered.equals(s.toString())) {
				s.replace(0, s.length(), filtered, 0, filtered.length());
			}
			
			if(!activity.groupedKeycode && s.length() == 20) {
				okButton.setEnabled(true);
			} else if (s.length() == 24) {
				okButton.setEnabled(true);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(!activity.groupedKeycode && s.length() < 20) {
			okButton.setEnabled(false);
		} else if ( s.length() < 24) {
			okButton.setEnabled(false);
		}
	}

}
