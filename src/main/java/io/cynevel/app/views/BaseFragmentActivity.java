/*
 * FragmentActivity counterpart of BaseActivity, with the same portrait lock, event-id save and
 * restore, foreground tracking and relaunch of the switch screen on restore, plus a runtime
 * permission helper. Back always finishes with a left slide, and startActivity keeps the
 * platform's default transition.
 */
package io.cynevel.app.views;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.widget.FrameLayout;

import com.facebook.appevents.AppEventsLogger;

import io.cynevel.app.TFApplication;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.views.change.list.SwitchActivity_;
import io.cynevel.sdw.R;

public class BaseFragmentActivity extends FragmentActivity {
    protected EventInfoItem eventInfo = new EventInfoItem();
    protected TFApplication app;

    private NotificationBanner notificationBanner;

    /**
     * Requests a single permission only when it is neither granted nor in need of a rationale, and
     * returns before the user answers.
     */
    public void requestPermission(String permission) {
        int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            AppLog.info("BaseActivity", "Already have permissions for: "+permission);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            // no request while a rationale should be shown
        } else {
            // Request code 0; this class does not override onRequestPermissionsResult, so
            // subclasses handle the answer.
            ActivityCompat.requestPermissions(this, new String[] { permission },
                    0);
            AppLog.info("BaseActivity", "Requesting permissions for: "+permission);
        }
    }

    protected int getStatusBarHeight() {
        int result = 0;
        // Height is 0 before KitKat or when no status_bar_height dimension exists.
        if (!TFApplication.isPreKitKat()) {
            int resourceId = getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    public NotificationBanner getNotificationBanner() {
        return notificationBanner;
    }

    @Override
    public void onBackPressed() {
        // Unlike BaseActivity, no screen is exempt, so a root screen built on this class finishes
        // on back.
        finish();
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        app = (TFApplication)getApplication();
        // Restores the event id before reading the shared event info; on a first launch
        // savedInstanceState is null.
        app.getEventManager().restoreEventId(savedInstanceState);

        eventInfo = app.getEventInfo();
        AppLog.info("BaseActivity", "Loaded Event info: " + eventInfo.isInited());
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
        // Cleared here and set again in onResume; when one screen replaces another, the new
        // onResume runs last and leaves the flag true.
        TFApplication.setInitialized(false);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // callback when app is killed by the system while backgrounded
        AppLog.info("BaseActivity", "onRestoreInstanceState(...)");
        // Restores the id from the bundle again before the whole task is replaced.
        app.getEventManager().restoreEventId(savedInstanceState);

        // restart the app from the switch screen in a fresh task
        Intent appStartIntent = new Intent(this,SwitchActivity_.class );
        // Clears this activity's task so the switch screen starts alone; this class does not
        // override startActivity, so only the fade below applies.
        appStartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(appStartIntent);
        overridePendingTransition(R.anim.fade_in, R.anim.nothing);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        TFApplication.setInitialized(true);
    }

    @Override
    public void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);
        AppLog.info("BaseActivity", "onSaveInstanceState(...)");
        // Writes the current event id so onCreate or onRestoreInstanceState can read it back after
        // the process is recreated.
        app.getEventManager().saveEventId(icicle);
    }

    @Override
    public void setContentView(int layoutResId) {
        // Any exception from inflation or banner setup finishes the activity instead of crashing
        // it. notificationBanner keeps its previous value.
        try {
            super.setContentView(layoutResId);

            FrameLayout view = (FrameLayout) findViewById(android.R.id.content);
            notificationBanner = new NotificationBanner(view, getBaseContext(), getStatusBarHeight());
        } catch(Exception e) {
            finish();
        }
    }
}
