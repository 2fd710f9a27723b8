/*
 * Shows event info items as full-width cards whose height is nine-sixteenths of the screen width.
 * Each card gets the event's primary color, its title, a date range when the event lasts under 30
 * days, and a logo fetched through the shared image loader. Title, subtitle and gradient are
 * hidden whenever a logo URL is present. Clicks go to one listener set by the owner, and items are
 * only ever appended.
 */
package io.cynevel.app.views.change.list;

import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.cynevel.app.TFApplication;
import io.cynevel.app.component.ItemViewHolder;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.app.widgets.NetworkImageView;
import io.cynevel.sdw.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SwitchAdapter extends RecyclerView.Adapter {

    private ItemClickListener itemClickListener;

    /**
     * A single static formatter using the default locale captured when the class loads.
     * SimpleDateFormat holds mutable state, so sharing it relies on all binding running on one
     * thread.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());

    private ArrayList<EventInfoItem> items = new ArrayList<>();
    private DisplayMetrics metrics;

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ItemViewHolder newViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.switch_recycle_item, parent, false);
        metrics = parent.getResources().getDisplayMetrics();
        // Height divides before multiplying: a width of 1080 px gives 1080 / 16 = 67, times 9 =
        // 603 px. Any width not divisible by 16 is rounded down first.
        view.setLayoutParams(new ViewGroup.LayoutParams(metrics.widthPixels, metrics.widthPixels / 16 * 9));
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        bindItem(viewHolder, position);
    }

    public void bindItem(ItemViewHolder holder, int position) {

        final EventInfoItem item = items.get(position);

        TextView subtitle = (TextView) holder.itemView.findViewById(R.id.text_sub);
        TextView title = (TextView) holder.itemView.findViewById(R.id.text);
        View gradient = holder.itemView.findViewById(R.id.text_gradient);

        holder.itemView.setBackgroundColor(item.getPrimaryColor());

        title.setText(item.title);
        title.setVisibility(item.title.isEmpty() ? View.GONE : View.VISIBLE);

        // Whole days between start and end, truncated, so a span of 29.9 days counts as 29 and
        // still gets a date range.
        long durationInDays = (item.endDate.getTime() - item.startDate.getTime()) / (1000*60*60*24);
        if (durationInDays < 30) {
            String endDate = DATE_FORMAT.format(item.endDate);
            String startDate = DATE_FORMAT.format(item.startDate);
            // The range is start text, a spaced dash, then end text; if either side formats empty,
            // only the start text is kept.
            if (!startDate.isEmpty() && !endDate.isEmpty()) {
                startDate += " - " + endDate;
            }
            subtitle.setText(startDate);
            subtitle.setVisibility(startDate.isEmpty() ? View.GONE : View.VISIBLE);
        } else {
            subtitle.setVisibility(View.GONE);
        }

        NetworkImageView imageView = (NetworkImageView) holder.itemView.findViewById(R.id.image);
        imageView.setImageUrl(item.logotypeUrl, TFApplication.apiClient.imageLoader);
        imageView.setVisibility(item.logotypeUrl.isEmpty() ? View.GONE : View.VISIBLE);

        ClickableArea clickable = (ClickableArea) holder.itemView.findViewById(R.id.clickable);
        // The listener field is read at click time, so a listener set after binding still gets
        // clicks; with none set, clicks do nothing.
        clickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, item);
                }
            }
        });

        // Don't show text if there is image
        boolean showText = item.logotypeUrl.isEmpty();
        // These settings override the visibility chosen above: without a logo the subtitle is
        // shown even for events of 30 days or more, and with a logo the title is hidden even when
        // non-empty.
        subtitle.setVisibility(showText ? View.VISIBLE : View.GONE);
        title.setVisibility(showText ? View.VISIBLE : View.GONE);
        gradient.setVisibility(showText ? View.VISIBLE : View.GONE);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, EventInfoItem item);
    }

    /**
     * Appends without clearing and calls notifyDataSetChanged, so every visible card is rebound.
     */
    public void addItems(List<EventInfoItem> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }
}
