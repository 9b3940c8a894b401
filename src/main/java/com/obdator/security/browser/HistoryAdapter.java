/*
 * Shows browsing history rows (icon, title, URL and, for ordinary entries, visit count and last
 * visit date) and filters them by title through HistoryFilter. The adapter works with two lists:
 * items, the list handed to ArrayAdapter and shown on screen, and allItems, the full set that
 * filtering reads from. HistoryFilter rebuilds items from allItems, so both must be different list
 * objects.
 */
package com.obdator.security.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends ArrayAdapter<SiteEntry> implements Filterable
{
	private Context context;
	/**
	 * Same list object passed to the ArrayAdapter constructor, so HistoryFilter changes what is
	 * displayed by editing it in place.
	 */
	List<SiteEntry> items;
	/**
	 * Full, unfiltered entries; HistoryFilter reads it and never changes it.
	 */
	ArrayList<SiteEntry> allItems;
	private int layoutResId;
	private HistoryFilter historyFilter;

	public HistoryAdapter(Context context, int layoutResourceId, List<SiteEntry> objects, ArrayList<SiteEntry> allObjects)
	{
		super(context, layoutResourceId, objects);
		this.context = context;
		this.items = objects;
		this.layoutResId = layoutResourceId;
		this.allItems = allObjects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LinearLayout tabContent = null;
		SiteEntry item = getItem(position);

		// A recycled view is reused only when its class is exactly LinearLayout; anything else
		// gets a new row inflated from layoutResId.
		if (convertView == null || convertView.getClass() != LinearLayout.class)
		{
			tabContent = new LinearLayout(getContext());
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(layoutResId, tabContent, true);
		}
		else
			tabContent = (LinearLayout) convertView;

		ImageView favicon = (ImageView) tabContent.findViewById(ViewIds.image_favicon);
		TextView title = (TextView) tabContent.findViewById(ViewIds.text_title);
		TextView url = (TextView) tabContent.findViewById(ViewIds.text_url);
		TextView visits = (TextView) tabContent.findViewById(ViewIds.text_visits);

		favicon.setImageBitmap(item.getIcon());
		title.setText(item.getTitle());
		url.setText(item.getUrl());

		// LastPassSiteEntry rows carry no visit history, so their visits text is not set.
		if (!(item instanceof LastPassSiteEntry))
		{
			String neverString = context.getString(BrowserStrings.browser_never);
			// A date of time 0 counts as never visited, e.g. an entry with no recorded visit shows
			// the never string instead of the 1970 date.
			String date = item.getDate().getTime() != 0 ? item.getDate().toString() : neverString;
			// Builds e.g. visits label, then 3, eight spaces, then last visited label and the
			// date.
			String visitsString = context.getString(BrowserStrings.browser_visits) + item.getVisits() + "        " + context.getString(BrowserStrings.browser_last_visited) + date;
			visits.setText(visitsString);
		}

		return tabContent;
	}

	@Override
	public Filter getFilter()
	{
		// One filter is created on first use and reused for every later query.
		if (historyFilter == null)
			historyFilter = new HistoryFilter(this);

		return historyFilter;
	}
}
