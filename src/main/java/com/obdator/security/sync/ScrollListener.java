package com.obdator.security.sync;

import android.widget.AbsListView;

class ScrollListener implements AbsListView.OnScrollListener {

	final MediaScanTask task;
	final UploadQueueAdapter dataAdapter;

	ScrollListener(MediaScanTask task, UploadQueueAdapter dataAdapter) {
		this.task = task;
		this.dataAdapter = dataAdapter;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Nothing to do while scrolling.
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Wake up the adapter, then get it to redraw.
			dataAdapter.thumbnailsPaused = false;
			dataAdapter.notifyDataSetChanged();
		}
		else {
			// Pause while scrolling.
			dataAdapter.thumbnailsPaused = true;
		}
	}

}
