// Stand-in for the Mapbox Android SDK (a map renderer, not rebuilt): a layer of labels.
package com.mapbox.mapboxsdk.style.layers;

public class SymbolLayer extends Layer {
    public SymbolLayer(String id, String sourceId) {
        super(id, sourceId);
    }
}
