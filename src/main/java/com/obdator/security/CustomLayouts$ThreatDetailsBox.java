package com.obdator.security;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdator.security.complete.R;

/**
 * Box that shows the app name, threat name, category and details of one detection.
 */
public class CustomLayouts$ThreatDetailsBox extends LinearLayout {

	public CustomLayouts$ThreatDetailsBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflate the layout
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.new_expandable_box, this);
	}

	/**
	 * Each null argument keeps the text already shown. The click goes to the whole container, and
	 * null clears it.
	 */
	public void setDetails(String appName,
			String threatName,
			String category,
			String details,
			View.OnClickListener buttonClick) {

		if (appName != null) {
			TextView appNameView = (TextView) findViewById(R.id.exAppName);
			appNameView.setText(appName);
		}

		if (threatName != null) {
			TextView threatNameView = (TextView) findViewById(R.id.exThreatName);
			threatNameView.setText(threatName);
		}

		if (category != null) {
			TextView categoryView = (TextView) findViewById(R.id.exCategory);
			categoryView.setText(category);
		}

		if (details != null) {
			TextView detailsView = (TextView) findViewById(R.id.exDetails);
			detailsView.setText(details);
		}

		View detailsButton = findViewById(R.id.exContainer);
		detailsButton.setOnClickListener(buttonClick);

	}
}
