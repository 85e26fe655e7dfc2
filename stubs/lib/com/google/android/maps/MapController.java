// Stand-in for Google Maps API v1 (com.google.android.maps), which no registry serves.
package com.google.android.maps;

/**
 * Moves and zooms its MapView.
 */
public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public int setZoom(int zoomLevel) {
        mapView.zoom = Math.max(1, Math.min(21, zoomLevel));
        mapView.invalidate();
        return mapView.zoom;
    }

    // No tiles are drawn, so the map jumps to the point at once.
    public void animateTo(GeoPoint point) {
        mapView.center = point;
        mapView.invalidate();
    }
}
