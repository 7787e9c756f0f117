/*
 * Feeds a two-page pager with transaction history fragments: page 0 shows coins and page 1 shows
 * points. Tab titles come from a string array resource, indexed by page position.
 */
package com.telnevio.echo.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telnevio.echo.R;
import com.telnevio.echo.fragments.TransactionHistoryFragment;

public class TransactionHistoryFragmentPagerAdapter extends FragmentPagerAdapter {

    private Context mContext;

    public TransactionHistoryFragmentPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int index) {
        switch (index) {
            case 0:
                return TransactionHistoryFragment.newInstance(TransactionHistoryFragment.TransactionType.COINS);
            case 1:
                return TransactionHistoryFragment.newInstance(TransactionHistoryFragment.TransactionType.POINTS);
            default:
                // getCount returns 2, so the pager only asks for indices 0 and 1.
                return null;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title array must hold an entry for every page. An empty array gives "", and an array
        // with a single entry throws ArrayIndexOutOfBoundsException for page 1.
        String[] historyTitles = mContext.getResources().getStringArray(R.array.history_tabs_titles);
        if (historyTitles != null && historyTitles.length > 0) {
            return historyTitles[position];
        }
        return "";
    }
}
