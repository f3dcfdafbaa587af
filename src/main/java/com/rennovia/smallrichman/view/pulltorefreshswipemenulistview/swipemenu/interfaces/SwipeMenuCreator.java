package com.rennovia.smallrichman.view.pulltorefreshswipemenulistview.swipemenu.interfaces;

import com.rennovia.smallrichman.view.pulltorefreshswipemenulistview.swipemenu.bean.SwipeMenu;

/**
 * Fills the swipe menu of a row.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
