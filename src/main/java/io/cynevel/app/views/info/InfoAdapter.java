/*
 * Feeds the information list with one row type, built from EventInfo items that are kept sorted.
 * Each bind fills the image, title and gradient, and wires a click that opens the item's link.
 * Plain page links are sent to InfoViewActivity instead.
 */
package io.cynevel.app.views.info;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.cynevel.app.TFApplication;
import io.cynevel.app.component.ItemViewHolder;
import io.cynevel.app.model.eventinfo.EventInfo;
import io.cynevel.app.views.ViewActivity;
import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.app.widgets.NetworkImageView;
import io.cynevel.sdw.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Items are only ever added, through addItems, and nothing here removes them.
 */
public class InfoAdapter extends RecyclerView.Adapter {

    /**
     * Used to build and start link intents and to set their transitions.
     */
    private final Activity activity;
    private final ArrayList<EventInfo> items = new ArrayList<>();

    public InfoAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        final View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.resturant_recycler_item,
                        parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((ItemViewHolder) holder, position);
    }

    public void bindItemHolder(ItemViewHolder holder, int position) {
        // -1 is the value RecyclerView uses for no position.
        if (position == -1) {
            return;
        }

        final EventInfo item = items.get(position);

        NetworkImageView imageContainer = (NetworkImageView) holder.itemView
                .findViewById(R.id.item_image);
        View arrow = holder.itemView.findViewById(R.id.item_arrow);
        TextView linkLabel = (TextView) holder.itemView.findViewById(R.id.item_text);

        // A null item hides the whole row. A bound row sets itself visible again, since holders
        // are reused.
        if (item != null) {
            imageContainer.setImageUrl(item.getImageUrl(), TFApplication.apiClient.imageLoader);
            // An empty image URL hides the image view.
            imageContainer.setVisibility(item.getImageUrl().isEmpty() ? View.GONE : View.VISIBLE);

            // The arrow is always hidden. The title and gradient share the showTitle flag.
            arrow.setVisibility(View.GONE);

            linkLabel.setText(item.getTitle());
            linkLabel.setVisibility(item.isShowTitle() ? View.VISIBLE : View.GONE);
            holder.itemView.findViewById(R.id.text_gradient).setVisibility(
                    item.isShowTitle() ? View.VISIBLE : View.GONE);
            holder.itemView.setVisibility(View.VISIBLE);

            ClickableArea view = (ClickableArea) holder.itemView.findViewById(R.id.clickable);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null intent from the link makes the click do nothing.
                    Intent intent = item.getLink().toIntent(activity);
                    if (intent != null) {
                        // The information screen's own pages offer the buy-ticket button
                        if (item.getLink().getActionClass() == ViewActivity.class) {
                            // Only the target class changes; whatever toIntent put into the intent
                            // stays.
                            intent.setClass(activity, InfoViewActivity.class);
                        }
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_in_right,
                                R.anim.slide_out_right);
                    }
                }
            });
        } else {
            holder.itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Each call appends, re-sorts the whole list by EventInfo's natural order, and refreshes all
     * rows. Duplicates are kept.
     */
    public void addItems(List<EventInfo> newItems) {
        this.items.addAll(newItems);
        Collections.sort(this.items);
        notifyDataSetChanged();
    }

    /**
     * Wraps the array in a list for the overload above.
     */
    public void addItems(EventInfo[] newItems) {
        addItems(new ArrayList<EventInfo>(Arrays.asList(newItems)));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }
}
