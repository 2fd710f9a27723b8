// Stand-in for the Layer Atlas UI kit (com.layer.atlas, not served):
// a cell factory: which messages it shows and as what text.
package com.layer.atlas.messagetypes;

import android.content.Context;

import com.layer.sdk.messaging.Message;

public abstract class AtlasCellFactory {
    public abstract boolean isBindable(Message message);

    public abstract String getText(Context context, Message message);
}
