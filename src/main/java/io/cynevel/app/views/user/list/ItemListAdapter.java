/*
 * Shows a list of Favoritable items in a RecyclerView as GeneralItemView rows under sticky letter
 * headers. addItems appends to the backing list and clear empties it, and each then triggers a
 * full refresh, so rows appear in the order the items were added. The sticky-header side calls
 * getHeaderId for each position and builds headers through inflateHeader and bindHeader, both
 * keyed on AppUtils.indexLetter of the item name, so neighbouring items with the same letter share
 * one header. Tapping a row starts the item's own Intent from the given activity with a slide
 * transition.
 */
package io.cynevel.app.views.user.list;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import io.cynevel.app.component.ItemViewHolder;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.service.Favoritable;
import io.cynevel.app.util.AppUtils;
import io.cynevel.app.widgets.GeneralItemView;
import io.cynevel.sdw.R;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapter extends RecyclerView.Adapter implements StickyRecyclerHeadersAdapter {
  private final ArrayList<Favoritable> items = new ArrayList<Favoritable>();
  private final Activity activity;
  private final EventInfoItem eventInfo;
  private final int headerColor;

  public ItemListAdapter(Activity activity, EventInfoItem eventInfo, int headerColor) {
    this.eventInfo = eventInfo;
    this.activity = activity;
    this.headerColor = headerColor;
  }

  public void clear() {
    items.clear();
    notifyDataSetChanged();
  }

  @Override
  public long getHeaderId(int position) {
    // NO_POSITION maps to id 0. Otherwise two adjacent items whose names give the same index
    // letter get the same id, and so sit under one header.
    return position == RecyclerView.NO_POSITION ? 0 : AppUtils.indexLetter(items.get(position).getName());
  }

  public void addItems(List<? extends Favoritable> newItems) {
    items.addAll(newItems);
    notifyDataSetChanged();
  }

  public void bindHeader(final ItemViewHolder holder, int position) {
    if (position == RecyclerView.NO_POSITION) {
      return;
    }

    // The header text uses the same index letter as getHeaderId, so the text and the grouping
    // always agree.
    final String text = ""+AppUtils.indexLetter(items.get(position).getName());

    TextView headerView = (TextView) holder.itemView.findViewById(R.id.header);
    headerView.setText(text);
    headerView.setBackgroundColor(headerColor);
    // The label gets the full header color, while the whole header row gets the AppUtils.withAlpha
    // variant of it.
    holder.itemView.setBackgroundColor(AppUtils.withAlpha(headerColor));
  }

  public ItemViewHolder inflateHeader(ViewGroup parent) {
    return new ItemViewHolder(LayoutInflater.from(parent.getContext())
        .inflate(R.layout.exhibitor_header, parent, false));
  }

  public void bindItem(final ItemViewHolder holder, int position) {
    if (position == RecyclerView.NO_POSITION) return;

    final Favoritable item = items.get(position);

    // This cast holds only because createItemViewHolder inflates general_recycler_item, so that
    // layout's root must be a GeneralItemView.
    final GeneralItemView itemView = (GeneralItemView) holder.itemView;
    itemView.setShowImages(true);
    itemView.setItem(eventInfo.venueId, eventInfo.id, item, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The Intent is built at click time, from the item captured when this row was bound and
        // from the row's current context.
        Intent itemIntent = item.getIntent(holder.itemView.getContext());
        activity.startActivity(itemIntent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
      }
    });
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemViewHolder(parent, viewType);
  }

  /**
   * viewType is ignored, so every row uses the same layout.
   */
  public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.general_recycler_item, parent, false);
    return new ItemViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItem((ItemViewHolder)holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
    return inflateHeader(parent);
  }

  @Override
  public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
    bindHeader((ItemViewHolder)viewholder, position);
  }
}
