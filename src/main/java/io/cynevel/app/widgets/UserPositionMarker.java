/*
 * Map overlay marker made of a tilt container sized and centered on a screen point, a tinted
 * translucent circle, and a pulsing view. reset starts the pulse, tints the marker and moves it to
 * a default spot. setPosition and setTilt then follow the map, restarting the pulse when the
 * marker height changes noticeably. tiltContainer and markerView must be non-null before reset,
 * setPosition or setTilt run, since those methods use them directly.
 */
package io.cynevel.app.widgets;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.cynevel.sdw.R;

/**
 * A map overlay that shows the user's position on the map.
 */
public class UserPositionMarker extends FrameLayout {

    protected RelativeLayout tiltContainer;
    protected ImageView markerView;
    protected ImageView pulseView;

    /**
     * Height at the last pulse restart, not the last height passed in.
     */
    private int lastHeight = 0;

    public UserPositionMarker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Centers the view on origin through its margins. For example, 100 x 100 at (0, 0) gives left
     * and top margins of -50. Existing FrameLayout params are reused so their other settings are
     * kept.
     */
    private void placeView(View view, int height, int width, PointF origin) {
        ViewGroup.LayoutParams params = view.getLayoutParams();

        // Ensure proper view params
        FrameLayout.LayoutParams newParams = params instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) params
                : new FrameLayout.LayoutParams(width, height);

        newParams.height = height;
        newParams.width = width;
        newParams.leftMargin = Math.round(origin.x - width / 2.0f);
        newParams.topMargin = Math.round(origin.y - height / 2.0f);

        view.setLayoutParams(newParams);
        view.requestLayout();
    }

    private void tintMarker(ImageView view, int color) {
        GradientDrawable circle = (GradientDrawable) ContextCompat.getDrawable(this.getContext(), R.drawable.location_circle);
        circle.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        view.setImageDrawable(circle);
        // The 0.4 alpha applies to the whole view, not only the drawable.
        view.setAlpha(0.4f);
    }

    public void reset() {
        Animation pulseAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.pulse);
        this.pulseView.startAnimation(pulseAnimation);

        this.tintMarker(this.markerView, ContextCompat.getColor(this.getContext(), R.color.location_marker));
        this.setTilt(0f);
        // Arguments are height, width and center point, so this gives a 100 x 100 marker centered
        // on the top-left corner.
        this.setPosition(100, 100, new PointF(0f, 0f));
    }

    /**
     * Sets view position on the map.
     */
    public void setPosition(int newHeight, int newWidth, PointF newPosition) {
        // Arguments are passed as height then width, the same order placeView takes them.
        placeView(this.tiltContainer, newHeight, newWidth, newPosition);

        // Reset pulse animation if the height changes by more than 1
        if (Math.abs(lastHeight - newHeight) > 1 && this.pulseView != null && this.pulseView.getAnimation() != null) {
            // Updated only when a restart happens, so several 1 px changes still add up to a
            // restart once the total passes 1. If pulseView is null or has no animation, it never
            // changes.
            lastHeight = newHeight;
            this.pulseView.getAnimation().reset();
        }
    }

    /**
     * Sets the view tilt.
     */
    public void setTilt(float tilt) {
        // Rotates around the horizontal axis by the given degrees. 0 means no tilt.
        this.tiltContainer.setRotationX(tilt);
    }

}
