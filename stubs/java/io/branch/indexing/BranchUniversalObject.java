/*
 * Stand-in for the Branch SDK's io.branch.indexing.BranchUniversalObject (a deep-link service, not
 * rebuilt). Only the members the app calls; generateShortUrl hands back a link made from this
 * object's own fields instead of asking the Branch servers.
 */
package io.branch.indexing;

import android.content.Context;
import android.net.Uri;

import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;

import java.util.LinkedHashMap;
import java.util.Map;

public class BranchUniversalObject {

    public enum CONTENT_INDEX_MODE {
        PUBLIC
    }

    private String title = "";
    private String description = "";
    private String imageUrl = "";
    private CONTENT_INDEX_MODE indexMode = CONTENT_INDEX_MODE.PUBLIC;
    private final Map<String, String> metadata = new LinkedHashMap<>();

    /** Title of the shared content. */
    public BranchUniversalObject setTitle(String title) {
        this.title = title;
        return this;
    }

    /** Description of the shared content. */
    public BranchUniversalObject setContentDescription(String description) {
        this.description = description;
        return this;
    }

    /** Image of the shared content. */
    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE indexMode) {
        this.indexMode = indexMode;
        return this;
    }

    public BranchUniversalObject addContentMetadata(String key, String value) {
        metadata.put(key, value);
        return this;
    }

    /**
     * Builds the link at once and reports it on the calling thread: the app's package as host, the
     * channel and feature as path, the metadata and title as query.
     */
    public void generateShortUrl(Context context, LinkProperties linkProperties, Branch.BranchLinkCreateListener callback) {
        // Description, image and index mode are kept but never used, and the link carries every
        // value in plain sight; Branch turns such fields into the link's preview tags and returns
        // a short link.
        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority(context.getPackageName())
                .appendPath(linkProperties.getChannel())
                .appendPath(linkProperties.getFeature());
        for (Map.Entry<String, String> entry : metadata.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        builder.appendQueryParameter("title", title);
        callback.onLinkCreate(builder.build().toString(), null);
    }
}
