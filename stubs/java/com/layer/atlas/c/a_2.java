// Stand-in for the Layer Atlas UI kit (com.layer.atlas, not served; obfuscated names as its callers use them):
// the typing-indicator factory: a small bubble of dots.
package com.layer.atlas.c;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class a_2 {
    public View a(Context context) {
        TextView bubble = new TextView(context);
        bubble.setText("\u2022\u2022\u2022");
        bubble.setPadding(24, 8, 24, 8);
        return bubble;
    }
}
