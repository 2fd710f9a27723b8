/*
 * Maps client-side action keys to the activity classes that show them, using a fixed table built
 * once when the class loads. fromType scans the table in order and returns the first entry whose
 * key equals the given string; Link uses it to turn a client-view id into an activity to start.
 * Every entry in the table uses action code 0.
 */
package io.cynevel.app.model.eventinfo;

import io.cynevel.app.util.AppLog;
import io.cynevel.app.views.chat.wrapper.ContextConversationActivity;
import io.cynevel.app.views.chat.wrapper.OrganisationConversationActivity;
import io.cynevel.app.views.chat.wrapper.VenueConversationActivity;
import io.cynevel.app.views.deal.list.DealActivity_;
import io.cynevel.app.views.event.category.EventThemeActivity_;
import io.cynevel.app.views.event.list.EventTimelineActivity;
import io.cynevel.app.views.exhibitor.list.ExhibitorActivity_;
import io.cynevel.app.views.favorite.FavoriteActivity;
import io.cynevel.app.views.home.HomeActivity;
import io.cynevel.app.views.info.InfoActivity;
import io.cynevel.app.views.map.MapActivity;
import io.cynevel.app.views.product.ProductActivity;
import io.cynevel.app.views.resturant.ResturantActivity;
import io.cynevel.app.views.search.SearchActivity;
import io.cynevel.app.views.social.SocialActivity;
import io.cynevel.app.views.ticket.TicketActivity_;

import java.util.ArrayList;

/**
 * Static class for resolving actions in the apps
 */
public class LinkAction {

    /**
     * Any activity class can be stored, so the type is not limited to Activity subclasses.
     */
    private final Class<? extends Object> activity;
    private final int code;
    private final String type;

    private LinkAction(String type, int code, Class<? extends Object> activity) {
        this.code = code;
        this.activity = activity;
        this.type = type;
    }

    public Class<? extends Object> getActivity() {
        return activity;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return type;
    }

    /**
     * An anonymous ArrayList subclass whose instance initializer adds the entries, so the table is
     * filled when the class loads. Two keys are never the same here, which means fromType finds at
     * most one match.
     */
    public static final ArrayList<LinkAction> actions = new ArrayList<LinkAction>() {
        {
            add(new LinkAction("information", 0, InfoActivity.class));
            add(new LinkAction("store", 0, TicketActivity_.class));
            add(new LinkAction("event_categories", 0, EventThemeActivity_.class));
            add(new LinkAction("events", 0, EventTimelineActivity.class));
            add(new LinkAction("products", 0, ProductActivity.class));
            add(new LinkAction("businesses", 0, ExhibitorActivity_.class));
            add(new LinkAction("social_media", 0, SocialActivity.class));
            add(new LinkAction("favorites", 0, FavoriteActivity.class));
            add(new LinkAction("home", 0, HomeActivity.class));
            add(new LinkAction("search", 0, SearchActivity.class));
            add(new LinkAction("restaurants", 0, ResturantActivity.class));
            add(new LinkAction("deals", 0, DealActivity_.class));
            add(new LinkAction("map", 0, MapActivity.class));
            add(new LinkAction("organisation_chat", 0, OrganisationConversationActivity.class));
            add(new LinkAction("venue_chat", 0, VenueConversationActivity.class));
            add(new LinkAction("context_chat", 0, ContextConversationActivity.class));
        }
    };

    /**
     * Get a link action by its type key
     *
     * @param type the type key
     * @return the link action, or null if none matches
     */
    public static LinkAction fromType(String type) {
        // Linear scan in table order. A null type matches nothing and returns null, because
        // equals(null) is false for every stored key.
        for (LinkAction link : actions) {
            if (link.type.equals(type)) {
                return link;
            }
        }
        // Unmatched keys are logged and give null, which Link treats as having no activity.
        AppLog.info("LinkAction", "Missing link type: " + type);
        return null;
    }
}
