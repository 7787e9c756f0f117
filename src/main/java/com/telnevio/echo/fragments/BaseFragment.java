/*
 * Sets up the shared toolbar for fragments that extend this class, through a single initView call
 * made with the fragment's root view. It records the host activity, makes the status bar
 * translucent from Lollipop on, and opens SearchActivity or AdvanceSearchActivity with a slide-in
 * transition from the search buttons. It shows or hides the back button according to isNoBack and
 * sets the title text. Each toolbar child is looked up separately and skipped when absent, so one
 * layout can omit any of them.
 */
package com.telnevio.echo.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telnevio.echo.AdvanceSearchActivity;
import com.telnevio.echo.R;
import com.telnevio.echo.SearchActivity;
import com.telnevio.echo.commons.EchoTransition;

public class BaseFragment extends Fragment {

    /**
     * Captured in initView and used later by every click listener, so those listeners act on the
     * activity that hosted the fragment when initView ran.
     */
    Activity act;
    Toolbar toolbar;
    ImageButton imgBack;
    TextView tvtitleHeader;
    ImageButton imgAdvanceSearch;
    ImageButton btnSearch;
    /**
     * True by default, which hides the back button; a subclass must set it to false before calling
     * initView, because visibility and the back listener are decided only once, there.
     */
    Boolean isNoBack = true;

    public void initView(View view, String title, boolean isItAllCaps) {
        act = getActivity();

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // The view passed in must contain tool_bar, since every lookup below goes through toolbar
        // without a null check.
        toolbar = (Toolbar) view.findViewById(R.id.tool_bar);


        btnSearch = (ImageButton) toolbar.findViewById(R.id.btnSearch);
        if (btnSearch != null) {
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(act,SearchActivity.class);
                    act.startActivity(intent);
                    EchoTransition.transitionInFromRight(act);
                }
            });
        }


        imgAdvanceSearch = (ImageButton) toolbar.findViewById(R.id.imgAdvanceSearch);
        if (imgAdvanceSearch != null) {
            imgAdvanceSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(act,AdvanceSearchActivity.class);
                    act.startActivity(intent);
                    EchoTransition.transitionInFromRight(act);
                }
            });
        }

        imgBack = (ImageButton) toolbar.findViewById(R.id.btnBack);
        if (imgBack != null) {

            if (isNoBack) {
                imgBack.setVisibility(View.GONE);

            } else {
                imgBack.setVisibility(View.VISIBLE);

                if (imgBack != null) {
                    imgBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Hands back navigation to the host activity's own handling, then
                            // applies the same right-side transition used when opening the search
                            // screens.
                            act.onBackPressed();
                            EchoTransition.transitionInFromRight(act);
                        }
                    });
                }

            }
        }

        tvtitleHeader = (TextView) toolbar.findViewById(R.id.tvtitleHeader);

        if (tvtitleHeader != null) {
            tvtitleHeader.setAllCaps(isItAllCaps);
            tvtitleHeader.setText(title);
        }
    }

}
