/*
 * Shows an indoor venue map one building level at a time, follows the user's indoor position on it
 * and draws walking routes to a chosen marker. Once the cached data download reports success,
 * applyZoneSelection picks a level, builds the floor selector, and changeLevel swaps in a new
 * MapFragment whose onMapLoaded adds markers, cluster layers and route lines. Location and bearing
 * events run updateUserPosition, which moves the position dot and camera and uses
 * checkRouteProgress to stop or reroute. The paths share map, currentLevel, routeLines,
 * routeResults and routeDestination; map is null between a level change and the next onMapLoaded.
 */
package io.cynevel.app.views.map;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.Filter;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.models.Position;
import com.meetme.android.multistateview.MultiStateView;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.component.MapFragment;
import io.cynevel.app.component.MapInfoWindowAdapter;
import io.cynevel.app.model.BusinessZoneBind;
import io.cynevel.app.model.FavoriteModel;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.model.eventinfo.EventInfoView;
import io.cynevel.app.model.map.ZoneItem;
import io.cynevel.app.service.CacheDBUpdateService;
import io.cynevel.app.service.ResultCallback;
import io.cynevel.app.service.SearchQuery;
import io.cynevel.app.service.indoor.IndoorPosition;
import io.cynevel.app.service.indoor.LocationManager2;
import io.cynevel.app.service.indoor.MapManager;
import io.cynevel.app.service.indoor.MovementStates;
import io.cynevel.app.service.indoor.RoutingManager;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.views.BaseFragmentActivity;
import io.cynevel.app.views.search.SearchActivity;
import io.cynevel.app.widgets.HeaderView;
import io.cynevel.app.widgets.RoundButton;
import io.cynevel.app.widgets.StateView;
import io.cynevel.app.widgets.UserPositionMarker;
import io.cynevel.sdw.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the MapFragment listener for map load, render, failure and camera events, and as the
 * info window listener for navigate and close clicks on markers.
 */
public class MapActivity extends BaseFragmentActivity implements MapFragment.MapListener, MapInfoWindowAdapter.InfoWindowListener {
    /**
     * Fragment for the level on screen; changeLevel creates a new one for every level switch
     * instead of reusing it.
     */
    private MapFragment levelFragment;

    /**
     * Set in onMapLoaded and set to null in changeLevel, so updateCameraBearing, focusZone,
     * drawRouteLines and clearRouteLines test it before use.
     */
    private MapboxMap map;
    /**
     * Obtained from the app's event manager in setupPositioning; it supplies the levels, level
     * bounds, markers and the location manager.
     */
    private MapManager mapDataProvider;
    private LocationManager2 locationTracker;
    private StateView stateView;
    /**
     * Marker chosen by applyZoneSelection from the intent's zone; onMapLoaded opens it once and
     * then clears it.
     */
    private MarkerOptions pendingMarker;
    private RoundButton positionButton; // Sticky location button
    private RoundButton navButton; // Start navigation button
    private RoundButton accessibleButton; // Toggle accessible route
    private UserPositionMarker userPositionMarker; // Colored dot representing user position
    private TextView activityStateText; // Displays the user's activity state
    private Bitmap favoriteIcon; // Bitmap of favorite icon
    private float density; // Current physical density of user's phone
    private MapInfoWindowAdapter infoWindowAdapter; // Adapter for the custom info window
    /**
     * Replaced on each onMapLoaded with the markers built for currentLevel.
     */
    private ArrayList<MarkerOptions> markerOptionsList = new ArrayList<>(); // List of markers in the current level
    /**
     * Filled by applyZoneSelection; when it is empty, setupFloorSelector shows an error instead of
     * a selector.
     */
    private ArrayList<String> levels = new ArrayList<>(); // List of all building levels
    private String currentLevel; // Currently selected level
    /**
     * Keyed by level name; a route that leaves a level and comes back gets more than one polyline
     * under that level.
     */
    private HashMap<String, ArrayList<PolylineOptions>> routeLines = new HashMap<>(); // Lines to draw on map, separated by building levels
    /**
     * Steps of the last successful route; checkRouteProgress compares the user's position with its
     * first and last step.
     */
    private ArrayList<RoutingManager.RouteStep> routeResults;
    /**
     * Millisecond timestamp; updateUserPosition skips updates arriving within 10 ms of the
     * previous one, and 0 lets the first one through.
     */
    private long lastPositionUpdate = 0; // Keeps track of last update interval to avoid janky updates
    private ArrayList<MapFloorFragment> floorFragments = new ArrayList<>(); // Floor selector fragments
    /**
     * Target of the current route, reused by reroute and the accessible button; clearRouteLines
     * sets it back to null.
     */
    private IndoorPosition routeDestination = null;
    /**
     * Millisecond timestamp that limits checkRouteProgress to one check every 4000 ms; 0 lets the
     * first check run at once.
     */
    private long lastRouteTime = 0;
    /**
     * Millisecond timestamp that limits camera eases in updateCameraBearing to one per 1000 ms.
     */
    private long lastCameraTime = 0;

    ////////////////////////////////////////////////////////////////
    // ACTIVITY LIFECYCLE
    ////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The state view is looked up before loadInitialData because that method shows the loading
        // title on it.
        setContentView(R.layout.map_activity);
        // Keeps the screen on while the map is open, so positioning and navigation updates keep
        // showing without the display sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        stateView = (StateView) findViewById(R.id.multistate);
        stateView.setVisibility(View.VISIBLE);
        setupHeader();
        setupPositioning();
        loadInitialData(savedInstanceState);
        // bindViews has to run before the two calls below, since both use the buttons it looks up.
        bindViews();
        // Opens MapInfoDialog on top of the map as soon as the activity is created.
        startActivity(new Intent(this, MapInfoDialog.class));
        setControlsVisible(false, false);
        hideDetails();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Positioning stops while the activity is paused; onResume starts it again.
        locationTracker.stopLocating();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts positioning only when the positioning module is enabled, the same test
        // setupPositioning uses.
        if (eventInfo.isModuleEnabled(EventInfoItem.ModuleType.Positioning))
            locationTracker.startLocating();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports a screen view for the map to analytics each time the activity starts.
        app.trackScreen(AnalyticsConstants.Screen.Map);
    }

    @Override
    public void onBackPressed() {
        // Guarded because the tracker is set only once setupPositioning has run.
        if (locationTracker != null)
            locationTracker.stopLocating();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
    }

    ////////////////////////////////////////////////////////////////
    // PUBLIC STATES
    ////////////////////////////////////////////////////////////////

    public boolean isDetailsVisible() {
        // The details panel's visibility also decides in setControlsVisible whether the navigation
        // button may appear.
        return findViewById(R.id.details).getVisibility() == View.VISIBLE;
    }

    /**
     * Hiding the details also clears the distance label, turns the navigation button off and
     * resets the route, so closing the panel ends any navigation on screen.
     */
    public void hideDetails() {
        findViewById(R.id.details).setVisibility(View.GONE);
        findViewById(R.id.details_gradient).setVisibility(View.GONE);
        navButton.setVisibility(View.GONE);
        TextView helpText = (TextView) findViewById(R.id.details_distance);
        helpText.setText("");
        // INVISIBLE rather than GONE keeps the label's space in the layout while it is empty.
        helpText.setVisibility(View.INVISIBLE);
        navButton.setState(false);
        resetRoute();
    }

    ////////////////////////////////////////////////////////////////
    // PRIVATE HELPERS
    ////////////////////////////////////////////////////////////////

    private void setControlsVisible(boolean sticky, boolean functions) {
        // Both are checked because the info window adapter exists only after onMapLoaded and the
        // marker view only after bindViews.
        if (infoWindowAdapter != null)
            infoWindowAdapter.setShowNavigate(functions || sticky);
        if (userPositionMarker != null)
            userPositionMarker.setVisibility(sticky ? View.VISIBLE : View.INVISIBLE);

        accessibleButton.setVisibility(functions || sticky ? View.VISIBLE : View.GONE);
        positionButton.setVisibility(functions || sticky ? View.VISIBLE : View.GONE);
        navButton.setVisibility(isDetailsVisible() && (functions || sticky) ? View.VISIBLE : View.GONE);
    }

    private void routeTo(LatLng destination, String level) {
        // The destination is paired with the level name given, and the user's current location
        // becomes the start inside startRouting.
        IndoorPosition position = new IndoorPosition(destination, level);
        startRouting(position, false);
    }

    /**
     * Turns and centres the camera on the user, at most once per second; the first call always
     * passes because lastCameraTime starts at 0.
     */
    private void updateCameraBearing(float bearing, LatLng focus) {
        if (map != null) {
            CameraPosition position = map.getCameraPosition();
            if (position != null && (lastCameraTime == 0 || new Date().getTime() - lastCameraTime > 1000)) {
                CameraPosition.Builder newPosition = new CameraPosition.Builder().target(focus).bearing(bearing);
                // Zoom in if currently zoomed out
                if (position.zoom < 17)
                    newPosition = newPosition.zoom(18.4);
                AppLog.info("MapActivity", "change, bearing: " + bearing);
                lastCameraTime = new Date().getTime();
                // When moving, the camera eases to zoom 19.2 with a 55 degree tilt; otherwise to
                // zoom 18.4 with no tilt, each over 1000 ms.
                boolean isMoving = locationTracker.getMotionState() == MovementStates.Movement.Moving; // Tilt map
                CameraUpdate camera = CameraUpdateFactory.newCameraPosition(newPosition.zoom(isMoving ? 19.2 : 18.4).tilt(isMoving ? 55 : 0).build());
                map.easeCamera(camera, 1000);
            }
        }
    }

    private void loadInitialData(Bundle previousData) {
        // The filled favorite icon is tinted with the event's secondary colour and turned into a
        // bitmap at size 40 for the favorite markers.
        Drawable drawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_favorite_filled);
        drawable.setColorFilter(eventInfo.getSecondaryColor(), PorterDuff.Mode.SRC_ATOP);
        favoriteIcon = MapManager.drawableToBitmap(drawable, 40);
        stateView.showLoadingTitle(getString(R.string.loading_downloading_data));

        // The update service may call back on another thread, so the result is handed to the UI
        // thread before touching the state view or the map setup.
        CacheDBUpdateService.setFeaturesListener(new CacheDBUpdateService.UpdateCallback() {
            @Override
            public void onDone(final Boolean done) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success starts level selection; failure leaves a retryable download
                        // error on the state view.
                        if (done)
                            applyZoneSelection();
                        else
                            stateView.showErrorRetryable(getString(R.string.loading_downloading_error), false);
                    }
                });
            }
        });
    }

    /**
     * Runs at most every 4 seconds and only while the navigation button is on. With both route
     * ends on the current level, a user 12 m from the last step has arrived and navigation stops,
     * while a user 20 m from the first step gets a new route. When neither end is on the current
     * level, every check reroutes.
     */
    private void checkRouteProgress(IndoorPosition compensatedPosition) {
        if (lastRouteTime == 0 || new Date().getTime() - lastRouteTime > 4000) {
            lastRouteTime = new Date().getTime();
            AppLog.info("MapActivity", "Timer for route triggered");

            if (navButton.getState()) { // If we're navigating
                if (routeLines != null && !routeLines.isEmpty() && routeResults != null && !routeResults.isEmpty()) {
                    IndoorPosition start = routeResults.get(0).getPosition();
                    boolean startSame = start.buildingLevel.equals(currentLevel);
                    IndoorPosition end = routeResults.get(routeResults.size() - 1).getPosition();
                    boolean endSame = end.buildingLevel.equals(currentLevel);

                    if (startSame || endSame) {
                        // distanceTo on LatLng gives metres, so 15 below means 15 metres.
                        double distToFirst = compensatedPosition.coordinate.distanceTo(start.coordinate);
                        double distToLast = compensatedPosition.coordinate.distanceTo(end.coordinate);

                        // Arrival is tested first, so a user near the destination is never
                        // rerouted even when far from the first step.
                        if (distToLast < 15 && endSame) {
                            AppLog.info("MapActivity", "Reached your destination");
                            navButton.setState(false);
                            clearRouteLines();
                        } else if (distToFirst > 15 && startSame) {
                            AppLog.info("MapActivity", "Rerouting: distance from first node: " + distToFirst);
                            reroute(routeDestination);
                        }
                    } else {
                        AppLog.info("MapActivity", "Rerouting...");
                        reroute(routeDestination);
                    }
                } else
                    AppLog.info("MapActivity", "No route");
            }
        }
    }

    private void reroute(IndoorPosition destination) {
        // Asks for a fresh route from the current location to the same destination; startRouting's
        // resetRoute removes the old lines when it succeeds.
        startRouting(destination, false);
    }

    /**
     * The navigation button's loading flag serves as the busy marker, so a second request while
     * one is running returns at once. Success rebuilds routeLines per level from the steps, draws
     * them, shows the rounded total distance and clears the loading flag.
     */
    private void startRouting(final IndoorPosition destination, boolean johnny5Mode) {
        if (navButton.isLoading()) {
            AppLog.info("MapActivity", "Routing already busy");
            return;
        }

        infoWindowAdapter.dismissWindow();
        navButton.setLoading(true);
        RoutingManager manager = app.getEventManager().getRoutingManager();
        // Uses the tracker's last position as the start; without one no request is sent and the
        // loading flag is cleared again.
        IndoorPosition source = locationTracker.getLocation(); // Use previous smoothed position

        if (source == null) {
            AppLog.info("MapActivity", "Route, no user position");
            navButton.setLoading(false);
        } else {
            // Notify user of action
            final TextView helpText = (TextView) findViewById(R.id.details_distance);
            helpText.setVisibility(View.VISIBLE);
            helpText.setText("");
            // The accessible button's state selects the accessible variant of the route.
            manager.requestRoutes(eventInfo.venueId, source, destination, accessibleButton.getState(), new ResultCallback<ArrayList<RoutingManager.RouteStep>>() {
                @Override
                public void onError(Error error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getNotificationBanner().showError(getString(R.string.alert_no_route_found), 3000);
                        }
                    });
                    // Clearing the loading flag allows the next request, such as a reroute from
                    // checkRouteProgress.
                    navButton.setLoading(false);
                    AppLog.info("MapActivity", "No route found: " + error.getMessage());
                }

                @Override
                public void onSuccess(final ArrayList<RoutingManager.RouteStep> steps) {
                    // The route lines, the camera and the buttons change only on the UI thread, so
                    // a result delivered on another thread is handed over to it.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        // Inside the anonymous class, this is the callback itself, so the posted
                        // call re-enters onSuccess on the UI thread and passes the looper test.
                        final ResultCallback<ArrayList<RoutingManager.RouteStep>> callback = this;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(steps);
                            }
                        });
                        return;
                    }
                    if (steps == null) {
                        navButton.setLoading(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getNotificationBanner().showError(getString(R.string.alert_no_route_found), 3000);
                            }
                        });
                    } else {
                        // resetRoute removes the old polylines from the map, empties routeLines
                        // and sets routeDestination to null. For that reason routeDestination is
                        // assigned only after it runs.
                        resetRoute();
                        routeResults = steps;
                        routeDestination = destination;

                        LatLngBounds.Builder newBounds = new LatLngBounds.Builder();
                        String lastLevel = null;
                        double totalDistance = 0;

                        // Each step extends the previous line when it is on the same level as the
                        // step before; otherwise it starts a new line on its level. Steps on
                        // levels A, A, B, A give A two lines, one of two points and one of one,
                        // and B one line. Weights add up to the total distance and every step
                        // widens the bounds.
                        for (RoutingManager.RouteStep step : steps) {
                            String level = step.getPosition().buildingLevel;
                            ArrayList<PolylineOptions> lines = routeLines.get(level);

                            if (lines == null)
                                lines = new ArrayList<>();
                            totalDistance += step.getWeight();
                            // Always merge with last line if on same level
                            if (lastLevel != null && lines.size() > 0 && lastLevel.equals(level)) {
                                PolylineOptions lastLine = lines.get(lines.size() - 1);
                                lastLine.add(step.getPosition().coordinate);
                                lines.set(lines.size() - 1, lastLine);
                            } else {
                                PolylineOptions newLine = new PolylineOptions();
                                newLine.width(4.0f);
                                newLine.color(Color.BLUE);
                                newLine.add(step.getPosition().coordinate);
                                lines.add(newLine);
                            }
                            newBounds.include(step.getPosition().coordinate);
                            routeLines.put(level, lines);
                            lastLevel = level;
                        }
                        // Every level's lines go on the map; drawRouteLines makes those of the
                        // shown level opaque.
                        drawRouteLines(currentLevel);

                        // Only outside active navigation is the camera flattened and fitted to the
                        // whole route, so following the user is not interrupted by a reroute.
                        if (!navButton.getState() && map != null) {
                            CameraUpdate camera = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(map.getCameraPosition()).bearing(0).tilt(0).build());
                            map.easeCamera(camera);
                            CameraUpdate newCamera = CameraUpdateFactory.newLatLngBounds(newBounds.build(), getResources().getDimensionPixelSize(R.dimen.mapbox_bbox_padding));
                            map.easeCamera(newCamera);
                        }
                        // Rounds to the nearest 10 m with a floor of 5 m, and 0 when there is no
                        // distance: 1234 gives 1230, 3 gives 5.
                        final int distanceMeters = totalDistance > 0 ? (int) Math.max(Math.round(totalDistance / 10) * 10, 5) : 0;
                        // The distance label is set through the main looper.
                        new Handler(getBaseContext().getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Above 2000 m the label switches to kilometres: 2460 m gives
                                // 2.46, rounded to 2 km.
                                if (distanceMeters > 2000)
                                    helpText.setText(Math.round(distanceMeters / 1000f) + " km"); // Round to even km
                                else
                                    helpText.setText(distanceMeters > 0 ? distanceMeters + " m" : "");
                            }
                        });

                        // Change play icon
                        if (johnny5Mode && !navButton.getState())
                            navButton.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_walking_white));
                        navButton.setLoading(false);
                        // Replaces any earlier listener; a click while the button is off eases the
                        // camera back to no tilt.
                        navButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!navButton.getState()) {
                                    CameraPosition ca = new CameraPosition.Builder().tilt(0).build();
                                    map.easeCamera(CameraUpdateFactory.newCameraPosition(ca));
                                }
                            }
                        });
                        AppLog.info("MapActivity", "Total distance: " + totalDistance + "meter");
                    }
                }
            });
        }
    }

    /**
     * Turns the level's markers into GeoJSON points that carry only the title and adds a clustered
     * source, which merges points within a radius of 25 up to zoom 14. Three kinds of layer sit on
     * it: small light red circles for single points, red circles for clusters and a white count
     * label. An empty list adds nothing.
     */
    private void addClusterLayers(ArrayList<MarkerOptions> markers) {
        if (markers.size() > 0) {
            ArrayList<Feature> featureList = new ArrayList<>();
            for (MarkerOptions marker : markers) {
                JsonObject properties = new JsonObject();
                properties.addProperty("title", marker.getTitle());
                featureList.add(Feature.fromGeometry(
                        Point.fromCoordinates(Position.fromCoordinates(marker.getPosition().getLongitude(), marker.getPosition().getLatitude(), marker.getPosition().getAltitude())), properties));
            }
            FeatureCollection clusterPoints = FeatureCollection.fromFeatures(featureList);
            AppLog.info("MapActivity", "Markers json: " + clusterPoints.toJson());

            map.addSource(new GeoJsonSource("cluster-layer", clusterPoints, new GeoJsonOptions().withCluster(true).withClusterMaxZoom(14).withClusterRadius(25)));
            // Each row holds a minimum point count and a colour; the single row draws clusters of
            // 2 or more points in red.
            int[][] layers = new int[][]{
                    new int[]{2, ResourcesCompat.getColor(getResources(), R.color.red, getTheme())}
            };

            CircleLayer unclustered = new CircleLayer("unclustered-points", "cluster-layer");
            unclustered.setProperties(PropertyFactory.circleColor(ResourcesCompat.getColor(getResources(), R.color.light_red, getTheme())), PropertyFactory.circleRadius(6f));
            map.addLayer(unclustered);

            for (int i = 0; i < layers.length; i++) {
                CircleLayer circles = new CircleLayer("cluster-" + i, "cluster-layer");
                circles.setProperties(PropertyFactory.circleColor(layers[i][1]), PropertyFactory.circleRadius(18f));
                // The first row has only a lower bound; each later row would be capped below the
                // previous row's threshold, so the bands never overlap.
                circles.setFilter(i == 0 ?
                        Filter.gte("point_count", layers[i][0])
                        : Filter.all(Filter.gte("point_count", layers[i][0]), Filter.lt("point_count", layers[i - 1][0])));
                map.addLayer(circles);
            }

            SymbolLayer count = new SymbolLayer("count", "cluster-layer");
            // The count layer reads the point_count property the clustered source adds to each
            // cluster.
            count.setProperties(PropertyFactory.textField("{point_count}"), PropertyFactory.textSize(12f), PropertyFactory.textColor(Color.WHITE));
            map.addLayer(count);
        }
    }

    /**
     * Smooths the raw location, then at most once per 10 ms checks route progress, reports the
     * position, updates the activity label and either places the dot and camera or shows the
     * wrong-floor state.
     */
    private void updateUserPosition() {
        // Stash current position and debounce any shakes
        IndoorPosition rawLoc = locationTracker.getLocation();
        IndoorPosition compensatedLoc = locationTracker.smoothLocation(rawLoc);

        if (lastPositionUpdate == 0 || new Date().getTime() - lastPositionUpdate > 10) {
            lastPositionUpdate = new Date().getTime();
            checkRouteProgress(compensatedLoc);
            locationTracker.reportLocation(eventInfo.venueId, compensatedLoc);
            if (compensatedLoc == null) {
                // User is not located
                setControlsVisible(false, false);
            } else {
                boolean isMoving = locationTracker.getMotionState() == MovementStates.Movement.Moving;
                if ((navButton.getState() || positionButton.getState()) && isMoving) {
                    activityStateText.setVisibility(View.VISIBLE);
                } else {
                    activityStateText.setVisibility(View.GONE);
                }

                // A null or empty current level also counts as the right floor, so the dot can
                // show before any level is chosen.
                if (compensatedLoc.buildingLevel.equals(currentLevel) || currentLevel == null || currentLevel.isEmpty()) {
                    getNotificationBanner().hide();
                    // User is on right floor
                    setControlsVisible(true, true);
                    if (map != null) {

                        // Update bearing
                        if (locationTracker.getBearing() != null && (navButton.getState() || positionButton.getState()))
                            updateCameraBearing(locationTracker.getBearing(), compensatedLoc.coordinate);

                        // Update pitch
                        float pitch = 0;
                        if (map != null)
                            pitch = Math.min(60, Math.max(0, (float) map.getCameraPosition().tilt));

                        PointF userPoint = map.getProjection().toScreenLocation(compensatedLoc.coordinate);
                        float coordPixelSize = (float) map.getProjection().getMetersPerPixelAtLatitude(compensatedLoc.coordinate.getLatitude());
                        float userMeterSize = 0.16f; // Estimate size of the user with some padding
                        // Shrink user dot with increasing pitch (1 => 1 - 0.4)
                        int pixelSize = (int) (Math.round((userMeterSize * locationTracker.getAccuracy()) / coordPixelSize) / (1 + (pitch / 60) * (0.4f)));

                        userPositionMarker.setTilt(pitch);
                        userPositionMarker.setPosition(Math.round(pixelSize * density), Math.round(pixelSize * density), userPoint);
                    }
                } else {
                    // Wrong level, show 'go change level'
                    setControlsVisible(false, true);
                    if (navButton.getState())
                        getNotificationBanner().showWarning(getString(R.string.alert_wrong_floor, compensatedLoc.buildingLevel), 5000);
                }
            }
        }
    }

    /**
     * Switches the shown level by replacing the map fragment; the same level returns at once.
     * currentLevel is updated and map set to null before the new fragment loads, so stale work
     * from the old map is dropped until onMapLoaded supplies the new one.
     */
    private void changeLevel(String levelName) {
        if (currentLevel != null && currentLevel.equals(levelName)) {
            AppLog.info("MapActivity", "Already changed level");
            return;
        }

        if (locationTracker != null)
            locationTracker.setPreferredFloor(levelName); // Set preferred level

        // A loading view already showing is left as it is, keeping its title.
        if (stateView.getState() != MultiStateView.ContentState.LOADING) {
            stateView.setVisibility(View.VISIBLE);
            stateView.showLoadingTitle(getString(R.string.map_changing_floor_loading));
        }
        try {
            android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            currentLevel = levelName;
            AppLog.info("MapActivity", "Changing to level: " + levelName + ". Removing data first");

            // Clean up old map fragment
            if (levelFragment != null)
                levelFragment.onDestroyView();
            map = null;
            levelFragment = null;
            levelFragment = MapFragment.newInstance(levelName);
            levelFragment.setInitListener(new MapFragment.InitListener() {
                @Override
                public void onInit() {
                    // The activity becomes the fragment's listener only once the fragment reports
                    // it is initialised.
                    levelFragment.setListener(MapActivity.this);
                }
            });

            // Stateview will be reset when the map is done loading
            transaction.replace(R.id.fragment_map, levelFragment);
            transaction.commit();

        } catch (IllegalStateException e) {
            e.printStackTrace();
            stateView.showErrorNoMessage();
        }
    }

    /**
     * Fits the camera to the level's bounds with the standard padding, or jumps to zoom 16 when
     * the level has none. Returns false, moving nothing, when there is no map or the level is
     * unknown.
     */
    private boolean focusZone(String levelName) {
        if (map != null && levels.contains(levelName)) {
            LatLngBounds bounds = mapDataProvider.getLevelBounds(levelName);
            if (bounds != null) {
                CameraUpdate newCamera = CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDimensionPixelSize(R.dimen.mapbox_bbox_padding));
                map.easeCamera(newCamera);
            } else {
                CameraPosition camera = new CameraPosition.Builder(map.getCameraPosition()).zoom(16).build();
                map.setCameraPosition(camera);
            }
            return true;
        }
        return false;
    }

    private void setupFloorSelector(String selectedLevel) {
        if (levels != null && levels.size() != 0) {
            String bestLevel = mapDataProvider.getBusiestLevel(); // find busiest level
            // A selected level that is not in the list, including null, falls back to the busiest
            // level.
            String inLevel = levels.contains(selectedLevel) ? selectedLevel : bestLevel;
            // changeLevel runs before the fragments are built, so currentLevel already names the
            // level to highlight.
            changeLevel(inLevel); // Focus and load that level
            LinearLayout container = (LinearLayout) findViewById(R.id.floor_selector);

            findViewById(R.id.floor_container).setVisibility(View.GONE); // Hide floor area

            // The floor buttons use the framework fragment manager, while the map fragment uses
            // the support one.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            for (String level : levels) {
                final MapFloorFragment floorFragment = MapFloorFragment.newInstance(level);
                floorFragment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String floorName = floorFragment.getFloorName();
                        // Clicking the level already shown does nothing.
                        if (!currentLevel.equals(floorName))
                            changeLevel(floorName);
                    }
                });

                if (currentLevel != null && currentLevel.equals(level))
                    floorFragment.applySelectedStyle();
                // Each floor fragment is tagged with "fragment" plus its level name.
                transaction.add(container.getId(), floorFragment, "fragment" + level);
                floorFragments.add(floorFragment);
            }

            try {
                transaction.commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            // Posted to the UI thread because this branch can be reached from a background
            // callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stateView.showErrorNoMessage();
                }
            });
        }
    }

    /**
     * Colours every route line by level, the shown level in full blue and others at alpha 40 of
     * 255, then adds all of them. The colour is written into the PolylineOptions stored in
     * routeLines, so a later call with another level recolours the same objects.
     */
    private void drawRouteLines(String checkedLevel) {
        if (map != null && routeLines != null) {
            for (String level : routeLines.keySet()) {
                ArrayList<PolylineOptions> polyLines = new ArrayList<>();
                for (PolylineOptions line : routeLines.get(level)) {
                    if (!level.equals(checkedLevel)) {
                        line.color(Color.argb(40, 0, 0, 255));
                        polyLines.add(line);
                    } else {
                        line.color(Color.argb(255, 0, 0, 255));
                        // Lines of the shown level go to the front of the list passed to the map.
                        polyLines.add(0, line);
                    }
                }
                AppLog.info("MapActivity", "Adding routing: " + checkedLevel);
                map.addPolylines(polyLines);
            }
        }
    }

    private void setupHeader() {
        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.setHeaderSmall(true);
        // Search opens SearchActivity for all result types and slides it up over the map.
        header.setSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), SearchActivity.class);
                intent.putExtra("io.cynevel.intent.search.type", SearchQuery.SearchType.All.toString());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.nothing);
            }
        });
        header.setSubtitle(getString(R.string.header_map_sub, eventInfo.title));
        header.setSettings(EventInfoView.getViewByType(EventInfoView.ViewKind.MapView));
        header.setLineColor(eventInfo.getPrimaryColor());
    }

    /**
     * Creates the map and location managers, enables locating only when the positioning module is
     * on, and in that case requests the Bluetooth and location permissions and sends every
     * location or bearing event to updateUserPosition.
     */
    private void setupPositioning() {
        boolean isPositioningEnabled = eventInfo.isModuleEnabled(EventInfoItem.ModuleType.Positioning);
        mapDataProvider = app.getEventManager().getMapManager();
        locationTracker = mapDataProvider.getLocationManager(getApplicationContext());
        locationTracker.setLocating(isPositioningEnabled);
        if (isPositioningEnabled) {
            requestPermission(Manifest.permission.BLUETOOTH);
            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            locationTracker.addListener(new LocationManager2.LocationListener2() {
                @Override
                public void onLocation(IndoorPosition position) {
                    updateUserPosition();
                }

                @Override
                public void onBearing(Float bearing) {
                    updateUserPosition();
                }
            });

            // Without Bluetooth LE the compatibility message is shown. With it but no ready
            // Bluetooth, the disabled message is shown instead.
            if (!locationTracker.isBleSupported()) {
                getNotificationBanner().showInfo(getString(R.string.alert_bluetooth_incompatible), 3000);
            } else if (locationTracker.isBleSupported() && !locationTracker.isBluetoothReady()) {
                getNotificationBanner().showInfo(getString(R.string.alert_bluetooth_disabled), 3000);
            }
        }
    }

    private void bindViews() {
        activityStateText = (TextView) findViewById(R.id.text_activity_state);
        navButton = (RoundButton) findViewById(R.id.button_navi);
        // The navigation button uses the secondary colour whether on or off.
        navButton.setInactiveColor(eventInfo.getSecondaryColor());
        navButton.setActiveColor(eventInfo.getSecondaryColor());
        positionButton = (RoundButton) findViewById(R.id.button_pos);
        positionButton.setInactiveColor(ContextCompat.getColor(getBaseContext(), R.color.white));
        positionButton.setActiveColor(eventInfo.getSecondaryColor());
        // When the position button reports an on state and a location exists, the map switches to
        // the user's level.
        positionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IndoorPosition loc = locationTracker.getLocation();
                if (positionButton.getState() && loc != null)
                    changeLevel(loc.buildingLevel);
            }
        });
        accessibleButton = (RoundButton) findViewById(R.id.button_acc);
        accessibleButton.setInactiveColor(ContextCompat.getColor(getBaseContext(), R.color.white));
        accessibleButton.setActiveColor(eventInfo.getSecondaryColor());
        // When the accessible button is on and a route exists, the route is requested again so the
        // accessible setting applies.
        accessibleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (accessibleButton.getState() && routeDestination != null)
                    reroute(routeDestination);
            }
        });
        // Screen density converts the dot size from updateUserPosition into pixels.
        density = getResources().getDisplayMetrics().density;
        AppLog.info("MapActivity", "Density: " + density);
        userPositionMarker = (UserPositionMarker) findViewById(R.id.user_position);
        userPositionMarker.setVisibility(View.GONE);
        setControlsVisible(false, false);
        hideDetails();
    }

    /**
     * Reads the zone id from the launching intent, 0 when absent, and returns its feature id as a
     * string, or null when no zone is found.
     */
    private String getZoneFeatureId() {
        // Check if we have anything pending on zones
        long zoneId = getIntent().getLongExtra("io.cynevel.intent.map.zoneid", 0);
        ZoneItem zoneToLoad = ZoneItem.get(zoneId);
        String remoteFeatureId = null;
        if (zoneToLoad != null) {
            AppLog.info("MapActivity", "Found zone: " + zoneToLoad.id() + ", featureId: " + zoneToLoad.getFeatureId());
            remoteFeatureId = zoneToLoad.getFeatureId() + "";
        } else
            AppLog.info("MapActivity", "Found none indents");

        return remoteFeatureId;
    }

    private void applyZoneSelection() {
        // Loads the levels, finds where the intent's zone sits, and remembers its marker for
        // onMapLoaded before building the floor selector.
        stateView.showLoadingTitle(getString(R.string.loading));
        levels = mapDataProvider.getBuildingLevels();
        String remoteFeatureId = getZoneFeatureId();
        IndoorPosition buildingPosition = mapDataProvider.getBuildingPosition(remoteFeatureId);
        String level = null;

        if (buildingPosition != null) {
            AppLog.info("MapActivity", "Changing level: " + buildingPosition.buildingLevel + ", position: (" + buildingPosition.coordinate.getLatitude() + ", " + buildingPosition.coordinate.getLongitude() + "), feature: " + remoteFeatureId);
            // The zone's level becomes the level to open; without a zone, level stays null and the
            // busiest level is used.
            level = buildingPosition.buildingLevel;

            // Open marker when level is done
            MarkerOptions markerOptions = mapDataProvider.findMarker(buildingPosition.buildingLevel, remoteFeatureId);
            if (markerOptions != null) {
                AppLog.info("MapActivity", "Open marker on level: " + buildingPosition.buildingLevel);
                pendingMarker = markerOptions;
            } else
                AppLog.info("MapActivity", "Couldn't find marker");
        }
        setupFloorSelector(level);
    }

    /**
     * The lines must leave the map before routeLines is emptied, because clearRouteLines finds the
     * polylines through it.
     */
    private void resetRoute() {
        clearRouteLines();
        routeLines.clear();
    }

    /**
     * routeDestination is cleared even without a map. routeLines keeps its entries so the lines
     * can be drawn again on the next map.
     */
    private void clearRouteLines() {
        routeDestination = null;
        if (map != null && routeLines != null) {
            for (ArrayList<PolylineOptions> lines : routeLines.values())
                for (PolylineOptions line : lines)
                    map.removeAnnotation(line.getPolyline());
        }
    }

    ////////////////////////////////////////////////////////////////
    // INTERFACE CALLBACKS
    ////////////////////////////////////////////////////////////////

    @Override
    public void onMapRendered() {
        stateView.showContent();
        stateView.setVisibility(View.GONE);
    }

    @Override
    public void onNavigate(Marker marker) {
        AppLog.info("MapActivity", "Navigation button clicked" + marker.getSnippet());
        // Routes to the marker on the shown level, since markers are built per level.
        routeTo(marker.getPosition(), currentLevel); // Get navigation directions
    }

    @Override
    public void onCameraMoved(CameraPosition cameraPosition) {
        AppLog.info("MapActivity", "Camera changed!");
        // Moving the camera changes where the user projects on screen, so the dot is placed again.
        updateUserPosition();
    }

    @Override
    public void onMapLoaded(final MapView mapView, final MapboxMap mapboxMap) {
        AppLog.info("MapActivity", "Map ready");
        map = mapboxMap;
        infoWindowAdapter = new MapInfoWindowAdapter(mapboxMap, MapActivity.this);
        infoWindowAdapter.setListener(MapActivity.this); // Set adapter as listener for clicks
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Background priority keeps the database query from competing with the UI thread.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                // Gives this background thread a looper. Looper.loop() below runs the messages
                // already queued and then returns, because the looper is told to quit first.
                Looper.prepare();

                // Query favorited zones
                List<ZoneItem> zones = new Select("*").from(ZoneItem.class).as("z")
                        .innerJoin(BusinessZoneBind.class).as("bz").on("bz.zoneId = z.id")
                        .innerJoin(FavoriteModel.class).as("fa").on("bz.businessId = fa.referenceId")
                        .where("fa.type = ?", FavoriteModel.FavoriteType.Business.toString())
                        .where("fa.deleted = ?", false)
                        .execute();
                final ArrayList<MarkerOptions> markers = mapDataProvider.applyFavoriteIcons(currentLevel, zones, favoriteIcon); // Change icon of saved favorites
                AppLog.info("MapActivity", "Count markers: " + markers.size());

                AppLog.info("MapActivity", "Done changing level");
                // Back on the UI, where the map is changed
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A level change since this map was delivered has dropped it, and the
                        // next map does this work.
                        if (map != mapboxMap)
                            return;
                        // On the UI thread the level is focused, earlier annotations removed, then
                        // markers, clusters and route lines added in turn.
                        focusZone(currentLevel);
                        map.removeAnnotations();
                        AppLog.info("MapActivity", "Annotations removed");
                        markerOptionsList = markers;
                        map.addMarkers(markerOptionsList);

                        // Add clusters
                        addClusterLayers(markerOptionsList);

                        drawRouteLines(currentLevel);

                        if (pendingMarker != null) {
                            AppLog.info("MapActivity", "init map done, setting position: " + pendingMarker.getPosition());
                            // The pending marker from the intent is centred at zoom 18, flat and
                            // north up, and its info window opened only once.
                            mapboxMap.setCameraPosition(new CameraPosition.Builder().target(pendingMarker.getPosition()).zoom(18).bearing(0).tilt(0).build());
                            pendingMarker.getMarker().showInfoWindow(mapboxMap, mapView);
                            pendingMarker = null;
                        }
                        // Set floor selector visibility
                        for (final MapFloorFragment floorFragment : floorFragments) {
                            if (currentLevel.equals(floorFragment.getFloorName()))
                                floorFragment.applySelectedStyle();
                            else
                                floorFragment.applyUnselectedStyle();
                        }
                        // Clears the loading overlay now that the level's content is on the map.
                        stateView.setVisibility(View.GONE);
                        stateView.showContent();
                    }
                });
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }

    @Override
    public void onMapFailed() {
        AppLog.info("MapActivity", "Map error");
        // Leaves the state view visible with a plain error in place of the map.
        stateView.setVisibility(View.VISIBLE);
        stateView.showErrorNoMessage();
    }

    @Override
    public void onWindowClose(Marker marker) {
        // Closing a marker's info window is only logged.
        AppLog.info("MapActivity", "Marker closed: " + marker.getSnippet());
    }
}
