package com.pridalor.nm.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

/**
 * Draws a route as a line in one colour.
 */
public class RouteOverlay extends Overlay {
	private Route mRoute;
	private Paint mPaint = new Paint();

	public RouteOverlay(Route route, int color) {
		mRoute = route;
		mPaint.setColor(color);
		// The alpha is set after the colour because setColor also replaces the alpha; 160 of 255
		// leaves the map visible under the line.
		mPaint.setAlpha(160);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(6);
		mPaint.setAntiAlias(true);
	}

	public String getCopyright() {
		return mRoute.copyright;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// No line is drawn on the shadow pass, or for fewer than two points, which have no segment
		// between them.
		if (shadow || mRoute.points.size() < 2) {
			return;
		}
		Projection projection = mapView.getProjection();
		Path path = new Path();
		Point p = new Point();
		for (int i = 0; i < mRoute.points.size(); i++) {
			GeoPoint point = mRoute.points.get(i);
			// The single Point is reused for each projection; the first point starts the path and
			// each later one adds a segment.
			projection.toPixels(point, p);
			if (i == 0) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		canvas.drawPath(path, mPaint);
	}
}
