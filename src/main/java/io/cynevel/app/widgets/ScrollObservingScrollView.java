/*
 * Scroll view that turns its scroll position, plus any negative overscroll, into a header offset
 * of half the combined distance. It passes changes to the HeaderHost through the shared
 * updateHeaderHeight helper. Overscroll is forced on so pulling past the top reports negative
 * positions.
 */
package io.cynevel.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import io.cynevel.app.component.ScrollObservingLinearLayoutManager;

public class ScrollObservingScrollView extends ScrollView {

    private static String TAG = "ObservableScrollView";

    /**
     * Passed unchecked to updateHeaderHeight, which may receive null if it is never assigned.
     */
    public ScrollObservingLinearLayoutManager.HeaderHost headerListener;

    int lastHeaderOffset;
    int scrollY = 0;
    /**
     * Holds the negative scroll position while the view is pulled past its top, and 0 otherwise.
     */
    int overScrollY = 0;

    public ScrollObservingScrollView(Context context) {
        super(context);

        this.setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    public ScrollObservingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    public ScrollObservingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (scrollY < 0) {
            this.overScrollY = scrollY;
        } else {
            this.overScrollY = 0;
        }
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        this.scrollY = this.getScrollY();
        this.setHeaderOffset();
    }

    public void setHeaderOffset() {
        // Example: scrollY 101 with no overscroll gives -101 / 2 = -50. A 40 px pull at the top
        // gives 20.
        int offset = -(this.scrollY + this.overScrollY) / 2;

        // Only calls the helper when the offset changed, passing both the new offset and its delta
        // from the last one sent.
        if (this.lastHeaderOffset != offset) {
            ScrollObservingLinearLayoutManager.updateHeaderHeight(this.headerListener, offset, offset - this.lastHeaderOffset, false);
            this.lastHeaderOffset = offset;
        }
    }

}
