// Stand-in for the Layer Atlas UI kit (com.layer.atlas, not served):
// the location cell factory.
package com.layer.atlas.messagetypes.location;

import android.content.Context;

import com.layer.atlas.messagetypes.AtlasCellFactory;
import com.layer.sdk.messaging.Message;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class LocationCellFactory extends AtlasCellFactory {
    /**
     * Both arguments are ignored, so no map is fetched, while the Atlas location cell loads a map
     * image of the point through Picasso.
     */
    public LocationCellFactory(Context context, Picasso picasso) {
    }

    @Override
    public boolean isBindable(Message message) {
        return "location/coordinate".equals(message.getMimeType());
    }

    @Override
    public String getText(Context context, Message message) {
        JSONObject location = new JSONObject();
        try {
            location = new JSONObject(new String(message.getData(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            // shown as 0, 0
        }
        return "\u2316 " + location.optDouble("lat", 0) + ", " + location.optDouble("lon", 0);
    }
}
