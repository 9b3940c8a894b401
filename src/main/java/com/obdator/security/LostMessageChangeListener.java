package com.obdator.security;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdator.security.complete.R;

class LostMessageChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

final LockDownActivity activity;
	
	LostMessageChangeListener(final LockDownActivity activity) {
		this.activity = activity;
	}
	
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the lost-device message key is handled, compared case-insensitively.
		if(key.compareToIgnoreCase("PREF_LOST_DEVICE_SMS_TEXT") == 0) {
			String msg = PrefsStore.getStringPref(activity.getApplicationContext(), "PREF_LOST_DEVICE_SMS_TEXT", ""); //$NON-NLS-1$
			LinearLayout lostMessageLay = (LinearLayout)activity.findViewById(R.id.LockMessageLayout);
			// An empty message hides the message area. Any other text shows the area and replaces
			// the displayed message.
			if(msg.compareTo("") != 0) { //$NON-NLS-1$
				if(lostMessageLay.getVisibility() != View.VISIBLE) {
					lostMessageLay.setVisibility(View.VISIBLE);
				}
				//set the text itself next
				TextView lostMessage = (TextView)activity.findViewById(R.id.LockMessageText);
				lostMessage.setText(msg);
			} else {
				lostMessageLay.setVisibility(View.GONE);
			}
		}
	}

}
