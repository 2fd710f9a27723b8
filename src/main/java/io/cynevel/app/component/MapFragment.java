/*
 * Hosts a Mapbox MapView inside a support Fragment and reports map events to one swappable
 * MapListener. onCreateView builds the view and registers the fragment as both map-change observer
 * and map-ready callback. onMapReady then hooks camera changes so they reach the listener as
 * onCameraMoved. The fragment forwards its own lifecycle calls (pause, resume, low memory, save
 * state, destroy) to the MapView, and every forward is skipped while mapView is null. A
 * full-render notice reaches the listener at most once for each setListener call, and releaseMap
 * or onDestroyView stops all forwarding.
 */
package io.cynevel.app.component;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.MapboxMapOptions;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import io.cynevel.app.util.AppLog;
import io.cynevel.sdw.R;

public class MapFragment extends Fragment implements MapView.OnMapChangedListener, MapboxMap.OnCameraChangeListener, OnMapReadyCallback {

    private MapView mapView;
    private MapboxMap mapboxMap;
    private MapListener listener;
    private InitListener initListener;
    /**
     * Starts true so that no onMapRendered is sent until setListener clears it; onMapChanged sets
     * it back to true after the first full render.
     */
    private boolean renderReported = true;
    /**
     * Set only by newInstance and not read anywhere in this class.
     */
    public String mapTag;


    public interface MapListener {
        void onMapLoaded(MapView mapView, MapboxMap mapboxMap);
        void onMapRendered();
        void onCameraMoved(CameraPosition position);
        void onMapFailed();
    }


    public interface InitListener {
        void onInit();
    }


    public static MapFragment newInstance(String mapTag) {
        MapFragment mapFragment = new MapFragment();
        mapFragment.mapTag = mapTag;
        return mapFragment;
    }


    public MapView getMapView() {
        return mapView;
    }


    /**
     * The listener is stored even when mapView is still null. In that case only the log line runs,
     * so onMapLoaded is not sent, but later camera and change events still reach the stored
     * listener.
     */
    public void setListener(final MapListener listener) {
        this.renderReported = false;
        this.listener = listener;
        if(mapView != null && listener != null) {
            // The final parameter, not the field, is captured, so a listener replaced before the
            // map is ready still receives this onMapLoaded.
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(MapboxMap mapboxMap) {
                    AppLog.info("MapFragment", "listener.onMapReady");
                    listener.onMapLoaded(mapView, mapboxMap);
                }
            });
        }else{
            AppLog.info("MapFragment", "Missing map view or listener");
        }
    }


    public void setInitListener(InitListener listener) {
        this.initListener = listener;
    }


    /**
     * Clearing the field silences onCameraChange and onMapChanged. Removing the change listener
     * also stops MapView events from reaching this fragment.
     */
    public void releaseMap() {
        this.listener = null;
        if(mapView != null) {
            mapView.removeOnMapChangedListener(this);
        }
    }


    /**
     * Returns the MapView rather than the view stored by the Fragment base class, so this is null
     * before onCreateView and after onDestroyView.
     */
    @Override
    public View getView() {
        return getMapView();
    }


    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if(listener != null) {
            listener.onCameraMoved(cameraPosition);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        AppLog.warn("MapFragment", "onCreateView");

        try {
            // Create map options programmatically
            MapboxMapOptions mapOptions = new MapboxMapOptions()
                    .accessToken("YOUR_MAPBOX_ACCESS_TOKEN")
                    .maxZoom(19.9f);

            mapView = new MapView(getContext(), mapOptions);
            // The MapView must receive onCreate with the saved bundle before the other lifecycle
            // forwards in this class are made.
            mapView.onCreate(savedInstanceState);
            mapView.addOnMapChangedListener(this);
            mapView.getMapAsync(this);

            // onInit runs synchronously, before the map is ready, so it must not depend on
            // onMapReady having been called.
            if(initListener != null) {
                AppLog.info("MapFragment", "listener.onInit");
                initListener.onInit();
            }

            return mapView;
        } catch (RuntimeException e) {
            e.printStackTrace();
            // If the MapView cannot be built, a plain item layout is returned instead. mapView
            // stays null if the constructor threw, so every later forward is skipped.
            return inflater.inflate(R.layout.item_standard, container, false);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLog.warn("MapFragment", "onDestroyView");
        if(mapView != null) {
            // Make sure we remove any bindings
            releaseMap();
            // Bindings are released before onDestroy so that no change event from the dying view
            // reaches the listener. Nulling the field afterwards makes the other lifecycle
            // forwards no-ops.
            mapView.onDestroy();
            mapView = null;
        }
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        AppLog.warn("MapFragment", "onLowMemory");
        if(mapView != null) mapView.onLowMemory();
    }


    @Override
    public void onMapChanged(int change) {
        AppLog.info("MapFragment", "New mapbox event: " + change);

        // Codes reach the listener only while one is set. Other codes are only logged.
        if(listener != null) {
            switch (change) {
                case MapView.DID_FINISH_RENDERING_MAP_FULLY_RENDERED:
                    // A full render can be reported many times, but the flag lets only the first
                    // one after setListener reach the listener.
                    if(!renderReported) {
                        renderReported = true;
                        AppLog.info("MapFragment", "listener.onMapFinishedRendering: " + change);
                        listener.onMapRendered();
                    }
                    break;
                case MapView.DID_FAIL_LOADING_MAP:
                    AppLog.info("MapFragment", "listener.onMapFailed: " + change);
                    listener.onMapFailed();
                    break;
            }
        }
    }


    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        AppLog.info("MapFragment", "Mapbox ready");
        this.mapboxMap = mapboxMap;
        // Camera moves now reach onCameraChange, which forwards them only while a listener is set.
        mapboxMap.setOnCameraChangeListener(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        AppLog.warn("MapFragment", "onPause");
        if(mapView != null) {
            mapView.onPause();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        AppLog.warn("MapFragment", "onResume");
        try {
            if (mapView != null) {
                mapView.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLog.warn("MapFragment", "onSaveInstanceState");
        if(mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

}
