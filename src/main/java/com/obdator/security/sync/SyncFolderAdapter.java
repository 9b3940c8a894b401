/*
 * Feeds the folder list view from the activity's sortedEntries, one row per entry. getView reuses
 * recycled rows through an ItemViewHolder kept as the view's tag, then fills in the icon, name,
 * date and size for that index.
 */
package com.obdator.security.sync;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdator.security.complete.R;

import java.util.HashMap;

class SyncFolderAdapter extends BaseAdapter {

	final BrowseBaseActivity activity;

	SyncFolderAdapter(BrowseBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null entry list counts as empty, so the list shows no rows before entries are loaded.
		return (activity.sortedEntries == null ? 0 : activity.sortedEntries.size());
	}

	@Override
	public Object getItem(int itemIndex) {
		return activity.sortedEntries.get(itemIndex);
	}

	@Override
	public long getItemId(int itemIndex) {
		// The position doubles as the id, so ids hold only while the entry order stays the same.
		return itemIndex;
	}

	@Override
	public View getView(int itemIndex, View convertView, ViewGroup parent) {
		// Check to see if the list cell has not been created yet.
		ItemViewHolder holder;
		if (convertView == null) {
			// Inflate the cell's layout and store subviews in holder.
			convertView = activity.getLayoutInflater().inflate(R.layout.new_sync_folderentry, parent, false);
			holder = new ItemViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.fileName);
			holder.iconView = (ImageView) convertView.findViewById(R.id.fileThumb);
			holder.subtitleView = (TextView) convertView.findViewById(R.id.fileLastModifiedTime);
			holder.descriptionView = (TextView) convertView.findViewById(R.id.fileSize);
			// Storing the holder lets recycled rows skip the findViewById lookups on later calls.
			convertView.setTag(holder);
		}
		else {
			// Restore existing correct cell view holder.
			holder = (ItemViewHolder) convertView.getTag();
		}

		// Update the cell's content using data at the current item index.
		HashMap<String, String> item = (HashMap<String, String>) activity.sortedEntries.get(itemIndex);
		holder.iconView.setImageDrawable((Drawable) activity.itemIcons.get(itemIndex));
		holder.titleView.setText(activity.getDisplayName(item));
		// The "timestamp" and "size" values are read as strings from the entry map and then
		// formatted for display.
		holder.subtitleView.setText(FileUtils.formatDisplayDate(item.get("timestamp")));
		holder.descriptionView.setText(FileUtils.formatFileSize(item.get("size")));

		return convertView;
	}

}
