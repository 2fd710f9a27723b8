/*
 * Feeds ticket types to a RecyclerView. Each row is inflated from one layout and filled from one
 * TicketType, with these parts: category, name, description, whole-unit price and a colour
 * indicator. For tickets without a link, the validity dates are added to the description. Items
 * only grow through addItems, which appends and redraws the whole list. Tapping a row asks the
 * ticket for an Intent and, when one is returned, starts it from the host activity with a slide
 * animation.
 */
package io.cynevel.app.views.ticket;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.cynevel.app.component.ItemViewHolder;
import io.cynevel.app.model.TicketType;
import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.sdw.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class TicketListAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    /**
     * Shared by every row; formats a date as full weekday, day of month and short month name in
     * the device locale.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE d MMM", Locale.getDefault());
    private final ArrayList<TicketType> items = new ArrayList<>();
    /**
     * Host used both to build each ticket's Intent and to start it with a transition.
     */
    private final Activity activity;

    public TicketListAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.ticket_recycle_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final TicketType ticket = items.get(position);

        // The title block shows only for tickets without a link, the same case in which the dates
        // are appended to the description below.
        holder.itemView.findViewById(R.id.title_container).setVisibility(ticket.getLink().isEmpty() ? View.VISIBLE : View.GONE);
        TextView txtItemName = (TextView) holder.itemView.findViewById(R.id.item_name);
        // INVISIBLE rather than GONE keeps the category's space in the row when it is empty.
        txtItemName.setVisibility(ticket.getCategory().isEmpty() ? View.INVISIBLE : View.VISIBLE);
        txtItemName.setText(ticket.getCategory());

        TextView txtItemTitle = (TextView) holder.itemView.findViewById(R.id.item_title);
        txtItemTitle.setVisibility(ticket.getName().isEmpty() ? View.GONE : View.VISIBLE);
        txtItemTitle.setText(ticket.getName());

        final String description = ticket.getDescription();
        String finalDescription = description;

        // A linkless ticket gets its validity range appended: an empty description gives just
        // "<from> - <to>", otherwise the text is joined to the range with ". ".
        if (ticket.getLink().isEmpty()) {
            finalDescription = description +
                    (description.isEmpty() ? "" : ". ") +
                    dateFormat.format(ticket.getValidFrom()) +
                    " - " +
                    dateFormat.format(ticket.getValidTo());
        }

        final TextView txtItemDescription = (TextView) holder.itemView.findViewById(R.id.item_description);
        // Visibility follows finalDescription, so a linkless ticket with an empty description
        // still shows its date range.
        txtItemDescription.setVisibility(finalDescription.isEmpty() ? View.GONE : View.VISIBLE);
        txtItemDescription.setText(finalDescription);

        final TextView txtItemPrice = (TextView) holder.itemView.findViewById(R.id.item_price);
        // Price is held in hundredths and truncated to whole units, so 12550 becomes "125 :-";
        // zero or negative prices set empty text, which also clears a recycled row.
        if (ticket.getPrice() > 0) {
            txtItemPrice.setText(Long.toString(ticket.getPrice() / 100) + " :-");
        } else {
            txtItemPrice.setText("");
        }

        holder.itemView.findViewById(R.id.item_indicator).setBackgroundColor(ticket.getBackgroundColor());

        ClickableArea clickableArea = (ClickableArea) holder.itemView.findViewById(R.id.clickable);
        // The listener is replaced on every bind, so a recycled row never keeps an earlier
        // ticket's target.
        clickableArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ticket.buildIntent(activity);

                if (intent != null) {
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Appends without clearing, so passing the same list twice shows each ticket twice;
     * notifyDataSetChanged rebinds every visible row.
     */
    public void addItems(ArrayList<TicketType> items) {
        this.items.addAll(items);

        notifyDataSetChanged();
    }
}
