// Stand-in for the Mapbox Android SDK (a map renderer, not rebuilt): a plain view that draws no
// tiles. After onCreate it makes its MapboxMap on the main thread, hands it to the
// OnMapReadyCallbacks and reports the map as fully rendered to its OnMapChangedListeners.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    /** OnMapChangedListener code: the map failed to load its style (never reported here). */
    public static final int DID_FAIL_LOADING_MAP = 7;
    /** OnMapChangedListener code: the map is fully rendered. */
    public static final int DID_FINISH_RENDERING_MAP_FULLY_RENDERED = 13;

    public interface OnMapChangedListener {
        void onMapChanged(int change);
    }

    private final MapboxMapOptions options;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapChangedListener> changeListeners = new ArrayList<>();
    private final List<OnMapReadyCallback> readyCallbacks = new ArrayList<>();
    private MapboxMap map;
    private boolean destroyed;

    public MapView(Context context, MapboxMapOptions options) {
        super(context);
        this.options = options;
    }

    /**
     * Unlike the SDK, no style or tiles are loaded before the map is handed out.
     */
    public void onCreate(Bundle savedInstanceState) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                map = new MapboxMap(MapView.this, options);
                deliverMap();
                for (OnMapChangedListener listener : new ArrayList<>(changeListeners)) {
                    listener.onMapChanged(DID_FINISH_RENDERING_MAP_FULLY_RENDERED);
                }
            }
        });
    }

    private void deliverMap() {
        while (!readyCallbacks.isEmpty() && !destroyed) {
            readyCallbacks.remove(0).onMapReady(map);
        }
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        readyCallbacks.add(callback);
        if (map != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliverMap();
                }
            });
        }
    }

    public void addOnMapChangedListener(OnMapChangedListener listener) {
        changeListeners.add(listener);
    }

    public void removeOnMapChangedListener(OnMapChangedListener listener) {
        changeListeners.remove(listener);
    }

    /**
     * These lifecycle calls do nothing in this stub, unlike the SDK, where they resume, pause and
     * save the map's rendering state.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        destroyed = true;
        readyCallbacks.clear();
        changeListeners.clear();
    }
}
