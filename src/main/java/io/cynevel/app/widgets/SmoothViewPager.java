package io.cynevel.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

import io.cynevel.app.util.AppLog;
import io.cynevel.sdw.R;

public class SmoothViewPager extends ViewPager {
    private Handler handler;
    private Runnable scrollRunnable;

    private long interval = 0;
    private boolean pauseOnTouch = false;

    public SmoothViewPager(Context context) {
        this(context, null);
    }

    public SmoothViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.init(context, attrs);
    }

    /**
     * Reads the auto-scroll interval in ms (default 0), pausing on touch, the page scroll duration
     * in ms (default 300) and center scaling.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.SmoothViewPager);
        this.interval = a.getInt(R.styleable.SmoothViewPager_pagerScrollInterval, 0);
        this.pauseOnTouch = a.getBoolean(R.styleable.SmoothViewPager_pagerPauseOnTouch, false);

        int internalScrollDuration = a.getInt(R.styleable.SmoothViewPager_pagerScrollDuration, 300);
        boolean centerScaleTransform = a.getBoolean(R.styleable.SmoothViewPager_pagerCenterScale, false);

        a.recycle();

        if (centerScaleTransform) {
            this.setPageTransformer(true, new CenterScaleTransformer());
        }

        // Replaces the pager's internal scroller to get a fixed scroll duration
        try {
            // If the reflective swap fails, the stack trace is printed and the pager keeps its own
            // scroller.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Scroller scroller = new FixedDurationScroller(context, internalScrollDuration);
            mScroller.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops auto scrolling of the view pager
     */
    public void stopAutoScroll() {
        if (this.handler == null || this.scrollRunnable == null) {
            return;
        }

        AppLog.info("SmoothViewPager", "Stopping scroll thread");
        this.handler.removeCallbacks(this.scrollRunnable);
    }

    /**
     * Starts auto scrolling of the view pager, based on provided interval value.
     */
    public void startAutoScroll() {
        // Each call stops the earlier runnable and then replaces the tracked handler and runnable.
        // Handler() binds to the calling thread's looper.
        stopAutoScroll();
        this.handler = new Handler();
        this.scrollRunnable = new Runnable() {
            @Override
            public void run() {
                // Only advance if any items are available
                if (getAdapter().getCount() > 0) {
                    int nextItem = getCurrentItem() + 1;
                    // Wraps to the first page after the last one.
                    nextItem = nextItem < getAdapter().getCount() ? nextItem : 0;

                    AppLog.info("SmoothViewPager", "Next item: " + nextItem);

                    setCurrentItem(nextItem, true);
                }

                AppLog.info("SmoothViewPager", "Scrolling triggered");

                // Reposts even when the adapter is empty. An interval of 0 reposts with no delay.
                handler.postDelayed(this, interval);
            }
        };

        AppLog.info("SmoothViewPager", "Starting scroll thread");
        this.handler.postDelayed(this.scrollRunnable, interval);

        if (this.pauseOnTouch) {
            setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch stops auto-scrolling until startAutoScroll is called again.
                    handler.removeCallbacks(scrollRunnable);

                    return SmoothViewPager.this.onTouchEvent(event);
                }
            });
        }
    }

    /**
     * Jumps to position count * 3 without smooth scrolling.
     */
    public void setCenter(int count) {
        // For example, count 5 jumps to item 15. A count of 0 or less is ignored.
        if (count > 0) {
            this.setCurrentItem(count * 3, false);
        }
    }

    /**
     * Sets the interval for scrolling view pager. The interval is based on milliseconds.
     */
    public void setInterval(long mInterval) {
        this.interval = mInterval;
    }

    private class CenterScaleTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            //position:  +-1 full scale.
            final int pageWidth = view.getWidth();
            final int pageHeight = view.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);
            } else if (position <= 1) { // [-1,1]
                // 1 at position 0 and 0 at ±1; scale is floored at 0.85. Position 0.1 gives scale
                // 0.9.
                final float normalizedposition = Math.abs(Math.abs(position) - 1);
                float scaleFactor = Math.max(0.85f, normalizedposition);
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                // Shifts the shrunken side pages back toward the center page.
                view.setTranslationX((position < 0) ? horzMargin - vertMargin / 2 :
                        -horzMargin + vertMargin / 2);

                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                final float minAlpha = 0.5f;
                // Maps scale 0.85..1 to alpha 0.5..1; scale 0.9 gives about 0.67.
                final float alpha = (scaleFactor - 0.85f) / (1 - 0.85f) * (1 - minAlpha) + minAlpha;
                view.setAlpha(alpha);
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    private class FixedDurationScroller extends Scroller {
        private final int duration;

        public FixedDurationScroller(Context context, int duration) {
            super(context, new DecelerateInterpolator());
            this.duration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignores the requested duration, so every animated page change takes the configured
            // time.
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }
}
