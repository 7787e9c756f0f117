/*
 * Supplies a two-tab inbox pager: position 0 is the message group list and position 1 is the
 * notification list, and tab titles are read by position from the inbox_tabs_titles string array.
 * getItem builds a new fragment on each call; FragmentPagerAdapter calls it only when the
 * FragmentManager does not already hold a fragment for that position.
 */
package com.telnevio.echo.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telnevio.echo.R;
import com.telnevio.echo.fragments.MessageGroupListFragment;
import com.telnevio.echo.fragments.NotificationListFragment;

public class InboxFragmentPagerAdapter extends FragmentPagerAdapter {

    private Context mContext;

    public InboxFragmentPagerAdapter(Context context,
                                     FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new MessageGroupListFragment();
            case 1:
                return new NotificationListFragment();
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {

        String[] titleArray = mContext.getResources().getStringArray(R.array.inbox_tabs_titles);

        if (titleArray != null && titleArray.length > 0) {
            return titleArray[position];
        }

        return null;
    }

    @Override
    public int getCount() {
        // Must match the cases handled in getItem.
        return 2;
    }
}
