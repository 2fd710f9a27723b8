// Stand-in for the Layer Atlas UI kit (com.layer.atlas, not served):
// a swipeable list item; its OnSwipeListener is told of a swipe (item, direction).
package com.layer.atlas.util.views;

public class SwipeableItem {
    public static abstract class OnSwipeListener<T> {
        public abstract void onSwipe(T item, int direction);
    }
}
