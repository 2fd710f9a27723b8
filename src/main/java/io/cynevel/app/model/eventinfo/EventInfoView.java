/*
 * Models a server-defined screen. The JSON constructor parses the screen into columns, including
 * its link and its topbar and tile arrays. fetch downloads every view of the current event, saves
 * each one, and passes the views it saved to the callback; getViewByType and getViewById later
 * read those stored rows. The class also supplies the data used by favorites and by the header
 * widget, and opens its target through its Link.
 */
package io.cynevel.app.model.eventinfo;

import android.content.Context;
import android.content.Intent;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import io.cynevel.app.TFApplication;
import io.cynevel.app.model.DatabaseModel;
import io.cynevel.app.model.FavoriteModel;
import io.cynevel.app.service.Favoritable;
import io.cynevel.app.service.ResultCallback;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.util.http.HttpResponse;
import io.cynevel.app.util.http.ResponseCallback;
import io.cynevel.app.widgets.HeaderView;
import io.cynevel.sdw.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "Views", id = "_id")
public class EventInfoView extends DatabaseModel implements Favoritable, HeaderView.HeaderInfo {

    private static final String LOG_TAG = "EventInfoView";

    /**
     * The string values match the stored type column, which getViewByType queries.
     */
    public enum ViewKind {
        ViewType("view"),
        TileView("tile"),
        TextView("text"),
        DetailView("detail"),
        DefaultView("default"),
        PromoscreenView("promoscreen"),
        HomescreenView("homescreen"),
        InformationView("information"),
        EventView("event"),
        EventsView("events"),
        EventCategoriesView("event_categories"),
        BusinessView("business"),
        BusinessesView("businesses"),
        ProductsView("products"),
        ProductCategoriesView("product_categories"),
        FavoritesView("favorites"),
        SocialMediaView("social_media"),
        StoreView("store"),
        DealsView("deals"),
        MapView("map"),
        SearchView("search"),
        SilentOrderEventView("silent_order_event"),
        SilentOrderHistoryView("silent_order_history"),
        UsersView("users");

        private final String value;

        ViewKind(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    // Database

    @Column(name = "id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private Long id = 0l;

    @Column(name = "imageUrl")
    private String imageUrl = "";

    @Column(name = "type")
    private String type = "";

    @Column(name = "title")
    private String title = "";

    @Column(name = "subtitle")
    private String subtitle = "";

    @Column(name = "text")
    private String text = "";

    @Column(name = "link")
    private Link link = new Link();

    /**
     * Both arrays start empty, and parseTiles never returns null, so getTopbar and getTiles never
     * return null.
     */
    @Column(name = "topbar")
    private EventInfo[] topbar = new EventInfo[0];

    @Column(name = "tiles")
    private EventInfo[] tiles = new EventInfo[0];

    public EventInfoView() {
    }

    public EventInfoView(JSONObject json) {
        if (json == null) {
            AppLog.debug(LOG_TAG, "No json data");
        } else {
            // The id is parsed in the same way as in EventInfoItem, so both numeric and string ids
            // work.
            this.id = Long.parseLong(json.optString("id", "0"));
            // optString without a fallback gives an empty string for a missing key, so header
            // getters see "" and turn it into null.
            this.imageUrl = json.optString("imageUrl");
            this.type = json.optString("type");
            this.title = json.optString("title");
            this.subtitle = json.optString("subtitle");
            this.text = json.optString("text");

            this.topbar = parseTiles(json.optJSONArray("topbar"));
            this.tiles = parseTiles(json.optJSONArray("tiles"));

            // Without a link object the default empty Link stays, and its toIntent returns null.
            JSONObject linkJson = json.optJSONObject("link");
            if (linkJson != null) {
                this.link = new Link(linkJson);
            }
        }
    }

    //
    // Parse tiles
    //
    private EventInfo[] parseTiles(JSONArray json) {
        // A missing array gives an empty result. optJSONObject returns null for any element that
        // is not an object, and that null is passed to the EventInfo constructor.
        EventInfo[] tiles;
        if (json == null) {
            tiles = new EventInfo[0];
        } else {
            tiles = new EventInfo[json.length()];
            JSONObject tile;
            for (int i = 0; i < json.length(); i++) {
                tile = json.optJSONObject(i);
                tiles[i] = new EventInfo(tile);
            }
        }
        return tiles;
    }

    //
    // Static fetch method
    //
    public static void fetch(final ResultCallback<ArrayList<EventInfoView>> callback) {
        TFApplication.apiClient.getAsync("{http}/app_contexts/{eventId}/views?locale={locale}", new ResponseCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    JSONObject json = response.getJson();
                    ArrayList<EventInfoView> views = new ArrayList<>();
                    EventInfoView view;

                    JSONArray items = json.getJSONArray("data");
                    for (int i = 0; i < items.length(); i++) {
                        view = new EventInfoView(items.getJSONObject(i));
                        // Views whose save returns -1 are left out of the list given to the
                        // callback.
                        if (view.save() != -1) {
                            views.add(view);
                        }
                    }

                    callback.onSuccess(views);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The error message includes the raw response JSON to help diagnose the parse
                    // failure.
                    callback.onError(new Error("Failed to parse json views: " + e.getMessage() + ", data: " + response.getJson()));
                }
            }

            @Override
            public void onError(HttpResponse response) {
                callback.onError(new Error("Failed to parse views: " + response.getError()));
            }
        });
    }

    /**
     * Returns the first stored view of that kind, or null if there is none.
     */
    public static EventInfoView getViewByType(ViewKind type) {
        return new Select()
                .from(EventInfoView.class)
                .where("type = ?", type.toString())
                .executeSingle();
    }

    /**
     * Matches the server id column, not the _id row key.
     */
    public static EventInfoView getViewById(long id) {
        return new Select()
                .from(EventInfoView.class)
                .where("id = ?", id)
                .executeSingle();
    }

    //
    // Getters
    //

    @Override
    public Long id() {
        return id;
    }

    public String getTitle() { return title; }

    public String getText() { return text; }

    public EventInfo[] getTopbar() { return topbar; }
    public EventInfo[] getTiles() { return tiles; }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String getImage() {
        // The header image comes from getImageUrl, not from this method.
        return "";
    }

    public Link getLink() { return link; }

    @Override
    public String getType() {
        return type;
    }

    //
    // Functions for favorites
    //

    @Override
    public int getReadableType() {
        return R.string.item_type_view;
    }

    @Override
    public FavoriteModel.FavoriteType getFavoriteType() {
        // Views have no favorite type.
        return null;
    }

    @Override
    public String getBranchType() {
        return "app_context";
    }

    @Override
    public String getName() {
        return getTitle();
    }

    @Override
    public String toString() {
        return "View#" + id() + ", type: " + type + ", title: " + title + ", link: " + link;
    }

    //
    // Implementation for HeaderInfo
    //

    @Override
    public String getHeaderSubtitle() {
        // getSubtitle ignores its context, so null is passed; an empty subtitle is reported to the
        // header as null, and the two getters below do the same.
        return !getSubtitle(null).isEmpty() ? getSubtitle(null) : null;
    }
    @Override
    public String getHeaderImageUrl() {
        return !getImageUrl().isEmpty() ? getImageUrl() : null;
    }
    @Override
    public String getHeaderTitle() {
        return !getTitle().isEmpty() ? getTitle() : null;
    }

    //
    // Subtitle and intent for the linked view
    //

    @Override
    public String getSubtitle(Context context) {
        return this.subtitle;
    }

    @Override
    public Intent getIntent(Context context) {
        // toIntent itself returns null when the link resolved no activity.
        return link == null ? null : link.toIntent(context);
    }
}
