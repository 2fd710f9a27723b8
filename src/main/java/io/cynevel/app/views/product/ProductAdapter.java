/*
 * Adapter that lists SearchItem rows under sticky headers, grouped by each name's index letter
 * from AppUtils. The same letter is used for the fast scroller's popup. ProductActivity appends
 * rows through addItems and receives taps through the listener set with setListener. Header views
 * are tinted with the color passed to the constructor.
 */
package io.cynevel.app.views.product;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import io.cynevel.app.component.ItemViewHolder;
import io.cynevel.app.model.SearchItem;
import io.cynevel.app.util.AppUtils;
import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.app.widgets.FastScroller;
import io.cynevel.sdw.R;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter implements StickyRecyclerHeadersAdapter, FastScroller.PopupTextProvider {

    /**
     * Only ever grows: addItems appends and redraws the whole list.
     */
    private final ArrayList<SearchItem> items = new ArrayList<>();
    private final int headerColor;
    private ItemClickListener listener;

    public ProductAdapter(int headerColor) {
        this.headerColor = headerColor;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Neighbouring rows whose names share an index letter get the same id, so they share one
     * sticky header. NO_POSITION maps to 0.
     */
    @Override
    public long getHeaderId(int position) {
        return position == RecyclerView.NO_POSITION ? 0 : AppUtils.indexLetter(items.get(position).getName());
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return createHeaderViewHolder(parent);
    }

    /**
     * Every row uses the same clickable layout; viewType is ignored.
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_clickable, parent, false);
        return new ItemViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItemViewHolder((ItemViewHolder)viewHolder, position);
    }

    /**
     * The label takes the solid header color, and the whole header view takes AppUtils.withAlpha
     * of that color. NO_POSITION leaves the view unbound.
     */
    public void bindHeaderViewHolder(ItemViewHolder header, int position) {
        if (position != RecyclerView.NO_POSITION) {
            String headerText = "" + AppUtils.indexLetter(items.get(position).getName());
            TextView headerView = (TextView) header.itemView.findViewById(R.id.header);
            headerView.setText(headerText);
            headerView.setBackgroundColor(headerColor);
            header.itemView.setBackgroundColor(AppUtils.withAlpha(headerColor));
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void addItems(List<SearchItem> products) {
        this.items.addAll(products);
        notifyDataSetChanged();
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder,
                                       int position) {
        bindHeaderViewHolder((ItemViewHolder)viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ItemViewHolder createHeaderViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.exhibitor_header, parent, false);
        return new ItemViewHolder(v);
    }

    /**
     * A row bound for NO_POSITION is hidden, so a row bound normally must be made visible again.
     */
    public void bindItemViewHolder(ItemViewHolder holder, final int position) {

        if (position == RecyclerView.NO_POSITION) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }

        final SearchItem item = items.get(position);

        String title =  item.getName();
        ((TextView)holder.itemView.findViewById(R.id.item_text)).setText(title);
        holder.itemView.setVisibility(View.VISIBLE);

        ((ClickableArea)holder.itemView).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The listener is read at click time, so a listener set after binding still
                // receives the tap.
                if (listener != null) {
                    listener.onItemClick(item, view);
                }
            }
        });
    }

    public interface ItemClickListener {
        void onItemClick(SearchItem item, View v);
    }

    /**
     * Shows the same letter as the row's sticky header, or null for NO_POSITION.
     */
    @Override
    public String getPopupText(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return null;
        }

        return ""+AppUtils.indexLetter(items.get(position).getName());
    }
}
