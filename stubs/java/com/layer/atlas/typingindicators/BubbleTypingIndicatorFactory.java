// Stand-in for the Layer Atlas UI kit (com.layer.atlas, not served):
// the typing-indicator factory: a small bubble of dots.
package com.layer.atlas.typingindicators;

import android.content.Context;
import android.widget.TextView;

public class BubbleTypingIndicatorFactory {
    /**
     * The dots are still text in this stub, while the Atlas bubble typing indicator animates them.
     */
    public TextView onCreateView(Context context) {
        TextView bubble = new TextView(context);
        bubble.setText("\u2022\u2022\u2022");
        bubble.setPadding(24, 8, 24, 8);
        return bubble;
    }
}
