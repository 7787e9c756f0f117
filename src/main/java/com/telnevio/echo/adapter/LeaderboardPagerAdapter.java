package com.telnevio.echo.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.telnevio.echo.R;
import com.telnevio.echo.fragments.LeaderboardFragment;
import com.telnevio.echo.fragments.LeaderboardUserFragmentList;
import com.telnevio.echo.models.User;

import java.util.List;

public class LeaderboardPagerAdapter extends FragmentPagerAdapter {

    private Context mContext;
    private LeaderboardFragment.Type mType;
    LeaderboardUserFragmentList[] fragments;

    public LeaderboardPagerAdapter(Context context,
                                   FragmentManager fm,
                                   LeaderboardFragment.Type type) {
        super(fm);
        this.mContext = context;
        this.mType = type;

        // All three fragments are created up front. Their order DAILY, WEEKLY, TOTAL must match
        // leader_tabs_titles and the indexes used by the set*ListFragment methods.
        fragments = new LeaderboardUserFragmentList[3];
        fragments[0] = LeaderboardUserFragmentList.newInstance(mType, LeaderboardUserFragmentList.Type.DAILY);
        fragments[1] = LeaderboardUserFragmentList.newInstance(mType, LeaderboardUserFragmentList.Type.WEEKLY);
        fragments[2] = LeaderboardUserFragmentList.newInstance(mType, LeaderboardUserFragmentList.Type.TOTAL);
    }

    @Override
    public Fragment getItem(int position) {
        // The same instance is returned for a position every time, so lists passed to
        // setDailyListFragment and the others reach the fragments held here (see instantiateItem).
        return fragments[position];
    }

    /**
     * After a recreation the pager shows the fragments the framework restored, not the ones made
     * above; those are the ones kept here, so the lists reach the fragments on screen.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        fragments[position] = (LeaderboardUserFragmentList) super.instantiateItem(container, position);
        return fragments[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {

        String[] titleArray = mContext.getResources().getStringArray(R.array.leader_tabs_titles);

        if (titleArray != null && titleArray.length > 0) {
            // The titles array needs three entries; an empty array gives an empty title.
            return titleArray[position];
        }

        return "";
    }


    public void setDailyListFragment(List<User> users){
        ((LeaderboardUserFragmentList)getItem(0)).setList(users);
    }

    public void setWeeklyListFragment(List<User> users){
        ((LeaderboardUserFragmentList)getItem(1)).setList(users);
    }

    public void setTotalListFragment(List<User> users){
        ((LeaderboardUserFragmentList)getItem(2)).setList(users);
    }

    @Override
    public int getCount() {
        // Must equal the length of fragments.
        return 3;
    }
}
