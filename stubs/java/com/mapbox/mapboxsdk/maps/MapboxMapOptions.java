// Stand-in for the Mapbox Android SDK (a map renderer, not rebuilt): options of a map view.
package com.mapbox.mapboxsdk.maps;

public class MapboxMapOptions {
    String accessToken;
    float maxZoom = 20;

    /**
     * The token is only stored here, unlike the SDK, which uses it to load styles and tiles.
     */
    public MapboxMapOptions accessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public MapboxMapOptions maxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
        return this;
    }
}
