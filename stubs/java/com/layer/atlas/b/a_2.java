// Stand-in for the Layer Atlas UI kit (com.layer.atlas, not served; obfuscated names as its callers use them):
// a chat participant: a() id, b() name, c() avatar.
package com.layer.atlas.b;

import android.net.Uri;

public interface a_2 extends Comparable<a_2> {
    String a();

    String b();

    Uri c();
}
