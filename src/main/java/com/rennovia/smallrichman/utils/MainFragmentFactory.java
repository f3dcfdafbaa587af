/*
 * Returns the main screen's tab fragment for a position. Each of the five fragments is created on
 * its first request and cached in a static map, so later requests get the same instance. Positions
 * outside 0 to 4 produce null, and nothing is stored for them.
 */
package com.rennovia.smallrichman.utils;

import android.support.v4.app.Fragment;

import com.rennovia.smallrichman.ui.carInsurance.MainInsureFragement;
import com.rennovia.smallrichman.ui.discover.MainDiscoverFragment;
import com.rennovia.smallrichman.ui.index.MainHomeFragement;
import com.rennovia.smallrichman.ui.loan.MainLoanFragment;
import com.rennovia.smallrichman.ui.mine.MainMineFragment;

import java.util.HashMap;

/**
 * 首页五个 tab 的 Fragment，位置同 MainActivity 的 tab 顺序；每个只创建一次，之后返回同一个。
 */
public class MainFragmentFactory {

    /**
     * Static, so the cached fragments are shared by every caller. Nothing here removes them.
     */
    private static HashMap<Integer, Fragment> mFragments = new HashMap<>();

    /**
     * @param position 0 首页, 1 贷款, 2 车险, 3 发现, 4 我的
     * @return 其他位置返回 null（暂未开放）
     */
    public static Fragment createFragment(int position) {
        Fragment fragment = mFragments.get(position);
        if (fragment == null) {
            switch (position) {
                case 0:
                    fragment = new MainHomeFragement();
                    break;
                case 1:
                    fragment = new MainLoanFragment();
                    break;
                case 2:
                    fragment = new MainInsureFragement();
                    break;
                case 3:
                    fragment = new MainDiscoverFragment();
                    break;
                case 4:
                    fragment = new MainMineFragment();
                    break;
            }
            // Only real fragments are cached, so an unknown position keeps returning null instead
            // of storing a null entry.
            if (fragment != null) {
                mFragments.put(position, fragment);
            }
        }
        return fragment;
    }
}
