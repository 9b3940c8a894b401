package com.obdator.security.sync;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.util.concurrent.Callable;

/**
 * Runs on the executor's thread so a stuck lookup can be abandoned; videos use the media store,
 * images the worker's disk-cached decode.
 */
class ThumbnailCallable implements Callable {
	final ThumbnailWorker worker;
	final boolean isVideo;
	final String path;

	ThumbnailCallable(ThumbnailWorker worker, boolean isVideo, String path) {
		this.worker = worker;
		this.isVideo = isVideo;
		this.path = path;
	}

	@Override
	public Object call() {
		return loadThumbnail();
	}

	public Bitmap loadThumbnail() {
		Bitmap thumbnail = null;

		try {
			Cursor c = null;
			if (isVideo) {
				String columnVideoId = MediaStore.Video.Media._ID;
				String columnVideoData = MediaStore.Video.Media.DATA;
				String[] proj = { columnVideoId };
				// The video row is matched by its file path, passed as a selection argument.
				String whereClause = columnVideoData + "=?";
				String[] whereClauseArgs = { path };
				c = worker.queue.adapter.host.context.getContentResolver().query(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						proj, whereClause, whereClauseArgs, columnVideoId);
				if (c != null) {
					try {
						if (c.moveToFirst()) {
							long id = c.getLong(0);
							// Closed before the thumbnail fetch and set to null so the close below
							// does not run again.
							c.close();
							c = null;
							MediaScanTask.logDebug("  Found video media id: " + id);
							thumbnail = MediaStore.Video.Thumbnails.getThumbnail(worker.queue.adapter.host.context.getContentResolver(), id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
						}
					} catch (Throwable t) {
						thumbnail = null;
					}
					if (c != null) {
						c.close();
					}
				}
			} else {
				thumbnail = worker.loadImageThumbnail(path);
			}
		} catch (Exception e) {
			// On an exception the partial result is returned without the log below.
			return thumbnail;
		}

		try {
			if (thumbnail == null) {
				MediaScanTask.logDebug("Cannot get a thumbnail (nothing in media store): " + path);
			}
		} catch (Exception ignored) {
		}
		return thumbnail;
	}
}
