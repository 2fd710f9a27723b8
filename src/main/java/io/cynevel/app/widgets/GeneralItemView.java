/*
 * Row view for a Favoritable item: an optional network image, name, subtitle and a favorite
 * toggle. The GeneralItemView_ subclass assigns the child views after inflation and then calls
 * reset, so each row starts hidden. setItem fills the row, or hides it for a null item. The
 * favorite button appears only when a FavoriteService has been set and the item has a favorite
 * type. Row clicks go to the inner ClickableArea.
 */
package io.cynevel.app.widgets;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.cynevel.app.TFApplication;
import io.cynevel.app.service.FavoriteService;
import io.cynevel.app.service.Favoritable;
import io.cynevel.sdw.R;

public class GeneralItemView extends RelativeLayout {
  protected NetworkImageView imageView;
  protected TextView nameView;
  protected TextView subtitleView;
  protected ClickableArea favoriteButton;
  protected ImageView favoriteIcon;
  protected ClickableArea itemClickArea;
  private FavoriteService favoriteManager;
  /**
   * Off by default. It must be set before setItem, which reads it.
   */
  private boolean showImages = false;

  public GeneralItemView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Leaves the row GONE with normal text colours; the ids passed are unused because the item is
   * null.
   */
  public void reset() {
    applyHighlight(false);
    setItem(0L, 0L, null);
  }

  public void applyHighlight(boolean highlight) {
    int color = ContextCompat.getColor(getContext(), R.color.primary_text);
    int grey = ContextCompat.getColor(getContext(), R.color.grey);
    nameView.setTextColor(highlight ? grey : color);
    subtitleView.setTextColor(highlight ? grey : color);
    // Hides the favorite button every time; a later setItem shows it again if the item supports
    // favorites.
    favoriteButton.setVisibility(GONE);
  }

  public void setShowImages(boolean showImages) {
    this.showImages = showImages;
  }

  public void setFavoriteManager(FavoriteService favoriteManager) {
    this.favoriteManager = favoriteManager;
  }

  public void setItem(final Long venueId, final Long eventId, final Favoritable item) {
    if (item != null) {
      setVisibility(VISIBLE);

      // getImage must not return null here. An empty image value hides the image, just as
      // showImages false does.
      if (showImages && !item.getImage().isEmpty()) {
        // Loads the image through the shared image loader of TFApplication.apiClient.
        imageView.setImageUrl(item.getImage(), TFApplication.apiClient.imageLoader);
        imageView.setVisibility(VISIBLE);
      } else {
        imageView.setVisibility(GONE);
      }
      nameView.setText(item.getName());
      subtitleView.setText(item.getSubtitle(getContext()));

      if (favoriteManager != null && item.getFavoriteType() != null) {
        final int favImage = favoriteManager.isFavorite(item) ? R.drawable.ic_favorite_filled : R.drawable.ic_favorite;
        favoriteIcon.setImageResource(favImage);
        favoriteButton.setVisibility(VISIBLE);
        favoriteButton.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(final View v) {
            // Re-checks the stored state at click time instead of reusing the value from bind
            // time, so each tap flips the state and the icon follows. The venue and event ids are
            // needed only when adding.
            if (favoriteManager.isFavorite(item)) {
              favoriteManager.removeFavorite(item);
              favoriteIcon.setImageResource(R.drawable.ic_favorite);
            } else {
              favoriteManager.addFavorite(venueId, eventId, item);
              favoriteIcon.setImageResource(R.drawable.ic_favorite_filled);
            }
          }
        });
      } else {
        favoriteButton.setVisibility(GONE);
      }
    } else {
      setVisibility(GONE);
    }
  }

  public void setItem(Long venueId, Long eventId, final Favoritable item, final OnClickListener listener) {
    setItem(venueId, eventId, item);
    setOnClickListener(listener);
  }

  @Override
  public void setOnClickListener(final OnClickListener l) {
    // The listener goes on itemClickArea, not on the root view, so a click fires after that area's
    // ripple.
    itemClickArea.setOnClickListener(l);
  }
}
