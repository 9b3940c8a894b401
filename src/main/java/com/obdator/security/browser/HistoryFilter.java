/*
 * Filters a HistoryAdapter's entries by title. performFiltering runs on Filter's worker thread and
 * only reads allItems; publishResults runs on the UI thread and replaces the adapter's visible
 * items list in place before notifying it. A null or empty query restores the full list.
 */
package com.obdator.security.browser;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.Collection;

public class HistoryFilter extends Filter
{
	final HistoryAdapter adapter;

	public HistoryFilter(HistoryAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint)
	{
		FilterResults filterResults = new FilterResults();
		ArrayList<SiteEntry> filteredList = new ArrayList<SiteEntry>();

		// Case-insensitive substring match on the title, e.g. "news" matches "Daily News" but not
		// an entry whose only match is in its URL.
		if (constraint != null && constraint.toString().length() > 0)
		{
			for (int i = 0; i < adapter.allItems.size(); i++)
			{
				SiteEntry item = adapter.allItems.get(i);
				if (item.getTitle().toLowerCase().contains(constraint.toString().toLowerCase()))
					filteredList.add(item);
			}

			filterResults.values = filteredList;
			filterResults.count = filteredList.size();
		}
		else
		{
			// An empty query returns the full list object itself rather than a copy.
			synchronized (adapter.allItems)
			{
				filterResults.values = adapter.allItems;
				filterResults.count = adapter.allItems.size();
			}
		}

		return filterResults;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results)
	{
		// Clearing and refilling the same list keeps the adapter's reference valid; this relies on
		// items and allItems being different lists, or the clear would also empty the values.
		adapter.items.clear();
		adapter.items.addAll((Collection<? extends SiteEntry>) results.values);
		adapter.notifyDataSetChanged();
	}
}
