/*
 * Binds GeneralItemView's child fields once its layout is inflated, using the AndroidAnnotations
 * view-injection pattern. The constructor registers this view as a listener on its own notifier.
 * onFinishInflate inflates general_item into the view a single time and fires that notifier. The
 * notifier calls onViewChanged, which looks up the image, texts, click area and favorite controls
 * by id and calls reset to hide the row.
 */
package io.cynevel.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.cynevel.sdw.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GeneralItemView_ extends GeneralItemView
    implements OnViewChangedListener {
  /**
   * Set on first inflation, so a repeated onFinishInflate neither inflates nor injects again.
   */
  private boolean injected = false;

  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

  public GeneralItemView_(Context context, AttributeSet attrs) {
    super(context, attrs);

    init();
  }

  private void init() {
    // Makes injector the global notifier only for the registration, so the listener attaches to
    // it, then restores the previous notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    imageView = (NetworkImageView) hasViews.findViewById(R.id.item_image);
    nameView = (TextView) hasViews.findViewById(R.id.item_name);
    subtitleView = (TextView) hasViews.findViewById(R.id.item_subtitle);
    itemClickArea = (ClickableArea) hasViews.findViewById(R.id.clickable);
    favoriteButton = (ClickableArea) hasViews.findViewById(R.id.item_fav_button);
    favoriteIcon = (ImageView) hasViews.findViewById(R.id.item_fav_image);
    // reset uses the name, subtitle and favorite fields, so it must run after the lookups above.
    reset();
  }

  @Override
  public void onFinishInflate() {
    if (!injected) {
      injected = true;
      inflate(getContext(), R.layout.general_item, this);
      // The views are handed over through a HasViews wrapper: View.findViewById is final and
      // generic since API 26, so the view itself cannot implement HasViews.findViewById.
      injector.notifyViewChanged(new HasViews() {
        @Override
        public View findViewById(int id) {
          return GeneralItemView_.this.findViewById(id);
        }
      });
    }
    super.onFinishInflate();
  }
}
