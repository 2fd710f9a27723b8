package io.cynevel.app.views.splash;

import android.os.Bundle;

import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.service.CacheDBUpdateService;
import io.cynevel.app.service.ResultCallback;
import io.cynevel.app.views.change.list.SwitchActivity;
import io.cynevel.sdw.R;

/**
 * Loads the current event, starts the cache update and goes on to the tour (SwitchActivity.run).
 * When the event can't be loaded, SwitchActivity.onError opens the error screen.
 */
public class SplashActivity extends SwitchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        EventInfoItem.fetch(app.getService(), new ResultCallback<EventInfoItem>() {
            @Override
            public void onSuccess(final EventInfoItem item) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CacheDBUpdateService.startUpdate(getApplicationContext(), item.venueId);
                        SplashActivity.this.run();
                    }
                });
            }

            @Override
            public void onError(final Error e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SplashActivity.this.onError(e);
                    }
                });
            }
        });
    }
}
