package io.cynevel.app.service.indoor;

import com.mapbox.mapboxsdk.geometry.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a map coordinate together with a building level, linearly interpolates between two such
 * positions and serialises them as JSON or as a comma-separated string.
 */
public class IndoorPosition {
    public LatLng coordinate = new LatLng(0, 0);
    public String buildingLevel = "";

    public IndoorPosition(LatLng coordinate, String buildingLevel) {
        this.coordinate = coordinate;
        this.buildingLevel = buildingLevel;
    }

    public static LatLng interpolate(LatLng from, LatLng to, double fraction) {
        double fromLat = from.getLatitude();
        double fromLng = from.getLongitude();
        double toLat = to.getLatitude();
        double toLng = to.getLongitude();
        // Plain linear blend of each axis, so from (10, 20) to (20, 40) at fraction 0.5 gives (15,
        // 30); 0 returns the start and 1 the end.
        double lat = fromLat + (toLat - fromLat) * fraction;
        double lng = fromLng + (toLng - fromLng) * fraction;
        return new LatLng(lat, lng);
    }

    public static IndoorPosition interpolate(IndoorPosition from, IndoorPosition to, double fraction) {
        LatLng coordinate = interpolate(from.coordinate, to.coordinate, fraction);
        // The level always comes from the target, even at fraction 0.
        return new IndoorPosition(coordinate, to.buildingLevel);
    }

    public JSONObject toJson() {
        JSONObject ret = new JSONObject();
        try {
            JSONObject location = new JSONObject();
            location.put("latitude", this.coordinate.getLatitude());
            location.put("longitude", this.coordinate.getLongitude());

            ret.put("coordinate", location);
            ret.put("buildingLevel", this.buildingLevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public String toString() {
        // Longitude comes first, so (52.3, 4.9) on level "2" prints as "4.9,52.3,2".
        return coordinate.getLongitude() + "," + coordinate.getLatitude() + "," + buildingLevel;
    }

}
