/*
 * Builds and holds map markers for indoor features, grouped by building level. reload() reads
 * every FeatureModel row. buildMarkers() pairs those features with one business each from
 * loadBusinesses() and hands them to FloorMarkers.buildFloors, whose factory here creates one
 * marker per named stand and merges the marker groups it is given. The resulting levels map is the
 * state shared by findMarker, applyFavoriteIcons, getBusiestLevel and getLevelBounds, so before
 * buildMarkers runs these return null, an empty list or "". Each marker carries its feature and
 * business ids as a JSON array in its snippet, and lookups use that array to match markers back to
 * features.
 */
package io.cynevel.app.service.indoor;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import io.cynevel.app.model.BusinessItem;
import io.cynevel.app.model.BusinessZoneBind;
import io.cynevel.app.model.FeatureModel;
import io.cynevel.app.model.map.ZoneItem;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.util.WaitingRunner;
import io.cynevel.sdw.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps track of primitives on map, floors, etc.
 */
public class MapManager {
    /**
     * Shared factory that turns resources and bitmaps into map icons; it makes both the empty
     * default icon and the favourite icons.
     */
    private final IconFactory iconFactory;
    private final Icon emptyIcon;

    /**
     * Row that loadBusinesses keeps for one feature. The business id and name go into the marker's
     * snippet and title, and toString only feeds log lines.
     */
    class BusinessInfo {
        public String featureId;
        public Long businessId;
        public String standNo;
        public String name;

        @Override
        public String toString() {
            return "#" + businessId + ": " + name;
        }
    }

    private LocationManager2 locationManager;
    /**
     * Markers grouped by building level. buildMarkers replaces the whole map, so a reference taken
     * earlier still points at the old floors.
     */
    private Map<String, FloorMarkers> levels = new HashMap<>();
    private final Map<String,Bitmap> bitmapCache = new HashMap<>();
    private final Context context;

    /**
     * Draws a drawable at its intrinsic size into a bitmap that is marginBottom pixels taller,
     * leaving a transparent strip below the image; a 32×32 drawable with margin 8 gives a 32×40
     * bitmap with the drawable in the top 32 rows.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int marginBottom) {
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();

        // Drawables without an intrinsic size report -1, and createBitmap rejects sizes of zero or
        // less, so both sides are clamped to 1.
        if (intrinsicWidth <= 0) { intrinsicWidth = 1; }
        if (intrinsicHeight <= 0) { intrinsicHeight = 1; }

        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight + marginBottom, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Loads every feature row with no filter, in whatever order the database returns them.
     */
    private List<FeatureModel> loadFeatures() {
        return new Select().from(FeatureModel.class).execute();
    }

    private HashMap<String, BusinessInfo> loadBusinesses() {
        HashMap<String, BusinessInfo> bMap = new HashMap<>();

        // put() replaces earlier entries, so when a feature has several businesses, the row that
        // comes last in this ordering is the one kept: the most prioritized business. Rows without
        // a business sort first, so they never replace one with a business.
        From q = new Select("b.id", "f.id", "b.standNo", "b.name", "z.name")
                .from(FeatureModel.class).as("f")
                .innerJoin(ZoneItem.class).as("z").on("z.featureId = f.id")
                .leftJoin(BusinessZoneBind.class).as("bz").on("bz.zoneId = z.id")
                .leftJoin(BusinessItem.class).as("b").on("b.id = bz.businessId")
                .orderBy("b.prioritize ASC, b.name ASC");

        // Runs the built SQL as a raw query so the columns from four tables can be read by index,
        // in the order of the Select list.
        Cursor r = ActiveAndroid.getDatabase().rawQuery(q.toSql(), q.getArguments());
        while (r.moveToNext()) {
            BusinessInfo bi = new BusinessInfo();
            bi.businessId = r.getLong(0);
            bi.featureId = r.getString(1);
            bi.standNo = r.getString(2);
            bi.name = r.getString(3);

            String zoneName = r.getString(4);
            // Features whose zone has no business, or a business without a name, fall back to the
            // zone's name.
            if (bi.name == null || bi.name.isEmpty()) {
                bi.name = zoneName;
            }

            // Ensures the name is never null, which createMarker relies on when it calls
            // isEmpty().
            bi.name = bi.name == null ? "" : bi.name;

            bMap.put(bi.featureId, bi);

            AppLog.info(MapManager.class.getSimpleName(), "Business map, featureId: " + bi.featureId + ", id: " + bi.businessId + ", name: " + bi.name);
        }
        // After the loop the cursor sits one past the last row, so getPosition() equals the row
        // count; this can exceed the map size when a feature has several businesses.
        AppLog.info(MapManager.class.getSimpleName(), "Businesses used: " + bMap.size() + ", businesses found: " + r.getPosition());
        r.close();

        return bMap;
    }

    /**
     * Signalled with taskDone() at the end of each buildMarkers run.
     */
    private final WaitingRunner markersBuilt = new WaitingRunner();

    /**
     * Returns the first marker on the level whose snippet lists featureId among its entries, so a
     * merged marker is found through any feature it bundles. Ids are compared as decimal strings:
     * featureId "42" matches an entry whose feature is 42. Returns null when the level isn't built
     * or no marker matches; a snippet that isn't a JSON array is logged and skipped.
     */
    public MarkerOptions findMarker(String buildingLevel, String featureId) {
        if (levels.containsKey(buildingLevel)) {
            AppLog.info(MapManager.class.getSimpleName(), "Searching for marker with featureid: " + featureId + ", in list of: " + levels.get(buildingLevel).markers.size());
            for ( MarkerOptions mo : levels.get(buildingLevel).markers) {
                try {
                    JSONArray jsonArray = new JSONArray(mo.getSnippet());

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String fId = obj.getInt("feature") + "";
                        if (fId != null && fId.equals(featureId)) {
                            return mo;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            AppLog.info(MapManager.class.getSimpleName(), "Couldn't find feature: " + featureId);
        } else {
            AppLog.info(MapManager.class.getSimpleName(), "Level not in level list: " + levels + ", " + buildingLevel);
        }
        return null;
    }

    /**
     * Every marker created later starts with emptyIcon, which is built once here from a resource;
     * only applyFavoriteIcons replaces it.
     */
    public MapManager(Context context) {
        iconFactory = IconFactory.getInstance(context);
        this.context = context;
        emptyIcon = iconFactory.fromResource(R.drawable.empty_pixel);
    }

    /**
     * Looks the building up as a feature row by id. Returns null for a null or empty id, or when
     * no such row exists.
     */
    public IndoorPosition getBuildingPosition(String buildingId) {
        IndoorPosition indoorPosition = null;

        if (buildingId != null && !buildingId.isEmpty()) {
            FeatureModel building = new Select().from(FeatureModel.class).where("id = ?", buildingId).executeSingle();
            if (building != null) {
                AppLog.info(MapManager.class.getSimpleName(), "Found feature position");
                indoorPosition = building.getBuildingPosition();
            }
        }

        return indoorPosition;
    }


    /**
     * Created on the first call and reused afterwards, so any context passed to later calls is
     * ignored.
     */
    public LocationManager2 getLocationManager(Context context) {
        if (locationManager == null) {
            locationManager = new LocationManager2(context);
        }
        return locationManager;
    }

    /**
     * Picks the level with the most markers. The count == 0 test takes the first level even if it
     * has no markers, and lets any later level replace a zero-marker pick. On ties the level
     * iterated first wins, and HashMap iteration order is unspecified. Returns "" when no levels
     * are built.
     */
    public String getBusiestLevel() {
        int count = 0;
        String busiestLevel = "";
        for (String level : levels.keySet()) {
            int mCount = levels.get(level).markers.size();

            if (mCount > count || count == 0){
                busiestLevel = level;
                count = mCount;
            }
        }

        return busiestLevel;
    }

    /**
     * Returns a new list of the level's markers in which each marker whose feature is among favs
     * gets favIcon; an unknown level yields an empty list. The copy is shallow, so the
     * MarkerOptions in it are the same objects held in levels, and the icon change stays on them.
     */
    public ArrayList<MarkerOptions> applyFavoriteIcons(String level, List<ZoneItem> favs, Bitmap icon) {
        AppLog.info(MapManager.class.getSimpleName(), "No of favorites: " + favs.size());

        final Icon favIcon = iconFactory.fromBitmap(icon);
        ArrayList<MarkerOptions> markers;
        if (levels != null && levels.containsKey(level)) {
            markers = levels.get(level).markers;
            markers = new ArrayList<MarkerOptions>(markers);

            for (ZoneItem fav : favs){
                for (MarkerOptions marker : markers){
                    String mark = marker.getSnippet();
                    // findMarker searches the stored level list rather than this copy, but both
                    // hold the same objects, so the identity comparison still finds the matching
                    // marker.
                    if (!mark.isEmpty() && marker == findMarker(level, fav.getFeatureId() + "")) {
                        marker.icon(favIcon);
                    }
                }
            }
        } else {
            markers = new ArrayList<MarkerOptions>();
        }

        return markers;
    }


    /**
     * Lookups read nothing until this has run; reload() calls it with all features. The factory
     * below decides for each feature whether it gets a marker and how bundled markers combine, and
     * markersBuilt is signalled at the end.
     */
    public void buildMarkers(List<FeatureModel> features) {
        // Load businesses
        HashMap<String, BusinessInfo> businessIndex = loadBusinesses();
        AppLog.info(MapManager.class.getSimpleName(), "Found " + businessIndex.size() + " businesses");

        levels = FloorMarkers.buildFloors(features, businessIndex, new FloorMarkers.FloorMarkerFactory() {

            @Override
            public MarkerOptions createMarker(FeatureModel feature, BusinessInfo business, LatLng latLng) {
                String name;

                // A stand number, when present, is the provisional title; otherwise the feature's
                // facility type becomes readable text from resources.
                if (business != null && business.standNo != null) {
                    name = business.standNo;
                } else {
                    name = context.getString(feature.getReadableFacility());
                }

                AppLog.info(MapManager.class.getSimpleName(), "Type of feature: " + feature.type + ", featureId: " + feature.id + ", business: " + business + " = " + name);

                MarkerOptions m = new MarkerOptions()
                        .icon(emptyIcon)
                        .position(latLng)
                        .title(name);

                try {
                    // The snippet is a one-element JSON array such as
                    // [{"feature":42,"business":7}], the form that findMarker and mergeMarkers
                    // parse; a feature without a business stores 0 as its business id.
                    JSONObject data = new JSONObject();
                    data.put("feature", feature.id);
                    data.put("business", business != null ? business.businessId : 0);

                    JSONArray array = new JSONArray();
                    array.put(data);

                    m.snippet(array.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only markers for stands with a named business are currently supported
                switch (feature.type) {
                    case "stand":
                        if (business != null && !business.name.isEmpty()) {
                            m.title(business.name);
                            break;
                        }
                    default:
                        // Don't add the marker to the mapbox map
                        m = null;
                }

                return m;
            }

            @Override
            public MarkerOptions mergeMarkers(ArrayList<MarkerOptions> markers) {
                // Merge markers by collecting the first feature entry of each marker's
                // snippet into one JSON array - and joining their titles
                if (markers.size() >= 2) {
                    JSONArray bigArray = new JSONArray();
                    ArrayList<String> nameParts = new ArrayList<>();

                    for (MarkerOptions m : markers) {
                        try {

                            // Merge names
                            nameParts.add(m.getTitle());

                            // Merge feature-refs
                            JSONArray array = new JSONArray(m.getSnippet());
                            if (array.length() > 0) {
                                bigArray.put(array.getJSONObject(0));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    MarkerOptions master = markers.get(0);
                    master.setSnippet(bigArray.toString());
                    master.setTitle(TextUtils.join(", ", nameParts));

                    AppLog.info(MapManager.class.getSimpleName(), "Found " + markers.size() + " bundled markers");
                }

                return markers.get(0);
            }
        });

        AppLog.info(MapManager.class.getSimpleName(), "Found " + levels.size() + " levels");
        for (String bl : levels.keySet()) {
            AppLog.info(MapManager.class.getSimpleName(), "Found level " + bl + " with " + levels.get(bl).markers.size() + " markers");
        }

        // Signalled only after levels holds the new floors, so anything waiting on it sees the
        // rebuilt markers.
        markersBuilt.taskDone();
    }

    /**
     * Returns null for an unknown level or before any floors are built.
     */
    public LatLngBounds getLevelBounds(String level) {
        if (levels == null) {
            return null;
        }

        FloorMarkers floor = levels.get(level);

        return floor == null ? null : floor.bounds;
    }

    /**
     * Rebuilds every floor from the full feature table and replaces the previous levels map.
     */
    public void reload() {
        List<FeatureModel> features = loadFeatures();
        AppLog.info(MapManager.class.getSimpleName(), "Found " + features.size() + " features");
        buildMarkers(features);
    }

    /**
     * Reads the distinct buildingLevel values straight from the feature table, so the result can
     * include levels that produced no markers and doesn't depend on buildMarkers having run.
     */
    public ArrayList<String> getBuildingLevels() {
        ArrayList<String> levels = new ArrayList<>();
        From q = new Select("buildingLevel").from(FeatureModel.class).groupBy("buildingLevel");
        Cursor r = ActiveAndroid.getDatabase().rawQuery(q.toSql(), q.getArguments());
        while (r.moveToNext()) {
            levels.add(r.getString(0));
        }
        r.close();

        return levels;
    }

}
