// Stand-in for the Mapbox Android SDK (a map renderer, not rebuilt): the map of a MapView. It keeps
// the camera, markers, polylines, sources and layers it is given, reports camera changes, and has
// the InfoWindowAdapter build the info window of a marker that is shown.
package com.mapbox.mapboxsdk.maps;

import android.view.View;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapboxMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        boolean onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowCloseListener {
        void onInfoWindowClose(Marker marker);
    }

    private final MapboxMapOptions options;
    private final Projection projection;
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(0).tilt(0).bearing(0).build();
    private OnCameraChangeListener cameraChangeListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnInfoWindowCloseListener infoWindowCloseListener;
    private boolean allowConcurrentInfoWindows = true;
    // the app changes the map from a background thread too
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Marker> openMarkers = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private final Map<String, Source> sources = new ConcurrentHashMap<>();
    private final Map<String, Layer> layers = new ConcurrentHashMap<>();

    MapboxMap(MapView view, MapboxMapOptions options) {
        this.options = options;
        this.projection = new Projection(this, view);
    }

    float getMaxZoom() {
        return options.maxZoom;
    }

    public Projection getProjection() {
        return projection;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setCameraPosition(CameraPosition position) {
        camera = position.over(camera);
        camera = new CameraPosition.Builder(camera).zoom(Math.min(camera.zoom, getMaxZoom())).build();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    /**
     * Moves the camera at once (nothing is animated).
     */
    public void easeCamera(CameraUpdate update) {
        setCameraPosition(update.getCameraPosition(this));
    }

    /**
     * The duration is ignored and the camera jumps at once, unlike the SDK, which animates over
     * durationMs.
     */
    public void easeCamera(CameraUpdate update, int durationMs) {
        easeCamera(update);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
        infoWindowCloseListener = listener;
    }

    public void setAllowConcurrentMultipleOpenInfoWindows(boolean allow) {
        allowConcurrentInfoWindows = allow;
    }

    /**
     * Called by Marker.showInfoWindow: the adapter's view for the marker (a click on it goes to the
     * OnInfoWindowClickListener), or null without an adapter.
     */
    public View openInfoWindow(final Marker marker) {
        if (!allowConcurrentInfoWindows) {
            for (Marker open : new ArrayList<>(openMarkers)) {
                open.hideInfoWindow();
            }
        }
        View view = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        if (view != null) {
            openMarkers.add(marker);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
                }
            });
        }
        return view;
    }

    /**
     * Called by Marker.hideInfoWindow.
     */
    public void closeInfoWindow(Marker marker) {
        openMarkers.remove(marker);
        if (infoWindowCloseListener != null) {
            infoWindowCloseListener.onInfoWindowClose(marker);
        }
    }

    public List<Marker> addMarkers(List<MarkerOptions> markerOptionsList) {
        List<Marker> added = new ArrayList<>();
        for (MarkerOptions options : markerOptionsList) {
            added.add(options.getMarker());
        }
        markers.addAll(added);
        return added;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void addPolylines(List<PolylineOptions> polylineOptionsList) {
        for (PolylineOptions options : polylineOptionsList) {
            polylines.add(options.getPolyline());
        }
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public void removeAnnotation(Polyline polyline) {
        polylines.remove(polyline);
    }

    public void removeAnnotations() {
        for (Marker open : new ArrayList<>(openMarkers)) {
            open.hideInfoWindow();
        }
        markers.clear();
        polylines.clear();
    }

    public void addSource(Source source) {
        sources.put(source.getId(), source);
    }

    /**
     * Sources and layers are only kept by id; unlike the SDK, nothing is drawn from them.
     */
    public void addLayer(Layer layer) {
        layers.put(layer.getId(), layer);
    }

}
