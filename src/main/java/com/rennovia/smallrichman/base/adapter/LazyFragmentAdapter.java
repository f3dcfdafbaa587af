/*
 * Backs a ViewPager with a fixed list of fragments and a parallel list of tab titles, both read by
 * position.
 */
package com.rennovia.smallrichman.base.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter of fragments with a title each, e.g. for TabLayout.setupWithViewPager. Fragment i
 * shows under title i.
 */
public class LazyFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFragments;
    /**
     * Stored as given, not copied. It needs an entry for every fragment position, or getPageTitle
     * throws for the positions it lacks.
     */
    private List<String> mTitles;

    public LazyFragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
