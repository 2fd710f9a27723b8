// Stand-in for the Layer Atlas UI kit (com.layer.atlas, not served; obfuscated names as its callers use them):
// the participant provider: a(id) one participant, a(filter, result) those whose name matches.
package com.layer.atlas.b;

import java.util.Map;

public interface b_2 {
    a_2 a(String userId);

    Map<String, a_2> a(String filter, Map<String, a_2> result);
}
