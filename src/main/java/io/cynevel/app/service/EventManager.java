package io.cynevel.app.service;

import android.content.SharedPreferences;
import android.os.Bundle;

import io.cynevel.app.TFApplication;
import io.cynevel.app.service.indoor.BeaconManager;
import io.cynevel.app.service.indoor.MapManager;
import io.cynevel.app.service.indoor.RoutingManager;
import io.cynevel.app.util.AppLog;

/**
 * Holds the currently selected event and language and exposes
 * the stores bound to it.
 *
 */
public class EventManager {

    private final MapManager     mapManager;
    private final RoutingManager routingManager;
    private final BeaconManager  beaconManager;
    private final LocationLogManager locationLogManager;
    private final TFApplication app;
    private       Long           eventId;
    private       ChangeListener listener;
    // lower-case language code, "-" as separator
    private String language;

    /**
     * Constructs new EventManager and its stores
     *
     * @param application     application instance
     * @param eventId         initial event ID
     * @param defaultLanguage default language, "en" if null
     */
    public EventManager(TFApplication application, Long eventId, String defaultLanguage) {
        super();
        // app must be assigned before changeEvent, which writes the event id through
        // app.getSettings(). The listener is still null, so the constructor sends no notification.
        // The stores are created afterwards, so changeEvent must not touch them.
        this.app = application;
        // For example, "pt_BR" becomes "pt-br".
        this.language = defaultLanguage == null ? "en" : defaultLanguage.toLowerCase().replace("_", "-");
        this.changeEvent(eventId);
        this.mapManager = new MapManager(application.getApplicationContext());
        this.routingManager = new RoutingManager(this);
        this.beaconManager = new BeaconManager(application.getApplicationContext());
        this.locationLogManager = new LocationLogManager(this);

    }

    /**
     * Returns link to TFApplication
     */

    public TFApplication getApp() {
        return app;
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onChanged(this.eventId, this.language);
        }
    }

    /**
     * Saves current event ID into bundle
     *
     * @param bundle bundle where eventID should be saved
     */
    public void saveEventId(Bundle bundle) {
        // eventId is never null after construction, because changeEvent maps null to 0. putLong
        // unboxes it.
        bundle.putLong("event_id", this.getEventId());
    }

    /**
     * Sets the listener and notifies it immediately
     *
     * @param listener callback
     */
    public void setListener(ChangeListener listener) {
        // Fires at once with the current event and language, even when nothing changed.
        this.listener = listener;
        this.notifyListener();
    }

    /**
     * sets current language to specified code
     * @param newLanguage language code
     */

    public void setLanguage(String newLanguage) {
        // The change is ignored while the current language is null or empty. The new code is
        // stored as given, without the constructor's lower-casing or "_" replacement. A null
        // newLanguage is stored and then blocks all later changes.
        if (this.language != null && !this.language.equals(newLanguage)) {
            if (!this.language.isEmpty()) {
                this.language = newLanguage;
                this.notifyListener();
            }
        }
    }

    /**
     * Changes current event, saves it to preferences and notifies the listener.
     *
     * @param eventId new event ID
     * @return true if a previously selected event was replaced by another one
     */
    public boolean changeEvent(Long eventId) {
        // do not reload same event again
        boolean noEventBefore = this.eventId == null || this.eventId == 0;
        // A null id is stored and reported as event 0.
        if (eventId == null) eventId = 0L;
        AppLog.info("EventManager", "Changing event to " + eventId);
        // update preferences
        SharedPreferences.Editor editor = app.getSettings().edit();
        // The id is written to preferences even when it equals the current one.
        editor.putLong("io.cynevel.cache.event_id", eventId);
        editor.apply();
        if (!eventId.equals(this.eventId)) {
            this.eventId = eventId;
            this.notifyListener();
            // Returns true only when a non-zero event is replaced by a different one. For example,
            // 5 to 7 gives true, 0 or null to 7 gives false, and 7 to 7 gives false.
            return !noEventBefore;
        }
        return false;
    }

    /**
     * Gets manager of GEOJSON features for current event
     *
     * @return MapManager instance
     */
    public MapManager getMapManager() {
        return mapManager;
    }

    /**
     * Restored event ID from bundle
     *
     * @param savedInstanceState bundle with event ID previously saved through
     *                           {@link #saveEventId(Bundle)}
     */
    public void restoreEventId(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A bundle without "event_id" yields 0.
            this.changeEvent(savedInstanceState.getLong("event_id"));
        }
    }

    /**
     * @return RoutingManager instance
     */
    public RoutingManager getRoutingManager() {
        return routingManager;
    }

    public BeaconManager getBeaconManager() { return beaconManager; }

    /**
     * Gets ID of current event
     *
     * @return event ID
     */
    public Long getEventId() {
        return eventId;
    }

    /**
     * A callback interface to implement in order to get notifications about service state change.
     */
    public interface ChangeListener {
        /**
         * Called when event ID or language is changed
         *
         * @param newEventId new event ID
         * @param language language code
         */
        void onChanged(Long newEventId, String language);
    }

}
