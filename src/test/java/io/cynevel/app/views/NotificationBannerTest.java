/*
 * Checks that the notification banner slides in and shows its text and colour. It then hides
 * either after its given duration or when tapped, whichever comes first. Time is advanced on the
 * main looper so the slide animation and the hide timer run.
 */
package io.cynevel.app.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.app.widgets.Taps;
import io.cynevel.sdw.R;

@RunWith(RobolectricTestRunner.class)
public class NotificationBannerTest {

    @Test
    public void bannerSlidesInAndHidesAfterItsTimeOrOnATap() {
        ViewActivity activity = Robolectric.buildActivity(ViewActivity.class).setup().get();
        NotificationBanner banner = activity.getNotificationBanner();
        View alert = activity.findViewById(R.id.alert);
        // The alert view starts invisible, not gone, before any banner is shown.
        assertEquals(View.INVISIBLE, alert.getVisibility());

        banner.showInfo("Bluetooth is off", 3000);
        // 500 ms is enough for the slide-in to reach full opacity.
        idle(500);
        assertEquals(View.VISIBLE, alert.getVisibility());
        assertEquals(1f, alert.getAlpha(), 0f);
        assertEquals("Bluetooth is off", ((TextView) alert.findViewById(R.id.alert_text)).getText().toString());
        // After the 3000 ms duration passes, the banner hides itself.
        idle(3000);
        assertEquals(View.INVISIBLE, alert.getVisibility());

        // With a 60-second duration, the earlier hide below can only come from the tap.
        banner.showError("No route found", 60000);
        idle(500);
        assertEquals(View.VISIBLE, alert.getVisibility());
        // An error banner uses the error colour as a plain colour background.
        assertEquals(activity.getColor(R.color.error), ((ColorDrawable) alert.getBackground()).getColor());
        Taps.tap((ClickableArea) alert.findViewById(R.id.alert_click));
        idle(500);
        assertEquals(View.INVISIBLE, alert.getVisibility());
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
