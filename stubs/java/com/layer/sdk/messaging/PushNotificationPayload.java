// Stand-in for the Layer chat SDK (see com.layer.sdk.LayerClient): the text of a chat push, read from
// the push extras ("layer-push-message").
package com.layer.sdk.messaging;

import android.os.Bundle;

public class PushNotificationPayload {
    private final String text;

    private PushNotificationPayload(String text) {
        this.text = text;
    }

    public static PushNotificationPayload fromGcmIntentExtras(Bundle extras) {
        return new PushNotificationPayload(extras.getString("layer-push-message", ""));
    }

    public String getText() {
        return text;
    }
}
