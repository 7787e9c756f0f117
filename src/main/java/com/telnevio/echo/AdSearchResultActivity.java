/*
 * Shows the advanced search results on two pages, artists then bands, under a tab row of two
 * buttons and an underline cursor. Tapping a tab sets isBand and recolors both buttons. moveCursor
 * then switches the pager page and slides the cursor under the tapped button. The cursor is sized
 * to half the screen width, one slot per tab.
 */
package com.telnevio.echo;

import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telnevio.echo.adapter.FragmentAdapter;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.customViews.CustomViewPager;
import com.telnevio.echo.fragments.SearchResultArtistFragment;
import com.telnevio.echo.fragments.SearchResultBandFragment;

import java.util.List;
import java.util.Vector;

public class AdSearchResultActivity extends BackActivity {

    /**
     * Chooses the pager page in moveCursor: false gives page 0 (artists), true gives page 1
     * (bands).
     */
    Boolean isBand = false;
    LinearLayout lineCursor;
    Button btnArtist, btnBand;
    CustomViewPager viewPager;
    int widthScreen = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_search_result);

        lineCursor = (LinearLayout) findViewById(R.id.lineCursor);
        btnArtist = (Button) findViewById(R.id.btnArtist);
        btnBand = (Button) findViewById(R.id.btnBand);
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);

        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        widthScreen = point.x;
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) lineCursor.getLayoutParams();
        // Half the screen width, e.g. 540 px on a 1080 px display, so the cursor covers exactly
        // one of the two tabs.
        marginLayoutParams.width = widthScreen / 2;
        lineCursor.setLayoutParams(marginLayoutParams);

        btnArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Must be set before moveCursor, which reads it to choose the page.
                isBand = false;
                btnArtist.setTextColor(EchoApp.getColor(AdSearchResultActivity.this, R.color.buttonBorderColor));
                btnBand.setTextColor(EchoApp.getColor(AdSearchResultActivity.this, R.color.text_color_fan));
                moveCursor(btnArtist);
            }
        });

        btnBand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isBand = true;
                btnBand.setTextColor(EchoApp.getColor(AdSearchResultActivity.this, R.color.buttonBorderColor));
                btnArtist.setTextColor(EchoApp.getColor(AdSearchResultActivity.this, R.color.text_color_fan));
                moveCursor(btnBand);
            }
        });

        initViewPager();
        super.initView(getResources().getString(R.string.advance_search_header_title), false);
    }

    private void moveCursor(Button button) {

        // The page switch is driven by isBand, not by which button was passed in; the button only
        // supplies the animation target.
        if (isBand) {
            viewPager.setCurrentItem(1);
        }
        else {
            viewPager.setCurrentItem(0);
        }

        // Animates translationX from the cursor's current x to the tapped button's x over 500 ms;
        // getX already includes earlier translation, so repeated taps slide from wherever the
        // cursor sits.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(lineCursor, "translationX", lineCursor.getX(), button.getX());
        objectAnimator.setDuration(500);
        objectAnimator.start();
    }

    private void initViewPager() {
        // Order matters: index 0 is the artist page and index 1 the band page, matching the
        // indices moveCursor uses.
        List<Fragment> fragmentList = new Vector<>();
        fragmentList.add(Fragment.instantiate(AdSearchResultActivity.this, SearchResultArtistFragment.class.getName()));
        fragmentList.add(Fragment.instantiate(AdSearchResultActivity.this, SearchResultBandFragment.class.getName()));
        FragmentAdapter fragmentAdapter = new FragmentAdapter(super.getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(fragmentAdapter);
    }
}
