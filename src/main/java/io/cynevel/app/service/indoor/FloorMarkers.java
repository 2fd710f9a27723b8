/*
 * Builds per-level marker sets for an indoor map from map features. Features are grouped by
 * building level, a marker is made at each feature's centroid through a caller-supplied factory,
 * and markers at the same position on a level are collapsed by the factory into one. Every floor
 * then gets one shared bounding box that spans all centroids across all levels.
 */
package io.cynevel.app.service.indoor;

import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import io.cynevel.app.model.FeatureModel;
import io.cynevel.app.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloorMarkers {

    public final String level;

    /**
     * Not final because buildFloors replaces it with the merged list.
     */
    public ArrayList<MarkerOptions> markers;
    public final ArrayList<PolygonOptions> polygons;
    public final ArrayList<PolylineOptions> polylines;
    /**
     * Null when built with the single-argument constructor until buildFloors assigns the shared
     * bounds.
     */
    public LatLngBounds bounds;

    public FloorMarkers(String level) {
        this(level, null);
    }

    public FloorMarkers(String level, LatLngBounds bounds) {
        this.level = level;
        this.bounds = bounds;
        this.markers = new ArrayList<MarkerOptions>();
        this.polygons = new ArrayList<PolygonOptions>();
        this.polylines = new ArrayList<PolylineOptions>();
    }

    /**
     * Business info is looked up by the feature id in string form and may be null. Features
     * without a centroid get no marker and add nothing to the bounds.
     */
    public static Map<String, FloorMarkers> buildFloors(List<FeatureModel> features, final HashMap<String, MapManager.BusinessInfo> businesses,
                                                        FloorMarkerFactory factory) {
        Map<String, FloorMarkers> floors = new HashMap<String, FloorMarkers>();
        LatLngBounds bounds;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (FeatureModel feature : features) {
            FloorMarkers floor;
            if (floors.containsKey(feature.buildingLevel)) {
                floor = floors.get(feature.buildingLevel);
            } else {
                floor = new FloorMarkers(feature.buildingLevel);
            }

            LatLng center = feature.getCentroid();
            // A level is put into the result only when one of its features has a centroid, so a
            // level made up only of features without a centroid never appears.
            if (center != null) {
                builder.include(center);

                MapManager.BusinessInfo info = businesses.get("" + feature.id);
                try {
                    MarkerOptions marker = factory.createMarker(feature, info, center);
                    if (marker != null) {
                        floor.markers.add(marker);
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

                floors.put(feature.buildingLevel, floor);
            }
        }

        // merge markers with the same position
        for (String level : floors.keySet()) {
            FloorMarkers floor = floors.get(level);

            // Positions are grouped by their hash code, so markers whose positions hash equally
            // end up in the same group.
            HashMap<Integer, ArrayList<MarkerOptions>> markersByHash = new HashMap<Integer, ArrayList<MarkerOptions>>();
            for (MarkerOptions markerOptions : floor.markers) {
                Integer hash = markerOptions.getPosition().hashCode();

                ArrayList<MarkerOptions> markersToMerge = new ArrayList<MarkerOptions>();
                if (markersByHash.containsKey(hash)) {
                    markersToMerge = markersByHash.get(hash);
                }
                markersToMerge.add(markerOptions);
                markersByHash.put(hash, markersToMerge);
            }

            ArrayList<MarkerOptions> mergedMarkers = new ArrayList<MarkerOptions>();
            for (Integer markerHash : markersByHash.keySet()) {
                // Called for every group, including groups of one, so the factory decides what a
                // single marker becomes; its return value is added even when null.
                MarkerOptions markerOptions = factory.mergeMarkers(markersByHash.get(markerHash));
                mergedMarkers.add(markerOptions);
            }

            // The merged list follows the hash map's key order, not the order of the input
            // features.
            floor.markers = mergedMarkers;
            floors.put(level, floor);
        }

        try {
            bounds = builder.build();
        } catch (com.mapbox.mapboxsdk.exceptions.InvalidLatLngBoundsException e) {
            // If building the bounds fails, both corners fall back to latitude 0 and longitude 0.
            bounds = new LatLngBounds.Builder().include(new LatLng(0, 0))
                    .include(new LatLng(0, 0))
                    .build();
        }
        int total = 0;
        for (String level : floors.keySet()) {
            FloorMarkers floor = floors.get(level);
            // Every floor receives the same bounds object, covering the centroids of all levels,
            // not just its own.
            floor.bounds = bounds;
            total += floor.markers.size();
            floors.put(level, floor);
        }
        AppLog.info("Floor", "Markers made of features " + total + " / " + features.size());

        return floors;
    }

    public interface FloorMarkerFactory {

        MarkerOptions createMarker(FeatureModel feature, MapManager.BusinessInfo info, LatLng center);

        MarkerOptions mergeMarkers(ArrayList<MarkerOptions> markers);
    }

}
