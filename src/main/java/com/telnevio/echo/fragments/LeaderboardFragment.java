/*
 * Loads an artist or collaborator leaderboard when the view is created and fills three pager
 * pages: daily, weekly and total. Under the pager, a "me" row shows the current user's rank for
 * the selected page. The board type and the page to open first come from the arguments.
 * onTaskComplete uses Gson to turn each period's JSON into a user list for the adapter. It also
 * stores each period's own user and position in parallel arrays whose indices 0 to 2 match the
 * pager positions. onPageSelected redraws the "me" row from those arrays, and failures show an
 * alert.
 */
package com.telnevio.echo.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.telnevio.echo.LeaderboardAllActivity;
import com.telnevio.echo.R;
import com.telnevio.echo.adapter.LeaderboardPagerAdapter;
import com.telnevio.echo.classes.GetRequestLeaderboard;
import com.telnevio.echo.classes.GetResponseLeaderboard;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.NetWorking;
import com.telnevio.echo.customViews.CustomViewPager;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.models.User;
import com.telnevio.echo.services.RestService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardFragment extends Fragment implements AsyncTaskCompleteListener<IGetResponse>, ViewPager.OnPageChangeListener {

    /**
     * Chooses which endpoint getLeaderboard calls; the "me" row is shown only for ARTISTS.
     */
    public enum Type {
        ARTISTS,
        COLLABORATORS
    }

    private static final String BOARD_TYPE_ARGUMENTS_KEY = "com.telnevio.echo.fragments.LeaderboardFragment.boardType";
    private static final String TYPE_ARGUMENTS_KEY = "com.telnevio.echo.fragments.LeaderboardFragment.type";

    CustomViewPager vpViewPager;
    TabLayout tlTabs;
    Activity act;
    View vMe;

    LeaderboardPagerAdapter mPagerAdapter;
    ProgressDialog progresDialogAsyncTask;

    /**
     * mBoardType selects the list to load; mType selects the page to open first after loading.
     */
    private Type mBoardType;
    LeaderboardAllActivity.LeaderBoardType mType;

    /**
     * Indexed by pager position (0 daily, 1 weekly, 2 total); a null user or a position of -1
     * means no rank for that period.
     */
    private User[] me;
    private int[] mePosition;

    /**
     * A null type stores nothing, so onCreateView falls back to DAILY.
     */
    public static LeaderboardFragment newInstance (Type boardType, LeaderboardAllActivity.LeaderBoardType type) {
        LeaderboardFragment newFragment = new LeaderboardFragment();

        Bundle args = new Bundle();
        args.putSerializable(BOARD_TYPE_ARGUMENTS_KEY, boardType);
        if ( type != null ) {
            args.putSerializable(TYPE_ARGUMENTS_KEY, type);
        }//if

        newFragment.setArguments(args);

        return newFragment;
    }

    public LeaderboardFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_leaderboard, container, false);
        act = getActivity();

        // A missing board type defaults to ARTISTS.
        Type bt = (Type) getArguments().getSerializable(BOARD_TYPE_ARGUMENTS_KEY);
        if (bt != null) {
            mBoardType = bt;
        }
        else {
            mBoardType = Type.ARTISTS;
        }

        mType = (LeaderboardAllActivity.LeaderBoardType) getArguments().getSerializable(TYPE_ARGUMENTS_KEY);
        // Clearing the stored type means the requested page is applied only once; later view
        // creations read null from the same arguments and open on the daily page.
        getArguments().putSerializable(TYPE_ARGUMENTS_KEY, null);
        if ( mType == null ) {
            mType = LeaderboardAllActivity.LeaderBoardType.DAILY;
        }//if

        // Reset on every view creation, before the request is sent, so values from an earlier view
        // are not shown against new data.
        me = new User[3];
        mePosition = new int[] {-1,-1,-1};

        // ViewPager and its adapters use support library
        // fragments, so use getChildFragmentManager.
        vpViewPager = (CustomViewPager) mainView.findViewById(R.id.vpViewPager);
        // With three pages, a limit of 3 keeps every page alive, and all of them are filled from
        // one response.
        vpViewPager.setOffscreenPageLimit(3);
        vpViewPager.addOnPageChangeListener(this);

        mPagerAdapter = new LeaderboardPagerAdapter(getContext(), getChildFragmentManager(), mBoardType);

        vpViewPager.setAdapter(mPagerAdapter);
        tlTabs = (TabLayout) mainView.findViewById(R.id.tlTabs);
        tlTabs.setupWithViewPager(vpViewPager);

        progresDialogAsyncTask = new ProgressDialog(getContext());
        progresDialogAsyncTask.setCancelable(false);
        progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        progresDialogAsyncTask.setMessage(getResources().getString(R.string.waitText));

        vMe = mainView.findViewById(R.id.vMe);

        // The request is sent last because the response handler uses the adapter, the tabs, vMe
        // and the progress dialog created above.
        getLeaderboard();

        return mainView;
    }

    private void getLeaderboard() {
        progresDialogAsyncTask.show();
        GetRequestLeaderboard data = new GetRequestLeaderboard();
        switch (mBoardType) {
            case ARTISTS:
                RestService.getResponseService().getLeaderboard(getContext(), this, data);
                break;
            case COLLABORATORS:
                RestService.getResponseService().getLeaderboardContributors(getContext(), this, data);
                break;
        }
    }

    @Override
    public void onTaskComplete(IGetResponse result) {
        if (progresDialogAsyncTask != null) progresDialogAsyncTask.dismiss();

        if (result instanceof GetResponseLeaderboard) {
            GetResponseLeaderboard response = (GetResponseLeaderboard)result;
            // Any code other than 200 goes to onTaskError. A 200 response with null data only
            // closes the dialog and leaves the pages empty.
            if (response.code == 200) {
                JSONObject data = response.getData();
                if (data != null) {
                    mPagerAdapter.setDailyListFragment(getListFromJsonObject(data, "daily"));
                    mPagerAdapter.setWeeklyListFragment(getListFromJsonObject(data, "weekly"));
                    mPagerAdapter.setTotalListFragment(getListFromJsonObject(data, "total"));

                    // The indices 0, 1 and 2 written here must match the pager order that
                    // setMeLayoutAtPosition reads by position.
                    getMeFromJsonObject(data, "daily", 0);
                    getMeFromJsonObject(data, "weekly", 1);
                    getMeFromJsonObject(data, "total", 2);
                    // The row is drawn for the current tab first; if the switch below moves the
                    // pager, onPageSelected draws it again for the new page.
                    setMeLayoutAtPosition(tlTabs.getSelectedTabPosition());

                    // DAILY has no case and leaves the pager on its current page; WEEKLY moves to
                    // page 1 and TOTAL to page 2.
                    switch ( mType ) {
                        case WEEKLY:
                            vpViewPager.setCurrentItem(1);
                            break;
                        case TOTAL:
                            vpViewPager.setCurrentItem(2);
                            break;
                    }//switch
                }
            }//if
            else {
                onTaskError(result);
            }
        }
    }

    @Override
    public void onTaskError(IGetResponse result) {
        if (progresDialogAsyncTask != null) progresDialogAsyncTask.dismiss();

        String msg = getResources().getString(R.string.error_generic);

        if (progresDialogAsyncTask != null) progresDialogAsyncTask.dismiss();

        // When there is no network, the network message wins over any error text from the server.
        if (!NetWorking.getInstance().isNetworkAvailable(getContext())) {
            msg = getResources().getString(R.string.error_network);
        }//if
        else if( result instanceof GetResponseLeaderboard ){
            GetResponseLeaderboard resp = (GetResponseLeaderboard) result;
            if (resp.error != null && resp.error.length() > 0) {
                msg = resp.error;
            }
        }//else if
        if ( msg.length() > 0 ){
            EchoApp.showAlertError(getContext(), msg);
        }//if
    }

    /**
     * Any JSONException, such as a missing key or a value of the wrong type, yields an empty list,
     * so the adapter always receives a mutable list.
     */
    private List<User> getListFromJsonObject(JSONObject json, String key) {
        try {
            JSONObject obj = json.getJSONObject(key);
            if (obj != null) {
                User[] users = (new Gson()).fromJson(obj.getJSONArray("users").toString(), User[].class);
                if (users != null) {
                    return new ArrayList<>(Arrays.asList(users));
                }
            }
        }
        catch (JSONException e) {
            // Ignore
        }
        return new ArrayList<>();
    }

    /**
     * A slot is filled only when "me", "position" and "user" are all present; otherwise it keeps
     * the null and -1 set in onCreateView. For example, a weekly block without "me" leaves index 1
     * empty, which hides the row on page 1.
     */
    private void getMeFromJsonObject(JSONObject json, String key, int index) {
        try {
            JSONObject obj = json.getJSONObject(key);
            if (obj != null && !obj.isNull("me")) {
                JSONObject jObj = obj.getJSONObject("me");
                if (jObj != null && !jObj.isNull("position") && !jObj.isNull("user")) {
                    me[index] = (new Gson()).fromJson(jObj.getJSONObject("user").toString(), User.class);
                    mePosition[index] = jObj.getInt("position");
                }
            }
        }
        catch (JSONException e) {
            // Ignore
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setMeLayoutAtPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void setMeLayoutAtPosition(int position) {

        // position must be 0 to 2, matching the three-element arrays and the three pages.
        User myself = me[position];
        // For COLLABORATORS the row is always hidden, whatever rank data exists.
        if (mBoardType == Type.ARTISTS && myself != null && mePosition[position] != -1) {
            vMe.setVisibility(View.VISIBLE);

            // Each page shows the resonance for its own period; the total page uses getResonance.
            Integer resonance = 0;
            switch (position) {
                case 0:
                    resonance = myself.getResonance_daily();
                    break;
                case 1:
                    resonance = myself.getResonance_weekly();
                    break;
                case 2:
                    resonance = myself.getResonance();
                    break;
            }

            TextView tvName = (TextView) vMe.findViewById(R.id.tvName);
            TextView tvResonance = (TextView) vMe.findViewById(R.id.tvResonance);
            ImageView imgPhoto = (ImageView) vMe.findViewById(R.id.imgUser);
            ImageView imgPodium = (ImageView) vMe.findViewById(R.id.imgPodium);
            TextView tvPostPodium = (TextView) vMe.findViewById(R.id.tvPostPodium);

            tvName.setText(myself.getFirstname());
            tvResonance.setText(String.valueOf(resonance));

            // Ranks 1 to 3 show a gold, silver or bronze medal; any other rank shows its number
            // instead. For example, rank 7 hides the medal and shows "7".
            int pos = mePosition[position];
            if (pos == 1) {
                imgPodium.setVisibility(View.VISIBLE);
                tvPostPodium.setVisibility(View.INVISIBLE);
                imgPodium.setImageDrawable(EchoApp.getDrawable(act, R.drawable.medal_gold));
            }
            else if (pos == 2) {
                imgPodium.setVisibility(View.VISIBLE);
                tvPostPodium.setVisibility(View.INVISIBLE);
                imgPodium.setImageDrawable(EchoApp.getDrawable(act, R.drawable.medal_silver));
            }
            else if (pos == 3) {
                imgPodium.setVisibility(View.VISIBLE);
                tvPostPodium.setVisibility(View.INVISIBLE);
                imgPodium.setImageDrawable(EchoApp.getDrawable(act, R.drawable.medal_bronze));
            }
            else {
                imgPodium.setVisibility(View.INVISIBLE);
                tvPostPodium.setVisibility(View.VISIBLE);
                tvPostPodium.setText(String.valueOf(pos));
            }

            // Loads the user's image as a bitmap, center-cropped, with profile_preview shown while
            // loading and on failure.
            Glide
                .with(act)
                .load(myself.getS3_image_url())
                .asBitmap()
                .centerCrop()
                .error(R.drawable.profile_preview)
                .placeholder(R.drawable.profile_preview)
                .into(new BitmapImageViewTarget(imgPhoto) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Overriding setResource lets the bitmap be shown as a circle instead of
                        // the raw square image.
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(act.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        imgPhoto.setImageDrawable(circularBitmapDrawable);
                    }
                });
        }
        else {
            // GONE rather than INVISIBLE, so the hidden row takes no space in the layout.
            vMe.setVisibility(View.GONE);
        }
    }
}
