/*
 * Checks RoundButton taps by way of Taps. Two buttons are made, and a tap on the first one's
 * clickable area flips only that button's state, calls its listener once and gives its overlay
 * circle a colour different from the untapped button. After setLoading(true) has been applied by
 * idling the main looper, a second tap changes neither the state nor the click count.
 */
package io.cynevel.app.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.cynevel.sdw.R;

@RunWith(RobolectricTestRunner.class)
public class RoundButtonTest {

    @Test
    public void aTapTogglesOnlyItsOwnButtonAndIsIgnoredWhileLoading() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RoundButton navigation = new RoundButton(activity);
        RoundButton accessibleRoute = new RoundButton(activity);
        // A one-element array lets the lambda count clicks, since a captured local must be
        // effectively final.
        int[] clicks = {0};
        navigation.setOnClickListener(v -> clicks[0]++);

        Taps.tap((ClickableArea) navigation.findViewById(R.id.clickable));
        assertTrue(navigation.getState());
        assertFalse(accessibleRoute.getState());
        assertEquals(1, clicks[0]);
        // The two buttons are now in different states, so their circles must differ in colour.
        assertNotEquals(circleColor(navigation), circleColor(accessibleRoute));

        navigation.setLoading(true);
        // Idling runs any work setLoading left on the main looper before the second tap is sent.
        shadowOf(Looper.getMainLooper()).idle();
        Taps.tap((ClickableArea) navigation.findViewById(R.id.clickable));
        assertTrue(navigation.getState());
        // Still 1: the tap while loading must not reach the listener.
        assertEquals(1, clicks[0]);
    }

    /**
     * Reads the default colour of the overlay's GradientDrawable; the casts require
     * R.id.button_overlay to be an ImageView holding a GradientDrawable.
     */
    private static int circleColor(RoundButton button) {
        ImageView circle = (ImageView) button.findViewById(R.id.button_overlay);
        return ((GradientDrawable) circle.getDrawable()).getColor().getDefaultColor();
    }
}
