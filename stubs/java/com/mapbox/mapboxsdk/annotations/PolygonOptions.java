// Stand-in for the Mapbox Android SDK (a map renderer, not rebuilt): the description of a polygon
// (only named as a type by the callers).
package com.mapbox.mapboxsdk.annotations;

public class PolygonOptions {
}
