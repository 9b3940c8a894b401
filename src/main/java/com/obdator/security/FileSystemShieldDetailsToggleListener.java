/*
 * Toggles the file alert's details box. A GONE box becomes visible with an up arrow. Any other
 * state, INVISIBLE included, becomes GONE with a down arrow.
 */
package com.obdator.security;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdator.security.complete.R;

class FileSystemShieldDetailsToggleListener  implements View.OnClickListener {

	
	final FileSystemShieldAlertActivity activity;
	
	FileSystemShieldDetailsToggleListener(FileSystemShieldAlertActivity ctx) {
		activity =ctx;
	}
	
	@Override
	public void onClick(View v) {

		//alert details
		ImageView arrow = (ImageView)activity.findViewById(R.id.exArrow);
		LinearLayout box = (LinearLayout)activity.findViewById(R.id.exDetailsBox);
		 
		if(box.getVisibility()==View.GONE) {
			box.setVisibility(View.VISIBLE);
			arrow.setImageResource(R.drawable.arrow_up);
		} else {
			box.setVisibility(View.GONE);
			arrow.setImageResource(R.drawable.arrow_down);
		} 
 		 
	}

}
