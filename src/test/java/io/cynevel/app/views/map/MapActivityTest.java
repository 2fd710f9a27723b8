/*
 * Tests the indoor map screen on the backend's venue, where level "0" holds stands A1 to A4 and
 * level "1" holds B1, B2 and the way up. Each test syncs the event through MapTestSupport and
 * opens MapActivity with open(), which waits until loading ends and the markers are drawn. Tests
 * read the map through map(), which runs the Mapbox async callback on the main looper. The tests
 * cover the opening level and info window, a shared stand's title, the once-only intro, the floor
 * selector, the exhibitor row and route drawing.
 */
package io.cynevel.app.views.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import io.cynevel.app.TFApplication;
import io.cynevel.app.TestBackend;
import io.cynevel.app.component.MapFragment;
import io.cynevel.app.model.BusinessZoneBind;
import io.cynevel.app.model.map.ZoneItem;
import io.cynevel.app.service.indoor.IndoorPosition;
import io.cynevel.app.service.indoor.MapManager;
import io.cynevel.app.views.exhibitor.detail.ExhibitorViewActivity;
import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.app.widgets.Taps;
import io.cynevel.sdw.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Issue 14: the indoor map on the backend's venue (level "0" has the stands A1-A4, level "1" the
 * stands B1 and B2 and the stairs and elevator up from level "0").
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MapTestSupport.BleApplication.class)
public class MapActivityTest {
    /**
     * The application returned by the event sync, used to reach the event and map managers.
     */
    private TFApplication app;

    @Before
    public void setUp() throws Exception {
        app = MapTestSupport.syncEvent();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /** Opens the map (on a zone when zoneId > 0) and waits until its level is drawn. */
    private MapActivity open(final long zoneId) throws Exception {
        Intent intent = new Intent(app, MapActivity.class);
        // A zone id of zero or less opens the map on its default level with no zone selected.
        if (zoneId > 0) {
            intent.putExtra("io.cynevel.intent.map.zoneid", zoneId);
        }
        ActivityController<MapActivity> controller = MapTestSupport.setup(Robolectric.buildActivity(MapActivity.class, intent));
        final MapActivity activity = controller.get();
        // The markers come from a background thread and the info window after them, so both are
        // waited for, the window only when a zone was asked for.
        MapTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.multistate).getVisibility() == View.GONE && map(activity) != null
                        && !map(activity).getMarkers().isEmpty() // the markers come from a background thread,
                        && (zoneId == 0 || activity.findViewById(R.id.infowindow_container) != null); // then the window
            }
        });
        return activity;
    }

    /**
     * The fragment holds the shown level in mapTag and holds the Mapbox view.
     */
    static MapFragment mapFragment(MapActivity activity) {
        return (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_map);
    }

    static MapboxMap map(MapActivity activity) {
        MapView view = mapFragment(activity).getMapView();
        // A one-slot array lets the callback hand the map back.
        final MapboxMap[] map = new MapboxMap[1];
        if (view != null) {
            view.getMapAsync(new OnMapReadyCallback() {
                public void onMapReady(MapboxMap mapboxMap) {
                    map[0] = mapboxMap;
                }
            });
            // Running the main looper delivers the ready callback now; if the view is missing or
            // the callback has not come, null is returned and callers keep waiting.
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        return map[0];
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnTheZonesLevelWithItsInfoWindow() throws Exception {
        MapActivity activity = open(308); // zone B1 on level "1", the stand of Polar Sensors
        // A zone on level "1" makes the map open on that level, with that level's two stands as
        // markers.
        assertEquals("1", mapFragment(activity).mapTag);
        assertEquals(2, map(activity).getMarkers().size());
        View window = activity.findViewById(R.id.infowindow_container);
        assertNotNull(window);
        assertEquals("Polar Sensors", text(window, R.id.infowindow_title));
        assertEquals("B1", text(window, R.id.infowindow_description));
    }

    @Test
    public void sharedStandShowsItsPrioritizedBusiness() throws Exception {
        // stand B1 is shared with the prioritized Northwind Robotics, and a zone without a business also lies on it
        new BusinessZoneBind(401L, 308L).save();
        new ZoneItem(new JSONObject("{id: 311, type: 'stand', name: 'B1 corner', featureId: 2004}")).save();
        MapManager maps = app.getEventManager().getMapManager();
        // The bind of business 401 to zone 308 and the business-free zone 311 on feature 2004 are
        // saved first; reload builds the markers again from them.
        maps.reload();
        // The marker for feature 2004 on level "1" takes the prioritized business's name, not the
        // corner zone's.
        assertEquals("Northwind Robotics", maps.findMarker("1", "2004").getTitle());
    }

    @Test
    public void introShowsOnceWhilePositioningIsOn() throws Exception {
        MapActivity activity = open(0);
        Intent intro;
        // Other starts may come first, so started intents are skipped until the intro dialog.
        do {
            intro = shadowOf(activity).getNextStartedActivity();
        } while (!intro.getComponent().getClassName().equals(MapInfoDialog.class.getName()));
        // The first dialog stays open; a second one built from the same intent finishes at once
        // because the intro counts as seen.
        assertFalse(Robolectric.buildActivity(MapInfoDialog.class, intro).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(MapInfoDialog.class, intro).setup().get().isFinishing()); // seen before
    }

    @Test
    public void floorSelectorChangesTheLevel() throws Exception {
        final MapActivity activity = open(0);
        // Without a zone, level "0" is chosen because it has the most stands.
        assertEquals("0", mapFragment(activity).mapTag); // the busiest level
        ViewGroup floors = (ViewGroup) activity.findViewById(R.id.floor_selector);
        assertEquals(2, floors.getChildCount());
        // The selector has one row per level, and only the row labelled "1" is tapped.
        for (int i = 0; i < floors.getChildCount(); i++) {
            if (text(floors.getChildAt(i), R.id.floor).equals("1")) {
                Taps.tap((ClickableArea) floors.getChildAt(i).findViewById(R.id.clickable));
            }
        }
        MapTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Level "1" counts as shown when its tag is set and its two markers are drawn.
                return "1".equals(mapFragment(activity).mapTag) && map(activity) != null && map(activity).getMarkers().size() == 2;
            }
        });
        assertTrue(activity.findViewById(R.id.floor_selector).isShown());
        // Waits until no thread runs code in MapActivity's inner classes, so no level-loading
        // thread runs on after the test.
        MapTestSupport.waitFor(new Callable<Boolean>() { // each level's loading thread ends
            public Boolean call() {
                for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                    for (StackTraceElement frame : stack) {
                        if (frame.getClassName().startsWith(MapActivity.class.getName() + "$")) {
                            return false;
                        }
                    }
                }
                return true;
            }
        });
    }

    @Test
    public void infoWindowRowOpensTheExhibitor() throws Exception {
        MapActivity activity = open(308);
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.infowindow_container);
        // The window's first row belongs to the zone's exhibitor.
        rows.getChildAt(0).performClick();
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && !next.getComponent().getClassName().equals(ExhibitorViewActivity.class.getName()));
        // The loop stops at the exhibitor screen or when no start is left, so null means it was
        // never started.
        assertNotNull(next);
        // The exhibitor id travels as a long extra; 0 is read back when the extra is missing.
        assertEquals(403L, next.getLongExtra("io.cynevel.intent.exhibitor.id", 0));
    }

    @Test
    public void navigateDrawsTheRouteWithItsDistanceAndTheAccessibleOne() throws Exception {
        final MapActivity activity = open(309); // zone B2 on level "1"
        // the user stands on level "0" next to the stairs
        app.getEventManager().getMapManager().getLocationManager(app).notifyLocation(new IndoorPosition(new LatLng(59.3605, 17.9912), "0"));
        // located now, the user taps the stand's marker again: its window offers to navigate
        for (Marker marker : map(activity).getMarkers()) {
            if (marker.getTitle().equals("Lumen Labs")) {
                // The window is shown again once the position is known, and now it offers
                // navigation.
                marker.showInfoWindow(map(activity), mapFragment(activity).getMapView());
            }
        }
        assertTrue(activity.findViewById(R.id.navigate_button).isShown());
        activity.findViewById(R.id.navigate_button).performClick();
        MapTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !text(activity.getWindow().getDecorView(), R.id.details_distance).isEmpty();
            }
        });
        // The route from level "0" up the stairs to the stand measures 60 m.
        assertEquals("60 m", text(activity.getWindow().getDecorView(), R.id.details_distance)); // up the stairs
        List<Polyline> lines = map(activity).getPolylines();
        assertEquals(2, lines.size()); // one line on each level
        boolean fromUser = false;
        for (Polyline line : lines) {
            // Only each line's first point is compared; the line on level "0" must begin at the
            // reported position.
            fromUser |= line.getPoints().get(0).equals(new LatLng(59.3605, 17.9912));
        }
        assertTrue("a line starts at the user", fromUser);

        // The accessible-route button redraws the route the accessible way, 70 m here.
        Taps.tap((ClickableArea) activity.findViewById(R.id.button_acc).findViewById(R.id.clickable));
        MapTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(activity.getWindow().getDecorView(), R.id.details_distance).equals("70 m");
            }
        });
        // Two lines again, not four, so the earlier route was removed before the new one was
        // drawn.
        assertEquals(2, map(activity).getPolylines().size()); // the old route was taken off
    }
}
