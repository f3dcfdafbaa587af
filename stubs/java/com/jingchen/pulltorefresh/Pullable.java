// Part of the replacement of the jingchen pull-to-refresh library for this build: a view that tells the
// pull layouts whether it may be pulled down (at its top) or up (at its end).
package com.jingchen.pulltorefresh;

public interface Pullable {
    boolean canPullDown();

    boolean canPullUp();
}
