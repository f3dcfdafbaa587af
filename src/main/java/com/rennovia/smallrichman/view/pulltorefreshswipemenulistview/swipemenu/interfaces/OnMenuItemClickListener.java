package com.rennovia.smallrichman.view.pulltorefreshswipemenulistview.swipemenu.interfaces;

import com.rennovia.smallrichman.view.pulltorefreshswipemenulistview.swipemenu.bean.SwipeMenu;

/**
 * Tap on a menu item: position is the row's adapter position, index the item's place in the menu.
 */
public interface OnMenuItemClickListener {
    void onMenuItemClick(int position, SwipeMenu menu, int index);
}
