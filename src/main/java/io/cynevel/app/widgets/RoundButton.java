package io.cynevel.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import io.cynevel.sdw.R;

/**
 * Round Button with loading state that can be toggled by tapping.
 */
public class RoundButton extends FrameLayout {
    private View.OnClickListener clickListener;

    /**
     * Colors and icons of the active and inactive states.
     */
    private int activeColor, inactiveColor;
    private Drawable activeIcon, inactiveIcon;
    /**
     * Current button state.
     */
    private boolean selected = false;
    private GradientDrawable circleDrawable;

    public RoundButton(Context context) {
        super(context);

        init(context, null);
    }

    public RoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public RoundButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.round_button, this);

        // One drawable instance is recolored in place on every state change.
        this.circleDrawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.circle).mutate();

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundButton);
        // Defaults: active white with the walking icon, inactive cat_black with the close icon,
        // and a white spinner.
        int mActiveColor = a.getColor(R.styleable.RoundButton_roundActiveColor, ContextCompat.getColor(context, R.color.white));
        int mActiveImage = a.getResourceId(R.styleable.RoundButton_roundActiveIcon, R.drawable.ic_walking_white);

        int mInactiveColor = a.getColor(R.styleable.RoundButton_roundInactiveColor, ContextCompat.getColor(context, R.color.cat_black));
        int mInactiveImage = a.getResourceId(R.styleable.RoundButton_roundInactiveIcon, R.drawable.ic_close);

        int mLoadingColor = a.getColor(R.styleable.RoundButton_roundLoadingColor, ContextCompat.getColor(context, R.color.white));

        this.activeColor = mActiveColor;
        this.activeIcon = ContextCompat.getDrawable(context, mActiveImage);
        this.inactiveColor = mInactiveColor;
        this.inactiveIcon = ContextCompat.getDrawable(context, mInactiveImage);
        a.recycle();

        ProgressBar progress = (ProgressBar) findViewById(R.id.loading);
        // MULTIPLY tints the spinner by scaling its existing colors.
        progress.getIndeterminateDrawable().setColorFilter(mLoadingColor, PorterDuff.Mode.MULTIPLY);

        ClickableArea clickableArea = (ClickableArea) findViewById(R.id.clickable);
        clickableArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during loading neither toggle the state nor reach the listener.
                if (isLoading()) {
                    return;
                }

                // The state flips before the external listener runs, so getState() inside the
                // listener already returns the new state.
                RoundButton.this.toggleState();

                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        // Applies the inactive color and icon at creation.
        this.setState(this.selected);
    }

    /**
     * Toggles the button state.
     */
    public void toggleState() {
        this.setState(!this.selected);
    }

    /**
     * Returns whether button is currently loading or not.
     *
     * @return A boolean that says whether button is loading or not.
     */
    public boolean isLoading() {
        // INVISIBLE also counts as loading; only GONE means idle.
        return findViewById(R.id.loading).getVisibility() != GONE;
    }

    /**
     * Returns whether button is currently active or not.
     *
     * @return A boolean that represents current button state.
     */
    public boolean getState() {
        return this.selected;
    }

    /**
     * Sets color used when active state is set. This is
     * used to set background color of image in the activated state.
     */
    public void setActiveColor(int color) {
        this.activeColor = color;
        this.setState(this.getState());
    }

    /**
     * Sets drawable image in activated state.
     */
    public void setActiveIcon(Drawable drawable) {
        this.activeIcon = drawable;
        this.setState(this.getState());
    }

    /**
     * Sets image for the button. The image is set on the main thread.
     *
     * @param drawable Drawable to be used.
     */
    public void setImageDrawable(final Drawable drawable) {
        // The icon change is posted even from the main thread, so it appears after the current
        // message finishes. Posts apply in call order.
        new Handler(getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ((ImageView) RoundButton.this.findViewById(R.id.icon_image)).setImageDrawable(drawable);
            }
        });
    }

    /**
     * Sets color used when deactivated state is set. This is
     * used to set background color of image in the deactivated state.
     */
    public void setInactiveColor(int color) {
        this.inactiveColor = color;
        this.setState(this.getState());
    }

    /**
     * Sets drawable image in deactivated state.
     */
    public void setInactiveIcon(Drawable drawable) {
        this.inactiveIcon = drawable;
        this.setState(this.getState());
    }

    /**
     * Sets loading state for the button. Loading state disables button's OnClickListener.
     *
     * @param loading Whether loading spinner should be shown on the button or not.
     */
    public void setLoading(final boolean loading) {
        // Posted, so isLoading() keeps returning the old value until this runnable runs.
        new Handler(this.getContext().getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.loading).setVisibility(loading ? VISIBLE : GONE);
                        findViewById(R.id.icon_image).setVisibility(loading ? GONE : VISIBLE);
                    }
                });
    }

    /**
     * Stored rather than attached to this view. The clickable area calls it after toggling, and
     * only when not loading.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    /**
     * Updates the visuals only and never calls the click listener.
     */
    public void setState(boolean isSelected) {
        this.selected = isSelected;

        // Use color as primary indicator of selected state
        this.circleDrawable.setColor(this.selected ? this.activeColor : this.inactiveColor);
        ((ImageView) this.findViewById(R.id.button_overlay)).setImageDrawable(this.circleDrawable);

        Drawable image = this.selected ? this.activeIcon : this.inactiveIcon;
        this.setImageDrawable(image);
    }

}
