/*
 * Keeps a local ActiveAndroid cache of one event's map features, businesses, zones, events and
 * beacons in step with the backend, and empties it on request. The static starters send an intent,
 * and onHandleIntent, running on the IntentService worker thread, resets the shared static state
 * and then calls performUpdate or clearTables. performUpdate uses a timestamp in shared
 * preferences to decide whether data is due, then starts the features, bulk-data, beacon and deal
 * downloads; callbacks replace tables inside transactions and hand results to the EventManager's
 * map and beacon managers. Two static busy flags and two static listeners let other code wait for
 * the features or the bulk data.
 */
package io.cynevel.app.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import io.cynevel.app.TFApplication;
import io.cynevel.app.model.BusinessCategory;
import io.cynevel.app.model.BusinessItem;
import io.cynevel.app.model.BusinessZoneBind;
import io.cynevel.app.model.DatabaseModel;
import io.cynevel.app.model.DealItem;
import io.cynevel.app.model.EventParticipant;
import io.cynevel.app.model.EventParticipantBind;
import io.cynevel.app.model.FeatureModel;
import io.cynevel.app.model.JSONModel;
import io.cynevel.app.model.event.EventItem;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.model.eventinfo.EventInfoView;
import io.cynevel.app.model.map.ZoneItem;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.util.WaitingRunner;
import io.cynevel.app.util.async.callback.DoneCallback;
import io.cynevel.app.util.async.callback.FailCallback;
import io.cynevel.app.util.http.HttpResponse;
import io.cynevel.app.util.http.ResponseCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This {@link IntentService} coordinates cache updates.
 * Calling {@link #startClear(Context)} triggers clean of available cache,
 * calling {@link #startUpdate(Context, Long)} triggers update or creation
 * of new cache for specified event.
 */
public class CacheDBUpdateService extends IntentService {

    /**
     * These action strings select the branch taken in onHandleIntent, and the extra carries the
     * event id as a long that onHandleIntent reads with a default of 0.
     */
    public static final String ACTION_UPDATE = "io.cynevel.action.update";
    public static final String ACTION_CLEAR  = "io.cynevel.action.clear";
    public static final String EXTRA_EVENT_ID = "io.cynevel.intent.venue";

    /**
     * Background task queue
     */
    private final WaitingRunner taskQueue  = new WaitingRunner(3);
    /**
     * Minutes after which cached data is refreshed again.
     */
    private static final int    CACHE_INVALIDATE_MINS = 5;

    /**
     * Assigned from the application settings at the start of every onHandleIntent, so it is null
     * until the first intent arrives; it holds the last-update timestamp that performUpdate and
     * clearTables read and write.
     */
    private SharedPreferences preferences;
    /**
     * Static so that the static setters can tell whether work is in flight without a service
     * instance; each flag is set when its download starts and cleared by its notify method and at
     * the start of every intent.
     */
    private static boolean businessesBusy = false;
    private static boolean featuresBusy = false;

    /**
     * Starts the service to clear all cached data.
     *
     * @param context shared application context
     */
    public static void startClear(Context context) {
        Intent intent = new Intent(context, CacheDBUpdateService.class);
        intent.setAction(ACTION_CLEAR);
        context.startService(intent);
    }

    /**
     * Starts the service to perform the following jobs:
     *
     * <ul> <li>Cache zones and events;</li> <li>Cache businesses, products, trademarks and
     * event zone bindings;</li> <li>Cache GEOJSON;</li> <li>Cache beacons;</li>
     * </ul>
     *
     * @param context shared application context
     * @param eventId event id
     */
    public static void startUpdate(Context context, Long eventId) {
        Intent intent = new Intent(context, CacheDBUpdateService.class);
        intent.setAction(ACTION_UPDATE);
        intent.putExtra(EXTRA_EVENT_ID, eventId);
        context.startService(intent);
    }

    /**
     * A callback interface for cache update events.
     */
    public interface UpdateCallback {
        /**
         * Called when the cache update (started with {@link
         * #startUpdate(Context, Long)}) is done, or immediately if no update is running.
         *
         * @param isInitialized whether the cache is ready
         */
        void onDone(Boolean isInitialized);
    }

    /**
     * Each holds at most one listener, and setting a new one replaces the old. onHandleIntent sets
     * both to null at the start of every intent, so a listener registered before that intent is
     * processed is not called for it.
     */
    private static UpdateCallback onUpdateDone;
    private static UpdateCallback onFeaturesDone;

    /**
     * When no bulk update is running, the callback is called at once with true and then stored, so
     * it can also be called again by a later update's notifyUpdateDone.
     */
    public static void setUpdateListener(UpdateCallback cb) {
        if (!businessesBusy && cb != null) {
            cb.onDone(true);
        }
        onUpdateDone = cb;
    }

    /**
     * @param manager EventManager to use
     * @param mainHandler Handler "attached" to main thread looper
     */
    private void cacheBeacons(EventManager manager, Handler mainHandler, Long eventId, boolean checkedDue) {
        // Beacons are kept as one JSON row under JSONModel.ID_BEACONS rather than as table rows of
        // their own.
        JSONModel beacons = new Select().from(JSONModel.class).where("id = ?", JSONModel.ID_BEACONS).executeSingle();
        // A download happens when the row is missing, when the data is due, or when the row holds
        // no data; otherwise the stored JSON is reused.
        if (beacons == null || checkedDue || beacons.data == null) {
            AppLog.info("CacheDBUpdateService", "cacheBeacons: data download started...");
            final long started = new Date().getTime();
            // The event id comes straight from the intent, so an intent without the extra gives
            // the path "{http}/venues/0/beacons".
            final String path = "{http}/venues/" + eventId + "/beacons";
            TFApplication.apiClient.getAsync(path, new ResponseCallback() {
                @Override
                public void onSuccess(HttpResponse response) {
                    // setThreadPriority changes the priority of the thread running this callback,
                    // which is why each callback below sets it again for itself.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    try {
                        AppLog.info("CacheDBUpdateService", "cacheBeacons: data download complete");
                        long downloaded = new Date().getTime();
                        // The whole "data" object is stored rather than only the array, so that
                        // the cached branch can read "beacons" from it later. A missing key throws
                        // JSONException, which skips both the store and the load.
                        final JSONObject body = response.getJson().getJSONObject("data");
                        final JSONArray jsonArray = body.getJSONArray("beacons");
                        JSONModel model = new JSONModel();
                        model.id = JSONModel.ID_BEACONS;
                        model.data = body;
                        // replace writes over any earlier row with the same id, so only one beacon
                        // row exists.
                        model.replace();
                        long inserted = new Date().getTime();
                        // The beacon manager is loaded on the main thread through the handler. The
                        // log splits the time into download, database write, time spent waiting in
                        // the main queue, and processing.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                long wait = new Date().getTime();
                                manager.getBeaconManager().loadBeaconItems(jsonArray);
                                long done = new Date().getTime();
                                AppLog.info("CacheDBUpdateService", "cacheBeacons: done"
                                        + ", download: " + (downloaded - started) + "ms"
                                        + ", inserted: " + (inserted - downloaded) + "ms"
                                        + ", waiting: " + (wait - inserted) + "ms"
                                        + ", processed: " + (done - wait) + "ms");
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(HttpResponse response) {
                    AppLog.debug("CacheDBUpdateService", "Couldn't fetch beacons: " + response);
                }
            });
        } else {
            // The cached path also posts to the handler, so loadBeaconItems runs on the main
            // thread whichever branch is taken.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONArray jsonArray = beacons.data.getJSONArray("beacons");
                        manager.getBeaconManager().loadBeaconItems(jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * @param manager EventManager to use
     */
    private void cacheFeatures(final EventManager manager, boolean checkedDue) {
        // The flag is set before the freshness check, so setFeaturesListener waits until a
        // notifyFeaturesDone call clears it.
        featuresBusy = true;
        // An empty feature table forces a download even when the data is not yet due.
        int count = new Select().from(FeatureModel.class).count();
        if (count == 0 || checkedDue) {
            AppLog.info("CacheDBUpdateService", "cacheFeatures: data download started...");
            final long started = new Date().getTime();
            TFApplication.apiClient.getAsync("{http}/app_contexts/{eventId}/geojson", new ResponseCallback() {
                @Override
                public void onSuccess(HttpResponse response) {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    final long downloaded = new Date().getTime();
                    AppLog.info("CacheDBUpdateService", "cacheFeatures: data download complete");
                    try {
                        // Parses the whole response body into feature models. An IOException here
                        // is reported to the listener as failure, and the table is left untouched.
                        final ArrayList<FeatureModel> list = FeatureModel.parseAll(response.getBodyString());
                        final long parsed = new Date().getTime();
                        // The truncate runs inside the transaction, so if bulkInsert throws,
                        // endTransaction without setTransactionSuccessful rolls back both steps
                        // and the previous rows survive.
                        ActiveAndroid.beginTransaction();
                        DatabaseModel.truncate(FeatureModel.class);
                        try {
                            DatabaseModel.bulkInsert(list, FeatureModel.class);
                            ActiveAndroid.setTransactionSuccessful();
                        } finally {
                            ActiveAndroid.endTransaction();
                        }
                        final long inserted = new Date().getTime();
                        // Markers are built on the task queue
                        taskQueue.addResponseHandler(new Runnable() {
                            @Override
                            public void run() {
                                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                try {
                                    long wait = new Date().getTime();
                                    // Markers are built from the list parsed in memory, not read
                                    // back from the database. A NullPointerException or
                                    // OutOfMemoryError is reported to the listener as false.
                                    manager.getMapManager().buildMarkers(list);
                                    long done = new Date().getTime();
                                    AppLog.info("CacheDBUpdateService", "cacheFeatures: done"
                                            + ", download: " + (downloaded - started) + "ms"
                                            + ", parsed: " + (parsed - downloaded) + "ms"
                                            + ", inserted: " + (inserted - parsed) + "ms"
                                            + ", waiting: " + (wait - inserted) + "ms"
                                            + ", processed: " + (done - wait) + "ms");
                                    notifyFeaturesDone(true);
                                } catch (NullPointerException | OutOfMemoryError e) {
                                    e.printStackTrace();
                                    notifyFeaturesDone(false);
                                }
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        notifyFeaturesDone(false);
                    }
                }

                @Override
                public void onError(HttpResponse response) {
                    AppLog.debug("CacheDBUpdateService", "Couldn't fetch features: " + response);
                    notifyFeaturesDone(false);
                }
            });
        } else {
            // When the cache is fresh, the map manager reloads instead of rebuilding from a new
            // download, on the same task queue.
            taskQueue.addResponseHandler(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    try {
                        long started = new Date().getTime();
                        manager.getMapManager().reload();
                        long done = new Date().getTime();
                        AppLog.info("CacheDBUpdateService", "cacheFeatures: done, " + (done - started) + "ms");
                        notifyFeaturesDone(true);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        notifyFeaturesDone(false);
                    }
                }
            });
            notifyFeaturesDone(true);
        }
    }

    /**
     * Follows the same rule as setUpdateListener, but checks the features flag: with no features
     * work running, the callback fires at once with true.
     */
    public static void setFeaturesListener(UpdateCallback cb) {
        if (!featuresBusy && cb != null) {
            cb.onDone(true);
        }
        onFeaturesDone = cb;
    }

    /**
     * Saves all required data (businesses, trademarks, etc) that can be
     * downloaded at once to local db.
     *
     * @param force if true, clean cache and update it from backend
     */
    private void cacheAll(boolean force) {
        // The count of event rows alone decides whether the bulk data counts as already cached.
        int count = new Select().from(EventItem.class).count();

        // For example, with 12 cached events and force false, taskDone is called three times, once
        // for each of the businesses, zones and events fetches that are skipped, and success is
        // then reported directly.
        if (count > 0 && !force) {
            // do not initialize twice: the businesses, zones and events count as done
            for (int task = 0; task < 3; task++) {
                taskQueue.taskDone();
            }
            notifyUpdateDone(true);
            return;
        }
        // Set only on the fetching path, so listeners registered from here on wait for a notify
        // call.
        businessesBusy = true;
        // The update counts as done once the task queue has heard from businesses, zones and
        // events, all three stored.
        taskQueue.addResponseHandler(new Runnable() {
            @Override
            public void run() {
                notifyUpdateDone(true);
            }
        });
        final long businesses_start = new Date().getTime();
        // A failed fetch reports false directly and never calls taskDone.
        final ResultCallback<ArrayList<BusinessItem>> onFetched = new ResultCallback<ArrayList<BusinessItem>>() {
            @Override
            public void onError(Error e) {
                AppLog.debug("CacheDBUpdateService", e.toString());
                notifyUpdateDone(false);
            }

            @Override
            public void onSuccess(ArrayList<BusinessItem> businesses) {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                List<BusinessCategory> all_cats = new ArrayList<>();
                List<BusinessZoneBind> all_zbinds = new ArrayList<>();

                long fetched = new Date().getTime();
                // Flattens each business's products, product parents and trademarks into one
                // category list, and its zone binds into one list, so each table gets a single
                // bulk insert.
                for (BusinessItem b : businesses) {
                    all_cats.addAll(b.getProducts());
                    all_cats.addAll(b.getProductParents());
                    all_cats.addAll(b.getTrademarks());
                    all_zbinds.addAll(b.getZonesBind());
                }
                long fetched_and_init = new Date().getTime();
                AppLog.info("CacheDBUpdateService", "Businesses init count: " + businesses.size() + ", " + (fetched_and_init - fetched) + "ms");
                long inserting = new Date().getTime();
                // All three truncates and inserts share one transaction, so the businesses, zone
                // binds and categories are either all replaced or, if an exception is thrown, all
                // rolled back together.
                ActiveAndroid.beginTransaction();
                DatabaseModel.truncate(BusinessZoneBind.class);
                DatabaseModel.truncate(BusinessItem.class);
                DatabaseModel.truncate(BusinessCategory.class);
                try {
                    long start = new Date().getTime();
                    DatabaseModel.bulkInsert(businesses, BusinessItem.class);
                    long bi = new Date().getTime();
                    AppLog.info("CacheDBUpdateService", "Businesses insert done businesses: " + (bi - start) + "ms");
                    DatabaseModel.bulkInsert(all_zbinds, BusinessZoneBind.class);
                    long zoneInserted = new Date().getTime();
                    AppLog.info("CacheDBUpdateService", "Businesses insert done zones: " + (zoneInserted - bi) + "ms");
                    DatabaseModel.bulkInsert(all_cats, BusinessCategory.class);
                    long inserted = new Date().getTime();
                    AppLog.info("CacheDBUpdateService", "Businesses insert done categories: " + (inserted - zoneInserted) + "ms");
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
                // The count is taken after commit and logged next to the fetched size, so a gap
                // between the two shows rows that were not stored.
                int changes = new Select("*").from(BusinessItem.class).count();
                long done = new Date().getTime();
                AppLog.info("CacheDBUpdateService", "Businesses imported, download: " + (fetched - businesses_start) + "ms, inited: "
                        + (fetched_and_init - fetched) + "ms, " + "inserted: " + (done - inserting) + "ms");
                AppLog.info("CacheDBUpdateService", "Businesses imported, businesses: " + changes + " / " + businesses.size()
                        + ", categories: " + all_cats.size() + ", zones: " + all_zbinds.size());
                // Businesses, zones and events each call notifyUpdateDone on failure; success is
                // reported by the task queue once all three are stored.
                taskQueue.taskDone();
            }
        };

        // The businesses, zones and events fetches start one after another without waiting. Their
        // callbacks may finish in any order, and each one replaces only its own tables.
        BusinessItem.fetchAll(onFetched);
        final long zones_start = new Date().getTime();
        final DoneCallback<ArrayList<ZoneItem>> onZonesFetched = new DoneCallback<ArrayList<ZoneItem>>() {
            @Override
            public void onDone(ArrayList<ZoneItem> zones) {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                long insert_start = new Date().getTime();
                ActiveAndroid.beginTransaction();
                DatabaseModel.truncate(ZoneItem.class);
                try {
                    DatabaseModel.bulkInsert(zones, ZoneItem.class);
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
                long end = new Date().getTime();
                AppLog.info("CacheDBUpdateService", "Zones imported, " + new Select("*").from(ZoneItem.class).count() + " / "
                        + zones.size() + ", download: " + (insert_start - zones_start) + "ms, inserted: " + (end - insert_start) + "ms");
                taskQueue.taskDone();
            }
        };

        final FailCallback onFailure = new FailCallback() {
            public void onError(Error e) {
                AppLog.debug("CacheDBUpdateService", e.toString());
                notifyUpdateDone(false);
            }

            @Override
            public void onFail(Object o) {
                onError((Error) o);
            }
        };
        // The shared failure callback casts the failure object to Error, so a failure of any other
        // type throws ClassCastException instead of being reported.
        ZoneItem.fetchAll().addCallbacks(onZonesFetched, onFailure);
        final long events_start = new Date().getTime();
        final DoneCallback<EventItem.EventBatch> onEventsFetched = new DoneCallback<EventItem.EventBatch>() {
            @Override
            public void onDone(EventItem.EventBatch bundle) {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                long insert_start = new Date().getTime();
                ActiveAndroid.beginTransaction();
                DatabaseModel.truncate(EventItem.class);
                DatabaseModel.truncate(EventParticipant.class);
                DatabaseModel.truncate(EventParticipantBind.class);
                try {
                    DatabaseModel.bulkInsert(bundle.items, EventItem.class);
                    DatabaseModel.bulkInsert(bundle.participants, EventParticipant.class);
                    DatabaseModel.bulkInsert(bundle.binds, EventParticipantBind.class);
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
                long end = new Date().getTime();
                int count = new Select("*").from(EventItem.class).count();
                AppLog.info("CacheDBUpdateService", "Events imported, " + count + " / " + bundle.items.size()
                                + ", participants: " + bundle.participants.size() + ", participants bind: " + bundle.binds.size()
                                + ", download: " + (insert_start - events_start) + "ms, inserted: " + (end - insert_start) + "ms");
                taskQueue.taskDone();
            }
        };

        FailCallback onEventsFailure = new FailCallback() {
            public void onError(Error e) {
                AppLog.debug("CacheDBUpdateService", e.toString());
                notifyUpdateDone(false);
            }

            @Override
            public void onFail(Object o) {
                onError((Error) o);
            }
        };
        // Events get their own failure callback, and it behaves the same way: it logs the error
        // and reports false.
        EventItem.fetchAll().addCallbacks(onEventsFetched, onEventsFailure);
    }

    /**
     * Intent service constructor
     */
    public CacheDBUpdateService() {
        // IntentService uses this name for its worker thread.
        super("CacheDBUpdateService");
    }

    /**
     * Clear all cache tables
     */
    protected void clearTables() {
        AppLog.info("CacheDBUpdateService", "Starting clear");
        long start = new Date().getTime();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // Removing the timestamp makes the next performUpdate read 0, so isDue stays true and
        // everything is fetched again.
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("io.cynevel.cache.last_update");
        editor.apply();
        DatabaseModel.truncate(JSONModel.class);
        DatabaseModel.truncate(EventInfoItem.class);
        DatabaseModel.truncate(EventInfoView.class);
        DatabaseModel.truncate(ZoneItem.class);
        DatabaseModel.truncate(BusinessItem.class);
        DatabaseModel.truncate(BusinessCategory.class);
        DatabaseModel.truncate(EventItem.class);
        DatabaseModel.truncate(EventParticipant.class);
        DatabaseModel.truncate(EventParticipantBind.class);
        DatabaseModel.truncate(DealItem.class);
        long end = new Date().getTime();
        AppLog.info("CacheDBUpdateService", "Clear tables: " + (end - start) + "ms");
    }

    /**
     * Updates the cache; a full refresh is forced once CACHE_INVALIDATE_MINS
     * minutes have passed since the last update.
     *
     * @param eventId event id
     */
    protected void performUpdate(Long eventId) {
        AppLog.info("CacheDBUpdateService", "Starting update");
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // Beacon loading is posted to the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        EventManager manager = ((TFApplication) getApplication()).getEventManager();

        // A value of 0 means no update has been recorded, either because none has run or because
        // clearTables removed the key.
        long lastUpdate = preferences.getLong("io.cynevel.cache.last_update", 0);
        boolean isDue = true;

        if (lastUpdate > 0) {
            Calendar updated = Calendar.getInstance();
            updated.setTime(new Date(lastUpdate));
            updated.add(Calendar.MINUTE, CACHE_INVALIDATE_MINS);
            // For example, if the last update was at 10:00, the cutoff is 10:05: at 10:04 isDue is
            // false, and at 10:06 it is true.
            isDue = new Date().after(updated.getTime());
            AppLog.info("CacheDBUpdateService", "Trigger refresh: " + isDue
                    + ", now: " + new Date() + ", last update: " + updated.getTime());
        }

        // The same isDue flag is passed to all three steps. Each one then also checks its own
        // stored data and fetches it anyway if that data is missing.
        cacheFeatures(manager, isDue);
        cacheAll(isDue);
        cacheBeacons(manager, mainHandler, eventId, isDue);
        DealItem.fetch(null);

        // The timestamp is written when the downloads are started, before any of them finishes.
        // isDue therefore stays false for the next five minutes whatever their outcome, and in
        // that window only the empty-data checks trigger a fetch.
        if (isDue) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("io.cynevel.cache.last_update", System.currentTimeMillis());
            editor.apply();
        }
    }

    /**
     * Clears the flag before calling the listener, so the listener can re-register through
     * setFeaturesListener. It runs on whichever thread reports completion.
     */
    public void notifyFeaturesDone(boolean success) {
        featuresBusy = false;
        if (onFeaturesDone != null) {
            onFeaturesDone.onDone(success);
        }
    }

    /**
     * Can run more than once per update: for example, once for each fetch that fails, each time
     * with false.
     */
    public void notifyUpdateDone(boolean success) {
        businessesBusy = false;
        if (onUpdateDone != null) {
            onUpdateDone.onDone(success);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Preferences are read here for every intent, because this is the first point at which the
        // service's application is used.
        preferences = ((TFApplication) getApplication()).getSettings();
        // Resetting the flags and listeners means nothing from the previous intent carries over.
        // IntentService handles intents one at a time on one thread.
        featuresBusy = false;
        businessesBusy = false;
        onUpdateDone = null;
        onFeaturesDone = null;

        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_UPDATE.equals(action)) {
                // Each branch returns, so "Wrong intent" is logged only for a null intent or an
                // unknown action.
                performUpdate(intent.getLongExtra(EXTRA_EVENT_ID, 0));
                return;
            }

            if (ACTION_CLEAR.equals(action)) {
                clearTables();
                return;
            }
        }

        AppLog.debug("CacheDBUpdateService", "Wrong intent");
    }
}
