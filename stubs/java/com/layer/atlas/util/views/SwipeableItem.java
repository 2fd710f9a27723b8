// Stand-in for the Layer Atlas UI kit (com.layer.atlas, not served; obfuscated names as its callers use them):
// a swipeable list item; a_2 is told of a swipe (item, direction).
package com.layer.atlas.util.views;

public class SwipeableItem {
    public interface a_2<T> {
        void a(T item, int direction);
    }
}
