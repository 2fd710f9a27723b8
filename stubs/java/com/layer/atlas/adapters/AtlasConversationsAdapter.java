// Stand-in for the Layer Atlas UI kit (com.layer.atlas, not served):
// the conversation list adapter: one row per conversation of mine, the other participants' names and
// the last message. refresh() reloads it.
package com.layer.atlas.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.layer.atlas.provider.ParticipantProvider;
import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Message;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AtlasConversationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnConversationClickListener {
        void onConversationClick(AtlasConversationsAdapter adapter, Conversation conversation);

        boolean onConversationLongClick(AtlasConversationsAdapter adapter, Conversation conversation);
    }

    private final LayerClient layerClient;
    private final ParticipantProvider participantProvider;
    private List<Conversation> conversations = new ArrayList<>();
    private OnConversationClickListener listener;

    public AtlasConversationsAdapter(LayerClient layerClient, ParticipantProvider participantProvider) {
        this.layerClient = layerClient;
        this.participantProvider = participantProvider;
    }

    public void setOnConversationClickListener(OnConversationClickListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        conversations = layerClient.getConversations();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is a single TextView with the other participants' names and, when the last
        // message is plain text, that message. Atlas rows also show avatars and a time.
        TextView row = new TextView(parent.getContext());
        row.setPadding(32, 32, 32, 32);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(row) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Conversation conversation = conversations.get(position);
        StringBuilder text = new StringBuilder();
        for (String participant : conversation.getParticipants()) {
            if (!participant.equals(layerClient.getAuthenticatedUserId())) {
                text.append(text.length() > 0 ? ", " : "").append(participantProvider.getParticipant(participant).getName());
            }
        }
        Message last = conversation.getLastMessage();
        if (last != null && "text/plain".equals(last.getMimeType())) {
            text.append("\n").append(new String(last.getData(), StandardCharsets.UTF_8));
        }
        ((TextView) holder.itemView).setText(text);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConversationClick(AtlasConversationsAdapter.this, conversation);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return listener != null && listener.onConversationLongClick(AtlasConversationsAdapter.this, conversation);
            }
        });
    }
}
