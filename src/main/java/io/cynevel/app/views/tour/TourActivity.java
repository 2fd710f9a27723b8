/*
 * Tour screen that, as written, shows its layout and at once moves on to the promo screen, closing
 * itself; onStart still records a Tour screen view.
 */
package io.cynevel.app.views.tour;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.views.BaseActivity;
import io.cynevel.app.views.promo.PromoActivity;
import io.cynevel.sdw.R;

public class TourActivity extends BaseActivity implements View.OnClickListener {

    public final String doneKey = "tour_done";
    public final int displayLimit = 30;

    @Override
    public void onClick(View v) {
        // Starts the promo screen with a fade, then finish() removes the tour from the back stack
        // so Back does not return to it.
        startActivity(new Intent(getBaseContext(), PromoActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tour_activity);

        PreferenceManager.getDefaultSharedPreferences(this).edit();

        // Called with a null view, which onClick never reads, to leave the tour immediately.
        onClick(null);
    }

    @Override
    public void onStart() {
        super.onStart();

        app.trackScreen(AnalyticsConstants.Screen.Tour);
    }
}
