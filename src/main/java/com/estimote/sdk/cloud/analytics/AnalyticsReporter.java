/*
 * Turns beacon sightings into analytics events, caches them in a synchronized list and uploads
 * them in batches through AnalyticsService, as one process-wide instance. trackEvent accepts only
 * beacons found in the owned set that fetchOwnedBeacons loads, builds each event with createEvent
 * and appends it to pendingEvents. It triggers sendPendingEvents only while pendingRequests is
 * zero, and only after more than 20 seconds without a tracked event or once 100 events are cached.
 * A successful upload removes its batch; a failed one keeps the cache until it reaches 500 events,
 * then clears it.
 */
package com.estimote.sdk.cloud.analytics;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.estimote.sdk.AnalyticsSettings;
import com.estimote.sdk.Beacon;
import com.estimote.sdk.EstimoteConfig;
import com.estimote.sdk.cloud.CloudCallback;
import com.estimote.sdk.cloud.model.BeaconInfo;
import com.estimote.sdk.cloud.model.analytics.AnalyticsEvent;
import com.estimote.sdk.cloud.model.analytics.EventType;
import com.estimote.sdk.exception.CloudException;
import com.estimote.sdk.utils.Preconditions;
import com.estimote.sdk.internal.util.Constants;
import com.estimote.sdk.utils.logging.Logger;
import com.estimote.sdk.proximity.Proximity;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AnalyticsReporter
{
  private static final long FLUSH_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(20L);
  private static AnalyticsReporter instance;
  private final String androidId;
  private Context context;
  private boolean isFetchingOwnedBeacons;
  private long lastEventTimeMillis;
  private final Criteria locationCriteria;
  private final LocationManager locationManager;
  private AtomicInteger pendingRequests;
  private final List<AnalyticsEvent> pendingEvents;
  private Set<Beacon> ownedBeacons;

  private AnalyticsReporter(Context context)
  {
    this.context = context;
    this.pendingEvents = Collections.synchronizedList(new LinkedList<AnalyticsEvent>());
    this.lastEventTimeMillis = 0L;
    this.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    this.pendingRequests = new AtomicInteger(0);
    this.locationManager = ((LocationManager)context.getSystemService(Context.LOCATION_SERVICE));
    this.locationCriteria = new Criteria();
    this.locationCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
  }

  public static AnalyticsReporter getInstance(Context context)
  {
    if (instance == null) {
      synchronized (AnalyticsReporter.class)
      {
        if (instance == null) {
          // The application context is stored so the singleton does not hold an Activity; the
          // context passed to any later call is ignored.
          instance = new AnalyticsReporter(context.getApplicationContext());
        }
      }
    }
    return instance;
  }

  private AnalyticsEvent.GeoLocation getCurrentLocation()
  {
    // Returns null when location analytics is off, there is no location service, no enabled
    // provider matches the coarse criteria, or the provider has no cached fix; a fresh fix is
    // never requested.
    if ((EstimoteConfig.isLocationAnalyticsEnabled()) && (this.locationManager != null))
    {
      String provider = this.locationManager.getBestProvider(this.locationCriteria, true);
      if (provider != null)
      {
        Location lastKnownLocation = this.locationManager.getLastKnownLocation(provider);
        if (lastKnownLocation != null) return new AnalyticsEvent.GeoLocation(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
      }
      return null;
    }
    return null;
  }

  private AnalyticsEvent createEvent(Beacon beacon, EventType eventType)
  {
    AnalyticsEvent event = new AnalyticsEvent();
    event.timestamp = System.currentTimeMillis();
    // The current AnalyticsSettings value is copied onto each event, but events are queued whether
    // or not it is enabled.
    event.analyticsEnabled = isAnalyticsEnabled(this.context);
    // For major 1 and minor 2 this yields "<uuid>:1:2".
    event.beaconIdentifier = (beacon.getProximityUUID() + ":" + beacon.getMajor() + ":" + beacon.getMinor());
    event.location = getCurrentLocation();
    event.deviceId = this.androidId;
    event.type = eventType;
    return event;
  }

  private boolean isAnalyticsEnabled(Context context)
  {
    return AnalyticsSettings.isEnabled(context);
  }

  // Sends at most 100 of the newest cached events in one request.
  private void sendPendingEvents()
  {
    // Counted before the request so trackEvent does not start a second upload while this one is in
    // flight.
    this.pendingRequests.incrementAndGet();
    final int count = Math.min(100, this.pendingEvents.size());
    // With 130 events cached, count is 100 and the batch holds indices 30 to 129. The copy keeps
    // the batch independent of the live list, which a subList view would not be once events are
    // added or removed.
    final List<AnalyticsEvent> batch = new LinkedList<>(this.pendingEvents.subList(this.pendingEvents.size() - count, this.pendingEvents.size()));
    AnalyticsService.getInstance().sendEvents(batch, new CloudCallback<Void>()
    {
      @Override
      public void failure(CloudException exception)
      {
        // Below 500 cached events a failure drops nothing, so the same events are retried on the
        // next flush.
        if (AnalyticsReporter.this.pendingEvents.size() >= 500) synchronized (AnalyticsReporter.this.pendingEvents)
        {
          AnalyticsReporter.this.pendingEvents.clear();
          Logger.debug("Cannot send Estimote analytics. Dropping cached data.");
        }
        AnalyticsReporter.this.pendingRequests.decrementAndGet();
      }

      @Override
      public void success(Void result)
      {
        Logger.debug("Sent " + count + " events for analytics.");
        synchronized (AnalyticsReporter.this.pendingEvents)
        {
          // Only the sent batch is removed, so events added during the request stay cached for the
          // next flush.
          AnalyticsReporter.this.pendingEvents.removeAll(batch);
          AnalyticsReporter.this.pendingRequests.decrementAndGet();
          return;
        }
      }
    });
  }

  public void fetchOwnedBeacons(final CloudCallback<Void> callback)
  {
    // Returns without calling the callback when analytics is disabled or there are no credentials,
    // and also when a fetch is already running.
    if ((!EstimoteConfig.isAnalyticsEnabled()) || (!EstimoteConfig.hasCredentials())) return;
    if (!this.isFetchingOwnedBeacons)
    {
      this.isFetchingOwnedBeacons = true;
      AnalyticsService.getInstance().getOwnedDevices(new CloudCallback<List<BeaconInfo>>()
      {
        @Override
        public void failure(CloudException exception)
        {
          AnalyticsReporter.this.isFetchingOwnedBeacons = false;
          Logger.error("Unable to obtain owned devices for Analytics", exception);
          if (callback != null) callback.failure(exception);
        }

        @Override
        public void success(List<BeaconInfo> beaconInfos)
        {
          // A new set replaces the old one, so beacons no longer returned by the cloud stop being
          // tracked.
          AnalyticsReporter.this.ownedBeacons = Collections.synchronizedSet(new HashSet<Beacon>());
          for (BeaconInfo beaconInfo : beaconInfos)
          {
            AnalyticsReporter.this.ownedBeacons.add(new Beacon(beaconInfo.uuid, beaconInfo.macAddress, beaconInfo.major, beaconInfo.minor, 0, 0));
          }
          AnalyticsReporter.this.isFetchingOwnedBeacons = false;
          if (callback != null) callback.success(null);
        }
      });
    }
  }

  public EventType toEventType(Proximity proximity)
  {
    // A null proximity makes the switch throw NullPointerException; any value not listed maps to
    // UNKNOWN.
    switch (proximity)
    {
    default:
      return EventType.UNKNOWN;
    case IMMEDIATE:
      return EventType.IMMEDIATE;
    case NEAR:
      return EventType.NEAR;
    case FAR:
      return EventType.FAR;
    }
  }

  // Only beacons owned by the account are reported; the owned set is fetched on first use.
  public void trackEvent(Beacon beacon, EventType eventType)
  {
    Preconditions.checkNotNull(beacon);
    Preconditions.checkNotNull(eventType);
    // Events arriving while a fetch is running are discarded rather than queued.
    if ((!this.isFetchingOwnedBeacons) && (this.ownedBeacons != null) && (this.ownedBeacons.contains(beacon)))
    {
      if (!beacon.getProximityUUID().equals(Constants.UNTRACKED_PROXIMITY_UUID))
      {
        synchronized (this.pendingEvents)
        {
          this.pendingEvents.add(createEvent(beacon, eventType));
        }
        // The first tracked event never flushes, because lastEventTimeMillis is still 0. Later,
        // with no request in flight, an event arriving 25 seconds after the previous one passes
        // 25000 > 20000 and starts an upload.
        if ((this.pendingRequests.get() == 0) && (this.lastEventTimeMillis != 0L) && ((System.currentTimeMillis() - this.lastEventTimeMillis > FLUSH_INTERVAL_MILLIS) || (this.pendingEvents.size() >= 100))) sendPendingEvents();
        // The timestamp moves on every accepted event, so the 20-second test measures the gap
        // between events, not time since the last upload.
        this.lastEventTimeMillis = System.currentTimeMillis();
      }
    }
    else if ((this.ownedBeacons == null) && (!this.isFetchingOwnedBeacons))
    {
      fetchOwnedBeacons(null);
    }
  }

  public void trackEvents(Collection<Beacon> beacons, EventType eventType)
  {
    Preconditions.checkNotNull(beacons);
    for (Beacon beacon : beacons) trackEvent(beacon, eventType);
  }

  public void trackProximityEvent(Beacon beacon, Proximity proximity)
  {
    trackEvent(beacon, toEventType(proximity));
  }
}
