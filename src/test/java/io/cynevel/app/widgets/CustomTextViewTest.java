/*
 * Checks that a CustomTextView whose text needs more lines than it may show is cut to fit and
 * ended with three dots. The view is made just wide enough for two words a line and limited to one
 * line. The main looper is then idled so pending work runs before the text and line count are
 * read.
 */
package io.cynevel.app.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomTextViewTest {

    @Test
    public void cutTextEndsWithDotsWithinItsLines() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomTextView text = new CustomTextView(activity);
        text.setText("abcd abcd abcd");
        // One pixel more than "abcd abcd" needs, so the three words would wrap onto two lines.
        int width = (int) Math.ceil(text.getPaint().measureText("abcd abcd")) + 1; // two words a line
        activity.setContentView(text, new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));
        text.setMaxLines(1);
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();

        // The dots are in getText() itself, so the view replaces its text instead of only drawing
        // an ellipsis; "abcd ab..." plus the line count of 1 shows the cut stays within the single
        // allowed line.
        assertEquals("abcd ab...", text.getText().toString());
        assertEquals(1, text.getLineCount());
    }
}
