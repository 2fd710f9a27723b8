/*
 * Checks that a CornerLayout built with a 10 px cornerLayoutPadding attribute clips a full-size
 * red child to its bounds inset by that padding. The layout is measured and laid out twice,
 * changing only the width, and then drawn into a bitmap whose pixels are sampled inside and
 * outside the inset.
 */
package io.cynevel.app.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import io.cynevel.sdw.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CornerLayoutTest {

    @Test
    public void clipsToTheBoundsInsetByThePaddingAfterAWidthChange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CornerLayout layout = new CornerLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cornerLayoutPadding, "10px").build());
        View fill = new View(activity);
        fill.setBackgroundColor(Color.RED);
        layout.addView(fill, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        size(layout, 100);
        // The second layout at 200 wide is the one the clip must follow; a clip kept from the
        // first, 100-wide layout would end at x 90.
        size(layout, 200); // only the width changes

        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        // With 10 px padding on a 200×100 view the clip spans x 10 to 190 and y 10 to 90, so (185,
        // 85) lies inside it and shows the red child.
        assertEquals(Color.RED, bitmap.getPixel(185, 85));
        // (195, 95) lies in the 10 px band outside the clip, so it keeps the new bitmap's
        // transparent value 0.
        assertEquals(0, bitmap.getPixel(195, 95));
    }

    /**
     * Measures with exact specs and then lays out from the origin at the same size, with the
     * height fixed at 100 so that only the width differs between calls.
     */
    private static void size(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, 100);
    }
}
