package com.obdator.security.sync;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds a list row's views so a recycled row need not look them up again.
 */
public final class ItemViewHolder {
	TextView titleView;
	ImageView iconView;
	TextView subtitleView;
	TextView descriptionView;

	protected ItemViewHolder() {
	}
}
