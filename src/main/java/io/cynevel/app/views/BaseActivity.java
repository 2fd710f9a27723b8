/*
 * Shared AppCompat base screen. It locks portrait, loads the application's shared event info,
 * saves and restores the current event id through the app's event manager, and tracks foreground
 * state with AppEventsLogger and TFApplication's initialized flag. When the system restores a
 * killed process, it relaunches the switch screen in a fresh task. Each startActivity and each
 * non-home back press adds slide animations, and every setContentView builds a notification banner
 * over the content frame.
 */
package io.cynevel.app.views;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.facebook.appevents.AppEventsLogger;

import io.cynevel.app.TFApplication;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.views.change.list.SwitchActivity_;
import io.cynevel.app.views.home.HomeActivity;
import io.cynevel.sdw.R;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {
    protected TFApplication app;
    /**
     * Placeholder until onCreate replaces it with the application's instance.
     */
    protected EventInfoItem eventInfo = new EventInfoItem();

    private NotificationBanner notificationBanner;

    protected int getStatusBarHeight() {
        int result = 0;
        // Stays 0 before KitKat or when the platform defines no status_bar_height dimension.
        if (!TFApplication.isPreKitKat()) {
            int resourceId = getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    public EventInfoItem getEventInfo() {
        return eventInfo;
    }

    public NotificationBanner getNotificationBanner() {
        return notificationBanner;
    }

    @Override
    public void onBackPressed() {
        // Screens other than HomeActivity finish with a left slide; the home screen keeps the
        // default back behaviour.
        if (this instanceof HomeActivity == false) {
            finish();
            overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_left);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.info("BaseActivity", "onCreate(...)");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        app = (TFApplication)getApplication();
        // Restores the event id from saved state; savedInstanceState is null on a first launch.
        app.getEventManager().restoreEventId(savedInstanceState);

        eventInfo = app.getEventInfo();
        AppLog.info("BaseActivity", "Loaded Event info: " + eventInfo.isInited());
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.info("BaseActivity", "onPause()");
        AppEventsLogger.deactivateApp(this);
        // The outgoing screen pauses before the next one resumes, so during in-app navigation the
        // flag ends true again.
        TFApplication.setInitialized(false);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // callback when app is killed by the system while backgrounded
        AppLog.info("BaseActivity", "onRestoreInstanceState(...)");
        app.getEventManager().restoreEventId(savedInstanceState);

        // restart the app from the switch screen in a fresh task
        Intent appStartIntent = new Intent(this,SwitchActivity_.class );
        // CLEAR_TASK with NEW_TASK removes this activity and the rest of its task, so the switch
        // screen becomes the only screen.
        appStartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(appStartIntent);
        // Replaces the slide animation set inside this class's startActivity override.
        overridePendingTransition(R.anim.fade_in, R.anim.nothing);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.info("BaseActivity", "onResume()");
        AppEventsLogger.activateApp(this);
        TFApplication.setInitialized(true);
    }

    @Override
    public void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);
        AppLog.info("BaseActivity", "onSaveInstanceState(...)");
        app.getEventManager().saveEventId(icicle);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);

        FrameLayout view = (FrameLayout) findViewById(android.R.id.content);
        // A new banner is built on each setContentView call. getNotificationBanner returns null
        // until the first call.
        notificationBanner = new NotificationBanner(view, getBaseContext(), getStatusBarHeight());
    }

    /**
     * Every launch through this activity gets a right slide unless the caller overrides the
     * transition afterwards.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_right);
    }
}
