/*
 * Feeds Twitter SocialPost rows into a RecyclerView for the Twitter list fragment, which appends
 * each fetched page through addItems and empties the list through clear. Each row shows the tweet
 * text, its hashtags, the author's name and image and, when it is known, a relative time. Tapping
 * a row opens the post's url. Unlike the Instagram adapter, addItems drops the last post of every
 * page it receives before appending.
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
import android.widget.TextView;

import io.cynevel.app.TFApplication;
import io.cynevel.app.component.ItemViewHolder;
import io.cynevel.app.model.social.SocialPost;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.app.widgets.NetworkImageView;
import io.cynevel.sdw.R;

import java.util.ArrayList;

/**
 * Adapter for the Twitter list. Items are appended, and cleared only when the list starts again.
 */
public class TwitterAdapter extends RecyclerView.Adapter {
    /**
     * Backing list indexed directly by bind positions. Change it only through addItems or clear so
     * the RecyclerView is notified.
     */
    private final ArrayList<SocialPost> items = new ArrayList<SocialPost>();
    private final Context context;

    public TwitterAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int typeIndex) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_twitter_recycle_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((ItemViewHolder) viewHolder, position);
    }

    public void bindItem(ItemViewHolder viewHolder, int position) {
        final SocialPost item = items.get(position);

        // Image
        // ------------------
        NetworkImageView image = (NetworkImageView) viewHolder.itemView.findViewById(R.id.item_image);
        // The one image view in this row holds the author's image. It is cleared first so a
        // recycled row does not keep the previous author's image until the new url is set at the
        // end of bindItem.
        image.setImageDrawable(null);

        // Clickable area
        ClickableArea area = (ClickableArea) viewHolder.itemView.findViewById(R.id.clickable);
        // Replaced on every bind so a recycled row opens the post currently bound to it.
        area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.info("TwitterRecyclerAdapter", "item.url: " + item.url);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));
                context.startActivity(intent);
            }
        });

        // message
        TextView title = (TextView) viewHolder.itemView.findViewById(R.id.item_title);
        title.setText(item.text);

        // hashtags
        TextView subtitle = (TextView) viewHolder.itemView.findViewById(R.id.item_subtitle);
        String hashtags = "";
        // Tags a and b give "#a #b ". With no tags the subtitle is empty.
        for (String tag : item.hashtags) {
            hashtags += "#" + tag + " ";
        }
        subtitle.setText(hashtags);

        // Set user and time
        TextView time = (TextView) viewHolder.itemView.findViewById(R.id.item_time);
        // A missing createdAt hides the time with INVISIBLE, which keeps its space in the row so
        // the layout does not shift.
        if (item.createdAt != null) {
            time.setText(DateUtils.getRelativeTimeSpanString(context, item.createdAt.getTime()));
            time.setVisibility(View.VISIBLE);
        }
        else {
            time.setVisibility(View.INVISIBLE);
        }

        TextView user = (TextView) viewHolder.itemView.findViewById(R.id.item_user);
        user.setText(item.user.name);
        image.setImageUrl(item.user.image, TFApplication.apiClient.imageLoader);
    }

    public void addItems(ArrayList<SocialPost> items) {
        // Drop the last item of each fetched page
        if (items.size() > 0) items.remove(items.size() -1);

        this.items.addAll(items);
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
