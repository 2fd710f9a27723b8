// Stand-in for the Layer Atlas UI kit (com.layer.atlas, not served; obfuscated names as its callers use them):
// the text sender.
package com.layer.atlas.messagetypes.d;

import com.layer.atlas.messagetypes.MessageSender;

import java.nio.charset.StandardCharsets;

public class b_2 extends MessageSender {
    public boolean requestSend(String text) {
        return !text.trim().isEmpty() && send("text/plain", text.getBytes(StandardCharsets.UTF_8));
    }
}
