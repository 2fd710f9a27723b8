/*
 * Holds the enum names that screens pass to TFApplication.trackScreen and trackEvent, where they
 * are only written to the log. It also holds the default ARGB colours of an event and the empty
 * starting position.
 */
package io.cynevel.app;

import io.cynevel.app.service.indoor.IndoorPosition;

/**
 * Names of the tracked screens and events, and the default colours of an event.
 */
public class AnalyticsConstants {

    public enum Screen {
        Deal, Deals, Details, EventTheme, EventTimeline, Exhibitors, Favorites, Home, Information,
        Login, LoginConfirm, LoginEmail, LoginRegister, LoginSuccess, Map, Product, ProductCategory,
        Promo, Resturants, Search, SocialMedia, Switch, Tour, User, Users, Webview
    }

    public enum EventAction {
        AdPromoClick, AdPromoSkip, AdTile, FavoritesAdd, FavoritesRemove, ShownEventCategory,
        ShownInformation, ShownNews, ShownOpenMenu, ShownProduct, ShownPromo, ShownWeb, UICalendar,
        UICall, UIEmail, UIExternalMap, UILogin, UIQuery, UISync
    }

    public enum EventCategory {
        /**
         * Shown is the only category, used by the trackEvent overloads that take a category and a
         * type string.
         */
        Shown
    }

    // Default event colours (ARGB): primary, secondary, background and title
    public static final int defaultPrimaryColor = 0xFF000000;
    /**
     * The alpha byte sets the opacity over black: 0x8A is 138 of 255, about 54%, 0x0D is about 5%
     * and 0xDE about 87%.
     */
    public static final int defaultSecondaryColor = 0x8A000000;
    public static final int defaultBackgroundColor = 0x0D000000;
    public static final int defaultTitleColor = 0xDE000000;

    // Position before the first fix: none (LocationManager2 and MapActivity test it against null)
    public static final IndoorPosition noPosition = null;
}
