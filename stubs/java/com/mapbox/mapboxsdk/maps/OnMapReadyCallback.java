// Stand-in for the Mapbox Android SDK (a map renderer, not rebuilt): called once the map is ready.
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
