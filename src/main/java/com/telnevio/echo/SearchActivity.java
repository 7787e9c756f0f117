package com.telnevio.echo;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.telnevio.echo.fragments.SearchFragment;

public class SearchActivity extends BackActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Replacing rather than adding leaves a single SearchFragment in the container. After a
        // recreation the restored one, with the user's search, is kept.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            ft.replace(R.id.search_fragment, new SearchFragment());
            ft.commit();
        }
    }
}
