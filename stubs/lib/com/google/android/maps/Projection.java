// Stand-in for Google Maps API v1 (com.google.android.maps), which no registry serves.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Turns map positions into screen pixels of a MapView.
 */
public interface Projection {

    Point toPixels(GeoPoint in, Point out);
}
