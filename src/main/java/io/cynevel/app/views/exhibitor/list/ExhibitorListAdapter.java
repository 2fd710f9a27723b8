/*
 * Supplies the alphabetical exhibitor list to a RecyclerView with sticky letter headers and
 * fast-scroll popups. Items arrive through addItems, usually after clear. Each row is a
 * GeneralItemView that opens ExhibitorViewActivity with the item's id. Header id, header text and
 * popup text all come from AppUtils.indexLetter of the item's name. Consecutive rows with the same
 * header id share one sticky header, which is why the list fragment orders its query by lowercase
 * name.
 */
package io.cynevel.app.views.exhibitor.list;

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
import io.cynevel.app.service.FavoriteService;
import io.cynevel.app.util.AppUtils;
import io.cynevel.app.views.exhibitor.detail.ExhibitorViewActivity;
import io.cynevel.app.widgets.FastScroller;
import io.cynevel.app.widgets.GeneralItemView;
import io.cynevel.sdw.R;

import java.util.ArrayList;
import java.util.List;

public
class ExhibitorListAdapter extends RecyclerView.Adapter
        implements StickyRecyclerHeadersAdapter, FastScroller.PopupTextProvider {

    /**
     * Owned by the adapter; callers change it only through addItems and clear, which both notify
     * the view.
     */
    private final ArrayList<Favoritable> items = new ArrayList<>();
    private final EventInfoItem eventInfo;
    private final Activity activity;
    private final int headerColor;
    /**
     * The list fragment passes null here when the favorites module is disabled for the event.
     */
    private final FavoriteService favoriteManager;

    public ExhibitorListAdapter(Activity activity,
                                FavoriteService favoriteManager,
                                EventInfoItem eventInfo,
                                int headerColor) {
        this.eventInfo = eventInfo;
        this.activity = activity;
        this.headerColor = headerColor;
        this.favoriteManager = favoriteManager;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public
    long getHeaderId(int position)
    {
        // Guards RecyclerView.NO_POSITION, which cannot index the list.
        if(position == RecyclerView.NO_POSITION)
        {
            return 0;
        }

        // The name's index letter, widened to a long, is the header id, so all items starting with
        // the same letter group under one header.
        return AppUtils.indexLetter(items.get(position).getName());
    }

    @Override
    public
    RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return inflateHeaderHolder(parent);
    }

    public
    ItemViewHolder inflateItemHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.general_recycler_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public
    void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHeader((ItemViewHolder) holder, position);
    }

    public
    void addItems(List<? extends Favoritable> results)
    {
        // Appends without removing duplicates, then redraws everything.
        items.addAll(results);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemHolder(parent, viewType);
    }

    public
    ItemViewHolder inflateHeaderHolder(ViewGroup parent) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.exhibitor_header, parent, false);
        return new ItemViewHolder(itemView);
    }

    public
    void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public
    void bindItem(final ItemViewHolder holder, int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        final Favoritable item = items.get(position);
        final GeneralItemView itemView = (GeneralItemView) holder.itemView;
        itemView.setFavoriteManager(favoriteManager);
        itemView.setItem(eventInfo.venueId, eventInfo.id, item,
                         new View.OnClickListener() {
                             @Override
                             public
                             void onClick(View v) {
                                 Intent intent = new Intent(holder.itemView.getContext(), ExhibitorViewActivity.class);
                                 // Only the id travels to the detail screen, which loads the item
                                 // itself.
                                 intent.putExtra("io.cynevel.intent.exhibitor.id", item.id());
                                 activity.startActivity(intent);
                                 activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                             }
                         }
        );
    }

    public
    void bindHeader(ItemViewHolder holder, int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        final Favoritable item = items.get(position);
        final String letter = "" + AppUtils.indexLetter(item.getName());
        TextView headerView = (TextView) holder.itemView.findViewById(R.id.header);
        headerView.setText(letter);
        headerView.setBackgroundColor(headerColor);
        // The header row is tinted with a variant of the color from AppUtils.withAlpha, while the
        // letter's own background uses the full color.
        holder.itemView.setBackgroundColor(AppUtils.withAlpha(headerColor));
    }

    @Override
    public
    String getPopupText(int position)
    {
        // No popup text at NO_POSITION.
        if(position == RecyclerView.NO_POSITION)
        {
            return null;
        }

        String text = "" + AppUtils.indexLetter(items.get(position).getName());
        return text;
    }
}
