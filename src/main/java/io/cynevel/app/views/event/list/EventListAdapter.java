/*
 * Shows EventItems in a RecyclerView, grouping rows under sticky headers that carry each item's
 * time, and opens an item's detail screen when its row is tapped. Items are appended with addItems
 * or dropped with clear, and each change redraws the whole list. The sticky header library asks
 * getHeaderId which rows share a header, then creates and binds that header through
 * onCreateHeaderViewHolder and onBindHeaderViewHolder. The color given at construction tints the
 * headers and is passed on to the detail screen. A reference date set by resetReferenceDate
 * decides which rows are highlighted.
 */
package io.cynevel.app.views.event.list;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import io.cynevel.app.component.ItemViewHolder;
import io.cynevel.app.model.event.EventItem;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.service.Favoritable;
import io.cynevel.app.service.FavoriteService;
import io.cynevel.app.util.AppUtils;
import io.cynevel.app.views.event.detail.EventViewActivity;
import io.cynevel.app.widgets.GeneralItemView;
import io.cynevel.sdw.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adapter listing EventItems with sticky time headers
 *
 */
public class EventListAdapter extends RecyclerView.Adapter
        implements StickyRecyclerHeadersAdapter {

    private final Activity activity;
    /**
     * Holds Favoritable values, but only EventItem entries get a header id, header text, row
     * content or a click handler.
     */
    private final ArrayList<Favoritable> items = new ArrayList<>();
    private final EventInfoItem eventInfo;
    private final int color;
    /**
     * May be null when the three-argument constructor is used; it is handed to each row view as it
     * is.
     */
    private final FavoriteService favoriteManager;
    /**
     * Stays null until resetReferenceDate is called, and while it is null no row is highlighted.
     */
    private Date referenceDate;

    /* Whether headers show the day as well as the time */
    private boolean showDayHeaders = false;

    public EventListAdapter(Activity activity, EventInfoItem eventInfo, int color) {
        this(activity, eventInfo, null, color);
    }

    public EventListAdapter(Activity activity,
            EventInfoItem eventInfo, FavoriteService favoriteManager, int color) {

        super();

        this.activity = activity;
        this.eventInfo = eventInfo;
        this.color = color;
        this.favoriteManager = favoriteManager;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getHeaderId(int position) {
        Favoritable item;

        // Rows that share the same getUnix value get one shared header. Any other item, or
        // NO_POSITION, returns 0, so such rows are grouped under id 0.
        if (position != RecyclerView.NO_POSITION) {
            item = items.get(position);

            if (item instanceof EventItem) {
                return ((EventItem) item).getUnix();
            }
        }

        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return createHeaderViewHolder(parent);
    }

    public ItemViewHolder createHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.event_timeline_header, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHeaderViewHolder((ItemViewHolder) holder, position);
    }

    public void bindHeaderViewHolder(ItemViewHolder holder, int position) {
        Favoritable item;
        EventItem eventItem;

        // Headers for non-EventItem entries, or for NO_POSITION, are left unbound and keep
        // whatever text they had.
        if (position != RecyclerView.NO_POSITION) {
            item = items.get(position);

            if (item instanceof EventItem) {
                eventItem = (EventItem) item;
                TextView textView = (TextView) holder.itemView.findViewById(R.id.header);

                if (!showDayHeaders) {
                    textView.setText(eventItem.getTime());
                } else {
                    textView.setText(eventItem.getDay() + " " + eventItem.getTime());
                }

                // The label gets the full color, while the whole header view gets the
                // alpha-adjusted version of the same color.
                textView.setBackgroundColor(color);
                holder.itemView.setBackgroundColor(AppUtils.withAlpha(color));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.general_recycler_item, parent, false);
        return new ItemViewHolder(view);
    }

    public void addItems(final List<? extends Favoritable> result) {
        // Appends without removing duplicates, and then redraws every row, not just the new ones.
        items.addAll(result);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Makes headers show the day as well as the time.
     */
    public void enableDayHeaders() {
        // Only the flag is set here, so headers pick it up the next time they are bound.
        showDayHeaders = true;
    }

    /**
     * Sets the reference date to current time. Items that started before it
     * are highlighted.
     */
    public void resetReferenceDate() {
        // Only the stored date changes, so rows pick up the new highlight the next time they are
        // bound.
        referenceDate = new Date();
    }

    public void bindItem(ItemViewHolder viewHolder, int position) {
        final Favoritable item = items.get(position);

        if (item instanceof EventItem) {
            final EventItem eventItem = (EventItem) item;
            // A row is highlighted when its start date is before the reference date. With a
            // reference of 12:00, an item starting at 11:30 is highlighted and one starting at
            // 12:30 is not.
            boolean highlight = referenceDate != null
                    && referenceDate.after(eventItem.getStartDate());

            // This cast requires the root of general_recycler_item to be a GeneralItemView, or
            // binding throws ClassCastException.
            GeneralItemView view = (GeneralItemView) viewHolder.itemView;

            view.setFavoriteManager(favoriteManager);
            view.applyHighlight(highlight);
            view.setItem(eventInfo.venueId, eventInfo.id, item);

            /* Opens the details of the item */
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen gets the event id and the list color, and the slide
                    // animation replaces the default transition.
                    Intent intent = new Intent(activity, EventViewActivity.class);
                    intent.putExtra("io.cynevel.intent.event.id", eventItem.id());
                    intent.putExtra("io.cynevel.intent.event.color", color);

                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right,
                            R.anim.slide_out_right);
                }
            });
        }
    }
}
