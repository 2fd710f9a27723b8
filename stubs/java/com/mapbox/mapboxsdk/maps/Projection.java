// Stand-in for the Mapbox Android SDK (a map renderer, not rebuilt): Web Mercator projection of the
// map view's camera (512 px world at zoom 0, camera target at the view's center, no tilt).
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public class Projection {
    private static final double TILE_SIZE = 512;
    private static final double EARTH_CIRCUMFERENCE = 2 * Math.PI * 6378137;

    private final MapboxMap map;
    private final MapView view;

    Projection(MapboxMap map, MapView view) {
        this.map = map;
        this.view = view;
    }

    private static double x(double lng) {
        return (lng + 180) / 360;
    }

    private static double y(double lat) {
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public PointF toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double scale = TILE_SIZE * Math.pow(2, camera.zoom);
        double dx = (x(latLng.getLongitude()) - x(camera.target.getLongitude())) * scale;
        double dy = (y(latLng.getLatitude()) - y(camera.target.getLatitude())) * scale;
        double angle = Math.toRadians(-camera.bearing);
        return new PointF((float) (view.getWidth() / 2.0 + dx * Math.cos(angle) - dy * Math.sin(angle)),
                (float) (view.getHeight() / 2.0 + dx * Math.sin(angle) + dy * Math.cos(angle)));
    }

    public double getMetersPerPixelAtLatitude(double latitude) {
        return Math.cos(Math.toRadians(latitude)) * EARTH_CIRCUMFERENCE / (TILE_SIZE * Math.pow(2, map.getCameraPosition().zoom));
    }

    /**
     * The largest zoom (up to the map's maximum) at which the box fits the view inside the padding.
     */
    public double zoomToFit(LatLngBounds bounds, int padding) {
        double width = Math.max(1, view.getWidth() - 2 * padding);
        double height = Math.max(1, view.getHeight() - 2 * padding);
        double spanX = (x(bounds.lonEast) - x(bounds.lonWest)) * TILE_SIZE;
        double spanY = (y(bounds.latSouth) - y(bounds.latNorth)) * TILE_SIZE;
        double zoom = Math.log(Math.min(width / Math.max(spanX, 1e-12), height / Math.max(spanY, 1e-12))) / Math.log(2);
        return Math.max(0, Math.min(map.getMaxZoom(), zoom));
    }
}
