/*
 * RelativeLayout that clips its drawing to a rounded rectangle inset from its edges. The radius
 * and the inset come from XML attributes at construction. The inset rectangle is rebuilt on each
 * size change, and onDraw installs the clip on the canvas. View.draw keeps that clip for the
 * children it draws afterwards in dispatchDraw.
 */
package io.cynevel.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import io.cynevel.app.util.AppLog;
import io.cynevel.sdw.R;

public class CornerLayout extends RelativeLayout {
  private final Path clipPath = new Path();

  private int cornerRadius = 0;
  private int cornerPadding = 0;

  private RectF cornerBounds;

  public CornerLayout(Context context) {
    this(context, null);
  }

  public CornerLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CornerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs,  defStyleAttr);

    readAttributes(attrs);
  }

  /**
   * Radius and padding both stay 0 px when missing or when attrs is null.
   */
  private void readAttributes(AttributeSet attrs) {
    if (attrs != null) {
      final TypedArray a = getContext().obtainStyledAttributes(
          attrs,
          R.styleable.CornerLayout);

      cornerRadius = a.getDimensionPixelSize(R.styleable.CornerLayout_cornerLayoutRadius, 0);
      cornerPadding = a.getDimensionPixelSize(R.styleable.CornerLayout_cornerLayoutPadding, 0);

      a.recycle();
    }
    AppLog.info("CornerLayout", "Setting radius to "+cornerRadius);
    // ViewGroups skip onDraw by default, so without this call the clip would never be applied.
    setWillNotDraw(false);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Before the first size change cornerBounds is null and nothing is clipped.
    if (cornerBounds != null) {
      clipPath.reset();
      clipPath.addRoundRect(cornerBounds, cornerRadius, cornerRadius, Path.Direction.CCW);
      clipPath.close();
      canvas.clipPath(clipPath);
    }
  }

  @Override
  protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (w != oldw || h != oldh) {
      // The padding insets all four sides. At 200x100 px with 10 px padding, the clip runs from
      // (10,10) to (190,90).
      cornerBounds = new RectF(cornerPadding, cornerPadding, w-cornerPadding, h-cornerPadding);
    }
  }
}
