// Stand-in for the Layer Atlas UI kit (com.layer.atlas, not served):
// the text cell factory.
package com.layer.atlas.messagetypes.text;

import android.content.Context;

import com.layer.atlas.messagetypes.AtlasCellFactory;
import com.layer.sdk.messaging.Message;

import java.nio.charset.StandardCharsets;

public class TextCellFactory extends AtlasCellFactory {
    @Override
    public boolean isBindable(Message message) {
        return "text/plain".equals(message.getMimeType());
    }

    @Override
    public String getText(Context context, Message message) {
        return new String(message.getData(), StandardCharsets.UTF_8);
    }
}
