package com.obdator.security.sync;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdator.security.complete.R;

import java.util.HashMap;

/**
 * Adapter for the upload queue list; each row shows a thumbnail built on a background thread, or
 * the placeholder plus the file extension until one is cached.
 */
class UploadQueueAdapter extends BaseAdapter {
	final MediaScanTask host;
	private UploadQueue items = null;
	boolean thumbnailsPaused = false;

	final Drawable placeholder;
	/**
	 * Maps path to drawable, and a null value marks a path with no thumbnail so it is not queued
	 * again; written by the worker thread under its own lock.
	 */
	final HashMap thumbnailCache = new HashMap();
	ThumbnailQueue loader = null;

	public UploadQueueAdapter(MediaScanTask host, UploadQueue items) {
		this.host = host;
		placeholder = new BitmapDrawable(host.context.getResources(), host.loadingBitmap);
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null queue shows as an empty list.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Item and id are just the position; rows read their data through items.getItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		UploadQueueViewHolder itemHolder;
		// Only new rows look up their views; recycled rows reuse the holder stored in the tag.
		if (view == null) {
			view = host.inflater.inflate(R.layout.new_sync_picturelist_item, null);
			itemHolder = new UploadQueueViewHolder(this);
			itemHolder.title = (TextView) view.findViewById(R.id.title);
			itemHolder.subtitle = (TextView) view.findViewById(R.id.desc1);
			itemHolder.detailText = (TextView) view.findViewById(R.id.desc2);
			itemHolder.selectBox = (CheckBox) view.findViewById(R.id.thumbnailCheckBox);
			itemHolder.selectBox.setVisibility(View.VISIBLE);
			itemHolder.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
			itemHolder.extensionLabel = (TextView) view.findViewById(R.id.thumbnail_ext);
			itemHolder.extensionBackground = (TextView) view.findViewById(R.id.thumbnail_ext_bg);
			view.setTag(itemHolder);
		} else {
			itemHolder = (UploadQueueViewHolder) view.getTag();
		}

		QueueItem entry = items.getItem(position);
		itemHolder.title.setText(entry.name);
		itemHolder.subtitle.setText(FileUtils.formatDisplayDate(entry.timestampText));
		itemHolder.detailText.setText(FileUtils.formatFileSize("" + entry.length));
		itemHolder.selectBox.setChecked(entry.selected);
		bindThumbnail(itemHolder, entry.path);
		return view;
	}

	void cacheThumbnail(String path, Drawable drawable) {
		synchronized (thumbnailCache) {
			// Once more than 40 entries are held, the whole cache is dropped before the put, so it
			// never holds more than 41.
			if (thumbnailCache.size() > 40) {
				thumbnailCache.clear();
			}
			thumbnailCache.put(path, drawable);
		}
		// Runs on the worker thread, so the refresh is posted to the UI thread; a null result
		// needs no redraw.
		if (drawable != null && MediaScanTask.activity != null) {
			MediaScanTask.activity.runOnUiThread(new AdapterRefreshRunnable(this));
		}
	}

	private void bindThumbnail(UploadQueueViewHolder holder, String path) {
		// A null here means either not loaded yet or known to have no thumbnail; containsKey tells
		// the two apart.
		Drawable thumbnail = (Drawable) thumbnailCache.get(path);
		if (thumbnail == null) {
			// While paused, pending requests are discarded instead of new ones being queued.
			if (thumbnailsPaused) {
				clearPendingThumbnails();
			} else if (!thumbnailCache.containsKey(path)) {
				queueThumbnail(path);
			}
		}

		Drawable current = holder.thumbnail.getDrawable();
		if (thumbnail == null) {
			// The drawable is set only when it differs, so unchanged rows are not redrawn.
			if (!placeholder.equals(current)) {
				holder.thumbnail.setImageDrawable(placeholder);
			}
			holder.setExtensionText(FileUtils.getFileExtension(path));
		} else {
			if (!thumbnail.equals(current)) {
				holder.thumbnail.setImageDrawable(thumbnail);
			}
			holder.setExtensionText("");
		}
	}

	final void stop() {
		if (loader != null) {
			loader.stop();
		}
	}

	private void clearPendingThumbnails() {
		if (loader != null) {
			loader.clearQueue();
		}
	}

	private void queueThumbnail(String path) {
		// Created lazily; the worker resets loader to null when it exits, so a later request
		// starts a new queue and thread.
		if (loader == null) {
			loader = new ThumbnailQueue(this);
		}
		loader.enqueue(path);
	}
}
