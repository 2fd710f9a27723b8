// Stand-in for the Mapbox Android SDK (a map renderer, not rebuilt): where the camera looks. A
// value left unset in the builder (null target, negative number) keeps the camera's current one.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class CameraPosition {
    public final LatLng target;
    public final double zoom;
    public final double tilt;
    public final double bearing;

    CameraPosition(LatLng target, double zoom, double tilt, double bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    /**
     * This position with the unset values taken from current.
     */
    public CameraPosition over(CameraPosition current) {
        return new CameraPosition(target != null ? target : current.target, zoom >= 0 ? zoom : current.zoom,
                tilt >= 0 ? tilt : current.tilt, bearing >= 0 ? bearing : current.bearing);
    }

    public static final class Builder {
        private LatLng target;
        private double zoom = -1, tilt = -1, bearing = -1;

        public Builder() {
        }

        public Builder(CameraPosition previous) {
            target = previous.target;
            zoom = previous.zoom;
            tilt = previous.tilt;
            bearing = previous.bearing;
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(double zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder tilt(double tilt) {
            this.tilt = tilt;
            return this;
        }

        public Builder bearing(double bearing) {
            this.bearing = bearing;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, tilt, bearing);
        }
    }
}
