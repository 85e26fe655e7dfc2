package com.pridalor.nm.view;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A driving route: the points of its line and the copyright text to show with it.
 */
public class Route {
	public List<GeoPoint> points = new ArrayList<GeoPoint>();
	public String copyright = "";
}
