package com.obdator.security.sync;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.obdator.security.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Single background thread taking one path at a time from the queue and handing each result to the
 * adapter cache.
 */
class ThumbnailWorker extends Thread {
	final ThumbnailQueue queue;
	/**
	 * After a lookup had to be abandoned, blocking lookups are skipped for 10000 ms.
	 */
	private final long blockTimeoutMs = 10000L;
	private long lastBlockedAt = 0L;

	ThumbnailWorker(ThumbnailQueue queue) {
		this.queue = queue;
	}

	@Override
	public void run() {
		try {
			while (!queue.finished) {
				String path = null;
				synchronized (queue.pendingPaths) {
					// Waits only on an empty set; enqueue and stop both notify.
					if (queue.pendingPaths.isEmpty()) {
						queue.pendingPaths.wait();
					}

					// Checked again after waking, since stop clears the set and sets finished.
					if (queue.finished) {
						break;
					}

					// A HashSet gives no order, so paths are handled in arbitrary order; if
					// nothing is there, path stays null and the loop goes round.
					Iterator iterator = queue.pendingPaths.iterator();
					if (iterator.hasNext()) {
						path = (String) iterator.next();
					}
					queue.pendingPaths.remove(path);
				}

				if (path != null && path.length() > 0) {
					try {
						Bitmap bitmap = createThumbnail(path);
						// A null result is cached as well, so bindThumbnail does not queue that
						// path again.
						if (bitmap == null) {
							queue.adapter.cacheThumbnail(path, null);
						} else {
							queue.adapter.cacheThumbnail(path, new BitmapDrawable(queue.adapter.host.context.getResources(), bitmap));
						}
					} catch (RuntimeException ignored) {
					}
				}
			}
		} catch (InterruptedException ignored) {
		}

		// On exit, leftovers are dropped and the adapter's loader cleared so the next request
		// creates a new queue.
		queue.clearQueue();
		queue.adapter.loader = null;
	}

	private Bitmap createThumbnail(String path) {
		Bitmap thumbnail = null;
		long start = new Date().getTime();
		MediaScanTask.logDebug("Creating thumbnail for: " + path);

		try {
			if (MediaScanTask.activity == null || path == null) {
				return thumbnail;
			}
			// Video is picked by MIME prefix; everything else is decoded as an image.
			boolean isVideo = FileUtils.getMimeType(path).startsWith("video/");
			thumbnail = fetchThumbnail(isVideo, path);
		} catch (Exception e) {
			e.printStackTrace();
		}

		long elapsed = new Date().getTime() - start;
		MediaScanTask.logDebug("Total time spent: " + elapsed + " ms");
		return thumbnail;
	}

	final Bitmap loadImageThumbnail(String path) {
		Bitmap thumbnail = null;
		if (path != null) {
			File source = new File(path);
			if (source.exists()) {
				// Thumbnails are cached on disk under the file's hash
				String cachePath = FileUtils.getThumbCacheDir() + FileUtils.getMd5Hash(source);
				File cacheFile = new File(cachePath);
				if (cacheFile.exists()) {
					thumbnail = BitmapFactory.decodeFile(cachePath);
				} else {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, options);
					// Shorter side of the source image, read without decoding the pixels.
					int minSide = options.outWidth > options.outHeight ? options.outHeight : options.outWidth;
					// Halve the sample size until the shorter side fits
					int sampleSize = 1;
					// Example: a shorter side of 1000 goes 500, 250, 125, 62, giving a sample size
					// of 16.
					while (minSide > 115) {
						sampleSize *= 2;
						minSide /= 2;
					}
					options.inSampleSize = sampleSize;
					// RGB_565 uses 2 bytes per pixel and keeps no alpha.
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inJustDecodeBounds = false;
					Bitmap decoded = BitmapFactory.decodeFile(path, options);
					// The thumbnail is always 64x64, so the aspect ratio is not kept.
					thumbnail = Bitmap.createScaledBitmap(decoded, 64, 64, true);

					FileOutputStream output = null;
					try {
						// A failed write only loses the disk copy; the thumbnail is still
						// returned.
						output = new FileOutputStream(cachePath);
						thumbnail.compress(Bitmap.CompressFormat.PNG, 100, output);
						output.flush();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (output != null) {
							try {
								output.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		return thumbnail;
	}

	private Bitmap fetchThumbnail(boolean isVideo, String path) {
		Bitmap result;
		// After a call had to be abandoned, skip blocking calls for a while
		if (lastBlockedAt + blockTimeoutMs > new Date().getTime()) {
			Logger.info("Skip a blocking call for: " + path);
			result = null;
		} else {
			try {
				// Run the lookup on its own thread so that a stuck call can be abandoned
				ExecutorService executor = Executors.newSingleThreadExecutor();
				List tasks = new ArrayList();
				tasks.add(new ThumbnailCallable(this, isVideo, path));

				// invokeAll waits at most 3000 ms and cancels an unfinished task, making get throw
				// CancellationException.
				List futures = executor.invokeAll(tasks, 3000L, TimeUnit.MILLISECONDS);
				// shutdownNow interrupts a stuck task and ends the executor's thread.
				executor.shutdownNow();

				if (futures == null || futures.size() <= 0) {
					result = null;
				} else {
					return (Bitmap) ((Future) futures.get(0)).get();
				}
			} catch (CancellationException e) {
				result = null;
				Logger.error("Unfroze a blocking call for file: " + path);
				// Starts the back-off window checked at the top of this method.
				lastBlockedAt = new Date().getTime();
			} catch (Exception e) {
				// Other failures return null without starting the back-off.
				result = null;
			}
		}
		return result;
	}
}
