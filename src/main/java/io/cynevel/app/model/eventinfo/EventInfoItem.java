/*
 * Models an event's app context. The JSON constructor parses a server object into typed fields and
 * into maps of module, menu and color values, but only the server id and the raw JSON are
 * ActiveAndroid columns. fetch loads the current event's context, stores it with replace, and
 * reports success only after the event's views have also been fetched. fetchAll lists an
 * organisation's visible contexts without storing them, and get rebuilds a stored item by
 * re-parsing its JSON. A static map holds extra tiles keyed by event id, with key 0 shared by
 * every event, and the instance tile methods index one combined list: the shared tiles first, then
 * the event's own.
 */
package io.cynevel.app.model.eventinfo;

import android.graphics.Color;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.TFApplication;
import io.cynevel.app.service.EventManager;
import io.cynevel.app.service.ResultCallback;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.util.AppUtils;
import io.cynevel.app.util.http.HttpResponse;
import io.cynevel.app.util.http.ResponseCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "EventInfo", id = "_id")
public class EventInfoItem extends Model {

    public static final String LOG_TAG = "EventInfoItem";

    /**
     * Opaque black: alpha 255 and all colour channels 0.
     */
    private static final int DEFAULT_COLOR = Color.argb(255, 0, 0, 0);

    // Database
    @Column(name = "id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public Long id = 0l;

    /**
     * Holds the raw server JSON; since the typed fields below are not columns, get restores them
     * by parsing this again.
     */
    @Column(name = "data")
    public JSONObject data = new JSONObject();

    // Local data for object
    public Long venueId = 0l;
    /**
     * Read from the JSON key organizerId.
     */
    public Long organisationId = 0l;

    /**
     * The typed fields below are filled only by the JSON constructor and keep these defaults when
     * their key is absent.
     */
    public String locale = "";
    public String type = "";
    /**
     * Both dates start at epoch zero; isActive compares the current time against endDate.
     */
    public Date startDate = new Date(0);
    public Date endDate = new Date(0);
    public String analyticsId = "";
    public String projectId = "";
    public String title = "";
    public String description = "";
    public String url = "";
    public String logotypeUrl = "";
    /**
     * Maps a module key to its flag; isModuleEnabled treats a missing key as disabled.
     */
    public final HashMap<String, Boolean> modules = new HashMap<>();
    public final HashMap<String, Boolean> menu = new HashMap<>();
    /**
     * Maps a colour key to the packed int that AppUtils.parseColor returns; getColor falls back to
     * a default for any missing key.
     */
    public final HashMap<String, Integer> colors = new HashMap<>();
    /**
     * Set to true only after a non-null JSON object is parsed; fetchAll uses it to filter results.
     */
    public Boolean enabled = false;

    /**
     * Each value is the key that isMenuEnabled looks up in the menu map.
     */
    public enum MenuItem {
        Favorites("favorites"),
        Exhibitors("exhibitors"),
        Events("events"),
        Chat("chat"),
        SocialMedia("socialMedia"),
        Information("information"),
        Map("map");

        private final String value;
        MenuItem(String value) { this.value = value; }

        @Override
        public String toString() { return value; }
    }

    /**
     * Each value is the key that isModuleEnabled looks up; some differ from the constant name, for
     * example PromoSplash uses "promoscreen" and LoginEmail uses "emailLogin".
     */
    public enum ModuleType {
        Notes("notes"),
        Map("map"),
        Twitter("twitter"),
        Instagram("instagram"),
        Login("login"),
        LoginEmail("emailLogin"),
        Store("store"),
        Favorites("favorites"),
        Networking("networking"),
        Chat("chat"),
        UsersSearchable("usersSearchable"),
        Positioning("positioning"),
        PromoSplash("promoscreen");

        private final String value;
        ModuleType(String value) { this.value = value; }

        @Override
        public String toString() { return value; }
    }

    /**
     * Leaves id at 0 and enabled false, so isInited and isEnabled both return false; get returns
     * this form when no row is found.
     */
    public EventInfoItem() {
    }

    public EventInfoItem(JSONObject json) {
        if (json == null) {
            AppLog.debug(LOG_TAG, "No json to parse");
        } else {
            // The id is read as a string and then parsed, so both numeric and string ids are
            // accepted; a non-numeric string throws NumberFormatException.
            this.id = Long.parseLong(json.optString("id", "0"));
            this.venueId = json.optLong("venueId", 0);
            this.organisationId = json.optLong("organizerId", 0);
            // Passing the current field as the fallback keeps the empty default when the key is
            // absent.
            this.locale = json.optString("locale", locale);
            this.type = json.optString("type", type);
            this.startDate = AppUtils.parseIso(json.optString("startDate"));
            this.endDate = AppUtils.parseIso(json.optString("endDate"));
            this.projectId = json.optString("projectId", projectId);
            this.title = json.optString("title", title);
            this.description = json.optString("description", description);
            this.url = json.optString("url", url);
            this.analyticsId = json.optString("analyticsId", analyticsId);

            // A missing images object is replaced by an empty one, so the lookup below falls back
            // instead of failing on null.
            JSONObject images = json.optJSONObject("images");
            if (images == null) {
                images = new JSONObject();
            }
            this.logotypeUrl = images.optString("logotypeUrl", logotypeUrl);

            JSONObject features = json.optJSONObject("modules");
            if (features == null) {
                features = new JSONObject();
            }

            // Copies every key found under modules; optBoolean turns any value it cannot read as a
            // boolean into false.
            Iterator<String> iterator = features.keys();
            while (iterator.hasNext()) {
                String module = iterator.next();
                this.modules.put(module, features.optBoolean(module, false));
                AppLog.info(LOG_TAG, "Module " + module + ", enabled: " + features.optBoolean(module, false));
            }

            JSONObject menu = json.optJSONObject("menu");
            if (menu == null) {
                menu = new JSONObject();
            }

            // Copies menu flags in the same way as the modules above.
            iterator = menu.keys();
            while (iterator.hasNext()) {
                String feature = iterator.next();
                this.menu.put(feature, menu.optBoolean(feature, false));
            }

            JSONObject colors = json.optJSONObject("colors");
            if (colors == null) {
                colors = new JSONObject();
            }

            // Each colour is expected to be a JSON array and is converted by AppUtils.parseColor;
            // a value that is not an array reaches it as null.
            iterator = colors.keys();
            while (iterator.hasNext()) {
                String color = iterator.next();
                this.colors.put(color, AppUtils.parseColor(colors.optJSONArray(color)));
            }

            // Marks that parsing ran, which is what fetchAll filters on.
            this.enabled = true;
        }
    }

    /**
     * Deletes any stored row with the same server id, then saves this item, inside one
     * transaction, and returns the row id from save. It returns -1 when id is null. Because
     * endTransaction runs in finally, an exception in the delete or the save ends the transaction
     * without setTransactionSuccessful, so the changes are rolled back.
     */
    public Long replace() {
        Long id = -1l;
        if (this.id != null) {
            ActiveAndroid.beginTransaction();
            try {
                // The match is on the server id column, not on the _id row key.
                EventInfoItem old = new Select().from(EventInfoItem.class).where("id = ?", this.id).executeSingle();
                if (old != null) old.delete();
                id = save();
                ActiveAndroid.setTransactionSuccessful();
                return id;
            } finally {
                ActiveAndroid.endTransaction();
            }
        }
        return id;
    }

    //
    // Static
    //

    //
    // Tiles that may not be stored, can be static
    //
    private static final Map<Long, ArrayList<EventInfo>> staticTiles = new HashMap<>();

    /**
     * Appends the tile to the list for id, creating the list on first use. Id 0 is the shared list
     * that getStaticTiles puts in front of every event's tiles.
     */
    public static void addStaticTile(long id, EventInfo tile) {
        ArrayList<EventInfo> tiles = new ArrayList<>();
        if (staticTiles.containsKey(id)) {
            tiles = staticTiles.get(id);
        }
        tiles.add(tile);
        staticTiles.put(id, tiles);
    }

    /**
     * Replaces the tile at position in the list for id; ArrayList.set requires that position is
     * below that list's current size.
     */
    public static void putStaticTile(long id, int position, EventInfo tile) {
        ArrayList<EventInfo> tiles = new ArrayList<>();
        if (staticTiles.containsKey(id)) {
            tiles = staticTiles.get(id);
        }
        tiles.set(position, tile);
        staticTiles.put(id, tiles);
    }

    /**
     * The int overload of ArrayList.remove is called, so position is an index, not a tile.
     */
    public static void removeStaticTile(long id, int position) {
        ArrayList<EventInfo> tiles = new ArrayList<>();
        if (staticTiles.containsKey(id)) {
            tiles = staticTiles.get(id);
        }
        tiles.remove(position);
        staticTiles.put(id, tiles);
    }

    /**
     * Adds the tile to the shared list under key 0.
     */
    public static void addStaticTile(EventInfo tile) {
        EventInfoItem.addStaticTile(0l, tile);
    }

    //
    // Main method for this class
    //
    public static void fetch(final EventManager eventManager, final ResultCallback<EventInfoItem> callback) {

        // An event id of 0 means no event is selected, so the method fails at once and sends no
        // request.
        if (eventManager.getEventId() == 0l) {
            callback.onError(new Error("Event not found"));

        } else {

            TFApplication.apiClient.getAsync("{http}/app_contexts/{eventId}?locale={locale}", new ResponseCallback() {
                @Override
                public void onSuccess(HttpResponse response) {
                    try {
                        // getJSONObject throws JSONException if data or appContext is missing; the
                        // catch below turns that into an error callback.
                        JSONObject json = response.getJson();
                        JSONObject data = json.getJSONObject("data").getJSONObject("appContext");
                        if (data != null) {
                            final EventInfoItem item = new EventInfoItem(data);
                            // Update the event manager
                            eventManager.setLanguage(item.locale);
                            // The raw JSON is kept so that get can rebuild the item from the
                            // stored row later.
                            item.data = data;
                            // The item is stored before the views are requested, so it stays saved
                            // even if the view fetch fails.
                            item.replace();

                            // The caller gets the item only after EventInfoView.fetch succeeds; a
                            // failure there is reported as an error for the whole fetch.
                            EventInfoView.fetch(new ResultCallback<ArrayList<EventInfoView>>() {
                                @Override
                                public void onSuccess(ArrayList<EventInfoView> views) {
                                    callback.onSuccess(item);
                                }

                                @Override
                                public void onError(Error error) {
                                    callback.onError(new Error("No views found: " + error));
                                }
                            });

                        } else {
                            AppLog.info(LOG_TAG, "Couldn't find event info");
                            callback.onError(new Error("No data found: " + json));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError(new Error("Failed to parse json: " + e.getMessage()));
                    }
                }

                @Override
                public void onError(HttpResponse response) {
                    callback.onError(response.getError());
                }
            });
        }
    }

    //
    // List all for organisation
    //
    public static void fetchAll(final ResultCallback<ArrayList<EventInfoItem>> callback) {
        // Items built here are not saved, so get cannot find them afterwards unless they are
        // stored elsewhere.
        TFApplication.apiClient.getAsync("{http}/organisations/{organiserId}/app_contexts/visible?locale={locale}", new ResponseCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    JSONObject json = response.getJson();
                    ArrayList<EventInfoItem> items = new ArrayList<>();
                    JSONArray infos = json.getJSONArray("data");
                    JSONObject data;
                    for (int i = 0; i < infos.length(); i++) {
                        data = infos.getJSONObject(i);
                        EventInfoItem item = new EventInfoItem(data);
                        // Only items whose constructor parsed a JSON object are enabled and kept.
                        if (item.isEnabled()) {
                            items.add(item);
                        }
                    }
                    callback.onSuccess(items);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(new Error("Failed to parse events: " + e.getMessage()));
                }
            }

            @Override
            public void onError(HttpResponse response) {
                callback.onError(new Error("Failed to get events: " + response.getError()));
            }
        });
    }

    //
    // Get existing item
    //
    public static EventInfoItem get(Long id) {
        // Only id and data are stored columns, so the found row is parsed again from data to
        // restore the typed fields and maps.
        EventInfoItem item = new Select()
                .from(EventInfoItem.class)
                .where("id = ?", id)
                .executeSingle();
        if (item != null) {
            return new EventInfoItem(item.data);
        } else {
            // When no row matches, an uninitialised item (id 0, disabled) is returned instead of
            // null.
            return new EventInfoItem();
        }
    }

    //
    // Update static tiles, for example when it's dependent of
    // updated data.
    //
    public void updateTile(LinkType type, EventInfo tile) {
        // Replaces the first tile in the combined list whose link type matches, or appends the
        // tile to this event's list if none matches. For example, shared [A] and event [B, C]
        // combine to [A, B, C]; a match at index 2 calls putTile(2), which writes index 1 of the
        // event list.
        ArrayList<EventInfo> tiles = getStaticTiles();
        for (int i = 0; i < tiles.size(); i++) {
            if (tiles.get(i).getLink().getType().equals(type.toString())) {
                putTile(i, tile);
                return;
            }
        }
        addTile(tile);
    }

    public void addTile(EventInfo tile) {
        // For an item with id 0 the tile goes to the shared list.
        addStaticTile(id, tile);
        AppLog.info(LOG_TAG, "Added tile: " + tile + ", link: " + tile.getLink());
    }

    /**
     * position indexes the list of getStaticTiles(): the shared tiles (key 0) first, then this
     * event's tiles.
     */
    public void putTile(int position, EventInfo tile) {
        // Positions below the size of the shared list belong to key 0; higher positions are
        // shifted down by that size into this event's list.
        int shared = staticTiles.containsKey(0l) ? staticTiles.get(0l).size() : 0;
        if (position < shared) putStaticTile(0l, position, tile); else putStaticTile(id, position - shared, tile);
    }

    public void removeTile(int position) {
        int shared = staticTiles.containsKey(0l) ? staticTiles.get(0l).size() : 0;
        // Uses the same split as putTile, so positions from getStaticTiles map to the right list.
        if (position < shared) removeStaticTile(0l, position); else removeStaticTile(id, position - shared);
    }

    public void removeTiles(LinkType type) {
        ArrayList<EventInfo> tiles = getStaticTiles();
        // Walks backwards so that removing index i does not shift the indices still to be checked.
        for (int i = tiles.size() - 1; i >= 0; i--) {
            if (tiles.get(i).getLink().getType().equals(type.toString())) {
                removeTile(i);
            }
        }
    }

    /**
     * Returns a new list, so changing the returned list does not change the stored tiles; edits
     * must go through putTile and removeTile.
     */
    public ArrayList<EventInfo> getStaticTiles() {
        ArrayList<EventInfo> tiles = new ArrayList<>();
        if (staticTiles.containsKey(0l)) {
            tiles.addAll(staticTiles.get(0l));
        }
        // Id 0 is skipped here because the shared tiles were already added above.
        if (id != 0 && staticTiles.containsKey(id)) {
            tiles.addAll(staticTiles.get(id));
        }
        return tiles;
    }

    //
    // Initialization
    //
    public boolean isInited() {
        // A server id of 0 means no context has been loaded.
        return this.id != 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    //
    // Module helpers
    //
    public boolean isMenuEnabled(MenuItem item) {
        // containsKey is checked first because get on a missing key returns null, which cannot be
        // unboxed to boolean.
        return menu.containsKey(item.toString()) && menu.get(item.toString());
    }

    public boolean isModuleEnabled(ModuleType item) {
        AppLog.info(LOG_TAG, item.toString() + " contains: "
                + modules.containsKey(item.toString())
                + ", get: " + modules.get(item.toString()));
        // An absent module counts as disabled.
        return modules.containsKey(item.toString()) && modules.get(item.toString());
    }

    //
    // Get color from color object
    //
    public int getColor(String key, int defaultColor) {
        // Returns the parsed colour for the key, or defaultColor if the server sent none.
        return colors.containsKey(key) ? colors.get(key) : defaultColor;
    }

    //
    // Get colors
    //
    public int getBackgroundColor() {
        // The fallback colours come from AnalyticsConstants.
        return getColor("background", AnalyticsConstants.defaultBackgroundColor);
    }

    public int getPrimaryColor() {
        return getColor("primary", AnalyticsConstants.defaultPrimaryColor);
    }

    public int getSecondaryColor() {
        return getColor("secondary", AnalyticsConstants.defaultSecondaryColor);
    }

    public int getTitleColor() {
        return getColor("title", AnalyticsConstants.defaultTitleColor);
    }

    /**
     * Gets a specific color for a date
     *
     * @param day the Calendar-day index (1-7)
     * @return the color related to the day
     */
    public int getDayColor(int day) {
        // Each day first looks up its own key and then falls back to the primary colour, which in
        // turn falls back to its default. For example, day 4 looks up "wednesday" and, without
        // that key, returns getPrimaryColor(); values outside 1 to 7 go straight to the primary
        // colour.
        switch (day) {
            case 1: // Sunday
                return getColor("sunday", getPrimaryColor());
            case 2: // Monday
                return getColor("monday", getPrimaryColor());
            case 3: // Tuesday
                return getColor("tuesday", getPrimaryColor());
            case 4: // Wednesday
                return getColor("wednesday", getPrimaryColor());
            case 5: // Thursday
                return getColor("thursday", getPrimaryColor());
            case 6: // Friday
                return getColor("friday", getPrimaryColor());
            case 7: // Saturday
                return getColor("saturday", getPrimaryColor());
            default:
                return getPrimaryColor();
        }
    }

    //
    // Active
    //
    public boolean isActive() {
        // True while the current time is before endDate; with the default epoch endDate it is
        // false.
        return (new Date().before(this.endDate));
    }
}
