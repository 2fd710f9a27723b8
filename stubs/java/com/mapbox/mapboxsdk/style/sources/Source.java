// Stand-in for the Mapbox Android SDK (a map renderer, not rebuilt): a data source of the map style.
package com.mapbox.mapboxsdk.style.sources;

public abstract class Source {
    private final String id;

    protected Source(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
