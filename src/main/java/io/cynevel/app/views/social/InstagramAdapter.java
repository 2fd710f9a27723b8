/*
 * Feeds Instagram SocialPost rows into a RecyclerView. The list fragment appends each fetched page
 * through addItems and empties the list through clear, and both redraw the whole list.
 * onCreateViewHolder inflates the Instagram row layout into an ItemViewHolder, and
 * onBindViewHolder hands each position to bindItem. bindItem fills the text, hashtags, author,
 * relative time and images, and makes the row open the post's url on tap. The Context given to the
 * constructor is kept to start that view intent and to format the times.
 */
package io.cynevel.app.views.social;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.cynevel.app.TFApplication;
import io.cynevel.app.component.ItemViewHolder;
import io.cynevel.app.model.social.SocialPost;
import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.app.widgets.NetworkImageView;
import io.cynevel.sdw.R;

import java.util.ArrayList;

/**
 * Adapter for the Instagram list. Items are appended, and cleared only when the list starts again.
 */
public class InstagramAdapter extends RecyclerView.Adapter {
    /**
     * Backing list in display order. Positions passed to bindItem index straight into it, so it
     * must change only through addItems or clear, which notify the RecyclerView.
     */
    private final ArrayList<SocialPost> items = new ArrayList<SocialPost>();
    private final Context context;

    public InstagramAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Every row uses one layout, so typeIndex is not consulted. Passing false leaves attaching the
     * view to the RecyclerView.
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int typeIndex) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_instagram_recycle_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder returns the ItemViewHolder built by
        // createItemViewHolder.
        bindItem((ItemViewHolder) viewHolder, position);
    }

    public void bindItem(ItemViewHolder viewHolder, int position) {
        final SocialPost item = items.get(position);

        // Clickable area
        ClickableArea area = (ClickableArea) viewHolder.itemView.findViewById(R.id.clickable);
        // The listener is replaced on every bind, so a recycled row opens the post now bound to it
        // and not the one it showed before.
        area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));
                context.startActivity(intent);
            }
        });

        // message
        TextView title = (TextView) viewHolder.itemView.findViewById(R.id.item_title);
        title.setText(item.text);

        // hashtags
        TextView subtitle = (TextView) viewHolder.itemView.findViewById(R.id.item_subtitle);
        // Joins the tags with a leading hash and a trailing space, so tags a and b give "#a #b ".
        // A post with no tags leaves the subtitle empty.
        String hashtags = "";
        for (String tag : item.hashtags) {
            hashtags += "#" + tag + " ";
        }
        subtitle.setText(hashtags);

        // User information
        // ------------------
        TextView user = (TextView) viewHolder.itemView.findViewById(R.id.item_user);
        user.setText(item.user.name);

        TextView time = (TextView) viewHolder.itemView.findViewById(R.id.item_time);
        time.setText(DateUtils.getRelativeTimeSpanString(context, item.createdAt.getTime()));

        NetworkImageView userImage = (NetworkImageView) viewHolder.itemView.findViewById(R.id.item_user_image);
        // Clears whatever a recycled row last showed before the new avatar url is set.
        userImage.setImageDrawable(null);
        userImage.setImageUrl(item.user.image, TFApplication.apiClient.imageLoader);

        // Image
        // ------------------
        NetworkImageView image = (NetworkImageView) viewHolder.itemView.findViewById(R.id.item_image);
        image.setDefaultImageResId(R.drawable.default_image);

        RelativeLayout container = (RelativeLayout) viewHolder.itemView.findViewById(R.id.item_image_container);
        image.setImageDrawable(null);

        // A post without an image hides the whole image container with GONE, so the row collapses
        // instead of leaving blank space.
        if (item.image != null) {
            container.setVisibility(View.VISIBLE);
            image.setImageUrl(item.image, TFApplication.apiClient.imageLoader);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    public void addItems(ArrayList<SocialPost> items) {
        this.items.addAll(items);
        // This notifies for the whole list, so every visible row is rebound, not just the appended
        // range.
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeIndex) {
        return createItemViewHolder(parent, typeIndex);
    }
}
