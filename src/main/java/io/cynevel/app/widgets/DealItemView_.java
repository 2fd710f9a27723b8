/*
 * Binds DealItemView's fields after inflation, using the AndroidAnnotations view-injection
 * pattern. The constructor registers this view on its own notifier. onFinishInflate then inflates
 * the deal_item layout into the view once and fires that notifier. The notifier calls
 * onViewChanged, which looks up each child by id and hides the view until an item is set.
 */
package io.cynevel.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import io.cynevel.sdw.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DealItemView_ extends DealItemView
    implements OnViewChangedListener {
  /**
   * Guards against inflating the layout a second time if onFinishInflate runs again.
   */
  private boolean injected = false;

  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

  public DealItemView_(Context context, AttributeSet attrs) {
    super(context, attrs);

    init();
  }

  private void init() {
    // This view's own notifier replaces the global one only while registering, so the listener
    // attaches to injector and the previously active notifier is restored unchanged.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    titleView = (TextView) hasViews.findViewById(R.id.item_title);
    descriptionView = (TextView) hasViews.findViewById(R.id.item_description);
    offerPriceView = (TextView) hasViews.findViewById(R.id.item_offer_price);
    regularPriceView = (TextView) hasViews.findViewById(R.id.item_regular_price);
    standNoView = (TextView) hasViews.findViewById(R.id.item_stand_no);
    clickArea = (ClickableArea) hasViews.findViewById(R.id.clickable);
    // clear() hides the freshly bound view until setItem gives it a deal.
    clear();
  }

  @Override
  public void onFinishInflate() {
    if (!injected) {
      injected = true;
      inflate(getContext(), R.layout.deal_item, this);
      // The views are handed over through a HasViews wrapper: View.findViewById is final and
      // generic since API 26, so the view itself cannot implement HasViews.findViewById.
      injector.notifyViewChanged(new HasViews() {
        @Override
        public View findViewById(int id) {
          return DealItemView_.this.findViewById(id);
        }
      });
    }
    super.onFinishInflate();
  }
}
