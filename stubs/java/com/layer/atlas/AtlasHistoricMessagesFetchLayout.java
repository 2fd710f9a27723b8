// Stand-in for the Layer Atlas UI kit (com.layer.atlas, not served):
// pull to fetch older messages into the messages list it holds, a set number at a time.
package com.layer.atlas;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;

public class AtlasHistoricMessagesFetchLayout extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {
    private int perFetch = 20;

    public AtlasHistoricMessagesFetchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(this);
    }

    public AtlasHistoricMessagesFetchLayout init(LayerClient layerClient) {
        return this;
    }

    public AtlasHistoricMessagesFetchLayout setConversation(Conversation conversation) {
        return this;
    }

    public AtlasHistoricMessagesFetchLayout setHistoricMessagesPerFetch(int perFetch) {
        this.perFetch = perFetch;
        return this;
    }

    @Override
    public void onRefresh() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AtlasMessagesRecyclerView) {
                ((AtlasMessagesRecyclerView) getChildAt(i)).fetchOlder(perFetch);
            }
        }
        setRefreshing(false);
    }
}
