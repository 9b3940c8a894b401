package com.obdator.security;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdator.security.complete.R;

/**
 * Band with a title, a safe text and an unsafe text, inflated into this view.
 */
public class CustomLayouts$AntivirusBand extends LinearLayout {

	private Context context = null;

	public CustomLayouts$AntivirusBand(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.new_band_antivirus, this);
	}

	/**
	 * All three arguments are string resource ids and must resolve, or getString throws.
	 */
	public void setTextResources(int title, int good, int bad) {
		this.setTexts(context.getString(title), context.getString(good), context.getString(bad));
	}

	/**
	 * Leaves the unsafe text empty.
	 */
	public void setTexts(String title, String good) {
		setTexts(title, good, "");
	}

	public void setTexts(String title, String good, String bad) {
		((TextView) findViewById(R.id.mainLabel)).setText(title);
		((TextView) findViewById(R.id.safeText)).setText(good);
		((TextView) findViewById(R.id.unsafeText)).setText(bad);
	}

	/**
	 * Exactly one of safeText and unsafeLayout is visible afterwards; the callout color is applied
	 * only in the first branch.
	 */
	public void setSafeState(boolean isSafe, CalloutColor color) {
		if (isSafe) {
			findViewById(R.id.safeText).setVisibility(View.GONE);
			findViewById(R.id.unsafeLayout).setVisibility(View.VISIBLE);
			((CustomLayouts$CalloutBadge) findViewById(R.id.unsafeCallout)).setColor(color);
		} else {
			findViewById(R.id.safeText).setVisibility(View.VISIBLE);
			findViewById(R.id.unsafeLayout).setVisibility(View.GONE);
		}
	}
}
