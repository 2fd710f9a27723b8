// Stand-in for the Mapbox Android SDK (a map renderer, not rebuilt): a marker; its info window is
// the view the map's InfoWindowAdapter builds, shown on top of the map view.
package com.mapbox.mapboxsdk.annotations;

import android.view.View;
import android.view.ViewGroup;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public class Marker {
    private final Icon icon;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private MapboxMap map;
    private View infoWindow;

    Marker(MarkerOptions options) {
        icon = options.getIcon();
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow(MapboxMap map, MapView mapView) {
        hideInfoWindow();
        this.map = map;
        View view = map.openInfoWindow(this);
        if (view != null) {
            // The view is added with wrap-content size at the map view's top-left corner, unlike
            // the SDK, which anchors the info window above the marker's position.
            mapView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            infoWindow = view;
        }
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            View view = infoWindow;
            infoWindow = null;
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            map.closeInfoWindow(this);
        }
    }
}
