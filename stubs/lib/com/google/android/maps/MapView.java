// Stand-in for Google Maps API v1 (com.google.android.maps), which no registry serves.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A map screen area. No map tiles are drawn (the map service is not rebuilt): it keeps the center,
 * zoom, satellite choice and overlays, and draws a plain ground in the map type's colour with the
 * overlays at their places.
 */
public class MapView extends View {
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private boolean satellite = false;
    int zoom = 1;
    GeoPoint center = new GeoPoint(0, 0);

    public MapView(Context context, String apiKey) {
        super(context);
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public boolean isSatellite() {
        return satellite;
    }

    public void setSatellite(boolean on) {
        satellite = on;
        invalidate();
    }

    // No zoom controls are drawn.
    public void setBuiltInZoomControls(boolean on) {
    }

    /**
     * Maps degrees to pixels linearly around the center: at zoom z the world's 360 degrees are
     * 256 * 2^z pixels wide.
     */
    public Projection getProjection() {
        final double pixelsPerDegree = 256.0 * Math.pow(2, zoom) / 360.0;
        final int centerX = getWidth() / 2;
        final int centerY = getHeight() / 2;
        final GeoPoint mapCenter = center;
        return new Projection() {
            public Point toPixels(GeoPoint in, Point out) {
                out.x = centerX + (int) Math.round((in.getLongitudeE6() - mapCenter.getLongitudeE6()) / 1e6 * pixelsPerDegree);
                // Latitude scales linearly here, unlike Maps API v1, which uses the Mercator
                // projection, so far from the center points land elsewhere.
                out.y = centerY - (int) Math.round((in.getLatitudeE6() - mapCenter.getLatitudeE6()) / 1e6 * pixelsPerDegree);
                return out;
            }
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(satellite ? Color.rgb(0x4a, 0x5a, 0x48) : Color.rgb(0xec, 0xf1, 0xe4));
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(canvas, this, true);
            overlay.draw(canvas, this, false);
        }
    }
}
