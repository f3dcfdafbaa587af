package com.rennovia.smallrichman.view.pulltorefreshswipemenulistview.swipemenu.interfaces;

/**
 * Start and end of a sideways swipe on the row at an adapter position.
 */
public interface OnSwipeListener {
    void onSwipeStart(int position);

    void onSwipeEnd(int position);
}
