/*
 * Decides, from a timestamp kept in the app settings, whether a once-a-day switch dialog is due
 * for an inactive event, and hosts that dialog as a portrait screen. The static check both reads
 * and writes the timestamp, so calling it also marks the dialog as shown. The activity sets its
 * layout and finishes within the same onCreate, and leaves with a fade-out.
 */
package io.cynevel.app.views.change.dialog;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import io.cynevel.app.TFApplication;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.views.BaseActivity;
import io.cynevel.sdw.R;

import java.util.Calendar;
import java.util.Date;

public class SwitchDialogActivity extends BaseActivity {

    /**
     * An active event is skipped at once and settings are not touched. For an inactive one, a
     * stored value of 0 (nothing recorded) makes the dialog due. Otherwise it is due only when the
     * current time is strictly after the stored time plus one calendar day: a time stored at 10:00
     * Monday becomes due after 10:00 Tuesday.
     */
    public static boolean shouldSkipSwitchDialog(TFApplication app, EventInfoItem eventInfoItem) {
        if (!eventInfoItem.isActive()) {
            long lastSwitch = app.getSettings().getLong("switch_dialog_expire", 0);
            boolean shouldShow = true;
            if (lastSwitch > 0) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date(lastSwitch));
                // Added one day, that's the time we can show the dialog
                cal.add(Calendar.DATE, 1);

                shouldShow = new Date().after(cal.getTime());
                AppLog.info("SwitchDialogActivity", "Switch dialog shown, now: " + new Date()+", next date: "+cal.getTime());
            }

            // Storing the current time here means any call within the next day returns true, so a
            // caller that gets false must show the dialog then.
            if (shouldShow) {
                SharedPreferences.Editor editor = app.getSettings().edit();
                editor.putLong("switch_dialog_expire", System.currentTimeMillis());
                editor.apply();
            }

            // The dialog is due, so don't skip it
            if (shouldShow) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so this exit animation replaces the default one.
        overridePendingTransition(R.anim.nothing, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.switch_dialog);
        finish();
    }
}
