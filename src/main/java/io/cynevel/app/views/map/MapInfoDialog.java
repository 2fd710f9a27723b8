/*
 * Shows a one-time info dialog about map positioning. It appears only when the event has the
 * Positioning module and the "map_info_dialog" preference is not yet set; otherwise it closes
 * immediately.
 */
package io.cynevel.app.views.map;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.View;

import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.views.BaseActivity;
import io.cynevel.app.widgets.RoundButton;
import io.cynevel.sdw.R;

public class MapInfoDialog extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.map_info_dialog);

        checkFirstRun();
        // This still runs when checkFirstRun calls finish, because finish does not stop onCreate.
        // The layout is set first so these lookups find their views.
        setupButtons();
    }

    private void checkFirstRun() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = pref.edit();

        // The flag is written as soon as the dialog is shown, so the dialog never appears again,
        // even if the user leaves without tapping close.
        if (eventInfo.isModuleEnabled(EventInfoItem.ModuleType.Positioning) && !pref.getBoolean("map_info_dialog", false)) {
            edit.putBoolean("map_info_dialog", true);
            edit.apply();
        } else {
            finish();
        }
    }

    private void setupButtons() {
        ((RoundButton) findViewById(R.id.button_on)).setInactiveColor(eventInfo.getPrimaryColor());
        ((RoundButton) findViewById(R.id.button_off)).setInactiveColor(ContextCompat.getColor(getBaseContext(), R.color.white));

        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
