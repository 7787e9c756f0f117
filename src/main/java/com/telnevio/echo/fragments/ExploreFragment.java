/*
 * Builds the explore screen from six child fragments, one for each section: leaderboard users,
 * featured, trending, newest and most viewed videos, and genres. onViewCreated places the children
 * in their containers, and onResume fetches explore data through the REST service. onTaskComplete
 * then passes each JSON array from the response to its child, together with the row layout that
 * child should use. The "see all" labels get their click handlers only after a successful load,
 * and each opens a full-list activity for its section. handleProgressBar lets other code drive a
 * thin progress bar.
 */
package com.telnevio.echo.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnevio.echo.ExploreAllActivity;
import com.telnevio.echo.LeaderboardAllActivity;
import com.telnevio.echo.R;
import com.telnevio.echo.classes.GetRequestExplore;
import com.telnevio.echo.classes.GetResponseExplore;
import com.telnevio.echo.classes.GetResponseFeed;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.commons.NetWorking;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.services.RestService;

import org.json.JSONArray;
import org.json.JSONException;

public class ExploreFragment extends BaseFragment implements AsyncTaskCompleteListener<IGetResponse> {

    /**
     * The host activity, cached in onCreateView and used for dialogs, resources and starting
     * activities.
     */
    Activity act;

    /**
     * Child fragments created in onViewCreated; initExplore fills them with data once the response
     * arrives.
     */
    UserListFragment userFragment;
    VideoCardListFragment featuredFragment;
    VideoCardListFragment trendingFragment;
    VideoCardListFragment newFragment;
    VideoCardListFragment viewedFragment;
    GenreListFragment genreFragment;

    /**
     * Container views looked up in onCreateView; their ids are the targets of the child
     * transaction.
     */
    FrameLayout userFragmentContainer;
    FrameLayout featuredFragmentContainer;
    FrameLayout trendingFragmentContainer;
    FrameLayout newFragmentContainer;
    FrameLayout viewedFragmentContainer;
    FrameLayout genreFragmentContainer;

    /**
     * "See all" labels whose click handlers are set in initExplore.
     */
    TextView leadersAll, featuredAll, viewedAll, trendingAll, newAll;
    ProgressDialog progresDialogAsyncTask;
    ProgressBar pbProgress;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The child fragment manager ties the section fragments to this fragment's lifecycle.
        FragmentManager fm = getChildFragmentManager();

        // All six placements go into one transaction and are committed together. Replace removes
        // any fragment already in a container, so creating the view again does not stack copies.
        FragmentTransaction fft = fm.beginTransaction();

        featuredFragment = new VideoCardListFragment();
        fft.replace(R.id.featuredFragmentContainer, featuredFragment);

        trendingFragment = new VideoCardListFragment();
        fft.replace(R.id.trendingFragmentContainer, trendingFragment);

        newFragment = new VideoCardListFragment();
        fft.replace(R.id.newFragmentContainer, newFragment);

        viewedFragment = new VideoCardListFragment();
        fft.replace(R.id.viewedFragmentContainer, viewedFragment);

        genreFragment = new GenreListFragment();
        fft.replace(R.id.genreFragmentContainer, genreFragment);

        userFragment = new UserListFragment();
        fft.replace(R.id.userFragmentContainer, userFragment);

        fft.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View viewExplore = inflater.inflate(R.layout.fragment_explore, container, false);
        // Cached for the dialog, alerts and intents built later in the callbacks.
        act = getActivity();

        leadersAll = (TextView) viewExplore.findViewById(R.id.leaderboardAll);
        featuredAll = (TextView) viewExplore.findViewById(R.id.featuredAll);
        viewedAll = (TextView) viewExplore.findViewById(R.id.viewedAll);
        trendingAll = (TextView) viewExplore.findViewById(R.id.trendingAll);
        newAll = (TextView) viewExplore.findViewById(R.id.newAll);

        userFragmentContainer = (FrameLayout) viewExplore.findViewById(R.id.userFragmentContainer);
        featuredFragmentContainer = (FrameLayout) viewExplore.findViewById(R.id.featuredFragmentContainer);
        trendingFragmentContainer = (FrameLayout) viewExplore.findViewById(R.id.trendingFragmentContainer);
        newFragmentContainer = (FrameLayout) viewExplore.findViewById(R.id.newFragmentContainer);
        viewedFragmentContainer = (FrameLayout) viewExplore.findViewById(R.id.viewedFragmentContainer);
        genreFragmentContainer = (FrameLayout) viewExplore.findViewById(R.id.genreFragmentContainer);

        pbProgress = (ProgressBar) viewExplore.findViewById(R.id.pbProgress);
        // Tints the bar's progress drawable a fixed blue; SRC_IN keeps the drawable's shape and
        // replaces its color.
        pbProgress.getProgressDrawable().setColorFilter(Color.parseColor("#0064fe"), PorterDuff.Mode.SRC_IN);
        super.initView(viewExplore, getResources().getString(R.string.explore_header_title), false);
        return viewExplore;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume fetches the explore data again and shows the blocking dialog, since
        // getExplore is passed true.
        getExplore(true);
    }

    /**
     * isFirstCall only decides whether the wait dialog appears; the request is sent either way.
     */
    private void getExplore(Boolean isFirstCall) {
        if (isFirstCall) {
            progresDialogAsyncTask = new ProgressDialog(act);
            progresDialogAsyncTask.setCancelable(false);
            progresDialogAsyncTask.setCanceledOnTouchOutside(false);
            progresDialogAsyncTask.setMessage(act.getResources().getString(R.string.waitText));
            progresDialogAsyncTask.show();
        }
        GetRequestExplore getRequestExplore = new GetRequestExplore();
        // The answer comes back through onTaskComplete or onTaskError on this fragment.
        RestService.getResponseService().getExplore(act, this, getRequestExplore);
    }

    /**
     * Expects a GetResponseExplore; onTaskComplete checks both the type and code 200 before
     * calling it.
     */
    private void initExplore(IGetResponse getResponse) {
        GetResponseExplore getResponseExplore = (GetResponseExplore) getResponse;
        try {
            //user list
            JSONArray jsonCollection = getResponseExplore.getExploreData().getJSONArray("leaderboard");
            userFragment.setCollection(jsonCollection)
                    .createList(R.layout.fragment_user_leaderboard_item);

            jsonCollection = getResponseExplore.getExploreData().getJSONArray("featured");
            featuredFragment.setCollection(jsonCollection)
                    .createList(R.layout.fragment_video_featured_item);

            jsonCollection = getResponseExplore.getExploreData().getJSONArray("trending");
            trendingFragment.setCollection(jsonCollection)
                    .createList(R.layout.fragment_video_generic_item);

            jsonCollection = getResponseExplore.getExploreData().getJSONArray("most_viewed");
            viewedFragment.setCollection(jsonCollection)
                    .createList(R.layout.fragment_video_generic_item);

            // The "last" array fills the new-videos section, whose "see all" label opens with type
            // "new".
            jsonCollection = getResponseExplore.getExploreData().getJSONArray("last");
            newFragment.setCollection(jsonCollection)
                    .createList(R.layout.fragment_video_generic_item);

            // Genres come from the app's configuration object, not from the response.
            genreFragment.setCollection(EchoApp.configObject.getGenres())
                    .createList();

            // Handlers are attached only here, so the labels do nothing until a load succeeds.
            // Each later successful load replaces the earlier listener.
            leadersAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(act, LeaderboardAllActivity.class);
                    act.startActivity(intent);
                    EchoTransition.transitionInFromRight(act);
                }
            });

            featuredAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(act, ExploreAllActivity.class);
                    // The type extra names the section for the opened activity; the four values
                    // used are featured, viewed, trending and new.
                    intent.putExtra("type", "featured");
                    act.startActivity(intent);
                    EchoTransition.transitionInFromRight(act);
                }
            });

            viewedAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(act, ExploreAllActivity.class);
                    intent.putExtra("type", "viewed");
                    act.startActivity(intent);
                    EchoTransition.transitionInFromRight(act);
                }
            });

            trendingAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(act, ExploreAllActivity.class);
                    intent.putExtra("type", "trending");
                    act.startActivity(intent);
                    EchoTransition.transitionInFromRight(act);
                }
            });

            newAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(act, ExploreAllActivity.class);
                    intent.putExtra("type", "new");
                    act.startActivity(intent);
                    EchoTransition.transitionInFromRight(act);
                }
            });

        } catch (JSONException e) {

        }
    }

    @Override
    public void onTaskComplete(IGetResponse getResponse) {
        // Only an explore response is handled. The dialog is closed first; code 200 then loads the
        // sections, and any other code goes to the error path.
        if (getResponse instanceof GetResponseExplore) {
            if (progresDialogAsyncTask != null)
                progresDialogAsyncTask.dismiss();

            if (((GetResponseExplore) getResponse).code == 200) {
                initExplore(getResponse);
            } else {
                onTaskError(getResponse);
            }
        }
    }

    @Override
    public void onTaskError(IGetResponse getResponse) {
        if (progresDialogAsyncTask != null)
            progresDialogAsyncTask.dismiss();

        String error = "";
        // The message depends on connectivity at the moment of failure: a network error when
        // offline, otherwise the generic error.
        if (!NetWorking.getInstance().isNetworkAvailable(act)) {
            error = act.getResources().getString(R.string.error_network);
        } else {
            error = act.getResources().getString(R.string.error_generic);
            if (getResponse instanceof GetResponseFeed)
                error = act.getResources().getString(R.string.error_generic);
        }

        // An empty message suppresses the alert.
        if (error.length() > 0) {
            EchoApp.showAlertError(act, error);
        }
    }

    /**
     * Values under 100 show the bar and set its progress, and 100 or more hides it; for example,
     * 40 shows the bar at 40 and 100 hides it.
     */
    public void handleProgressBar(int progress) {
        if (progress < 100) {
            if (pbProgress.getVisibility() != View.VISIBLE)
                pbProgress.setVisibility(View.VISIBLE);
            pbProgress.setProgress(progress);
        } else
            pbProgress.setVisibility(View.GONE);
    }
}
