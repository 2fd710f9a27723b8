// Stand-in for the Layer Atlas UI kit (com.layer.atlas, not served):
// the cell factory for an image sent with its preview (shown as a label).
package com.layer.atlas.messagetypes.threepartimage;

import android.app.Activity;
import android.content.Context;

import com.layer.atlas.messagetypes.AtlasCellFactory;
import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Message;
import com.squareup.picasso.Picasso;

public class ThreePartImageCellFactory extends AtlasCellFactory {
    /**
     * All three arguments are ignored, so neither preview nor full image is loaded, while the
     * Atlas three-part image cell uses them to fetch and show the picture.
     */
    public ThreePartImageCellFactory(Activity activity, LayerClient layerClient, Picasso picasso) {
    }

    @Override
    public boolean isBindable(Message message) {
        return "image/jpeg+preview".equals(message.getMimeType());
    }

    @Override
    public String getText(Context context, Message message) {
        return "[image]";
    }
}
