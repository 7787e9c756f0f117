/*
 * Feeds a ViewPager one fragment per list entry: getCount reports the list size and getItem
 * returns the entry at the page index.
 */
package com.telnevio.echo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment of the given list, in list order.
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    /**
     * Held by reference, not copied, so the caller's list decides the pages.
     */
    private List<Fragment> mFragments;

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int index) {
        return mFragments.get(index);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
