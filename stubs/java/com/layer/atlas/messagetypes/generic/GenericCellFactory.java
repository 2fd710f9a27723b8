// Stand-in for the Layer Atlas UI kit (com.layer.atlas, not served):
// the generic cell factory, for any message: its type and size.
package com.layer.atlas.messagetypes.generic;

import android.content.Context;

import com.layer.atlas.messagetypes.AtlasCellFactory;
import com.layer.sdk.messaging.Message;

public class GenericCellFactory extends AtlasCellFactory {
    @Override
    public boolean isBindable(Message message) {
        return true;
    }

    @Override
    public String getText(Context context, Message message) {
        return message.getMimeType() + " (" + message.getData().length + " bytes)";
    }
}
