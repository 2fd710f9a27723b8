/*
 * Tests the user's own indoor position from the venue's beacons. Level "0" has the entrance (major
 * 100, minor 1) and the stage (100/2), and level "1" has a room (101/1) and a café (101/2). Setup
 * syncs the event, binds the beacon service, grants fine location, adds a linear-acceleration
 * sensor and opens the map, waiting until it is loaded and a scan callback is registered. Tests
 * feed fake advertisements and sensor events, then read the result from the location manager and
 * the position dot.
 */
package io.cynevel.app.views.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.view.View;

import io.cynevel.app.TFApplication;
import io.cynevel.app.TestBackend;
import io.cynevel.app.service.indoor.IndoorPosition;
import io.cynevel.app.service.indoor.LocationManager2;
import io.cynevel.app.service.indoor.MovementStates;
import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.app.widgets.Taps;
import io.cynevel.sdw.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Issue 15: the user's own position from the venue's beacons (level "0": entrance 100/1 at
 * 59.36,17.99 and stage 100/2 at 59.3602,17.9909; level "1": room 101/1 at 59.3606,17.9906 and
 * café 101/2 at 59.3606,17.9902), ranged through the beacon SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MapTestSupport.BleApplication.class)
public class MapPositioningTest {
    private TFApplication app;
    /**
     * Kept so a test can pause the activity and stop locating.
     */
    private ActivityController<MapActivity> controller;
    private MapActivity activity;
    /**
     * The location manager that turns beacon sightings and motion into a position and a movement
     * state.
     */
    private LocationManager2 locator;

    @Before
    public void setUp() throws Exception {
        app = MapTestSupport.syncEvent();
        MapTestSupport.bindBeaconService(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The motion test sends events for this sensor type, so the sensor must exist before the
        // map opens.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION));
        controller = MapTestSupport.setup(Robolectric.buildActivity(MapActivity.class));
        activity = controller.get();
        // Waits for the map to load and for a scan callback, so the first advertisement has a
        // listener.
        MapTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.multistate).getVisibility() == View.GONE
                        && !MapTestSupport.scanCallbacks().isEmpty();
            }
        });
        locator = app.getEventManager().getMapManager().getLocationManager(app);
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    private SensorManager sensors() {
        return (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    }

    /** One scan cycle in which the scanner sees the level's two beacons equally strong. */
    private void scan(int major) {
        // Addresses come from the major's last digit: 100 gives 00:00:00:00:00:01 and :02, 101
        // gives 00:00:00:00:01:01 and :02, so each level's beacons have their own addresses.
        MapTestSupport.advertise("00:00:00:00:0" + major % 10 + ":01", major, 1, -65);
        MapTestSupport.advertise("00:00:00:00:0" + major % 10 + ":02", major, 2, -65);
        // One second of main-looper time closes the scan cycle.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void beaconsGiveAPositionBetweenThemOnTheirFloorWithTheDot() {
        scan(100);
        IndoorPosition position = locator.getLocation();
        // Equal signals put the position midway: between 59.36,17.99 and 59.3602,17.9909 lies
        // 59.3601,17.99045.
        assertEquals("0", position.buildingLevel);
        assertEquals(59.3601, position.coordinate.getLatitude(), 1e-7);
        assertEquals(17.99045, position.coordinate.getLongitude(), 1e-7);
        View dot = activity.findViewById(R.id.user_position);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // A positive width shows that the dot's marker was sized, not only made visible.
        assertTrue(dot.findViewById(R.id.user_marker).getLayoutParams().width > 0);
    }

    @Test
    public void goingUpstairsMovesThePositionToTheOtherFloor() throws Exception {
        scan(100);
        // the beacons of level "0" drop out of range; a new floor is taken after 3 s
        for (int second = 0; second < 21; second++) {
            scan(101);
        }
        // The floor delay is waited out in real time with Thread.sleep, and one more scan then
        // takes the change.
        Thread.sleep(3100);
        scan(101);
        IndoorPosition position = locator.getLocation();
        assertEquals("1", position.buildingLevel);
        // Midway between 17.9906 and 17.9902 is 17.9904.
        assertEquals(17.9904, position.coordinate.getLongitude(), 1e-7);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.user_position).getVisibility()); // level "0" shown

        // The position button moves the map to the user's level.
        Taps.tap((ClickableArea) activity.findViewById(R.id.button_pos).findViewById(R.id.clickable));
        MapTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(MapActivityTest.mapFragment(activity).mapTag)
                        && activity.findViewById(R.id.multistate).getVisibility() == View.GONE;
            }
        });
        // Another scan places the dot now that level "1" is shown.
        scan(101);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_position).getVisibility());
    }

    @Test
    public void logsArePostedAndRangingStopsWhenLocatingStops() throws Exception {
        scan(100);
        // No log is posted while locating is running.
        assertTrue(MapTestSupport.backend().logs().isEmpty());
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        assertEquals(1, gps.getLocationUpdateListeners().size()); // for the compass's declination
        // Pausing the activity stops ranging and the GPS updates, and the log is posted after
        // that.
        controller.pause();
        assertTrue(MapTestSupport.scanCallbacks().isEmpty());
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
        MapTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !MapTestSupport.backend().logs().isEmpty();
            }
        });
        // The first log holds the level the user was found on.
        assertEquals("0", MapTestSupport.backend().logs().get(0).getJSONObject("position").getString("buildingLevel"));
    }

    /** Linear acceleration sideways (x and y) and up (z) that swings back and forth, 40 times. */
    private void swing(float sideways, float up) {
        Sensor sensor = sensors().getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        for (int i = 0; i < 40; i++) {
            // The signs alternate, so the 40 events swing back and forth around zero.
            float sign = i % 2 == 0 ? 1 : -1;
            shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor,
                    new float[]{sign * sideways, sign * sideways, sign * up}).build());
        }
    }

    @Test
    public void walkingIsTheUpAndDownSwingNotASidewaysOne() {
        // A sideways swing alone leaves the user stationary, while the same swing up and down
        // counts as walking.
        swing(2, 0);
        assertEquals(MovementStates.Movement.Stationary, locator.getMotionState());
        swing(0, 2);
        assertEquals(MovementStates.Movement.Moving, locator.getMotionState());
    }
}
