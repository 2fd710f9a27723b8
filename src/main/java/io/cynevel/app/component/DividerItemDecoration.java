/*
 * Draws the line_divider drawable under every visible child of a RecyclerView. Each line spans the
 * width between the parent's left and right padding. It runs in onDrawOver, so it paints on top of
 * the children.
 */
package io.cynevel.app.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;

import io.cynevel.sdw.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public DividerItemDecoration(Context context) {
        divider = ContextCompat.getDrawable(context, R.drawable.line_divider);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        // The loop leaves only through the return, so with zero children nothing is drawn.
        for (int index = 0; ; index += 1)
        {
            if (index >= childCount) {
                return;
            }
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)parent.getChildAt(index).getLayoutParams();
            // The line starts below the child's bottom edge plus its bottom margin. For bottom
            // 200, margin 4 and intrinsic height 1, it covers 204 to 205.
            int top = layoutParams.bottomMargin + parent.getChildAt(index).getBottom();
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }
}
