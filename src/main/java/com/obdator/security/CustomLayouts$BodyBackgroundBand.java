package com.obdator.security;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.obdator.security.complete.R;

/**
 * Background band that inflates its layout into itself and has no content setters.
 */
public class CustomLayouts$BodyBackgroundBand extends RelativeLayout {

	public CustomLayouts$BodyBackgroundBand(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.new_band_body_background, this);
	}
}
