/*
 * Checks that the floating menu shows only the entries the event's flags and local data allow, and
 * that its entries open their screens. The menu's visibility is read each time the menu opens, not
 * once. So the test changes flags and saved data while the menu is closed, then opens it again.
 * Opening is done by clicking the menu's unlabeled button, then idling the main looper for the
 * animation.
 */
package io.cynevel.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import io.cynevel.app.model.BusinessItem;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.views.home.HomeActivity;
import io.cynevel.sdw.R;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Test
    public void menuShowsTheItemsTheEventAllowsAndOpensThem() {
        ViewActivity activity = Robolectric.buildActivity(ViewActivity.class).setup().get();
        EventInfoItem event = activity.getEventInfo();
        // Favorites is enabled in both the menu and the modules and is shown. Exhibitors and
        // social media are only in the menu and stay hidden until their extra conditions hold.
        event.menu.put("favorites", true);
        event.modules.put("favorites", true);
        event.menu.put("exhibitors", true);
        event.menu.put("socialMedia", true);
        FloatingActionMenu menu = (FloatingActionMenu) activity.findViewById(R.id.menu);
        View version = activity.findViewById(R.id.version_text);
        // The version text is hidden while the menu is closed and appears only once it opens.
        assertEquals(View.GONE, version.getVisibility());

        toggle(menu);
        assertTrue(menu.isOpened());
        assertEquals(View.VISIBLE, version.getVisibility());
        assertEquals("1.0.1", ((TextView) version).getText().toString());
        assertShown(activity, R.id.action_favorite, true);
        assertShown(activity, R.id.action_exhibitors, false);
        assertShown(activity, R.id.action_social, false);
        assertShown(activity, R.id.action_map, false);
        assertShown(activity, R.id.action_home, true);

        // flags and local data are read again on the next opening
        toggle(menu);
        // The menu is closed before the changes and opened again afterwards, because visibility is
        // only worked out when it opens.
        event.modules.put("twitter", true);
        // Saving one business item is enough local data to reveal the exhibitors entry.
        new BusinessItem().save();
        toggle(menu);
        assertShown(activity, R.id.action_social, true);
        assertShown(activity, R.id.action_exhibitors, true);

        activity.findViewById(R.id.action_home).performClick();
        // The one-second idle covers the menu closing and the start of the home screen.
        idle(1000);
        assertFalse(menu.isOpened());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
    }

    /** Taps the menu's own button, the one without a label. */
    private static void toggle(FloatingActionMenu menu) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            // The menu's own button is the only child button without a label. Labeled buttons are
            // skipped, so only that one is clicked.
            if (child instanceof FloatingActionButton && ((FloatingActionButton) child).getLabelText() == null) {
                child.performClick();
            }
        }
        // The looper clock advances one second so the open or close animation can finish before
        // the visibility checks.
        idle(1000);
    }

    private static void assertShown(ViewActivity activity, int id, boolean shown) {
        assertEquals(shown ? View.VISIBLE : View.GONE, activity.findViewById(id).getVisibility());
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward by the given time, running whatever falls due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
