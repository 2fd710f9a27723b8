/*
 * Sends a down and an up at (1, 1) with the same timestamps, then draws the area 50 times on a
 * scratch bitmap of at least 1×1, so an area that has never been laid out still gets a canvas.
 */
package io.cynevel.app.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

/**
 * Test support: taps a ClickableArea as a finger does. The area reports the click when its ripple
 * has been drawn to the end, and tests draw nothing by themselves, so this draws the frames.
 */
public final class Taps {
    public static void tap(ClickableArea area) {
        long now = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        Canvas canvas = new Canvas(Bitmap.createBitmap(
                Math.max(1, area.getWidth()), Math.max(1, area.getHeight()), Bitmap.Config.ARGB_8888));
        // Fifty draws is the frame count this helper relies on for the ripple to reach its end; a
        // longer ripple would leave the click unreported.
        for (int frame = 0; frame < 50; frame++) {
            canvas.save();
            area.draw(canvas);
        }
    }
}
