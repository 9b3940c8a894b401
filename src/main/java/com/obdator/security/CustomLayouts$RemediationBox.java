package com.obdator.security;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdator.security.complete.R;

/**
 * Box with a status icon, title, detail, an action button and an ignore button.
 */
public class CustomLayouts$RemediationBox extends LinearLayout {

	private Context context = null;

	public CustomLayouts$RemediationBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.new_band_remediation_box, this);
	}

	/**
	 * The ignore button is shown only when ignoreListener is not null. The action button stays
	 * visible, even with a null listener.
	 */
	public void setRemediation(int statusIcon, String title, String detail, View.OnClickListener actionListener, View.OnClickListener ignoreListener) {

		ImageView imageView = (ImageView) findViewById(R.id.rbStatusIcon);
		imageView.setImageResource(statusIcon);

		TextView titleView = (TextView) findViewById(R.id.rbTitle);
		titleView.setText(title);

		TextView detailView = (TextView) findViewById(R.id.rbDetail);
		detailView.setText(detail);

		View actionButton = findViewById(R.id.rbActionButton);
		actionButton.setOnClickListener(actionListener);

		View ignoreButton = findViewById(R.id.rbIgnoreButton);
		ignoreButton.setOnClickListener(ignoreListener);
		ignoreButton.setVisibility((ignoreListener == null) ? View.GONE : View.VISIBLE);

	}

	/**
	 * Title and detail are string resource ids and must resolve, or getString throws.
	 */
	public void setRemediationResources(int statusIcon, int title, int detail, View.OnClickListener actionListener, View.OnClickListener ignoreListener) {
		setRemediation(statusIcon, context.getString(title), context.getString(detail), actionListener, ignoreListener);
	}
}
