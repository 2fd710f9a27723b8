// Stand-in for the Mapbox Android SDK (a map renderer, not rebuilt): a layer of circles.
package com.mapbox.mapboxsdk.style.layers;

public class CircleLayer extends Layer {
    private Filter.Statement filter;

    public CircleLayer(String id, String sourceId) {
        super(id, sourceId);
    }

    /**
     * The filter is only kept, unlike the SDK, which applies it when drawing.
     */
    public void setFilter(Filter.Statement filter) {
        this.filter = filter;
    }
}
