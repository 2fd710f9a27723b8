// Stand-in for the Layer Atlas UI kit (com.layer.atlas, not served):
// the text sender.
package com.layer.atlas.messagetypes.text;

import com.layer.atlas.messagetypes.MessageSender;

import java.nio.charset.StandardCharsets;

public class TextSender extends MessageSender {
    public boolean requestSend(String text) {
        return !text.trim().isEmpty() && send("text/plain", text.getBytes(StandardCharsets.UTF_8));
    }
}
