// Stand-in for the Mapbox Android SDK (a map renderer, not rebuilt): a source holding GeoJSON
// features (the served mapbox-java FeatureCollection).
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.services.commons.geojson.FeatureCollection;

public class GeoJsonSource extends Source {
    private final FeatureCollection features;
    private final GeoJsonOptions options;

    /**
     * The features and clustering options are only kept; nothing clusters or draws them here.
     */
    public GeoJsonSource(String id, FeatureCollection features, GeoJsonOptions options) {
        super(id);
        this.features = features;
        this.options = options;
    }
}
