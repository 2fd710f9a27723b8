/*
 * Card showing one DealItem: title, description, offer price and the regular price struck through,
 * plus the owning business's name and stand number looked up in the local database. The view
 * fields are assigned by the DealItemView_ subclass after inflation, so setItem needs that to have
 * run first. A null item hides the view, and clicks are forwarded to the inner ClickableArea.
 */
package io.cynevel.app.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;

import io.cynevel.app.model.BusinessItem;
import io.cynevel.app.model.DealItem;

public class DealItemView extends RelativeLayout {
  protected TextView standNoView;
  protected TextView titleView;
  protected TextView descriptionView;
  protected TextView offerPriceView;
  protected TextView regularPriceView;
  protected ClickableArea clickArea;

  public DealItemView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  public void clear() {
    setItem(null);
  }

  public void setItem(final DealItem item) {
    if (item != null) {
      titleView.setText(item.title);
      descriptionView.setText(item.description);
      offerPriceView.setText(item.offerPrice);
      regularPriceView.setText(item.regularPrice);
      // The strike-through flag is ORed into the existing paint flags, so other flags on the view
      // are kept.
      regularPriceView.setPaintFlags(regularPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
      // Cleared first so a reused view does not keep the previous deal's stand number when no
      // business is found.
      standNoView.setText("");

      // Runs a synchronous ActiveAndroid query on the calling thread, matching the business by id.
      // When a business is found, its name replaces the deal description shown above.
      final BusinessItem business = new Select().from(BusinessItem.class).where("id=?", item.businessId).executeSingle();
      if (business != null) {
        descriptionView.setText(business.getName());
        standNoView.setText(business.getStandNo());
      }

      setVisibility(VISIBLE);
    } else {
      setVisibility(GONE);
    }
  }

  public void setItem(final DealItem item, final OnClickListener listener) {
    setItem(item);
    setOnClickListener(listener);
  }

  @Override
  public void setOnClickListener(final OnClickListener l) {
    // Because the listener goes through the ClickableArea, it runs after that area's ripple
    // completes.
    clickArea.setOnClickListener(l);
  }
}
