/*
 * Holds the map markers in a list that the ItemizedOverlay base class reads through size() and
 * createItem(i).
 */
package com.pridalor.nm.view;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Map markers drawn with one marker image, pinned at its bottom centre.
 */
public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

	public MyItemizedOverlay(Drawable marker) {
		super(boundCenterBottom(marker));
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		// populate() makes the overlay read the items again through size() and createItem. Without
		// this call, an added marker would not appear.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}
}
