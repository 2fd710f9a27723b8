// Stand-in for the Layer Atlas UI kit (com.layer.atlas, not served):
// a chat participant: its id, name and avatar.
package com.layer.atlas.provider;

import android.net.Uri;

public interface Participant extends Comparable<Participant> {
    String getId();

    String getName();

    Uri getAvatarUrl();
}
