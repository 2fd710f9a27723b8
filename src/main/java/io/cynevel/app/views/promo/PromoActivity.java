/*
 * Shows a promo splash with an image, texts and an optional visit button, then moves on to
 * HomeActivity. onCreate checks the API client, the PromoSplash module and the promo view's image;
 * if any check fails it goes home at once, otherwise it calls showPromo and startTimer. The timer
 * ticks on a static Handler and goes home once 5000 ms are counted. Skip, visit and timer expiry
 * all end in goToHome, which finishes this activity; Back only finishes it.
 */
package io.cynevel.app.views.promo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.TFApplication;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.model.eventinfo.EventInfoView;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.views.BaseActivity;
import io.cynevel.app.views.home.HomeActivity;
import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.app.widgets.NetworkImageView;
import io.cynevel.sdw.R;

public class PromoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so the handler and task are shared by every instance; each startTimer replaces both.
     */
    private static Handler handler;
    private static Runnable timerTask;
    /**
     * Milliseconds counted by the timer; each tick adds 1000.
     */
    public int elapsedMillis = 0;

    private EventInfoView promoView;

    private void stopTimer() {
        // The null check covers the case where onCreate went home without starting the timer, e.g.
        // a skip or Back on a promo that was never shown.
        if (handler != null && timerTask != null) {
            handler.removeCallbacks(timerTask);
        }
    }

    public void showPromo() {
        AppLog.info("PromoActivity", "Starting timer...");

        // If event info is not ready the promo is dropped and the app goes home.
        if (eventInfo.isInited() && promoView != null) {

            ((NetworkImageView) findViewById(R.id.promo_image))
                    .setImageUrl(promoView.getImageUrl(), TFApplication.apiClient.imageLoader);

            findViewById(R.id.text_ad)
                    .setBackgroundColor(eventInfo.getPrimaryColor());

            TextView text = (TextView) findViewById(R.id.text);
            text.setTextColor(eventInfo.getPrimaryColor());
            text.setText(promoView.getTitle());

            TextView subText = (TextView) findViewById(R.id.text_sub);
            subText.setTextColor(eventInfo.getPrimaryColor());
            subText.setText(promoView.getSubtitle(getBaseContext()));

            ((TextView) findViewById(R.id.visit_text)).setText(promoView.getText());

            // toIntent may give null; the visit button then stays hidden, and it is also hidden
            // when the button text is empty.
            final Intent intent = promoView.getLink().toIntent(getApplicationContext());

            ClickableArea visit = (ClickableArea) findViewById(R.id.visit);
            visit.setBackgroundColor(eventInfo.getPrimaryColor());
            visit.setVisibility(!promoView.getText().isEmpty() && intent != null
                    ? View.VISIBLE : View.GONE);

            visit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The pending tick is removed first so the timer cannot call goToHome a second
                    // time. Home is started with CLEAR_TOP, and the link's intent is then started
                    // on top of it.
                    if (intent != null) {
                        app.trackEvent(AnalyticsConstants.EventAction.AdPromoClick,
                                promoView.getTitle());
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        handler.removeCallbacks(timerTask);
                        goToHome();
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                        AppLog.info("PromoActivity", "Clicked visit");
                        finish();
                    } else {
                        // With no link target, the visit tap acts like Skip.
                        PromoActivity.this.onClick(v);
                    }
                }
            });

        } else {
            AppLog.info("PromoActivity", "Event info doesn't exist :(");
            goToHome();
        }
    }

    public void goToHome() {
        Intent i = new Intent(this, HomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        finish(); // Home takes its place, so Back on Home does not return here
    }

    @Override
    public void onBackPressed() {
        // Unlike Skip, Back finishes without opening Home.
        stopTimer();
        finish();
    }

    @Override
    public void onClick(View v) {
        // The title is logged as an empty string when no promo view was loaded.
        String name = promoView != null ? promoView.getTitle() : "";
        app.trackEvent(AnalyticsConstants.EventAction.AdPromoSkip, name);
        AppLog.info("PromoActivity", "Clicked skipped");
        stopTimer();
        goToHome();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.promo_activity);

        // May be null; the check below runs before any promo field is read.
        promoView = EventInfoView.getViewByType(EventInfoView.ViewKind.PromoscreenView);

        // promoView is null-checked before getImageUrl() is called. If any check fails, the promo
        // is skipped. The skip listener is attached in both cases.
        if (!TFApplication.apiClient.isEnabled()
            || !eventInfo.isModuleEnabled(EventInfoItem.ModuleType.PromoSplash)
                || promoView == null
                || promoView.getImageUrl().isEmpty()) {
            goToHome();
        } else {
            showPromo();
            startTimer();
        }

        ((ClickableArea) findViewById(R.id.skip)).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        app.trackScreen(AnalyticsConstants.Screen.Promo);

        if (promoView != null) {
            app.trackEvent(AnalyticsConstants.EventAction.ShownPromo, promoView.getTitle());
        }
    }

    /**
     * Ticks at 0, 1, 2, 3 and 4 s; each adds 1000, so the fifth tick reaches 5000 and goes home
     * about four seconds after the start.
     */
    public void startTimer() {
        // Built in onCreate on the main thread, so the ticks run on the UI thread.
        handler = new Handler();
        timerTask = new Runnable() {
            @Override
            public void run() {
                AppLog.info("PromoActivity", elapsedMillis + " seconds...");
                elapsedMillis += 1000;

                if (elapsedMillis >= 5000) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            goToHome();
                        }
                    });
                } else {
                    // Each tick schedules the next one, so a single removeCallbacks stops the
                    // chain.
                    handler.postDelayed(this, 1000);
                }
            }
        };

        // Zero delay makes the first tick run right after onCreate returns.
        handler.postDelayed(timerTask, 0);
    }

}
