// Stand-in for the Layer Atlas UI kit (com.layer.atlas, not served):
// the list of my conversations; follows changes of the chat service. refresh() reloads it.
package com.layer.atlas;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.layer.atlas.adapters.AtlasConversationsAdapter;
import com.layer.atlas.provider.ParticipantProvider;
import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;
import com.squareup.picasso.Picasso;

public class AtlasConversationsRecyclerView extends RecyclerView implements LayerClient.ChangeListener {
    private AtlasConversationsAdapter adapter;

    public AtlasConversationsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The Picasso argument is ignored in this stub, while Atlas uses it to load avatars. The list
     * also stays empty until refresh() or a change event runs, because init never loads it.
     */
    public AtlasConversationsRecyclerView init(LayerClient layerClient, ParticipantProvider participantProvider, Picasso picasso) {
        adapter = new AtlasConversationsAdapter(layerClient, participantProvider);
        setLayoutManager(new LinearLayoutManager(getContext()));
        setAdapter(adapter);
        LayerClient.registerChangeListener(this);
        return this;
    }

    public AtlasConversationsRecyclerView setOnConversationClickListener(AtlasConversationsAdapter.OnConversationClickListener listener) {
        adapter.setOnConversationClickListener(listener);
        return this;
    }

    public void refresh() {
        adapter.refresh();
    }

    @Override
    public void onChange() {
        refresh();
    }

    @Override
    public void onTyping(Conversation conversation, String userId, boolean typing) {
    }

    @Override
    protected void onDetachedFromWindow() {
        LayerClient.unregisterChangeListener(this);
        super.onDetachedFromWindow();
    }
}
