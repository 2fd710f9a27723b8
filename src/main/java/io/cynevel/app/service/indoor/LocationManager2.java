/*
 * Turns Bluetooth beacon readings into indoor positions and a compass bearing, and passes both to
 * registered LocationListener2 callbacks. Each beacon update is filtered by distance. A floor is
 * then voted for, with extra weight for the preferred floor and a 3-second delay before switching,
 * and the position is an inverse-distance weighted average of up to six beacons on that floor. An
 * inner sensor class low-pass filters accelerometer and magnetometer data into a bearing,
 * corrected by the magnetic declination taken from the first GPS fix after start. startLocating
 * and stopLocating switch all sources together, and ranged beacons are dropped unless locating is
 * true.
 */
package io.cynevel.app.service.indoor;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;

import com.mapbox.mapboxsdk.geometry.LatLng;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.TFApplication;
import io.cynevel.app.service.EventManager;
import io.cynevel.app.service.LocationLogManager;
import io.cynevel.app.util.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

public class LocationManager2 implements MotionDetector.MotionListener {

    private final Context context;
    private final MotionDetector motionDetector;
    private final BeaconManager beaconScanner;
    private final OrientationSensor orientationSensor;

    /**
     * Rough accuracy in meters: 0 until the first beacon update, then 40 when no beacons are in
     * range and 20 after any non-empty update.
     */
    private double accuracy = 0;

    /**
     * Only ever reset to null in setSensing, so getBearing falls through to the orientation sensor
     * whenever this is null.
     */
    private Location lastLocation;

    /**
     * Callbacks run synchronously on whichever thread delivers the beacon update or sensor event.
     */
    public interface LocationListener2 {
        void onLocation(IndoorPosition location);
        void onBearing(Float bearing);
    }

    /**
     * Reads listeners from the enclosing manager, so every computed bearing reaches the same
     * callbacks as locations.
     */
    public class OrientationSensor implements SensorEventListener {

        private float[] gravity = new float[3];
        private float[] geomagnetic = new float[3];
        private float azimuth = 0f;
        private boolean active = false;
        /**
         * -1 marks that no declination has arrived yet; until setBearingOffset is called the
         * azimuth stays magnetic.
         */
        private float bearingOffset = -1f;
        private SensorManager sensorManager;
        private float bearing = 0;
        private Sensor accelerometer;
        private Sensor magnetometer;

        public OrientationSensor(Context context) {
            sensorManager = (SensorManager)context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }

        private void registerSensors() {
            // Both sensors are needed for a rotation matrix, so if either registration fails both
            // are removed and no bearing is produced.
            boolean accelReg = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            boolean mgReg = sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
            if (!accelReg || !mgReg) {
                unregisterSensors();
            }
        }

        private void unregisterSensors() {
            sensorManager.unregisterListener(this);
        }

        public void start() {
            active = true;
            registerSensors();
        }

        public void setBearingOffset(float offset) {
            bearingOffset = offset;
            AppLog.info("LocationManager", "bearing set: " + offset);
        }

        public float getBearing() {
            return bearing;
        }

        public void stop() {
            active = false;
            unregisterSensors();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            synchronized (this) {
                // Exponential low-pass filter: each new sample contributes 3% and the running
                // value keeps 97%, which damps jitter but makes the bearing lag behind fast turns.
                final float alpha = 0.97f;

                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

                    // Example: with gravity[0] at 0 and a reading of 9.8, the filtered value
                    // becomes 0.03 * 9.8 = 0.294, so it takes many events to approach the true
                    // value from the zero start.
                    gravity[0] = alpha * gravity[0] + (1 - alpha)
                            * event.values[0];
                    gravity[1] = alpha * gravity[1] + (1 - alpha)
                            * event.values[1];
                    gravity[2] = alpha * gravity[2] + (1 - alpha)
                            * event.values[2];
                }

                if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {


                    geomagnetic[0] = alpha * geomagnetic[0] + (1 - alpha)
                            * event.values[0];
                    geomagnetic[1] = alpha * geomagnetic[1] + (1 - alpha)
                            * event.values[1];
                    geomagnetic[2] = alpha * geomagnetic[2] + (1 - alpha)
                            * event.values[2];

                }

                // The matrix is rebuilt from both filtered vectors on every event from either
                // sensor; when getRotationMatrix reports failure, nothing is published for that
                // event.
                float R[] = new float[9];
                float I[] = new float[9];
                boolean success = SensorManager.getRotationMatrix(R, I, gravity,
                        geomagnetic);

                if (success) {
                    float orientation[] = new float[3];
                    SensorManager.getOrientation(R, orientation);
                    azimuth = (float) Math.toDegrees(orientation[0]); // orientation
                    // getOrientation yields -180..180 degrees; adding 360 and taking the remainder
                    // maps it to 0..360, so -90 becomes 270.
                    azimuth = (azimuth + 360) % 360;
                    // True north bearing = magnetic bearing + declination (east positive).
                    if (active && bearingOffset != -1f) {
                        // The extra +360 keeps the sum positive for negative declinations, e.g.
                        // azimuth 5 with offset -10 gives 355 rather than -5.
                        azimuth = (azimuth + bearingOffset + 360) % 360;
                    }
                    bearing = azimuth;
                    // Listeners are called inside the synchronized block, once per sensor event of
                    // either type.
                    for (LocationListener2 listener : listeners) {
                        listener.onBearing(getBearing());
                    }
                }
            }
        }

    }

    /**
     * Smoothed location object from current and previous position.
     */
    private IndoorPosition smoothedLocation;

    /**
     * Current location object
     */
    private IndoorPosition location;

    private LocationManager locationManager;
    private android.location.LocationListener gpsListener;
    /**
     * Kept in registration order with no duplicate check, so a listener added twice is notified
     * twice.
     */
    private final ArrayList<LocationListener2> listeners;

    /**
     * floor holds the currently accepted floor and is empty until the first vote; preferredFloor
     * gets the 3.5x weight in chooseFloor.
     */
    private String floor = "", preferredFloor = "";
    /**
     * Time in ms when the vote last agreed with the accepted floor; 0 means no vote has happened
     * yet.
     */
    private long floorTimestamp = 0;

    private final LocationLogManager analytics;

    /**
     * Both flags are set and cleared together; running guards start/stop against repeat calls, and
     * locating gates onBeaconsRanged.
     */
    private boolean locating = false, running = false;
    private boolean sensing = false;
    /**
     * Throttles reportLocation to at most one analytics entry per second; 0 means nothing has been
     * logged yet.
     */
    private long lastRecordTime = 0;

    public LocationManager2(Context context) {
        this.context = context;

        smoothedLocation = AnalyticsConstants.noPosition;
        location = AnalyticsConstants.noPosition;

        TFApplication app = (TFApplication)context.getApplicationContext();
        EventManager eventManager = app.getEventManager();
        analytics = new LocationLogManager(eventManager);
        beaconScanner = eventManager.getBeaconManager();
        motionDetector = new MotionDetector(context);
        motionDetector.addListener(this);
        orientationSensor = new OrientationSensor(context);

        listeners = new ArrayList<>();

        // Replaces any listener already set on the shared beacon manager, so only this instance
        // receives its updates.
        beaconScanner.listener = new BeaconManager.BeaconListener() {
            @Override
            public void onBeaconsUpdated(ArrayList<BeaconEntry> beacons) {
                ArrayList<BeaconEntry> goodBeacons = new ArrayList<>();
                for (BeaconEntry beacon : beacons) {
                    // Beacons whose average distance is 20 or more are dropped from this update.
                    if (beacon.getAverageDistance() < 20) {
                        goodBeacons.add(beacon);
                    }
                }
                // If every beacon is at 20 or beyond, the full list is used instead of nothing, so
                // a position can still be estimated from far beacons.
                if (goodBeacons.size() == 0) {
                    onBeaconsRanged(beacons);
                } else {
                    onBeaconsRanged(goodBeacons);
                }
            }
        };
    }

    /**
     * Returns null when no beacon is on winnerFloor. Otherwise the result is a normalised
     * inverse-distance average, so nearer beacons pull the position harder, and it always lies
     * within the bounding box of the beacons used.
     */
    private LatLng estimateLocation(ArrayList<BeaconEntry> beacons, String winnerFloor) {
        // take up to 6 beacons of the chosen floor for position estimation
        ArrayList<BeaconEntry> nearBeacons = new ArrayList<>();
        for (BeaconEntry beacon : beacons) {
            if (beacon.getItem().position.buildingLevel.equals(winnerFloor)) {
                nearBeacons.add(beacon);
            }
            if (nearBeacons.size() >= 6) {
                break;
            }
        }

        beacons = nearBeacons;

        // nearBeacons already stops at six, so size is at most 6 here.
        final int size = Math.min(beacons.size(), 6);
        if (size == 0) {
            return null;
        }

        double sum = 0;
        for (int i = 0; i < size; i++) {
            // sum is the total of 1/d over the chosen beacons and normalises the weights below.
            sum += 1d / Math.abs(beacons.get(i).getAverageDistance());
        }

        double[] weights = new double[size];
        Arrays.fill(weights, 0);
        for (int i = 0; i < size; i++) {
            // weight_i = 1 / (d_i * sum), so the weights add to 1. Example: distances 2 and 4 give
            // sum 0.5 + 0.25 = 0.75, weights 0.667 and 0.333.
            weights[i] = 1d / Math.abs(beacons.get(i).getAverageDistance() * sum);
        }

        // weighted average of each beacon location
        double lat = 0, lng = 0;
        for (int i = 0; i < size; i++) {
            double w = weights[i];
            double beaconLat = beacons.get(i).getItem().position.coordinate.getLatitude();
            double beaconLng = beacons.get(i).getItem().position.coordinate.getLongitude();
            lat += w * beaconLat;
            lng += w * beaconLng;
        }
        return new LatLng(lat, lng);
    }

    /**
     * Votes for a floor using the first five beacons in list order, then applies hysteresis. A new
     * winner replaces the accepted floor only after the vote has disagreed with it for over 3
     * seconds. The very first vote is accepted at once.
     */
    private String chooseFloor(ArrayList<BeaconEntry> beacons) {
        // take the most near 5 beacons for floor selection
        HashMap<String, ArrayList<Double>> floors = new HashMap<>();
        double sum = 0;
        double i = 0;
        for (BeaconEntry beacon : beacons) {
            ++i;
            // i counts 1, 2, ... so the fifth beacon is the last one processed and the sixth
            // triggers the break.
            if (i >= 6) {
                break;
            }

            String floor = beacon.getItem().position.buildingLevel;
            ArrayList<Double> floorBeacons = new ArrayList<>();
            if (floors.containsKey(floor)) {
                floorBeacons = floors.get(floor);
            }

            sum += beacon.getAverageDistance();
            floorBeacons.add(beacon.getAverageDistance());
            floors.put(floor, floorBeacons);
        }

        Pair<String, Double> winner = null;
        for (String f : floors.keySet()) {
            double weight = 0d;
            for (double d : floors.get(f)) {
                // Each beacon adds 1 - d/sum, so nearer beacons count more and more beacons on a
                // floor add up. Example: A at 2, B at 3 and 5, sum 10: A scores 0.8, B scores 0.7
                // + 0.5 = 1.2.
                weight += 1d - d / sum;
            }

            if (f.equals(preferredFloor)) {
                // In the example above, preferring A lifts it to 2.8, which beats B's 1.2.
                weight *= 3.5;
            }

            // write weight to console:
            AppLog.info("LocationManager", "Floor: " + f + " has weight: " + weight);

            // Ties keep the floor seen first in HashMap iteration order.
            if (winner == null || winner.second < weight) {
                winner = new Pair<>(f, weight);
            }
        }

        String winnerFloor = "";
        if (winner != null) {
            winnerFloor = winner.first;
        }

        // The timer restarts whenever the vote matches the accepted floor, so it measures how long
        // the vote has continuously disagreed.
        if (floorTimestamp == 0 || floor.equals(winnerFloor)) {
            floorTimestamp = new Date().getTime();
            AppLog.info("LocationManager", "New timer for floor: " + winnerFloor);
        }

        // Example: accepted floor 1, votes for 2 arrive from time t; floor switches to 2 on the
        // first vote after t + 3000 ms, and any vote for 1 in between restarts the wait.
        if (floor.isEmpty() || new Date().getTime() - floorTimestamp > 3000) {
            AppLog.info("LocationManager", "Changed floor from: " + floor + " to " + winnerFloor);
            floor = winnerFloor;
        }

        return floor;
    }

    /**
     * Receives the distance-filtered list from the beacon listener and chains floor choice, then
     * position estimate, then notification.
     */
    private void onBeaconsRanged(ArrayList<BeaconEntry> beacons) {
        if (!this.locating) {
            AppLog.error("LocationManager", "Location not enabled, beacons: " + beacons.size());
            return;
        }

        if (beacons.size() == 0) {
            AppLog.error("LocationManager", "No beacons in range: " + beacons.size());
            // An empty update returns early and leaves the last location and floor unchanged.
            this.accuracy = 40;
            return;
        }

        AppLog.info("LocationManager", "Found " + beacons.size() + " in range");
        String f = chooseFloor(beacons);
        LatLng l = estimateLocation(beacons, f);

        // Set even when estimateLocation returns null and no location is sent.
        this.accuracy = 20;

        if (l != null) {
            IndoorPosition location = new IndoorPosition(l, f);
            notifyLocation(location);
        }
    }

    /**
     * Clearing lastLocation on both paths makes getBearing use the orientation sensor right after
     * any start or stop.
     */
    private void setSensing(boolean on) {
        if (on) {
            sensing = true;
            lastLocation = null;
            orientationSensor.start();
        } else {
            sensing = false;
            orientationSensor.stop();
            lastLocation = null;
        }
    }

    /**
     * Blends with a fixed factor of 0.006 via IndoorPosition.interpolate and keeps the result as
     * the base for the next call. Smoothing therefore builds up over calls and starts from
     * AnalyticsConstants.noPosition after construction.
     */
    public IndoorPosition smoothLocation(IndoorPosition newLocation) {
        if (smoothedLocation != null) {
            final double DT_INT = 0.006;
            final double dt = Math.min(DT_INT, 1);
            newLocation = IndoorPosition.interpolate(smoothedLocation, newLocation, dt);
        }

        smoothedLocation = newLocation;
        return smoothedLocation;
    }

    public void startGps() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        // Without fine-location permission no listener is registered, gpsListener stays as it was,
        // and the bearing remains magnetic.
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (gpsEnabled) {
            // Requests GPS updates at most every 1000 ms or 1 m of movement; the listener is also
            // kept in gpsListener so stopLocating can remove it.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, gpsListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    String permission = Manifest.permission.ACCESS_FINE_LOCATION;
                    if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                        // The listener detaches itself on its first fix, so the declination is
                        // computed once per start; removeUpdates is only called while permission
                        // is granted.
                        locationManager.removeUpdates(this);
                    }

                    // GeomagneticField takes degrees, meters of altitude and a time in ms since
                    // the epoch, and derives the local declination used as the bearing offset.
                    GeomagneticField field = new GeomagneticField(
                            (float) location.getLatitude(),
                            (float) location.getLongitude(),
                            (float) location.getAltitude(),
                            System.currentTimeMillis()
                    );

                    // getDeclination returns degrees
                    orientationSensor.setBearingOffset(field.getDeclination());
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            });
        }
    }

    @Override
    public void onMoving(float acceleration) {
        AppLog.info("LocationManager", "State moving: " + acceleration + ", " + motionDetector.isMoving());
        // Motion state is passed to the beacon manager so it can adjust its scanning for walking
        // versus standing.
        beaconScanner.setWalking(true);
    }

    public void addListener(LocationListener2 listener) {
        this.listeners.add(listener);
    }

    /**
     * Logs at most one entry per second; calls inside that window are dropped, not queued. Both
     * the new position and the last notified location are logged. The closest distance is taken
     * from the first entry of the scanner's list, or 0 when the list is empty. The bearing
     * defaults to -1.
     */
    public void reportLocation(Long eventId, IndoorPosition newLocation) {
        try {
            if (lastRecordTime == 0 || (new Date().getTime() - lastRecordTime) > 1000) {
                lastRecordTime = new Date().getTime();
                if (analytics != null && motionDetector != null && beaconScanner != null) {
                    String movement = "walking";
                    if (!motionDetector.isMoving()) {
                        movement = "stationary";
                    }
                    ArrayList<BeaconEntry> beacons = beaconScanner.getBeacons();

                    // log the location and the beacons
                    double closest = 0;
                    if (beacons != null && beacons.size() > 0) {
                        closest = beacons.get(0).getAverageDistance();
                    }

                    double bearing = -1;
                    if (getBearing() != null) {
                        bearing = getBearing().floatValue();
                    }

                    // The stored location is passed as well as newLocation, so the log holds both
                    // the reported and the last notified position.
                    analytics.addLog(eventId, "beacons", LocationLogManager.AppState.Active, newLocation, location, closest, beacons, bearing, movement);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the name of the preferred floor. In all location estimations this
     * floor will be preferred.
     *
     * @param preferredFloor preferred floor name
     */
    public void setPreferredFloor(String preferredFloor) {
        this.preferredFloor = preferredFloor;
    }

    /**
     * Starts/stops the location estimation.
     *
     * @param locating true to start, false to stop
     */
    public void setLocating(boolean locating) {
        // Both paths are no-ops when the manager is already in the requested state.
        if (!locating) {
            stopLocating();
        } else if (locating) {
            startLocating();
        }
    }

    @Override
    public void onStationary(float acceleration) {
        AppLog.info("LocationManager", "State stopped: " + acceleration + ", " + motionDetector.isMoving());
        beaconScanner.setWalking(false);
    }

    /**
     * Stores the position before notifying, so getLocation already returns it inside the
     * callbacks.
     */
    public void notifyLocation(IndoorPosition location) {
        AppLog.info("LocationManager", "New location: " + location);
        this.location = location;
        for (LocationListener2 listener : listeners) {
            listener.onLocation(location);
        }
    }

    public boolean isBleSupported() {
        return beaconScanner.isBleSupported();
    }

    public boolean isBluetoothReady() {
        return beaconScanner.isReady();
    }

    /**
     * Turns on locating, GPS, beacon scanning, motion detection and the orientation sensor; repeat
     * calls while running do nothing.
     */
    public void startLocating() {
        if (!running) {
            AppLog.info("LocationManager", "Started location.");
            running = true;
            locating = true;
            startGps();
            beaconScanner.startScanning();
            motionDetector.start();
            setSensing(true);
        }
    }

    public void stopLocating() {
        if (running) {
            AppLog.info("LocationManager", "Stopped location.");
            running = false;
            locating = false;
            beaconScanner.stopScanning();
            // gpsListener is null only if startGps never registered one.
            if (gpsListener != null) {
                locationManager.removeUpdates(gpsListener);
            }
            motionDetector.stop();
            setSensing(false);
            // Pending analytics entries are flushed only on an actual stop, not when already
            // stopped.
            analytics.flush();
        }
    }

    /**
     * Returns the accuracy of the estimated location in meters
     *
     * @return estimated accuracy
     */
    public double getAccuracy() {
        return accuracy;
    }

    /**
     * @return the location
     */
    public IndoorPosition getLocation() {
        return location;
    }

    /**
     * Gets the estimated orientation of the mobile device.
     *
     * @return orientation in degrees
     */
    public Float getBearing() {
        // prefer the bearing of the last GPS fix when available
        if (lastLocation != null && lastLocation.hasBearing()) {
            // Location.getBearing is in degrees east of true north, the same frame as the
            // corrected sensor bearing.
            return lastLocation.getBearing();
        }

        return orientationSensor.getBearing();
    }

    public MovementStates.Movement getMotionState() {
        // Maps the detector's boolean onto the two-state movement enum.
        return motionDetector.isMoving() ? MovementStates.Movement.Moving : MovementStates.Movement.Stationary;
    }
}
