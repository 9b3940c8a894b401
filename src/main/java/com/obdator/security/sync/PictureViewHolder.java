/*
 * Holds references to one picture row's subviews, so a recycled row can be rebound without looking
 * them up again.
 */
package com.obdator.security.sync;

import android.widget.ImageView;
import android.widget.TextView;

class PictureViewHolder
{
	final PictureListAdapter adapter;

	PictureViewHolder( PictureListAdapter adapter )
	{
		this.adapter = adapter;
	}
	
	ImageView thumbnail;
	TextView extLabel;
	TextView extLabelBackground;
	TextView titleLabel;
	TextView descLabel1;
	TextView descLabel2;
}
