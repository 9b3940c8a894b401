package com.obdator.security;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdator.security.complete.R;

/**
 * Box with a title, a detail line and an arrow; the arrow and the whole container share one click
 * action.
 */
public class CustomLayouts$ArrowBox extends LinearLayout {

	private Context context = null;

	public CustomLayouts$ArrowBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.new_band_arrow_box, this);
	}

	/**
	 * A null title or detail keeps the text already shown. A null action clears both click
	 * listeners.
	 */
	public void setContent(String title, String detail, View.OnClickListener arrowAction) {
		if (title != null) {
			TextView titleText = (TextView) findViewById(R.id.abTitle);
			titleText.setText(title);
		}
		if (detail != null) {
			TextView detailText = (TextView) findViewById(R.id.abDetail);
			detailText.setText(detail);
		}
		findViewById(R.id.abArrow).setOnClickListener(arrowAction);
		findViewById(R.id.abContainer).setOnClickListener(arrowAction);
	}

	public void setContentResources(int title, int detail, View.OnClickListener arrowAction) {
		setContent(context.getString(title), context.getString(detail), arrowAction);
	}
}
