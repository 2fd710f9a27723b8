// Stand-in for the Mapbox Android SDK (a map renderer, not rebuilt): the exception a LatLngBounds
// builder throws when given fewer than two points (obfuscated name used by the callers).
package com.mapbox.mapboxsdk.b;

public class d_2 extends RuntimeException {
    public d_2(int count) {
        super("Cannot create a LatLngBounds from " + count + " items");
    }
}
