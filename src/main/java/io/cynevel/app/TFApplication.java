/*
 * Sets the process up when it starts. It opens the ActiveAndroid database with the model classes
 * and column serializers and fills in the path parameters of the shared static HTTP client. It
 * then creates the event, user, favourite and note services that activities read through its
 * getters. An EventManager listener keeps the eventId, locale and organiserId path parameters in
 * step with the current event. The tracking methods only write to AppLog, and the chat client,
 * participant provider and Picasso instance are made on demand and kept for later calls.
 */
package io.cynevel.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.activeandroid.query.Select;
import com.layer.sdk.LayerClient;
import com.squareup.picasso.Picasso;

import io.cynevel.app.model.BusinessCategory;
import io.cynevel.app.model.BusinessItem;
import io.cynevel.app.model.BusinessZoneBind;
import io.cynevel.app.model.DealItem;
import io.cynevel.app.model.EventParticipant;
import io.cynevel.app.model.EventParticipantBind;
import io.cynevel.app.model.FavoriteModel;
import io.cynevel.app.model.FeatureModel;
import io.cynevel.app.model.JSONModel;
import io.cynevel.app.model.NoteModel;
import io.cynevel.app.model.SuggestItem;
import io.cynevel.app.model.event.EventItem;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.model.eventinfo.EventInfoView;
import io.cynevel.app.model.eventinfo.Link;
import io.cynevel.app.model.map.ZoneItem;
import io.cynevel.app.service.EventManager;
import io.cynevel.app.service.Favoritable;
import io.cynevel.app.service.FavoriteService;
import io.cynevel.app.service.NoteService;
import io.cynevel.app.service.UserManager;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.util.http.HttpClient;
import io.cynevel.app.util.serializer.DatabaseDoubleArraySerializer;
import io.cynevel.app.util.serializer.DatabaseJSONArraySerializer;
import io.cynevel.app.util.serializer.DatabaseJSONObjectSerializer;
import io.cynevel.app.util.serializer.DatabaseLinkSerializer;
import io.cynevel.app.util.serializer.DatabaseStringArraySerializer;
import io.cynevel.app.util.serializer.DatabaseTileArraySerializer;
import io.cynevel.app.views.chat.CustomParticipantProvider;
import io.cynevel.app.views.chat.LayerCustomAuthListener;
import io.cynevel.sdw.R;

import java.util.Locale;

/**
 * The application: builds the API client, the local database and the services every screen
 * reaches through it. Tracking calls only log (no analytics service here).
 */
public class TFApplication extends Application {
    private static final String LOG_TAG = "TFApplication";

    /**
     * Static so that request code such as TicketPaymentActivity can reach it as
     * TFApplication.apiClient; it is null until onCreate has run.
     */
    public static HttpClient apiClient;
    private static boolean initialized = false;

    private SharedPreferences settings;
    private EventManager eventManager;
    private UserManager userManager;
    private FavoriteService favoriteService;
    private NoteService noteService;

    @Override
    public void onCreate() {
        super.onCreate();
        settings = PreferenceManager.getDefaultSharedPreferences(this);

        // The database must be open before the EventManager listener runs, because that listener
        // reads EventInfoItem from it. The serializers let fields of types such as String[] be
        // stored in columns.
        ActiveAndroid.initialize(new Configuration.Builder(this)
                .setDatabaseName("cynevel.db")
                .addModelClasses(JSONModel.class, EventInfoItem.class, EventInfoView.class,
                        BusinessItem.class, BusinessCategory.class, BusinessZoneBind.class,
                        ZoneItem.class, EventItem.class, EventParticipant.class,
                        EventParticipantBind.class, DealItem.class, FavoriteModel.class,
                        NoteModel.class, SuggestItem.class, FeatureModel.class)
                .addTypeSerializers(DatabaseDoubleArraySerializer.class, DatabaseJSONArraySerializer.class,
                        DatabaseJSONObjectSerializer.class, DatabaseLinkSerializer.class,
                        DatabaseTileArraySerializer.class, DatabaseStringArraySerializer.class)
                .create());

        apiClient = new HttpClient(this);
        // Both the {http} and {https} placeholders of request paths, as in
        // "{http}/events/{eventId}/orders", resolve to the same base URL resource.
        apiClient.addPathParam("http", getString(R.string.api_base_url));
        apiClient.addPathParam("https", getString(R.string.api_base_url));
        apiClient.setAuthenticated(true);

        // Starts from the event id cached in settings, 0 when none is stored, and from the device
        // language code such as "en".
        eventManager = new EventManager(this, settings.getLong("io.cynevel.cache.event_id", 0),
                Locale.getDefault().getLanguage());
        // Fires at once, so the path params hold the current event and locale from here on
        eventManager.setListener(new EventManager.ChangeListener() {
            @Override
            public void onChanged(Long newEventId, String language) {
                apiClient.addPathParam("eventId", String.valueOf(newEventId));
                apiClient.addPathParam("locale", language);
                // organisationId is read from the stored event info of the new event, so the
                // database must already be initialized when the listener fires.
                apiClient.addPathParam("organiserId", String.valueOf(EventInfoItem.get(newEventId).organisationId));
            }
        });
        userManager = new UserManager(this);
        favoriteService = new FavoriteService();
        noteService = new NoteService();
    }

    /**
     * KITKAT is API level 19, so this is true on API 18 and below.
     */
    public static boolean isPreKitKat() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    /**
     * Set while an activity is in the foreground.
     */
    public static void setInitialized(boolean value) {
        initialized = value;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    public SharedPreferences getSettings() {
        return settings;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public FavoriteService getFavoriteService() {
        return favoriteService;
    }

    public NoteService getNoteService() {
        return noteService;
    }

    /**
     * The stored event info of the current event; an empty item (id 0) until it has been fetched.
     */
    public EventInfoItem getEventInfo() {
        return EventInfoItem.get(eventManager.getEventId());
    }

    public boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // unavailable, as does a network that exists but is not connected.
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void trackScreen(AnalyticsConstants.Screen screen) {
        AppLog.info(LOG_TAG, "Screen: " + screen);
    }

    public void trackEvent(AnalyticsConstants.EventAction action) {
        AppLog.info(LOG_TAG, "Event: " + action);
    }

    public void trackEvent(AnalyticsConstants.EventAction action, String label) {
        AppLog.info(LOG_TAG, "Event: " + action + ", " + label);
    }

    public void trackEvent(AnalyticsConstants.EventAction action, Long value) {
        AppLog.info(LOG_TAG, "Event: " + action + ", " + value);
    }

    public void trackEvent(AnalyticsConstants.EventAction action, Link link) {
        AppLog.info(LOG_TAG, "Event: " + action + ", " + link);
    }

    /**
     * The item must not be null, since its type and id are read for the log line.
     */
    public void trackEvent(AnalyticsConstants.EventAction action, Favoritable item) {
        AppLog.info(LOG_TAG, "Event: " + action + ", " + item.getType() + " " + item.id());
    }

    public void trackEvent(AnalyticsConstants.EventCategory category, String type, Favoritable item) {
        AppLog.info(LOG_TAG, "Event: " + category + ", " + type + " " + item.id());
    }

    public void trackEvent(AnalyticsConstants.EventCategory category, String type, Long value) {
        AppLog.info(LOG_TAG, "Event: " + category + ", " + type + " " + value);
    }

    /**
     * Only logs the given ids; a null id prints as "null".
     */
    public void sendKeenEvent(String name, Long userId, Long eventId, Long venueId) {
        AppLog.info(LOG_TAG, "Event: " + name + ", user " + userId + ", event " + eventId + ", venue " + venueId);
    }

    private LayerClient layerClient;
    private LayerCustomAuthListener authProvider;
    private Long layerUserId;
    private CustomParticipantProvider participantProvider;
    private Picasso picasso;

    /**
     * Starts the chat client for the user and has it authenticate through the auth listener; the
     * same user keeps an authenticated client.
     */
    public void initLayerClient(Long userId) {
        // A new client is made when there is none, when another user id is given, or when the
        // existing client has no authenticated user. For example, a second call for user 5 after a
        // successful login reuses the client. userId must not be null, since equals is called on
        // it.
        if (layerClient == null || !userId.equals(layerUserId) || layerClient.getAuthenticatedUserId() == null) {
            layerUserId = userId;
            layerClient = LayerClient.newInstance(this, getString(R.string.layer_app_id));
            authProvider = new LayerCustomAuthListener(layerClient, userId);
            layerClient.registerAuthenticationListener(authProvider);
        }
        // Authentication is requested on every call, whether or not the client was just created.
        layerClient.authenticate();
    }

    public LayerClient getLayerClient() {
        return layerClient;
    }

    public LayerCustomAuthListener getAuthProvider() {
        return authProvider;
    }

    public CustomParticipantProvider getParticipantProvider() {
        // Created on first use; the same instance is returned afterwards.
        if (participantProvider == null) {
            participantProvider = new CustomParticipantProvider();
        }
        return participantProvider;
    }

    public Picasso getPicasso() {
        if (picasso == null) {
            // The instance from Picasso.with is kept after the first call and returned from then
            // on.
            picasso = Picasso.with(this);
        }
        return picasso;
    }

    /**
     * The stored row of the event (app context) the app shows; null before it is fetched.
     */
    public EventInfoItem getActiveContext() {
        // Unlike getEventInfo, this queries the table directly, and executeSingle returns null
        // when no row has the current event id.
        return new Select().from(EventInfoItem.class).where("id = ?", eventManager.getEventId()).executeSingle();
    }
}
