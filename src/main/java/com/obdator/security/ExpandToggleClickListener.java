/*
 * Click handler that shows or hides a StatusActivity's details box and flips its arrow icon to
 * match.
 */
package com.obdator.security;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdator.security.complete.R;

class ExpandToggleClickListener implements View.OnClickListener {
	final StatusActivity activity;

	ExpandToggleClickListener(StatusActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// Both views are looked up on every click, so the current layout must contain both IDs.
		ImageView arrow = (ImageView) activity.findViewById(R.id.exArrow);
		 LinearLayout detailsBox = (LinearLayout) activity.findViewById(R.id.exDetailsBox);
		 // Only GONE counts as collapsed, so an INVISIBLE box is switched to GONE and gets the
		 // down arrow.
		 if (detailsBox.getVisibility() == View.GONE) {
			 detailsBox.setVisibility(View.VISIBLE);
			 arrow.setImageResource(R.drawable.arrow_up);
		 } else {
			 detailsBox.setVisibility(View.GONE);
			 arrow.setImageResource(R.drawable.arrow_down);
		 }
	}
}
