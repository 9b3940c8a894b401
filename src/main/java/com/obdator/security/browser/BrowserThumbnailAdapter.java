/*
 * Supplies one row per open tab to the tab switcher gallery, reading tabs from the activity's
 * tabManager on every call so it follows opens and closes. Each row shows the tab's favicon
 * drawable as a thumbnail, its icon, its original URL and, for SecureBrowserTab pages, a close
 * button wired to CloseTabListener; tabs of other types get the new-tab icon, a green title row
 * and no close button. Sizes come from the activity's screen helpers and display density.
 */
package com.obdator.security.browser;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

public class BrowserThumbnailAdapter extends BaseAdapter
{
	/**
	 * Source of the tab list, screen sizes and display density; CloseTabListener also reaches the
	 * activity through this field.
	 */
	final ActivitySecureWebMain activity;
	/**
	 * Used to build row layouts and to get the layout inflater.
	 */
	private Context context;

	public BrowserThumbnailAdapter(ActivitySecureWebMain activity, Context context, TabManager tabManager)
	{
		this.activity = activity;
		this.context = context;
	}

	/**
	 * The count always comes live from tabManager, so notifyDataSetChanged after a close is enough
	 * to update the gallery.
	 */
	public int getCount()
	{
		return activity.tabManager.getPageCount();
	}

	/**
	 * Items are identified by position alone; getView looks up the tab itself.
	 */
	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		LinearLayout layout = null;

		try
		{
			ArrayList<BrowserTab> pages = activity.tabManager.getPages();
			BrowserTab page = pages.get(position);

			if (page != null)
			{
				// A recycled view is reused only when its class is exactly LinearLayout; otherwise
				// a new row is inflated and sized to 60 percent of the shorter screen side by 30
				// percent of the height.
				if (convertView == null || convertView.getClass() != LinearLayout.class)
				{
					layout = new LinearLayout(context);
					layout.setLayoutParams(new Gallery.LayoutParams(activity.getMinSideSixtyPercent(), activity.getThirtyPercentHeight()));
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					inflater.inflate(LayoutIds.item_secureweb_switcher, layout, true);
				}
				else
				{
					layout = (LinearLayout) convertView;
				}

				ImageView thumbnail = (ImageView) layout.findViewById(ViewIds.image_thumbnail);
				// Clearing first keeps a reused row from showing the previous tab's image when
				// this tab has no drawable.
				clearThumbnail(thumbnail);

				BitmapDrawable thumbnailDrawable = page.getFaviconDrawable();
				if (thumbnailDrawable != null)
				{
					thumbnail.setImageDrawable(thumbnailDrawable);
					LinearLayout.LayoutParams thumbnailParams = new LinearLayout.LayoutParams(activity.getMinSideSixtyPercent(), activity.getThirtyPercentHeight());
					thumbnail.setLayoutParams(thumbnailParams);
					thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}

				ImageView favicon = (ImageView) layout.findViewById(ViewIds.image_favicon);
				TextView title = (TextView) layout.findViewById(ViewIds.text_title);
				TableRow titleRow = (TableRow) layout.findViewById(ViewIds.row_pages);
				// Converts 35 dp to pixels and truncates, e.g. a density of 1.5 gives a row 52
				// pixels high.
				TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, Float.valueOf(35 * activity.displayMetrics.density).intValue());
				titleRow.setLayoutParams(params);

				if (page instanceof SecureBrowserTab)
				{
					favicon.setImageBitmap(page.getFavicon());
				}
				else
				{
					favicon.setImageResource(DrawableIds.btn_newtab);
					titleRow.setBackgroundColor(Color.parseColor("#96bf36"));
				}

				title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				title.setTextColor(Color.BLACK);
				title.setText(page.getOriginalUrl());
				title.setGravity(Gravity.CENTER_VERTICAL);

				ImageView close = (ImageView) layout.findViewById(ViewIds.image_close);
				if (page instanceof SecureBrowserTab)
				{
					close.setImageResource(DrawableIds.btn_close);
					close.setTag(page);
					close.setOnClickListener(new CloseTabListener(this));
				}
				else
				{
					close.setVisibility(View.GONE);
				}
			}
		}

		catch (IndexOutOfBoundsException ex)
		{
			layout = null;
		}

		return layout;
	}

	private void clearThumbnail(ImageView thumbnail)
	{
		// The drawable is a tab's cached thumbnail that later redraws show again, so it is only
		// detached from the reused view, never recycled.
		thumbnail.setImageDrawable(null);

		// Asks for garbage collection every time a row's thumbnail is cleared, so this runs once
		// per row drawn.
		System.gc();
	}
}
