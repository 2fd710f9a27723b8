// Stand-in for the Estimote Android SDK (not served on a public registry): switches of the SDK, set as
// booleans under their names in the SDK's "estimote" preferences (all off by default).
package com.estimote.sdk.utils;

import android.content.Context;

import com.estimote.sdk.cloud.analytics.CloudHelper;

public enum SdkFlag {
    DISABLE_BATCH_SCANNING, DISABLE_HARDWARE_FILTERING, DISABLE_SIGNAL_FILTERING;

    public boolean isSet(Context context) {
        return CloudHelper.getEstimotePreferences(context).getBoolean(name(), false);
    }
}
