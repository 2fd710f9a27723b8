// Stand-in for the Mapbox Android SDK (a map renderer, not rebuilt): a line on the map.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    final List<LatLng> points = new ArrayList<>();
    int color;
    float width;

    public List<LatLng> getPoints() {
        return points;
    }
}
