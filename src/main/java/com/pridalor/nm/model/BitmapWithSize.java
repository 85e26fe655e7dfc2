/*
 * Plain holder that pairs a Bitmap with a Rect and an int sample factor, all set by the
 * constructor.
 */
package com.pridalor.nm.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class BitmapWithSize {
	public Bitmap bitmap;
	public Rect inSize;
	public int outSampleFactor;

	public BitmapWithSize(Bitmap bitmap, Rect inSize, int outSampleFactor) {
		this.bitmap = bitmap;
		this.inSize = inSize;
		this.outSampleFactor = outSampleFactor;
	}
}
