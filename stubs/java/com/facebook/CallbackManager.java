// Stand-in for the Facebook SDK (sign-in service, not rebuilt): hands activity results to the
// registered login callbacks.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false here, while the SDK's manager hands results to callbacks.
                    return false;
                }
            };
        }
    }
}
