package com.obdator.security;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdator.security.complete.R;

/**
 * Band with a status icon, a title, body text and an optional button.
 */
public class CustomLayouts$StatusBand extends LinearLayout {

	private Context context = null;

	public CustomLayouts$StatusBand(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.new_band_status, this);
	}

	/**
	 * A title of 0 or null text hides that view. No call shows it again, so a later call with a
	 * title or text leaves it hidden.
	 */
	public void setStatus(int image, int title, String text, int buttonTextResource, View.OnClickListener clickListener) {
		ImageView mainImageView = (ImageView) findViewById(R.id.sbStatusIcon);
		mainImageView.setImageResource(image);
		if (title != 0) {
			TextView titleText = (TextView) findViewById(R.id.sbStatusTitle);
			titleText.setText(title);
		} else {
			TextView titleText = (TextView) findViewById(R.id.sbStatusTitle);
			titleText.setVisibility(View.GONE);
		}
		if (text != null) {
			TextView bodyText = (TextView) findViewById(R.id.sbStatusText);
			bodyText.setText(text);
		} else {
			TextView bodyText = (TextView) findViewById(R.id.sbStatusText);
			bodyText.setVisibility(View.GONE);
		}
		// The button is shown only when a listener is given; buttonTextResource must then be a
		// valid string id.
		if (clickListener != null) {
			Button button = (Button) findViewById(R.id.sbStatusButton);
			button.setVisibility(View.VISIBLE);
			button.setText(buttonTextResource);
			button.setOnClickListener(clickListener);
		} else {
			Button button = (Button) findViewById(R.id.sbStatusButton);
			button.setVisibility(View.GONE);
		}

	}

	/**
	 * Passes 0 as the button text. It is never read, because the listener is null.
	 */
	public void setStatusResources(int image, int title, int text) {
		setStatus(image, title, context.getString(text), 0, null);
	}

	public void setStatusText(int image, int title, String text) {
		setStatus(image, title, text, 0, null);
	}

	public void setStatusWithButtonResource(int image, int title, int text, int buttonTextResource, View.OnClickListener clickListener) {
		setStatus(image, title, context.getString(text), buttonTextResource, clickListener);
	}
}
