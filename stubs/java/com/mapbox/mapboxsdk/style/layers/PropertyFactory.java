// Stand-in for the Mapbox Android SDK (a map renderer, not rebuilt): layer properties.
package com.mapbox.mapboxsdk.style.layers;

public class PropertyFactory {

    public static PropertyValue<Integer> circleColor(int color) {
        return new PropertyValue<>("circle-color", color);
    }

    public static PropertyValue<Float> circleRadius(Float radius) {
        return new PropertyValue<>("circle-radius", radius);
    }

    public static PropertyValue<String> textField(String field) {
        return new PropertyValue<>("text-field", field);
    }

    public static PropertyValue<Float> textSize(Float size) {
        return new PropertyValue<>("text-size", size);
    }

    public static PropertyValue<Integer> textColor(int color) {
        return new PropertyValue<>("text-color", color);
    }
}
