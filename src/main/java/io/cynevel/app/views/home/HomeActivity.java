/*
 * Builds the home screen: a grid of tiles taken from the inherited event info and the homescreen
 * view settings, a looping news pager along the top, and a search button. onCreate sets up the
 * state view and grid adapter, opens at most one startup dialog, then runs loadEventInfo before
 * loadNews, because the news pager reads the eventInfoView that loadEventInfo fetches.
 * populateTiles appends to the grid adapter and switches the state view between network error,
 * content and no content. onResume clears and rebuilds the grid when it looks stale. The news
 * pager's auto scroll runs only between onResume and onPause.
 */
package io.cynevel.app.views.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridViewAdapter;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.TFApplication;
import io.cynevel.app.component.AsymmetricAction;
import io.cynevel.app.component.AsymmetricDataAdapter;
import io.cynevel.app.component.LoopingPagerAdapter;
import io.cynevel.app.model.eventinfo.EventInfo;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.model.eventinfo.EventInfoView;
import io.cynevel.app.model.eventinfo.LinkType;
import io.cynevel.app.model.eventinfo.Link;
import io.cynevel.app.service.SearchQuery;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.views.MenuActivity;
import io.cynevel.app.views.change.dialog.SwitchDialogActivity;
import io.cynevel.app.views.login.LoginActivity;
import io.cynevel.app.views.login.confirm.LoginConfirmDialog_;
import io.cynevel.app.views.login.register.LoginRegisterDialog_;
import io.cynevel.app.views.search.SearchActivity;
import io.cynevel.app.views.social.SocialActivity;
import io.cynevel.app.views.ticket.TicketActivity_;
import io.cynevel.app.widgets.SmoothViewPager;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import java.util.Arrays;

/**
 * Home view.
 */
public class HomeActivity extends MenuActivity implements View.OnClickListener {

    /**
     * Homescreen view settings fetched by loadEventInfo. When null, the configured tiles and news
     * items are skipped.
     */
    private EventInfoView eventInfoView;
    /**
     * Backs the asymmetric grid. populateTiles appends to it, and onResume compares its size
     * against the expected tile count.
     */
    private AsymmetricDataAdapter gridAdapter;
    /**
     * Assigned in loadNews during onCreate. onPause and onResume use it directly, so they rely on
     * onCreate having assigned it.
     */
    private SmoothViewPager newsPager;
    /**
     * Switches between loading, network error, content and no content. Its tap-to-retry listener
     * is this activity.
     */
    private StateView stateView;

    /**
     * Marks that the invite confirmation dialog should open on the next onCreate. The flag is
     * stored in the application's shared preferences with apply(), which updates memory at once
     * and writes to disk asynchronously.
     */
    public static void setInviteFlag(TFApplication app, boolean flag) {
        SharedPreferences.Editor ed = app.getSettings().edit();
        ed.putBoolean("io.cynevel.home.local.invite", flag);
        ed.apply();
    }

    /**
     * Defaults to false when the key was never written. onCreate clears the flag after reading it,
     * so the dialog opens once.
     */
    public static boolean getInviteFlag(TFApplication app) {
        return app.getSettings().getBoolean("io.cynevel.home.local.invite", false);
    }

    /**
     * Follows the same pattern as the invite flag, under its own key, and marks that the
     * registration dialog should open.
     */
    public static void setEmailFlag(TFApplication app, boolean flag) {
        SharedPreferences.Editor ed = app.getSettings().edit();
        ed.putBoolean("io.cynevel.home.local.email", flag);
        ed.apply();
    }

    /**
     * Read in onCreate only when the invite flag is false, because the invite dialog takes
     * priority.
     */
    public static boolean getEmailFlag(TFApplication app) {
        return app.getSettings().getBoolean("io.cynevel.home.local.email", false);
    }

    /**
     * Appends one grid action per tile and never clears the adapter itself. Static tiles from the
     * event info come first, then the homescreen view's tiles in array order, filtered by the
     * enabled modules.
     */
    private void populateTiles(final EventInfoItem eventInfo) {
        // Without loaded event info nothing is added and the retry view is shown. Tapping it
        // reruns loadEventInfo.
        if (!eventInfo.isInited()) {
            AppLog.debug("MainActivity", "No eventinfo");
            stateView.showNetworkError();
            return;
        }

        // Both user tiles are dropped on every call and re-added only when Networking is enabled.
        // This way their presence, and the edit tile's label, follow the current module set and
        // login state.
        eventInfo.removeTiles(LinkType.User);
        eventInfo.removeTiles(LinkType.UserEdit);

        if (eventInfo.isModuleEnabled(EventInfoItem.ModuleType.Networking)) {
            boolean loggedIn = app.getUserManager().isLoggedIn();
            // The label switches between the edit and login strings depending on whether a user is
            // logged in.
            eventInfo.updateTile(LinkType.UserEdit, new EventInfo()
                    .setImageUrl("http://cdn.example/tileprofile3.png")
                    .setTitle(getString(loggedIn ? R.string.tile_user_edit : R.string.tile_user_login))
                    .setShowTitle(true)
                    .setLink(new Link(LinkType.UserEdit)));

            eventInfo.updateTile(LinkType.User, new EventInfo()
                    .setImageUrl("http://cdn.example/tilematchmaking3.png")
                    .setTitle(getString(R.string.tile_users))
                    .setShowTitle(true)
                    .setLink(new Link(LinkType.User)));
        }

        // Static tiles take the secondary color and always crop their image. Unlike view tiles,
        // they get no click listener and no ad styling.
        for (final EventInfo eventInfoTile : eventInfo.getStaticTiles()) {
            AsymmetricAction action =
                    new AsymmetricAction(eventInfoTile.getTitle(), eventInfoTile.getImageUrl(), 0);
            action.setShowText(eventInfoTile.isShowTitle());
            action.setFullWidth(eventInfoTile.isFat());
            // The link's action code is passed as the default image resource id.
            action.setDefaultImageResId(eventInfoTile.getLink().getActionCode());
            action.enableCropImage();
            action.setBackgroundColor(eventInfo.getSecondaryColor());
            action.setLaunchIntent(eventInfoTile.createIntent(getBaseContext()));
            AppLog.info("MainActivity", "Tile title, " + eventInfoTile.getTitle() + ", "
                    + "action: " + eventInfoTile.getLink().getActionClass() + ", "
                    + "image: " + eventInfoTile.getImageUrl() + ", link image: "
                    + eventInfoTile.getLink().getActionCode());

            gridAdapter.addItem(action);
        }

        if (eventInfoView != null) {
            AppLog.info("MainActivity", "Number of tiles " + eventInfoView.getTiles().length);
            for (final EventInfo tile : eventInfoView.getTiles()) {
                AppLog.info("MainActivity", "Found tile: " + tile.getTitle());

                // A ticket tile is skipped when the Store module is off. A social tile is skipped
                // only when both Instagram and Twitter are off, so either one being enabled keeps
                // it.
                if (TicketActivity_.class.equals(tile.getLink().getActionClass())
                        && !eventInfo.isModuleEnabled(EventInfoItem.ModuleType.Store)) {
                    AppLog.info("MainActivity", "Found order tile, skipping");
                    continue;
                } else if (SocialActivity.class.equals(tile.getLink().getActionClass())
                        && !eventInfo.isModuleEnabled(EventInfoItem.ModuleType.Instagram)
                        && !eventInfo.isModuleEnabled(EventInfoItem.ModuleType.Twitter)) {
                    AppLog.info("MainActivity", "Found social tile, skipping");
                    continue;
                }

                AsymmetricAction action =
                        new AsymmetricAction(tile.getTitle(), tile.getImageUrl(), 0);
                // Ad tiles get the primary color as their ad background and keep their image
                // uncropped.
                action.setShowAd(tile.isAdvert());
                action.setAdBackgroundColor(eventInfo.getPrimaryColor());

                if (!tile.isAdvert()) {
                    action.enableCropImage();
                }

                action.setShowText(tile.isShowTitle());
                action.setFullWidth(tile.isFat());
                action.setDefaultImageResId(tile.getLink().getActionCode());
                action.setBackgroundColor(eventInfo.getSecondaryColor());
                action.setLaunchIntent(tile.createIntent(getBaseContext()));
                // On click, only ad tiles report an analytics event, tagged with the tile's link.
                action.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (tile.isAdvert()) {
                            app.trackEvent(
                                    AnalyticsConstants.EventAction.AdTile,
                                    tile.getLink());
                        }
                    }
                });

                AppLog.info("MainActivity", "Tile title, " + tile.getTitle() + ", "
                        + "action: " + tile.getLink().getActionClass());
                gridAdapter.addItem(action);
            }
        } else {
            AppLog.debug("MainActivity", "Missing view settings for homescreen");
        }

        // An empty adapter shows the no-content view instead of an empty grid. For example, this
        // happens with Networking off, no static tiles and every view tile skipped.
        if (gridAdapter.size() > 0) {
            gridAdapter.refresh();
            stateView.showContent();
        } else {
            stateView.showNoContent();
        }
    }

    /**
     * The button label embeds the event title. Tapping it opens SearchActivity with search type
     * All and a slide-up transition.
     */
    private void setupSearchButton() {
        Button searchButton = (Button) findViewById(R.id.header_search_wrapper);
        searchButton.setText(getString(R.string.search_all, eventInfo.title));
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), SearchActivity.class);
                intent.putExtra("io.cynevel.intent.search.type",
                        SearchQuery.SearchType.All.toString());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.nothing);
            }
        });
    }

    /**
     * Shows loading first, which populateTiles then replaces with content, no content or network
     * error. Also serves as the retry handler, and refetches the homescreen view each time.
     */
    private void loadEventInfo() {
        stateView.showLoading();
        eventInfoView = EventInfoView.getViewByType(EventInfoView.ViewKind.HomescreenView);
        populateTiles(eventInfo);
    }

    /**
     * Builds the looping news pager from the homescreen view's top bar items, sorted by
     * EventInfo's natural ordering. With no view the item list stays empty.
     */
    private void loadNews() {
        LoopingPagerAdapter fragmentAdapter =
                new LoopingPagerAdapter<>(getSupportFragmentManager(), getBaseContext(),
                        NewsFragment.create(null));
        newsPager = (SmoothViewPager) findViewById(R.id.viewpager_news);
        newsPager.setInterval(4000L);
        newsPager.setAdapter(fragmentAdapter);
        EventInfo[] infos = new EventInfo[] {};
        if (eventInfoView != null) {
            infos = eventInfoView.getTopbar();
        }
        Arrays.sort(infos);
        AppLog.info("MainActivity", "News items: " + infos.length);
        // Each page's click is tracked as ShownNews with its page title, before the fragment
        // follows its link.
        for (final EventInfo newsItem : infos) {
            final NewsFragment fragment = NewsFragment.create(newsItem);
            fragment.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    app.trackEvent(AnalyticsConstants.EventAction.ShownNews, "news: " + fragment.getPageTitle());
                }
            });
            fragmentAdapter.addPage(fragment);
            AppLog.info("MainActivity", "Item: " + newsItem.getTitle());
        }
        // When no news page was added, a single page showing the event logo keeps the pager from
        // being empty.
        if (fragmentAdapter.getRealCount() == 0) {
            EventInfo logoItem = new EventInfo();
            logoItem.setImageUrl(eventInfo.logotypeUrl);
            fragmentAdapter.addPage(NewsFragment.create(logoItem));
        }
    }

    /**
     * Tap-to-retry on the state view reloads the tiles.
     */
    @Override
    public void onClick(View view) {
        loadEventInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.home_activity);
        stateView = (StateView) findViewById(R.id.multistate);
        stateView.setOnTapToRetryClickListener(this);
        AsymmetricGridView grid = (AsymmetricGridView) findViewById(R.id.grid_layout);
        gridAdapter = new AsymmetricDataAdapter(this, grid);
        gridAdapter.setSpanLayoutEnabled(false);
        grid.setAdapter(new AsymmetricGridViewAdapter<>(this, grid, gridAdapter));

        View sep = findViewById(R.id.line);
        sep.setBackgroundColor(eventInfo.getPrimaryColor());

        // At most one dialog opens per creation, in priority order: invite confirmation, then
        // registration, then login when the switch dialog is to be skipped, otherwise the switch
        // dialog. Each one-shot flag is cleared before its dialog starts.
        if (getInviteFlag(app)) {
            setInviteFlag(app, false);
            startActivity(new Intent(this, LoginConfirmDialog_.class));
            overridePendingTransition(R.anim.fade_in, R.anim.nothing);
        } else if (getEmailFlag(app)) {
            setEmailFlag(app, false);
            startActivity(new Intent(this, LoginRegisterDialog_.class));
            overridePendingTransition(R.anim.fade_in, R.anim.nothing);
        } else if (SwitchDialogActivity.shouldSkipSwitchDialog(app, eventInfo)) {
            startActivity(new Intent(HomeActivity.this, LoginActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.nothing);
        } else {
            startActivity(new Intent(HomeActivity.this, SwitchDialogActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.nothing);
        }

        setMenuVisible(true);
        // loadEventInfo must come before loadNews, which reads eventInfoView. Both need the grid
        // adapter and state view set up above.
        loadEventInfo();
        loadNews();
        setupSearchButton();
    }

    @Override
    public void onPause() {
        super.onPause();
        newsPager.stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.info("MainActivity", "onResume");

        // Expected count is view tiles plus static tiles. For example, 4 view tiles and 2 static
        // tiles expect 6, but a skipped ticket tile leaves 5 in the adapter, so the grid is
        // rebuilt.
        int filledTiles = (eventInfoView != null) ? eventInfoView.getTiles().length : 0;
        // The grid is also rebuilt on every resume while Networking is enabled, so the
        // login-dependent user tile label is current after returning from login.
        if ((eventInfo != null)
                && ((filledTiles + eventInfo.getStaticTiles().size()) != gridAdapter.size() ||
                eventInfo.isModuleEnabled(EventInfoItem.ModuleType.Networking))) {
            gridAdapter.clearItems();
            populateTiles(eventInfo);
        }
        // Restarts the auto scroll stopped in onPause.
        newsPager.startAutoScroll();
    }

    @Override
    public void onStart() {
        super.onStart();

        app.trackScreen(AnalyticsConstants.Screen.Home);
    }

}
