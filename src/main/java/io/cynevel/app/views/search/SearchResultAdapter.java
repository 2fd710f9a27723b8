/*
 * Renders mixed search results in one list. Events use one row layout, and every other non-null
 * result uses the exhibitor layout. getItemViewType returns 1 for EventItem and 0 otherwise,
 * createItemViewHolder maps that number to a layout, and bindViewHolder fills the ids that layout
 * contains. The activity supplies strings and starts the detail screens on tap. Items are appended
 * page by page and cleared for each new term.
 */
package io.cynevel.app.views.search;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.cynevel.app.component.ItemViewHolder;
import io.cynevel.app.model.BusinessItem;
import io.cynevel.app.model.event.EventItem;
import io.cynevel.app.service.Favoritable;
import io.cynevel.app.util.AppUtils;
import io.cynevel.app.views.event.detail.EventViewActivity;
import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.sdw.R;

import java.util.ArrayList;

public class SearchResultAdapter extends RecyclerView.Adapter {
    private final Activity activity;
    /**
     * Grows page by page through addItems, and only clearItems empties it.
     */
    private final ArrayList<Favoritable> items = new ArrayList<>();

    public SearchResultAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        int resId;

        // Type 1 means an event row. Type 0 and any other value use the exhibitor layout.
        switch (viewType) {
            case 1:
                // event item
                resId = R.layout.search_event_recycle_item;
                break;
            default:
                // business
                resId = R.layout.search_exhibitor_recycler_item;
                break;
        }

        ItemViewHolder viewHolder = null;

        if (resId > 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
            viewHolder = new ItemViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolder((ItemViewHolder) holder, position);
    }

    /**
     * The branch chosen here matches getItemViewType: an EventItem reads ids from the event
     * layout, and any other item reads ids from the exhibitor layout. findViewById returns null
     * for ids the inflated layout lacks.
     */
    public void bindViewHolder(final ItemViewHolder holder, int position) {
        // get item at pos
        final Favoritable item = this.items.get(position);

        if (item instanceof EventItem) {
            final EventItem event = (EventItem) item;

            TextView timeView = (TextView) holder.itemView.findViewById(R.id.item_time);
            TextView titleView = (TextView) holder.itemView.findViewById(R.id.item_title);
            TextView locationView = (TextView) holder.itemView.findViewById(R.id.item_subtitle);
            TextView participantView = (TextView) holder.itemView.findViewById(R.id.item_arrangedby);

            timeView.setText(event.getDateString() + ", " + event.getTimeString());
            titleView.setText(item.getName());
            locationView.setText(event.getLocation());

            String participants = event.getReadableParticipants();
            // With no participants the label is blank. Otherwise it is the short participant
            // prefix, a space, and the names.
            String participantLabel = (participants.isEmpty() ? "" : this.activity.getString(R.string.participant_short) + " " + participants);
            participantView.setText(participantLabel);

            TextView type = (TextView) holder.itemView.findViewById(R.id.item_type);
            type.setText(this.activity.getString(event.getReadableType()));

            // Category display is handed to AppUtils, which receives this row's view.
            AppUtils.showCategories(this.activity, holder.itemView, event.getCategories());

            ClickableArea clickable = (ClickableArea) holder.itemView.findViewById(R.id.clickable);
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the event screen and passes the event id under this extra key.
                    Intent intent = new Intent(SearchResultAdapter.this.activity, EventViewActivity.class);
                    intent.putExtra("io.cynevel.intent.event.id", event.id());
                    SearchResultAdapter.this.activity.startActivity(intent);
                    SearchResultAdapter.this.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                }
            });
        }
        else if (item != null) { // also bind to exhibitor
            TextView nameView = (TextView) holder.itemView.findViewById(R.id.item_name);
            TextView standView = (TextView) holder.itemView.findViewById(R.id.item_stand);
            TextView typeView = (TextView) holder.itemView.findViewById(R.id.item_type);

            typeView.setText(this.activity.getString(item.getReadableType()));

            nameView.setText(item.getName());
            standView.setText(item.getSubtitle(this.activity));

            // Restores visibility on a recycled row that the null branch hid.
            holder.itemView.setVisibility(View.VISIBLE);

            ClickableArea clickable = (ClickableArea) holder.itemView.findViewById(R.id.clickable);
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = item.getIntent(holder.itemView.getContext());
                    // Taps do nothing for items that return no Intent.
                    if (intent != null) {
                        SearchResultAdapter.this.activity.startActivity(intent);
                        SearchResultAdapter.this.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    }
                }
            });
        }
        else {
            // A null entry keeps its position in the list, but its row is hidden.
            holder.itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Appends one page and redraws all rows.
     */
    public void addItems(ArrayList<Favoritable> items) {
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    /**
     * Called before a new term's first page, so earlier hits do not remain.
     */
    public void clearItems() {
        this.items.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        Favoritable item = this.items.get(position);

        // Any other Favoritable, neither BusinessItem nor EventItem, also gets 0 and therefore the
        // exhibitor layout.
        if (item instanceof BusinessItem) {
            return 0;

        } else if (item instanceof EventItem) {
            return 1;
        }
        // default to business view holder
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }
}
