/*
 * Vertical fast-scroll bar for a RecyclerView: a draggable handle plus a popup label showing text
 * for the item under the handle. Dragging maps the touch y to a share of the bar height, jumps the
 * list to that share of the item total and asks the adapter for the popup text. In the other
 * direction, a scroll listener moves the handle to follow the list. setRecyclerView attaches the
 * list, whose layout manager must be a ScrollObservingLinearLayoutManager and whose adapter must
 * implement PopupTextProvider; setTotal overrides the item count used for proportions.
 */
package io.cynevel.app.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.cynevel.app.component.ScrollObservingLinearLayoutManager;
import io.cynevel.sdw.R;

public class FastScroller extends LinearLayout {
  private RecyclerView recyclerView;
  private View handleView;
  private TextView popupView;
  private final ScrollListener scrollListener = new ScrollListener();
  /**
   * Holds the running popup fade. Each show or hide cancels the previous fade first, so only one
   * runs at a time.
   */
  private ObjectAnimator fadeAnimator;
  /**
   * The bar height, taken from onSizeChanged; it is 0 until the first layout.
   */
  private int viewHeight;
  /**
   * -1 means unset, in which case the adapter's item count is used.
   */
  private int totalCount = -1;

  public FastScroller(Context context) {
    this(context, null);
  }

  public FastScroller(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FastScroller(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    initView(context);
  }

  /**
   * The arguments come in the order min, max, value.
   */
  private int clamp(int min, int max, int value) {
    return Math.min(Math.max(min, value), max);
  }

  private void showPopup() {
    popupView.setVisibility(View.VISIBLE);
    if (fadeAnimator != null) {
      fadeAnimator.cancel();
    }
    // Fades alpha from 0 to 1 over 100 ms. This animator has no listener, so it stays in
    // fadeAnimator until the next show or hide replaces it.
    fadeAnimator = ObjectAnimator.ofFloat(popupView, "alpha", 0f, 1f).setDuration(100);
    fadeAnimator.start();
  }

  private void initView(Context context) {
    setOrientation(HORIZONTAL);
    setClipChildren(false);
    final LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.fast_scroller_recycler, this, true);
    popupView = (TextView) findViewById(R.id.fastscroller_popup);
    handleView = findViewById(R.id.fastscroller_handle);
    popupView.setVisibility(INVISIBLE);
  }

  private void hidePopup() {
    if (fadeAnimator != null) {
      fadeAnimator.cancel();
    }
    fadeAnimator = ObjectAnimator.ofFloat(popupView, "alpha", 1f, 0f).setDuration(100);
    // Both cancel and end leave the popup invisible and clear fadeAnimator. A hide cut short by a
    // new touch therefore still ends hidden before showPopup fades the popup back in.
    fadeAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        popupView.setVisibility(INVISIBLE);
        fadeAnimator = null;
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        popupView.setVisibility(INVISIBLE);
        fadeAnimator = null;
      }
    });
    fadeAnimator.start();
  }

  private void setPopupAndHandlePosition(float y) {
    int popupHeight = popupView.getHeight();
    int handleHeight = handleView.getHeight();
    // The handle is centred on y and kept within the bar. With viewHeight 1000, handle 100 and
    // popup 80, y 30 gives handleY = clamp(0, 900, -20) = 0 and popupY = clamp(0, 870, -50) = 0. y
    // 500 gives 450 and 420, so the popup's bottom sits at the touch point.
    float handleY = clamp(0, viewHeight - handleHeight, (int) (y - handleHeight / 2));
    handleView.setY(handleY);

    float popupY = clamp(0, viewHeight - popupHeight - handleHeight / 2, (int) (y - popupHeight));
    popupView.setY(popupY);
  }

  private void setRecyclerViewPosition(float y) {
    if (recyclerView != null) {
      int totalItemsCount = recyclerView.getAdapter().getItemCount();
      int total = totalCount >=0 ? totalCount : totalItemsCount;
      float proportion = 0;
      // Reads the handle position just set by setPopupAndHandlePosition, so onTouchEvent must move
      // the handle first. A handle at the top maps to proportion 0, and one within 5 px of the
      // bottom maps to 1, so dragging to either end reaches the first or last item.
      if (handleView.getY() != 0) {
        if (handleView.getY() + handleView.getHeight() >= viewHeight - 5) {
          proportion = 1f;
        } else {
          proportion = y / (float) viewHeight;
        }
      }

      // Scaled by the override total but clamped to the adapter's range. A total of 200, 50
      // adapter items and proportion 0.5 give 100, which is clamped to 49.
      int targetPos = clamp(0, totalItemsCount-1, (int) (total * proportion));
      ScrollObservingLinearLayoutManager layoutManager = (ScrollObservingLinearLayoutManager) recyclerView.getLayoutManager();
      layoutManager.scrollToPositionWithOffset(targetPos, 0);
      layoutManager.setScrollOffset(targetPos*20);
      final String popupText = ((PopupTextProvider) recyclerView.getAdapter()).getPopupText(targetPos);
      popupView.setText(popupText);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    viewHeight = h;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Touches left of the handle's x are refused so they reach the views beneath. Returning
        // false on DOWN also means the rest of that gesture is not delivered to this view.
        if (event.getX() < handleView.getX()) {
          return false;
        }
        // Cancelling a running hide fires its onAnimationCancel, which sets the popup INVISIBLE,
        // so the check below then fades it back in.
        if (fadeAnimator != null) {
          fadeAnimator.cancel();
        }
        if (popupView.getVisibility() == INVISIBLE) {
          showPopup();
        }
        handleView.setSelected(true);
        // fall through to position the handle at the touch point
      case MotionEvent.ACTION_MOVE:
        float y = event.getY();
        setPopupAndHandlePosition(y);
        setRecyclerViewPosition(y);
        return true;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        handleView.setSelected(false);
        hidePopup();
        return true;
    }
    return super.onTouchEvent(event);
  }

  public void setRecyclerView(RecyclerView recyclerView) {
    this.recyclerView = recyclerView;
    this.recyclerView.addOnScrollListener(scrollListener);
    // Turns off the list's own scrollbar so only this bar is shown.
    this.recyclerView.setVerticalScrollBarEnabled(false);
  }

  public void setTotal(int total) {
    this.totalCount = total;
  }

  public interface PopupTextProvider {
    String getPopupText(int position);
  }

  private class ScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      // Uses the attached field rather than the callback argument; both refer to the same list
      // once setRecyclerView has run.
      LinearLayoutManager layoutManager = (LinearLayoutManager) FastScroller.this.recyclerView.getLayoutManager();
      int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
      int visibleItemCount = FastScroller.this.recyclerView.getChildCount();
      int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
      int viewItemsCount = FastScroller.this.recyclerView.getAdapter().getItemCount();
      int totalItemsCount = FastScroller.this.totalCount >= 0 ? FastScroller.this.totalCount : viewItemsCount;

      int jumpPosition = 0;
      if (firstVisibleItemPosition == 0) {
        jumpPosition = 0;
      } else if (lastVisibleItemPosition == viewItemsCount) {
        jumpPosition = viewItemsCount;
      } else {
        // Scales the first visible position over the scrollable range. With 100 items, 10 children
        // and first visible 45, this gives 100 * 45/90 = 50; with no total override, the handle
        // centre then goes to half the bar height.
        jumpPosition = (int) (viewItemsCount * (firstVisibleItemPosition / (float) (viewItemsCount - visibleItemCount)));
      }

      float jumpingProportion = jumpPosition/(float)totalItemsCount;

      setPopupAndHandlePosition(jumpingProportion * viewHeight);
    }
  }
}
