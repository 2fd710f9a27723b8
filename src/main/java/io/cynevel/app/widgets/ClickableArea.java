/*
 * Wraps RippleView with fixed ripple settings and reroutes click listeners, so that a click is
 * reported only after the ripple animation has finished. An IllegalStateException thrown while
 * drawing is printed and dropped instead of propagating.
 */
package io.cynevel.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.andexert.library.RippleView;

public class ClickableArea extends RippleView {
  /**
   * Both flags are only set here, so in this class the ripple path is always taken and clicks are
   * never suppressed.
   */
  private boolean clicksEnabled = true;
  private boolean rippleEnabled = true;

  public ClickableArea(Context context) {
    this(context, null);
  }

  public ClickableArea(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ClickableArea(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    setupRipple();
  }

  private void setupRipple() {
    setRippleDuration(100);
    setRippleAlpha(40);
    setRipplePadding(30);
    // Marks the view clickable so it receives touches even when no listener has been set yet.
    setClickable(true);
  }

  @Override
  public void draw(Canvas canvas) {
    try {
      super.draw(canvas);
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void setOnClickListener(final OnClickListener l) {
    if (rippleEnabled) {
      // The listener is called from the ripple's completion callback, with the RippleView as its
      // argument, so it runs when the animation ends rather than at touch time. A null listener is
      // accepted and ignored.
      setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
        @Override
        public void onComplete(RippleView rippleView) {
          if (clicksEnabled && l != null) {
            l.onClick(rippleView);
          }
        }
      });
    } else {
      super.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          if (clicksEnabled && l != null) {
            l.onClick(view);
          }
        }
      });
    }
  }
}
