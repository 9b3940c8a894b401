package com.obdator.security;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdator.security.complete.R;

/**
 * Box with a title, a detail line and a toggle button.
 */
public class CustomLayouts$ToggleBox extends LinearLayout {

	private Context context = null;

	public CustomLayouts$ToggleBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.new_band_toggle_box, this);
	}

	/**
	 * A null title or detail keeps the current text. A null action clears the toggle's listener.
	 */
	public void setToggle(String title, String detail, View.OnClickListener toggleAction) {
		if (title != null) {
			TextView titleText = (TextView) findViewById(R.id.tbTitle);
			titleText.setText(title);
		}
		if (detail != null) {
			TextView detailText = (TextView) findViewById(R.id.tbDetail);
			detailText.setText(detail);
		}
		View toggleButton = findViewById(R.id.tbToggleButton);
		toggleButton.setOnClickListener(toggleAction);
	}

	public void setToggleResources(int title, int detail, View.OnClickListener toggleAction) {
		setToggle(context.getString(title), context.getString(detail), toggleAction);
	}
}
