/*
 * Sets the transaction-history layout and passes the history label and false to initView. Its
 * pager gets a TransactionHistoryFragmentPagerAdapter, and setupWithViewPager makes the tab layout
 * build one tab per pager page and stay in step with swipes.
 */
package com.telnevio.echo.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;

import com.telnevio.echo.BackActivity;
import com.telnevio.echo.R;
import com.telnevio.echo.adapter.TransactionHistoryFragmentPagerAdapter;
import com.telnevio.echo.customViews.CustomViewPager;

public class TransactionHistoryActivity extends BackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);

        initView(getString(R.string.profile_lbl_history), false);

        CustomViewPager viewPager = ((CustomViewPager) findViewById(R.id.vpViewPager));
        viewPager.setAdapter(new TransactionHistoryFragmentPagerAdapter(TransactionHistoryActivity.this, getSupportFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tlTabs);
        tabLayout.setupWithViewPager(viewPager);
    }
}
