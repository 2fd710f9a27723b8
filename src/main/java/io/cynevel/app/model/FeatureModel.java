/*
 * Turns map feature JSON into ActiveAndroid rows in table feature that hold id, facility type,
 * building level and centroid. LoganSquare parses one feature string, or a whole document of
 * levels through DataJSON. A Gson JsonObject variant instead fills an existing instance in place.
 * After parsing, getCentroid, getBuildingPosition and getReadableFacility turn the stored values
 * into a map position and a string resource.
 */
package io.cynevel.app.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.bluelinelabs.logansquare.LoganSquare;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.geometry.LatLng;

import io.cynevel.app.service.indoor.IndoorPosition;
import io.cynevel.app.util.AppLog;
import io.cynevel.sdw.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

@Table(name = "feature", id = "_id")
public class FeatureModel extends Model {
    public static String LOG_TAG = "FeatureModel";

    /**
     * Declared without a unique constraint, unlike the other models here, so saving the same
     * feature twice stores two rows.
     */
    @Column(name = "id")
    public Long id = 0L;

    @Column(name = "type")
    public String type = "";

    @Column(name = "buildingLevel")
    public String buildingLevel = "";

    @Column(name = "centroid")
    public Double[] centroid = new Double[]{};

    /**
     * type comes from properties.styling.type, not from the top-level FeatureJSON.type, and id is
     * widened from int. properties and styling must both be non-null, or this throws a
     * NullPointerException.
     */
    public static FeatureModel parse(FeatureJSON featureJSON) {
        FeatureModel f = new FeatureModel();
        f.id = (long) featureJSON.properties.id;
        f.type = featureJSON.properties.styling.type;
        f.buildingLevel = featureJSON.properties.buildingLevel;
        // The array reference is shared with featureJSON, not copied.
        f.centroid = featureJSON.properties.centroid;
        return f;
    }

    public static FeatureModel parse(String json) throws  IOException {
        FeatureJSON featureJSON = LoganSquare.parse(json, FeatureJSON.class);
        // When the JSON value is not an object, the mapper returns null, and that null is passed
        // on.
        return featureJSON == null ? null : parse(featureJSON);
    }

    /**
     * Flattens the features of every level into one list, in the order the levels map yields its
     * keys. After that, only each feature's buildingLevel tells the levels apart. from and to only
     * time the log line. A null dataJSON gives an empty list and no log.
     */
    public static ArrayList<FeatureModel> parseAll(String json) throws IOException {
        ArrayList<FeatureModel> result = new ArrayList<>();
        long from = new Date().getTime();

        DataJSON dataJSON = LoganSquare.parse(json, DataJSON.class);
        if (dataJSON != null) {
            for (String key : dataJSON.levels.keySet()) {
                for (FeatureJSON feature : dataJSON.levels.get(key).features) {
                    result.add(parse(feature));
                }
            }

            long to = new Date().getTime();

            AppLog.info(LOG_TAG, "Parsing " + result.size() + ", " + (to - from) + "ms");
        }

        return result;
    }

    /**
     * centroid is stored longitude first, so [13.4, 52.5] becomes LatLng(52.5, 13.4). No centroid,
     * or any length other than 2, gives null.
     */
    public LatLng getCentroid() {
        return centroid == null || centroid.length != 2 ? null : new LatLng(centroid[1], centroid[0]);
    }

    public IndoorPosition getBuildingPosition() {
        // With no usable centroid, the position gets a null LatLng.
        return new IndoorPosition(getCentroid(), buildingLevel);
    }

    public int getReadableFacility() {
        // Matching is exact and case-sensitive, and spaced names (info desk) and underscored ones
        // (seminar_room) are kept as written. Any other value, for example Bathroom, maps to
        // facility_unknown. A null type throws a NullPointerException in the switch.
        switch (type) {
            case "bathroom":
                return R.string.facility_bathroom;
            case "elevator":
                return R.string.facility_elevator;
            case "restaurant":
                return R.string.facility_restaurant;
            case "cafe":
                return R.string.facility_cafe;
            case "food":
                return R.string.facility_food;
            case "bar":
                return R.string.facility_bar;
            case "unit":
                return R.string.facility_unit;
            case "info desk":
                return R.string.facility_info_desk;
            case "service center":
                return R.string.facility_service_center;
            case "stand":
                return R.string.facility_stand;
            case "stage":
                return R.string.facility_stage;
            case "conference room":
                return R.string.facility_conference_room;
            case "guest room":
                return R.string.facility_guest_room;
            case "first aid":
                return R.string.facility_first_aid;
            case "cloakroom":
                return R.string.facility_cloakroom;
            case "seminar_room":
                return R.string.facility_seminar_room;
            case "stairs":
                return R.string.facility_stairs;
            case "escalator":
                return R.string.facility_escalator;
            case "room":
                return R.string.facility_room;
            case "service":
                return R.string.facility_service;
            case "accessible_bathroom":
                return R.string.facility_accessible_bathroom;
            case "entrance":
                return R.string.facility_entrance;

            default:
                return R.string.facility_unknown;
        }
    }

    /**
     * Reads the same keys as the LoganSquare path, but fills this instance and reports success. A
     * null json returns false and changes nothing. A missing properties, styling, id,
     * building_level or centroid throws instead.
     */
    public boolean parse(JsonObject json) {
        if (json != null) {
            JsonObject properties = json.getAsJsonObject("properties");
            id = properties.get("id").getAsLong();
            type = properties.getAsJsonObject("styling").get("type").getAsString();
            buildingLevel = properties.get("building_level").getAsString();
            JsonArray centroidJSON = properties.getAsJsonArray("centroid");
            // A centroid of any other length is stored as an empty array, which getCentroid turns
            // into null.
            if (centroidJSON.size() == 2) {
                centroid = new Double[]{
                    centroidJSON.get(0).getAsDouble(),
                    centroidJSON.get(1).getAsDouble()
                };
            } else {
                centroid = new Double[] {};
            }

            return true;
        }

        return false;
    }


}
