/*
 * Splash screen whose work runs through callbacks. A successful event info fetch leads either
 * straight to goOn or first through an invitation fetch. Every path ends on the UI thread, in goOn
 * or in onError. goOn starts the cache update for the event's venue and then hands over to
 * SwitchActivity.run.
 */
package io.cynevel.app.views.splash;

import android.os.Bundle;
import android.text.TextUtils;

import io.cynevel.app.model.Invitation;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.service.CacheDBUpdateService;
import io.cynevel.app.service.ResultCallback;
import io.cynevel.app.util.async.callback.DoneCallback;
import io.cynevel.app.util.async.callback.FailCallback;
import io.cynevel.app.views.change.list.SwitchActivity;
import io.cynevel.app.views.home.HomeActivity;
import io.cynevel.sdw.R;

/**
 * Loads the current event, starts the cache update and goes on to the tour (SwitchActivity.run).
 * When the event can't be loaded, SwitchActivity.onError opens the error screen. For a logged-in
 * user with an open invitation to the event, Home's invite flag is set first, so that Home opens
 * the invitation.
 */
public class SplashActivity extends SwitchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        EventInfoItem.fetch(app.getEventManager(), new ResultCallback<EventInfoItem>() {
            @Override
            public void onSuccess(final EventInfoItem item) {
                // A user who is not logged in skips the invitation lookup and goes on at once.
                if (!app.getUserManager().isLoggedIn()) {
                    goOn(item);
                    return;
                }

                Invitation.fetchInvitation().addCallbacks(new DoneCallback<Invitation>() {
                    @Override
                    public void onDone(Invitation invitation) {
                        // Neither confirmed nor declined
                        if (TextUtils.isEmpty(invitation.getConfirmed())
                                && TextUtils.isEmpty(invitation.getDeclined())) {
                            // For example, an invitation with both values empty sets the flag,
                            // while one with either value set leaves the flag as it was.
                            HomeActivity.setInviteFlag(app, true);
                        }
                        goOn(item);
                    }
                }, new FailCallback<Error>() {
                    @Override
                    public void onFail(Error e) {
                        // A failed invitation fetch does not hold up start-up; the app goes on
                        // without setting the flag.
                        goOn(item);
                    }
                });
            }

            @Override
            public void onError(final Error e) {
                // As in goOn, the error is posted to the UI thread before SwitchActivity.onError
                // handles it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SplashActivity.this.onError(e);
                    }
                });
            }
        });
    }

    private void goOn(final EventInfoItem item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The update is started with the fetched event's venue id before the screen moves
                // on.
                CacheDBUpdateService.startUpdate(getApplicationContext(), item.venueId);
                SplashActivity.this.run();
            }
        });
    }
}
