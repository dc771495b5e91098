/*
 * Turns a bitmap into PNG bytes held in memory.
 */
package com.velreren.share;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

	/**
	 * PNG bytes of the bitmap (null for no bitmap); the bitmap is recycled afterwards if asked.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		if (bmp == null)
			return null;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling happens after compress; the bitmap must not be drawn again afterwards.
		if (needRecycle)
			bmp.recycle();
		return output.toByteArray();
	}
}
