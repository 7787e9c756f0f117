/*
 * Supplies a two-page pager for one challenge: page 0 holds the info fragment and page 1 the
 * challenger list, both built from the Challenge given to the constructor. Tab titles come from a
 * string array resource indexed by page.
 */
package com.telnevio.echo.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telnevio.echo.R;
import com.telnevio.echo.fragments.ChallengeDetailChallengerListFragment;
import com.telnevio.echo.fragments.ChallengeDetailInfoFragment;
import com.telnevio.echo.models.Challenge;

public class ChallengeDetailFragmentPagerAdapter extends FragmentPagerAdapter {

    private Context mContext;
    Challenge mChallenge;

    public ChallengeDetailFragmentPagerAdapter(Context context, FragmentManager fm, Challenge challenge) {
        super(fm);
        mContext = context;
        mChallenge = challenge;
    }

    @Override
    public Fragment getItem(int position) {
        // Only positions 0 and 1 are requested, since getCount returns 2; any other position
        // yields null.
        switch (position) {
            case 0:
                return ChallengeDetailInfoFragment.newInstance(mChallenge);
            case 1:
                return ChallengeDetailChallengerListFragment.newInstance(mChallenge);
        }
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public int getItemPosition(Object object) {
        if (object instanceof Updateable)
            ((Updateable)object).update();
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String[] mTitles = mContext.getResources().getStringArray(R.array.challenge_tabs_titles);
        if (mTitles != null && mTitles.length > 0) {
            return mTitles[position];
        } else {
            return null;
        }
    }

    public interface Updateable {
        public void update();
    }
}
