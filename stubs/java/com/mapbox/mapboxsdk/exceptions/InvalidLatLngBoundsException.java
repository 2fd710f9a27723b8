// Stand-in for the Mapbox Android SDK (a map renderer, not rebuilt): the exception a LatLngBounds
// builder throws when given fewer than two points.
package com.mapbox.mapboxsdk.exceptions;

public class InvalidLatLngBoundsException extends RuntimeException {
    public InvalidLatLngBoundsException(int latLngsListSize) {
        super("Cannot create a LatLngBounds from " + latLngsListSize + " items");
    }
}
