/*
 * Hosts the inbox as tabs over a swipeable pager. InboxFragmentPagerAdapter supplies the pages
 * through the child fragment manager, the TabLayout builds its tabs from that pager, and
 * BaseFragment.initView sets the screen header to the inbox title.
 */
package com.telnevio.echo.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnevio.echo.R;
import com.telnevio.echo.adapter.InboxFragmentPagerAdapter;
import com.telnevio.echo.customViews.CustomViewPager;

public class InboxFragment extends BaseFragment
{
    Activity act;
    public InboxFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_inbox, container, false);

        act = getActivity();

        CustomViewPager customViewPager = (CustomViewPager) mainView.findViewById(R.id.vpViewPager);
        // The child fragment manager nests the page fragments inside this one, so they share its
        // lifecycle.
        customViewPager.setAdapter(new InboxFragmentPagerAdapter(getContext(), getChildFragmentManager()));

        TabLayout tabLayout = (TabLayout) mainView.findViewById(R.id.tlTabs);
        // This is called after the adapter is set, so the tabs are created from the adapter's
        // pages.
        tabLayout.setupWithViewPager(customViewPager);

        super.initView(mainView, getResources().getString(R.string.inbox_header_title), false);
        return mainView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }


}
