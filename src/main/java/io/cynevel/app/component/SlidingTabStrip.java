/*
 * Draws the tab row under a sliding tab bar: a colored indicator under the current tab, vertical
 * dividers between tabs and a bottom border. setScrollPosition stores the pager position and the
 * fraction scrolled toward the next tab, recolors tab text and requests a redraw. onDraw then
 * slides the indicator between the two tabs using that fraction. Colors come from a custom
 * TabColorizer when one is set, otherwise from the built-in default colorizer, and setting
 * indicator or divider colors discards the custom one.
 */
package io.cynevel.app.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.cynevel.sdw.R;

class SlidingTabStrip extends LinearLayout {

    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    private final int selectedIndicatorThickness;
    private final Paint selectedIndicatorPaint;

    private final Paint dividerPaint;
    private final float dividerHeight;

    private int selectedPosition;
    private float positionOffset;

    private SlidingTabLayout.TabColorizer customColorizer;
    private final DefaultTabColorizer defaultColorizer;

    SlidingTabStrip(Context context) {
        this(context, null);
    }


    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default, so without this the indicator and dividers would
        // never paint.
        setWillNotDraw(false);

        float density = getResources().getDisplayMetrics().density;
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, typedValue, true);
        int foregroundColor = typedValue.data;
        // Alpha 38 of 255 is about fifteen percent opacity of the theme foreground color.
        int borderColor = withAlpha(foregroundColor, (byte) 38);

        this.defaultColorizer = new SlidingTabStrip.DefaultTabColorizer();
        this.defaultColorizer.setIndicatorColors(new int[]{Color.WHITE});
        this.defaultColorizer.setDividerColors(new int[]{withAlpha(foregroundColor, (byte) 32)});

        this.bottomBorderThickness = ((int) (0.0F * density));
        this.bottomBorderPaint = new Paint();
        this.bottomBorderPaint.setColor(borderColor);
        // 48 dp in pixels; at density 2.0 the indicator is 96 px tall, measured up from the bottom
        // edge.
        this.selectedIndicatorThickness = ((int) (48.0F * density));
        this.selectedIndicatorPaint = new Paint();
        // A fraction of the strip height, not pixels; onDraw clamps it to 0..1, so a 100 px strip
        // gets 50 px dividers.
        this.dividerHeight = 0.5F;
        this.dividerPaint = new Paint();
        this.dividerPaint.setStrokeWidth((int) (1.0F * density));

    }


    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }


    /**
     * ratio weights color1 and 1 - ratio weights color2. For example, reds 200 and 0 at ratio 0.25
     * give 50, and each channel, alpha included, is mixed the same way.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        float inverseRatio = 1.0F - ratio;
        float red = Color.red(color1) * ratio + Color.red(color2) * inverseRatio;
        float green = Color.green(color1) * ratio + Color.green(color2) * inverseRatio;
        float blue = Color.blue(color1) * ratio + Color.blue(color2) * inverseRatio;
        float alpha = Color.alpha(color1) * ratio + Color.alpha(color2) * inverseRatio;
        return Color.argb((int) alpha, (int) red, (int) green, (int) blue);
    }


    int getSelectedIndicatorColor() {
        return selectedIndicatorPaint.getColor();
    }


    /**
     * Every child must be a TextView or the cast throws. The current tab is white at offset 0 and
     * fades to the inactive color at 1, while the next tab does the reverse. At offset 0.5 both
     * show the same midway color, and all other tabs use the inactive color.
     */
    void setScrollPosition(int position, float offset) {
        this.selectedPosition = position;
        this.positionOffset = offset;
        if(getChildCount() > 0) {
            for(int i=0; i<getChildCount(); i++) {
                TextView child = (TextView) getChildAt(i);
                if(child != null) {
                    int inactiveColor = ContextCompat.getColor(getContext(), R.color.inactive_tab_text);
                    if(this.selectedPosition == i) {
                        int leftTextColor = blendColors(inactiveColor, ContextCompat.getColor(getContext(), R.color.white), offset);
                        child.setTextColor(leftTextColor);
                    }else if(this.selectedPosition + 1 == i) {
                        int rightTextColor = blendColors(inactiveColor, ContextCompat.getColor(getContext(), R.color.white), 1.0f - offset);
                        child.setTextColor(rightTextColor);
                    }else{
                        child.setTextColor(inactiveColor);
                    }
                }
            }
            // getChildAt returns null past the last child, so the check covers the last tab having
            // no neighbour.
            TextView next = (TextView) getChildAt(this.selectedPosition + 1);
            if(next != null) {
                int nextTextColor = blendColors(ContextCompat.getColor(getContext(), R.color.inactive_tab_text), ContextCompat.getColor(getContext(), R.color.white), 1.0f - offset);
                next.setTextColor(nextTextColor);
            }
        }
        invalidate();
    }


    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        this.customColorizer = customTabColorizer;
        invalidate();
    }


    void setSelectedIndicatorColors(int... colors) {
        this.customColorizer = null;
        // Also applies the new color to the paint at once, so getSelectedIndicatorColor reflects
        // it before the next draw.
        this.defaultColorizer.setIndicatorColors(colors);
        this.selectedIndicatorPaint.setColor(this.defaultColorizer.getIndicatorColor(selectedPosition));
        invalidate();
    }


    void setDividerColors(int... colors) {
        this.customColorizer = null;
        this.defaultColorizer.setDividerColors(colors);
        invalidate();
    }


    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        int childCount = getChildCount();
        // The pixel height is computed once and reused for the vertical centering below.
        int dividerHeightPx = (int) (Math.min(Math.max(0.0F, this.dividerHeight), 1.0F) * height);

        SlidingTabLayout.TabColorizer tabColorizer = this.customColorizer;
        if(tabColorizer == null) {
            tabColorizer = this.defaultColorizer;
        }

        if(childCount > 0) {
            // selectedPosition must be a valid child index whenever the strip has children, or
            // getLeft on a null view throws.
            View selectedTitle = getChildAt(this.selectedPosition);

            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();

            int color = tabColorizer.getIndicatorColor(this.selectedPosition);
            if((this.positionOffset > 0.0F) && (this.selectedPosition < getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(this.selectedPosition + 1);
                if(color != nextColor) {
                    // The fraction scrolled weights the next tab's color. The blend is skipped
                    // when both colors match, leaving the color unchanged.
                    color = blendColors(nextColor, color, this.positionOffset);
                }

                View nextTitle = getChildAt(1 + this.selectedPosition);

                // Linear interpolation of both edges. With the current tab at 0 to 100, the next
                // at 100 to 220 and offset 0.5, the indicator spans 50 to 160.
                left = (int) (this.positionOffset * nextTitle.getLeft() + (left * (1.0F - this.positionOffset)));
                right = (int) (this.positionOffset * nextTitle.getRight() + (right * (1.0F - this.positionOffset)));
            }

            this.selectedIndicatorPaint.setColor(color);
            canvas.drawRect(left, height - this.selectedIndicatorThickness, right, height, this.selectedIndicatorPaint);
        }

        canvas.drawRect(0.0F, height - this.bottomBorderThickness, getWidth(), height, this.bottomBorderPaint);

        int separatorTop = (height - dividerHeightPx) / 2;

        // One divider per gap, drawn at the right edge of every tab but the last and centered
        // vertically.
        for(int i=0; i<childCount-1; i++) {
            View child = getChildAt(i);
            this.dividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop + dividerHeightPx, this.dividerPaint);
        }

    }

    private static class DefaultTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] indicatorColors;
        private int[] dividerColors;


        @Override
        public final int getIndicatorColor(int position) {
            try {
                // Positions wrap around the color array, so indices 0, 1 and 2 over two colors
                // give colors 0, 1 and 0. An empty array makes the modulo divide by zero, and that
                // case returns 0, a fully transparent color.
                return this.indicatorColors[(position % this.indicatorColors.length)];
            } catch (ArithmeticException e) {
                return 0;
            }
        }


        void setIndicatorColors(int... colors) {
            this.indicatorColors = colors;
        }


        public final int getDividerColor(int position) {
            // Wraps like getIndicatorColor but has no guard, so an empty divider array throws
            // ArithmeticException on draw.
            return this.dividerColors[(position % this.dividerColors.length)];
        }


        void setDividerColors(int... colors) {
            this.dividerColors = colors;
        }
    }

}
