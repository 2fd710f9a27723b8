/*
 * Adds the shared side-menu behaviour to the app's screens: onItemSelected turns a menu id into
 * navigation, isItemVisible decides per id whether an entry is shown, and setContentView applies
 * the event's colours first. Most entries go through openActivityIfClosed, which skips the screen
 * already shown and otherwise reuses or starts the target. Favourites is the exception: it first
 * opens the login screen with request code 1 and an extra holding the menu id, and
 * onActivityResult reads that extra back to open the favourites screen. Visibility mixes the
 * eventInfo menu and module switches with checks on stored rows and views.
 */
package io.cynevel.app.views;

import android.annotation.SuppressLint;
import android.content.Intent;

import com.activeandroid.query.Select;

import io.cynevel.app.model.BusinessItem;
import io.cynevel.app.model.event.EventItem;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.model.eventinfo.EventInfoView;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.views.change.list.SwitchActivity_;
import io.cynevel.app.views.event.category.EventThemeActivity_;
import io.cynevel.app.views.exhibitor.list.ExhibitorActivity_;
import io.cynevel.app.views.favorite.FavoriteActivity;
import io.cynevel.app.views.home.HomeActivity;
import io.cynevel.app.views.info.InfoActivity;
import io.cynevel.app.views.login.LoginActivity;
import io.cynevel.app.views.map.MapActivity;
import io.cynevel.app.views.social.SocialActivity;
import io.cynevel.app.views.user.list.UserListActivity_;
import io.cynevel.sdw.R;

@SuppressLint("Registered")
public class MenuActivity extends BaseMenuActivity{

    /**
     * A null class is ignored. isAssignableFrom is true when the current screen is the target
     * class or a subclass of it, so picking the entry for the screen already shown only logs.
     * Otherwise CLEAR_TOP brings an existing instance of the target forward and drops the screens
     * above it in the task, instead of stacking a duplicate.
     */
    private void openActivityIfClosed(Class activity) {
        if (activity != null) {
            /* Skip if we are the same */
            if (activity.isAssignableFrom(this.getClass())) {
                AppLog.error("MenuActivity", "Activity already open");
            } else {
                Intent intent = new Intent(this, activity);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                AppLog.info("MenuActivity", "starting activity");
            }
        }
    }

    @Override
    protected void onItemSelected(int id) {
        switch (id) {
            case R.id.action_favorite:
                // Favourites are reached through login: the menu id rides along under the login
                // action key, and onActivityResult expects to find it in the result data.
                Intent login = new Intent(this, LoginActivity.class);
                login.putExtra("io.cynevel.intent.login.action", R.id.action_favorite);
                startActivityForResult(login, 1);
                overridePendingTransition(R.anim.fade_in, R.anim.nothing);
                break;
            case R.id.action_exhibitors:
                openActivityIfClosed(ExhibitorActivity_.class);
                break;
            case R.id.action_event:
                openActivityIfClosed(EventThemeActivity_.class);
                break;
            case R.id.action_users:
                openActivityIfClosed(UserListActivity_.class);
                break;
            case R.id.action_social:
                openActivityIfClosed(SocialActivity.class);
                break;
            case R.id.action_info:
                openActivityIfClosed(InfoActivity.class);
                break;
            case R.id.action_home:
                // CLEAR_TASK empties the whole task, so the home screen becomes its root with
                // nothing older on the back stack; nothing happens when this already is the home
                // screen.
                if (!(this instanceof HomeActivity)) {
                    Intent home = new Intent(this, HomeActivity.class);
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(home);
                    overridePendingTransition(R.anim.fade_in, R.anim.nothing);
                }
                break;
            case R.id.action_map:
                openActivityIfClosed(MapActivity.class);
                break;
            case R.id.action_switch:
                // The same whole-task reset as home, but with no check for already being on the
                // switch screen.
                Intent intent = new Intent(this, SwitchActivity_.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.nothing);
                break;
        }
    }

    @Override
    protected boolean isItemVisible(int id) {
        // Ids not listed below, including any new menu entries, default to visible. Events and
        // exhibitors also need at least one stored row, checked with a one-row query; social needs
        // Instagram or Twitter, and users needs chat or networking, each on top of its own menu
        // switch.
        boolean visible = true;
        switch (id) {
            case R.id.action_event:
                visible = eventInfo.isMenuEnabled(EventInfoItem.MenuItem.Events) &&
                        new Select().from(EventItem.class).limit(1).exists();
                break;
            case R.id.action_exhibitors:
                visible = eventInfo.isMenuEnabled(EventInfoItem.MenuItem.Exhibitors) &&
                        new Select().from(BusinessItem.class).limit(1).exists();
                break;
            case R.id.action_favorite:
                visible = eventInfo.isMenuEnabled(EventInfoItem.MenuItem.Favorites) &&
                        eventInfo.isModuleEnabled(EventInfoItem.ModuleType.Favorites);
                break;
           case R.id.action_map:
               visible = eventInfo.isMenuEnabled(EventInfoItem.MenuItem.Map) &&
                       eventInfo.isModuleEnabled(EventInfoItem.ModuleType.Map);
                break;
            case R.id.action_social:
                visible = eventInfo.isMenuEnabled(EventInfoItem.MenuItem.SocialMedia) &&
                        (eventInfo.isModuleEnabled(EventInfoItem.ModuleType.Instagram) ||
                        eventInfo.isModuleEnabled(EventInfoItem.ModuleType.Twitter));
                break;
            case R.id.action_users:
                visible = eventInfo.isMenuEnabled(EventInfoItem.MenuItem.Chat) &&
                        (eventInfo.isModuleEnabled(EventInfoItem.ModuleType.Chat) ||
                                eventInfo.isModuleEnabled(EventInfoItem.ModuleType.Networking));
                break;
           case R.id.action_home:
                visible = !(this instanceof HomeActivity);
                break;
            case R.id.action_info:
                // The info entry needs an information view that exists and has at least one tile;
                // a missing view yields false before getTiles is reached.
                EventInfoView infoView =
                        EventInfoView.getViewByType(EventInfoView.ViewKind.InformationView);
                visible = eventInfo.isMenuEnabled(EventInfoItem.MenuItem.Information) &&
                        infoView != null && infoView.getTiles().length > 0;
                break;

        }
        return visible;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) { // request 1 is also the notes' camera, which may hand back no data
            // A result without the login action extra defaults to 0, which matches no case, so
            // nothing opens.
            int itemId = data.getIntExtra("io.cynevel.intent.login.action", 0);
            switch (itemId) {
                case R.id.action_favorite:
                    openActivityIfClosed(FavoriteActivity.class);
                    break;
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        /* Set color from event */
        if (eventInfo.isInited()) {
            setMenuButtonNormalColor(eventInfo.getPrimaryColor());
            setMenuButtonPressedColor(eventInfo.getSecondaryColor());
            setItemNormalColor(eventInfo.getSecondaryColor());
            setItemPressedColor(eventInfo.getSecondaryColor());
        }
        super.setContentView(layoutResID);
    }

}
