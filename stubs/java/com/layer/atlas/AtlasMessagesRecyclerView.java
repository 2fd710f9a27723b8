// Stand-in for the Layer Atlas UI kit (com.layer.atlas, not served):
// the messages of a conversation, oldest first, each shown by the first cell factory that takes it,
// with an optional footer and swipe listener. Shows the latest 20 until more are fetched.
package com.layer.atlas;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.layer.atlas.messagetypes.AtlasCellFactory;
import com.layer.atlas.provider.ParticipantProvider;
import com.layer.atlas.util.views.SwipeableItem;
import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Message;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AtlasMessagesRecyclerView extends RecyclerView implements LayerClient.ChangeListener {
    private final List<AtlasCellFactory> cellFactories = new ArrayList<>();
    private final MessagesAdapter adapter = new MessagesAdapter();
    private LayerClient layerClient;
    private ParticipantProvider participantProvider;
    private Conversation conversation;
    private List<Message> messages = new ArrayList<>();
    private View footer;
    private int shown = 20;

    public AtlasMessagesRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The Picasso argument is ignored here. Messages are drawn as plain padded text lines, not as
     * views built by the cell factories as in Atlas.
     */
    public AtlasMessagesRecyclerView init(LayerClient layerClient, ParticipantProvider participantProvider, Picasso picasso) {
        this.layerClient = layerClient;
        this.participantProvider = participantProvider;
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setStackFromEnd(true);
        setLayoutManager(manager);
        setAdapter(adapter);
        LayerClient.registerChangeListener(this);
        return this;
    }

    public AtlasMessagesRecyclerView setConversation(Conversation conversation) {
        this.conversation = conversation;
        onChange();
        return this;
    }

    public AtlasMessagesRecyclerView addCellFactories(AtlasCellFactory... factories) {
        cellFactories.addAll(Arrays.asList(factories));
        adapter.notifyDataSetChanged();
        return this;
    }

    public AtlasMessagesRecyclerView setOnMessageSwipeListener(final SwipeableItem.OnSwipeListener<Message> listener) {
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView view, ViewHolder from, ViewHolder to) {
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView view, ViewHolder holder) {
                return holder.getAdapterPosition() < messages.size() ? super.getSwipeDirs(view, holder) : 0;
            }

            @Override
            public void onSwiped(ViewHolder holder, int direction) {
                listener.onSwipe(messages.get(holder.getAdapterPosition()), direction);
            }
        }).attachToRecyclerView(this);
        return this;
    }

    /** The footer view; null removes it. */
    public void setFooterView(View footer) {
        this.footer = footer;
        adapter.notifyDataSetChanged();
    }

    /** Shows more of the older messages. */
    public void fetchOlder(int count) {
        shown += count;
        onChange();
    }

    @Override
    public void onChange() {
        List<Message> all = conversation == null ? new ArrayList<Message>() : conversation.getMessages();
        messages = all.subList(Math.max(0, all.size() - shown), all.size());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTyping(Conversation conversation, String userId, boolean typing) {
    }

    @Override
    protected void onDetachedFromWindow() {
        LayerClient.unregisterChangeListener(this);
        super.onDetachedFromWindow();
    }

    private class MessagesAdapter extends Adapter<ViewHolder> {
        @Override
        public int getItemCount() {
            return messages.size() + (footer == null ? 0 : 1);
        }

        @Override
        public int getItemViewType(int position) {
            return position < messages.size() ? 0 : 1;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = viewType == 0 ? new TextView(parent.getContext()) : new FrameLayout(parent.getContext());
            view.setPadding(32, 16, 32, 16);
            view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position >= messages.size()) {
                FrameLayout frame = (FrameLayout) holder.itemView;
                frame.removeAllViews();
                if (footer.getParent() != null) {
                    ((ViewGroup) footer.getParent()).removeView(footer);
                }
                frame.addView(footer);
                return;
            }
            Message message = messages.get(position);
            boolean mine = message.getSender().equals(layerClient.getAuthenticatedUserId());
            String text = "";
            // This stub only asks a factory for a string. The first factory whose isBindable
            // accepts the message supplies the text, and if none does the line is empty. Atlas
            // cell factories instead create and bind their own view holders.
            for (AtlasCellFactory factory : cellFactories) {
                if (factory.isBindable(message)) {
                    text = factory.getText(getContext(), message);
                    break;
                }
            }
            TextView cell = (TextView) holder.itemView;
            cell.setGravity(mine ? Gravity.END : Gravity.START);
            cell.setText(mine ? text : participantProvider.getParticipant(message.getSender()).getName() + ": " + text);
        }
    }
}
