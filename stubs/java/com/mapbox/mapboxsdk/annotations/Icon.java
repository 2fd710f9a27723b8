// Stand-in for the Mapbox Android SDK (a map renderer, not rebuilt): a marker image.
package com.mapbox.mapboxsdk.annotations;

import android.graphics.Bitmap;

public class Icon {
    private final Bitmap bitmap;

    Icon(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
