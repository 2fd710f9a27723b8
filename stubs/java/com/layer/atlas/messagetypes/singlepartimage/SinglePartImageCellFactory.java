// Stand-in for the Layer Atlas UI kit (com.layer.atlas, not served):
// the single-part image cell factory (shown as a label).
package com.layer.atlas.messagetypes.singlepartimage;

import android.app.Activity;
import android.content.Context;

import com.layer.atlas.messagetypes.AtlasCellFactory;
import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Message;
import com.squareup.picasso.Picasso;

public class SinglePartImageCellFactory extends AtlasCellFactory {
    /**
     * All three arguments are ignored, so no picture is loaded, while the Atlas image cell uses
     * them to fetch and show the image.
     */
    public SinglePartImageCellFactory(Activity activity, LayerClient layerClient, Picasso picasso) {
    }

    @Override
    public boolean isBindable(Message message) {
        return message.getMimeType().startsWith("image/");
    }

    @Override
    public String getText(Context context, Message message) {
        return "[" + message.getMimeType() + "]";
    }
}
