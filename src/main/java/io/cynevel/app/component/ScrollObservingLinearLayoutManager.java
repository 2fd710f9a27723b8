/*
 * A LinearLayoutManager that tracks the vertical scroll offset and the scroll it could not
 * consume, then resizes a header through HeaderHost callbacks. The header height follows a third
 * of the combined distance, bounded below by the content height and, unless stretching is allowed,
 * above by the start height. The header updates after scrolls, jumps and state changes. On idle
 * the unconsumed part is dropped and the header animates. The host is passed as Object and cast,
 * so it must implement HeaderHost.
 */
package io.cynevel.app.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class ScrollObservingLinearLayoutManager
  extends LinearLayoutManager
{
  private static String TAG = "ScrollObservingLinearLayoutManager";
  /**
   * The field is static, so the setting from the most recently constructed instance applies to
   * every instance and to updateHeaderHeight.
   */
  private static boolean allowHeaderStretch;

  private final HeaderHost headerCallback;
  private int lastOffset;
  private int scrollOffset;
  private int scrollRemainder;

  public ScrollObservingLinearLayoutManager(Context context, Object host)
  {
    this(context, host, true);
  }

  public ScrollObservingLinearLayoutManager(Context context, Object host, boolean allowStretch)
  {
    super(context);
    this.headerCallback = (HeaderHost)host;
    this.scrollOffset = 0;
    this.scrollRemainder = 0;

    this.allowHeaderStretch = allowStretch;
  }

  /**
   * A positive remainder grows the header toward start+offset, and a negative one shrinks it by
   * |remainder| but not below min(current, start+offset). For start 300, current 300, offset -20
   * and remainder -20, the maximum is 280 and the result is max(280, min(300, 280)) = 280.
   */
  public static void updateHeaderHeight(final HeaderHost headerHost, int offset, int remainder, boolean animate){
    if((headerHost == null) || (headerHost.getHeaderStartHeight() <= 0)) {
      return;
    }

    final int currentHeight = headerHost.getCurrentHeaderHeight();

    int max_height = headerHost.getHeaderStartHeight() + offset;
    int newHeight;
    if(remainder > 0)
      newHeight = Math.max(currentHeight, Math.min(currentHeight + Math.abs(remainder), max_height));
    else {
      newHeight = Math.max(currentHeight - Math.abs(remainder), Math.min(currentHeight, max_height));
    }
    // The result is never below the content height or 0, and without stretching never above the
    // start height.
    newHeight = Math.max(0, Math.max(headerHost.getHeaderContentHeight(), newHeight));
    if(!allowHeaderStretch){
      newHeight = Math.min(newHeight, headerHost.getHeaderStartHeight());
    }

    if(animate) {

      // The header animates from its current height to the new one over 300 ms, with
      // setHeaderHeight called on each frame.
      ValueAnimator va = ValueAnimator.ofInt(currentHeight, newHeight);
      int mDuration = 300; //in millis
      va.setDuration(mDuration);
      va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          Integer value = (Integer) animation.getAnimatedValue();
          headerHost.setHeaderHeight(value);
        }
      });
      va.start();
    }else{
      headerHost.setHeaderHeight(newHeight);
    }
  }

  /**
   * lastOffset is kept, so the next header update receives the jump relative to the previous
   * offset as its remainder.
   */
  public void setScrollOffset(int offset){
    this.scrollRemainder = 0;
    this.scrollOffset = offset;
    updateHeader(false);
  }
  @Override
  public void scrollToPositionWithOffset(int newPosition, int offset) {
    super.scrollToPositionWithOffset(newPosition, offset);

    // The jump does not change scrollOffset, so the header is recomputed from the offset already
    // tracked.
    updateHeader(false);
  }

  @Override
  public int scrollVerticallyBy(int scrollDelta, RecyclerView.Recycler recycler, RecyclerView.State state)
  {
    int delta = super.scrollVerticallyBy(scrollDelta, recycler, state);
    // The part of scrollDelta not returned by super.scrollVerticallyBy builds up in scrollRemainder. The offset is
    // kept at zero or above.
    this.scrollRemainder += (scrollDelta - delta);
    this.scrollOffset += delta;
    this.scrollOffset = Math.max(0, this.scrollOffset);

    updateHeader(false);
    return delta;
  }

  public void updateHeader(boolean animate){
    // Java integer division truncates toward zero. For scrollOffset 60 and remainder 0 the offset
    // is -20, which shrinks the header. At the top, with offset 0 and remainder -90, it is 30,
    // which stretches the header.
    int offset = -(this.scrollOffset + this.scrollRemainder) / 3;
    // The change since the previous call is passed as the remainder, so the header moves by the
    // step and not the total.
    updateHeaderHeight(this.headerCallback, offset, offset - this.lastOffset, animate);
    this.lastOffset = offset;
  }

  @Override
  public void onScrollStateChanged(int state)
  {
    // When idle the built-up remainder is dropped, and the header settles with an animation.
    boolean idle = state == RecyclerView.SCROLL_STATE_IDLE;
    if (idle) {
      this.scrollRemainder = 0;
    }
    updateHeader(idle);
  }

  public static interface HeaderHost{
     public int getCurrentHeaderHeight();
     public int getHeaderStartHeight();
     public int getHeaderContentHeight();
     public void setHeaderHeight(int height);
  }
}
