/*
 * Lists events in a RecyclerView and switches the app to a chosen event, then restarts at the
 * splash screen, clearing cached data first when the event manager says it is needed. loadEvents
 * binds the list and switches either to the event id from a link argument or to a fixed id.
 * onSuccess fills the adapter from a fetched list and wires item clicks to that same switch path.
 * On a first open with exactly one event, it switches straight away. onError replaces the whole
 * task with an error screen, and run opens the tour screen instead.
 */
package io.cynevel.app.views.change.list;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.service.CacheDBUpdateService;
import io.cynevel.app.service.ResultCallback;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.views.BaseActivity;
import io.cynevel.app.views.error.ErrorActivity;
import io.cynevel.app.views.splash.SplashActivity;
import io.cynevel.app.views.tour.TourActivity;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import java.util.ArrayList;

@SuppressLint("Registered")
public class SwitchActivity extends BaseActivity
        implements ResultCallback<ArrayList<EventInfoItem>>, Runnable {

    protected StateView stateView;
    protected RecyclerView recyclerView;

    private SharedPreferences preferences;

    private SwitchAdapter adapter = new SwitchAdapter();

    /**
     * The boolean from changeEvent decides whether CacheDBUpdateService clears cached data first.
     * Both branches end at the splash screen and finish this activity.
     */
    private void switchToEvent(long eventId) {
        // Switching to another event needs the cached data cleared
        boolean forceReload = app.getEventManager().changeEvent(eventId);

        if (forceReload) {
            AppLog.info("SwitchActivity","Clear data, go to splash");
            CacheDBUpdateService.startClear(this);
            goToSplash();
        } else {
            AppLog.info("SwitchActivity","No need to clear data, go to splash");
            goToSplash();
        }
    }

    /**
     * Returns true when a non-empty link argument was parsed as an event id and switched to, so
     * the caller skips its own fallback.
     */
    private boolean handleLinkArgument() {
        String argument = getIntent().getStringExtra("LINK_ARGUMENT");
        if (argument != null && !argument.isEmpty()) {
            switchToEvent(Long.parseLong(argument));
            return true;
        }

        return false;
    }

    private void goToSplash() {
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.nothing);
        finish();
    }

    @Override
    public void onError(Error e) {
        AppLog.info("SwitchActivity","Couldn't fetch event info: " + e.getMessage());
        Intent intent = new Intent(this, ErrorActivity.class);
        // The new-task and clear-task flags drop every activity in the current task, leaving the
        // error screen as the only one.
        intent.putExtra("io.cynevel.intent.error.text", getString(R.string.error_title_network));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onSuccess(ArrayList<EventInfoItem> response) {
        // Items are appended to what the adapter already holds, so a repeated success adds to the
        // list rather than replacing it.
        AppLog.info("SwitchActivity","Number of event info found: " + response.size());
        adapter.addItems(response);
        adapter.setOnItemClickListener(new SwitchAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, EventInfoItem item) {
                switchToEvent(item.id);
            }
        });

        // The auto-switch needs exactly one event and an unset first_open flag. The flag is
        // written before switching, so this happens at most once while the settings keep it.
        if (response.size() == 1) {
            if (!preferences.getBoolean("first_open", false)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("first_open", true);
                editor.apply();

                switchToEvent(response.get(0).id);
            }
        }

        // The state is chosen from the adapter's total count, which includes items from earlier
        // calls, not just this response.
        if (adapter.getItemCount() > 0) {
            stateView.showContent();
        } else {
            stateView.showNoContent();
        }
    }

    /**
     * Runs once the views are bound, and attaches the event list. Without a link argument it
     * switches to a fixed event id, so no event list is requested from here.
     */
    public void loadEvents() {
        // preferences is assigned here, and onSuccess reads it, so this must run before any
        // success result is handled.
        preferences = app.getSettings();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        if (!handleLinkArgument()) {
            int eventId = 27057;
            switchToEvent(eventId);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        app.trackScreen(AnalyticsConstants.Screen.Switch);
    }

    /**
     * Runnable entry that opens the tour screen with a cross-fade and finishes this activity.
     */
    @Override
    public void run() {
        Intent intent = new Intent(this, TourActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }
}
