// Stand-in for the Layer Atlas UI kit (com.layer.atlas, not served; obfuscated names as its callers use them):
// the list of my conversations; follows changes of the chat service. s() reloads it.
package com.layer.atlas;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.layer.atlas.adapters.AtlasConversationsAdapter;
import com.layer.atlas.b.b_2;
import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;
import com.squareup.picasso.Picasso;

public class AtlasConversationsRecyclerView extends RecyclerView implements LayerClient.ChangeListener {
    private AtlasConversationsAdapter adapter;

    public AtlasConversationsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AtlasConversationsRecyclerView init(LayerClient layerClient, b_2 participantProvider, Picasso picasso) {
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

    public void s() {
        adapter.b();
    }

    @Override
    public void onChange() {
        s();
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
