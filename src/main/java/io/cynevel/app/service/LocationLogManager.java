/*
 * Builds position log entries for indoor positioning and sends them to the server in batches.
 * addLog lets through at most one call per second and skips positions whose coordinates haven't
 * moved. For each position it keeps, it appends a JSON entry combining the position, up to five
 * same-level beacons, the app state and device details read once at construction. flush posts a
 * snapshot of the buffer and drops those entries only on success. Both methods lock the instance,
 * and the success callback takes the lock again because it can run outside flush's lock.
 */
package io.cynevel.app.service;

import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import io.cynevel.app.TFApplication;
import io.cynevel.app.service.indoor.BeaconEntry;
import io.cynevel.app.service.indoor.IndoorPosition;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.util.AppUtils;
import io.cynevel.app.util.http.HttpResponse;
import io.cynevel.app.util.http.ResponseCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationLogManager {

	/**
	 * Application states, written into the appState field of each entry as their lowercase text.
	 */
	public enum AppState {
		Background("background"),
		Active("active"),
		Inactive("inactive");

		private final String value;

		AppState(final String text) {
			this.value = text;
		}

		@Override
		public String toString() {
			return this.value;
		}
	}

	private final EventManager appContext;
	private final TFApplication app;
	private final String appVersion;
	private final String manufacturer;
	private final String deviceModel;
	private final String osVersion;
	private final String locale;
	private final String deviceId;
	private String userId = "";
	/**
	 * Last position that produced an entry; a new entry is made only when its longitude or
	 * latitude differs from this one.
	 */
	private IndoorPosition lastPosition;
	/**
	 * Entries waiting to be sent. addLog, flush and the success callback share this buffer and
	 * touch it only while holding this instance's lock.
	 */
	private ArrayList<JSONObject> pendingLogs = new ArrayList<>();
	/**
	 * Time in milliseconds of the last call that passed the throttle; 0 means no call has passed
	 * yet.
	 */
	private long lastLogTime = 0;

	public LocationLogManager(EventManager appContext) {
		this.appContext = appContext;
		this.app = appContext.getApp();
		this.locale = readLocale();
		this.osVersion = readOsVersion();
		this.manufacturer = readManufacturer();
		this.deviceModel = readDeviceModel();
		this.appVersion = readAppVersion();
		this.deviceId = readDeviceId();
	}

	private String readLocale() {
		return Locale.getDefault().toString();
	}

	private String readOsVersion() {
		// Combines the numeric API level with the release string in parentheses.
		return "Android SDK: " + android.os.Build.VERSION.SDK_INT + " (" + android.os.Build.VERSION.RELEASE + ")";
	}

	private String readManufacturer() {
		return Build.MANUFACTURER;
	}

	private String readDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * Returns an empty string when the package lookup fails.
	 */
	private String readAppVersion() {
		String version = "";
		try {
			version = this.app.getPackageManager().getPackageInfo(this.app.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	private String readDeviceId() {
		return Settings.Secure.getString(this.app.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * Sends nothing while the buffer is empty. The sent entries leave the buffer only after the
	 * server accepts the batch. On error they stay and go out again with the next flush.
	 */
	public synchronized void flush() {
		if (pendingLogs.size() != 0) {
			// Copying the buffer lets entries added while the request is in flight stay queued.
			// removeAll later drops only the copied objects, matched by identity because
			// JSONObject keeps Object's equals.
			final ArrayList<JSONObject> sent = new ArrayList<>(pendingLogs);
			final JSONArray logArray = new JSONArray(sent);
			try {
				JSONObject params = new JSONObject();
				params.put("data", logArray);

				TFApplication.apiClient.postJsonAsync("{http}/logs", params, new ResponseCallback() {
					@Override
					public void onSuccess(HttpResponse response) {
						AppLog.info("LogManager", "Save logs success: " + logArray.toString().length() + " bytes");
						// The callback runs outside flush's lock, so it takes the instance lock
						// itself before changing the buffer.
						synchronized (LocationLogManager.this) {
							pendingLogs.removeAll(sent);
						}
					}

					@Override
					public void onError(HttpResponse response) {
						AppLog.info("LogManager", "Save logs failed: " + response.getError());
					}
				});
			} catch (JSONException e) {
				// A failure while building the request body leaves the buffer unchanged.
				AppLog.info("LogManager", "Couldn't create params: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Accepts at most one call per second. The first call passes because lastLogTime is 0; after
	 * that, a call is kept only when more than 1000 ms have passed. Example: kept at T, dropped at
	 * T+800, kept at T+1001. The timestamp advances even when the entry is later skipped because
	 * the position is null or unchanged.
	 */
	public synchronized void addLog(
			final Long venueId,
			final String positionMethod,
			final AppState appState,
			final IndoorPosition position,
			final IndoorPosition positionUnfiltered,
			final double positionAccuracy,
			final ArrayList<BeaconEntry> beaconsNearby,
			final double bearing, final String motionState)

	{
		if (lastLogTime == 0 || ((new Date().getTime() - this.lastLogTime) > 1000)) {
			this.lastLogTime = new Date().getTime();

			try {
				// A null position, or one with the same coordinates as lastPosition, produces no
				// entry and logs "Ignoring log".
				if (position != null && (this.lastPosition == null
						|| position.coordinate.getLongitude() != lastPosition.coordinate.getLongitude()
						|| position.coordinate.getLatitude() != lastPosition.coordinate.getLatitude())) {
					this.lastPosition = position;

					final JSONArray nearbyBeacons = new JSONArray();
					// Keeps beacons on the same building level as the position, in list order,
					// capped at five; with seven matching beacons the loop stops when it reaches
					// the sixth.
					for (BeaconEntry entry : beaconsNearby) {
						if (position.buildingLevel.equals(entry.getItem().position.buildingLevel)) {
							if (nearbyBeacons.length() >= 5) {
								// limit to 5
								break;
							}
							// These puts run in the anonymous object's initializer; a
							// JSONException there reaches the catch below and the whole entry is
							// dropped.
							nearbyBeacons.put(new JSONObject() {
								{
									put("id", entry.getLabel());
									put("distance", entry.getAverageDistance());
									put("major", entry.getItem().major);
									put("minor", entry.getItem().minor);
								}
							});
						}
					}

					if (position != null) {
						JSONObject log = new JSONObject();
						log.put("position", position.toJson());
						// A missing unfiltered position is sent as an empty object rather than
						// left out.
						log.put("positionUnfiltered", (positionUnfiltered != null ) ? positionUnfiltered.toJson() : new JSONObject());
						log.put("positionAccuracy", positionAccuracy);
						log.put("positionMethod", positionMethod);
						log.put("beaconsNearby", nearbyBeacons);
						log.put("userId", userId);
						log.put("venueId", venueId);
						log.put("sensorType", "phone");
						log.put("appState", appState.toString());
						log.put("appVersion", this.appVersion);
						// The timestamp records when the entry was built, not when it is sent.
						log.put("timeStamp", AppUtils.formatIso(new Date()));
						log.put("bearing", bearing);
						log.put("osVersion", this.osVersion);
						log.put("deviceId", this.deviceId);
						log.put("deviceModel", this.deviceModel);
						log.put("manufacturer", this.manufacturer);
						log.put("locale", this.locale);
						log.put("motionState", motionState);

						pendingLogs.add(log);
					}
				} else {
					AppLog.info("LogManager", "Ignoring log");
				}
			} catch (JSONException e) {
				AppLog.info("LogManager", "Failed to add log");
			}
		}
	}
}
