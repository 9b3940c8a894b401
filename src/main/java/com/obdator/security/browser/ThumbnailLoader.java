/*
 * Loads an image file as a bitmap shrunk to a requested width. The constructor reads the file
 * twice: a bounds-only decode gives the dimensions from which createSampleSettings picks a
 * power-of-two sample size. A full decode at that size then fills thumbnail, and scaleThumbnail
 * resizes it to exactly maxWidth, keeping the aspect ratio. Decode and scale failures,
 * OutOfMemoryError included, are logged and leave thumbnail null, while a file that can't be
 * opened raises IOException.
 */
package com.obdator.security.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.obdator.security.browser.analytics.SecureLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class ThumbnailLoader {

	private Bitmap thumbnail;

	
	ThumbnailLoader(Context context, File sourceFile, int maxWidth) throws IOException {

		InputStream stream = null;
		
		try {
			stream = new FileInputStream(sourceFile);
			SampleSettings sampleSettings = readSampleSettings(stream, maxWidth);
			
			// the bounds pass used up this stream; close it before opening a new one
			stream.close();
			
			try {
				stream = new FileInputStream(sourceFile);
				decodeThumbnail(stream, sampleSettings);
				scaleThumbnail(maxWidth);
			}
			finally {
				stream.close();
			}
		}
		finally {
			// Closes the stream if a step before the first explicit close throws; on the normal
			// path it closes an already-closed FileInputStream again, which has no effect.
			if (stream != null) {
				stream.close();
			}
		}
	}
	
	
	Bitmap getThumbnail() {
	
		return thumbnail;
	}


	private void scaleThumbnail(int maxWidth) {
	
		if (thumbnail != null) {
			int bitmapWidth = thumbnail.getWidth();
			int bitmapHeight = thumbnail.getHeight();
			
			float targetBitmapWidth = maxWidth;
			float widthRatio = (float) targetBitmapWidth / (float) bitmapWidth;
			
			// calculate the corresponding height so that the ratio is the same
			float otherRatio = (float) thumbnail.getWidth() / maxWidth;
			// Height follows from the width ratio, truncated: a 500x250 bitmap with maxWidth 300
			// gives otherRatio 1.667 and height 150, so both ratios are 0.6.
			int targetBitmapHeight = (int) ((float) bitmapHeight / otherRatio);
			float heightRatio = (float) targetBitmapHeight / (float) bitmapHeight;
	
			if (bitmapWidth != targetBitmapWidth || bitmapHeight != targetBitmapHeight) {
				Matrix matrix = new Matrix();
				matrix.postScale(widthRatio, heightRatio);
				try {
					thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
				}
				catch (OutOfMemoryError e) {
					SecureLog.warn("Failed to scale thumbnail: " + e.toString());
					thumbnail = null;
				}
				catch (Exception e) {
					SecureLog.warn("Failed to scale thumbnail: " + e.toString());
					thumbnail = null;
				}
			}
		}
	}

	private void decodeThumbnail(InputStream stream, SampleSettings sampleSettings) {
	
		Matrix matrix = new Matrix();
		matrix.postScale(sampleSettings.scale, sampleSettings.scale);
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sampleSettings.sampleSize;
		try {
			// decodeStream returns null for data it can't decode, and scaleThumbnail then leaves
			// the null alone.
			thumbnail = BitmapFactory.decodeStream(stream, null, opts);
		}
		catch (OutOfMemoryError e) {
			SecureLog.warn("Failed to read in thumbnail bitmap: " + e.toString());
			thumbnail = null;
		}
		catch (Exception e) {
			SecureLog.warn("Failed to read in thumbnail bitmap: " + e.toString());
			thumbnail = null;
		}
		
	}

	private SampleSettings readSampleSettings(InputStream stream, int maxWidth) {
	
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		
		BitmapFactory.decodeStream(stream, null, opts);
		
		return createSampleSettings(opts.outWidth, opts.outHeight, maxWidth);
	}
	
	private SampleSettings createSampleSettings(int width, int height, int maxWidth) {

		// A maxWidth of zero throws ArithmeticException at the integer division below; a width
		// below maxWidth gives scale 0 and no halving.
		SampleSettings s = new SampleSettings(this);
		
		// calculate the scaling ratio using integer division, rounding down
		s.scale = width / maxWidth;
		s.sampleSize = 1;
		
		// initialize the target height so we can compare it
		int targetHeight = (int)((float)height / s.scale);
		
		// Example: 1600x1200 with maxWidth 400 gives scale 4 and targetHeight 300; two halvings
		// reach 400x300 with sampleSize 4, and scaleThumbnail then needs no copy.
		while (width / 2 >= maxWidth && (height / 2 >= targetHeight)) {
			width /= 2;
			height /= 2;
			s.sampleSize *= 2;
		}
		
		return s;
	}
	
	
}
