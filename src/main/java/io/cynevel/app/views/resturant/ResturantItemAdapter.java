/*
 * Binds the restaurant rows for ResturantActivity. Each row shows a remote image and the name over
 * a gradient, and a tap opens the exhibitor detail screen. Items are kept as Favoritable, but
 * every bind casts them to BusinessItem, so only BusinessItem instances may be passed to addItems.
 * Rows whose item is null are hidden, not removed.
 */
package io.cynevel.app.views.resturant;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.cynevel.app.TFApplication;
import io.cynevel.app.component.ItemViewHolder;
import io.cynevel.app.model.BusinessItem;
import io.cynevel.app.service.Favoritable;
import io.cynevel.app.views.exhibitor.detail.ExhibitorViewActivity;
import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.app.widgets.NetworkImageView;
import io.cynevel.sdw.R;

import java.util.ArrayList;
import java.util.List;

public class ResturantItemAdapter extends RecyclerView.Adapter {
    
    private final Activity activity;
    /**
     * Backing list whose size is the item count. addItems appends to it, and nothing in this
     * adapter clears it.
     */
    private final ArrayList<Favoritable> items = new ArrayList<>();
    
    public ResturantItemAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.resturant_recycler_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolder((ItemViewHolder) holder, position);
    }

    /**
     * Row views are looked up by id on every bind, so the row layout must contain item_image,
     * text_gradient, item_arrow, item_text and clickable.
     */
    public void bindViewHolder(final ItemViewHolder holder, int position) {

        // The row is left untouched instead of failing on list access.
        if (position == RecyclerView.NO_POSITION)
            return;

        final BusinessItem item = (BusinessItem) this.items.get(position);
        NetworkImageView image = (NetworkImageView) holder.itemView.findViewById(R.id.item_image);
        // The splash drawable shows until a URL has loaded, and it stays when the item has no
        // image URL.
        image.setDefaultImageResId(R.drawable.splash);

        View textGradient = holder.itemView.findViewById(R.id.text_gradient);
        View arrow = holder.itemView.findViewById(R.id.item_arrow);
        TextView text = (TextView) holder.itemView.findViewById(R.id.item_text);

        if (item != null) {

            // Restaurant rows never show the arrow.
            arrow.setVisibility(View.GONE);
            text.setText(item.getName());

            if (!item.getImage().isEmpty()) {
                image.setImageUrl(item.getImage(), TFApplication.apiClient.imageLoader);
            }

            // A blank name hides both the text and its gradient, so no empty band is drawn over
            // the image.
            if (!item.getName().isEmpty()) {
                textGradient.setVisibility(View.VISIBLE);
                text.setVisibility(View.VISIBLE);

            } else {
                textGradient.setVisibility(View.GONE);
                text.setVisibility(View.GONE);
            }
            // A recycled view may have been hidden by the null branch below, so visibility is
            // restored here.
            holder.itemView.setVisibility(View.VISIBLE);

            ClickableArea clickable = (ClickableArea) holder.itemView.findViewById(R.id.clickable);
            // The listener captures this row's item, and each rebind replaces it, so a recycled
            // row opens the item it currently shows.
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(holder.itemView.getContext(), ExhibitorViewActivity.class);
                    // Passes the item id to ExhibitorViewActivity under this extra key.
                    intent.putExtra("io.cynevel.intent.exhibitor.id", item.id());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                }
            });

        } else {
            holder.itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Appends the items and redraws every row. Items already in the list are kept, so adding them
     * again shows them twice.
     */
    public void addItems(List<? extends Favoritable> list) {
        this.items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }
}
