/*
 * Loads cover images from files at a reduced size. A bounds-only decode reads the image's
 * dimensions, a power-of-two sample size is chosen from them, and a second decode builds the
 * bitmap at that size. getMaxSize gives a side length that callers can pass as the target for both
 * sides.
 */
package com.jalrerix.foobar2000controller.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * Reads cover images downscaled for widgets.
 */
public class AlbumArt {

	/**
	 * Decodes the image at path, halved while it stays at least width by height; null when it
	 * cannot be read.
	 */
	public static Bitmap readBitmapImage(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass fills outWidth and outHeight without allocating any pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Doubles the sample size while the next halving still covers the target. For example, a
		// 1000x800 image with a 200x200 target passes at 2 (500x400) and at 4 (250x200), then
		// fails at 8 (125 wide), so it decodes at 4.
		while (options.outWidth / (options.inSampleSize * 2) >= width
				&& options.outHeight / (options.inSampleSize * 2) >= height)
			options.inSampleSize *= 2;
		// This must be reset before the second decode, or that decode would again return only
		// bounds and no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap readBitmapImage(String path, int maxSize) {
		return readBitmapImage(path, maxSize, maxSize);
	}

	/**
	 * The largest side a widget's cover needs: the screen's shorter side.
	 */
	public static int getMaxSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// A square target of the shorter side fits in either orientation.
		return Math.min(metrics.widthPixels, metrics.heightPixels);
	}
}
