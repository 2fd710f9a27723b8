// Stand-in for the Mapbox Android SDK (a map renderer, not rebuilt): camera changes to a position
// or to fit a box.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition(MapboxMap map) {
                return position;
            }
        };
    }

    /**
     * Centers the box and takes the largest zoom that shows it inside the padded map view, north up.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition(MapboxMap map) {
                return new CameraPosition.Builder().target(bounds.getCenter())
                        .zoom(map.getProjection().zoomToFit(bounds, padding)).tilt(0).bearing(0).build();
            }
        };
    }
}
