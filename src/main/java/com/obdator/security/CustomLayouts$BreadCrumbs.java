package com.obdator.security;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obdator.security.complete.R;

/**
 * Crumb bar with a finish button, a title and an optional more button.
 */
public class CustomLayouts$BreadCrumbs extends LinearLayout {

	private Context context = null;

	public CustomLayouts$BreadCrumbs(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.new_band_bread_crumbs, this);
	}

	/**
	 * The image resource goes to the left drawable slot only; 0 clears it. A null finishText keeps
	 * the current title.
	 */
	private void setCrumbDetails(String finishText, int imageResource, View.OnClickListener finishAction, OnClickListener moreAction) {

		Button finishButton = (Button)findViewById(R.id.bcFinishButton);
		finishButton.setCompoundDrawablesWithIntrinsicBounds(imageResource, 0, 0, 0);
		finishButton.setOnClickListener(finishAction);
		if(finishText != null) {
			Button finishLabel = (Button)findViewById(R.id.bcTitle);
			finishLabel.setText(finishText);
		}
		// The layout may lack a more view, so a null result is skipped.
		View moreButton = this.findViewById(R.id.more);
		if(moreButton != null) {
			if(moreAction == null) {
				// make it invisible for the default
				moreButton.setVisibility(View.GONE);
			} else {
				// A licensed account never sees the more button, even when an action is given.
				if (AccountProvider.isLicensed(context)) {
					moreButton.setVisibility(View.GONE);
				} else {
					moreButton.setOnClickListener(moreAction);
					moreButton.setVisibility(View.VISIBLE);
				}
			}
		}

	}
	/**
	 * Never shows the more button, because the more action is null.
	 */
	public void setCrumb(int finishTextResourceId, int imageResource, View.OnClickListener finishAction) {
		setCrumbDetails(context.getString(finishTextResourceId), imageResource, finishAction, null);
	}
	public void setCrumbWithMore(int finishTextResourceId, int imageResource, View.OnClickListener finishAction, View.OnClickListener moreAction) {
		setCrumbDetails(context.getString(finishTextResourceId), imageResource, finishAction, moreAction);
	}

}
