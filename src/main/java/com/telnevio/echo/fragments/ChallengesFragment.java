/*
 * Shows a paged list of challenges, loading twenty at a time from the REST service when the
 * fragment resumes, on pull-to-refresh and as the user scrolls near the end. Results arrive in
 * onTaskComplete. It appends rows to challengeList, which ChallengeListAdapter was built with, and
 * adds a "previous challenges" header where past challenges begin. The restartData flag, set by
 * getChallenges, tells that callback whether to clear the list first. A tap on a challenge or a
 * sponsor opens ChallengeActivity or WebActivity with a slide-in transition.
 */
package com.telnevio.echo.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnevio.echo.ChallengeActivity;
import com.telnevio.echo.R;
import com.telnevio.echo.WebActivity;
import com.telnevio.echo.adapter.ChallengeListAdapter;
import com.telnevio.echo.classes.GetRequestChallenges;
import com.telnevio.echo.classes.GetResponseChallenges;
import com.telnevio.echo.classes.SectionOrRow;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.decorators.SpacesItemDecorationNew;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.listeners.EndlessRecyclerViewScrollListener;
import com.telnevio.echo.models.Challenge;
import com.telnevio.echo.services.RestService;

import java.util.ArrayList;
import java.util.List;

public class ChallengesFragment extends BaseFragment implements AsyncTaskCompleteListener<IGetResponse>, ChallengeListAdapter.ChallengeListAdapterListener {
    /**
     * Rows mix challenges and section titles; onTaskComplete edits this list and then notifies
     * mListAdapter of the change.
     */
    private List<SectionOrRow<Challenge>> challengeList = new ArrayList<>();
    ChallengeListAdapter mListAdapter;
    Activity act;
    ProgressDialog progresDialogAsyncTask;
    SwipeRefreshLayout srlSwipe;
    /**
     * Set by getChallenges to true when the request asked for page 0, so the response replaces the
     * list instead of extending it.
     */
    boolean restartData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        act = getActivity();
        View view = inflater.inflate(R.layout.fragment_challenges, container, false);
        super.initView(view, getResources().getString(R.string.challenges_header_title), false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rvList);
        mListAdapter = new ChallengeListAdapter(getContext(), challengeList, this);

        SpacesItemDecorationNew decoration = new SpacesItemDecorationNew(act);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(mListAdapter);

        // The endless scroll listener passes the next page number as the user nears the bottom,
        // and each page maps to an offset of page * 20.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                getChallenges(page);
            }
        });

        srlSwipe = (SwipeRefreshLayout) view.findViewById(R.id.srlSwipe);
        srlSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Pull-to-refresh reloads from page 0, which sets restartData so the list is
                // rebuilt.
                getChallenges(0);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first page is reloaded on every resume, so returning from a challenge screen
        // refreshes the list.
        getChallenges(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the pending challenges request once the views it would update are gone.
        RestService.getResponseService().cancelGetChallengesTask();
    }

    void getChallenges(int page) {
        // The blocking dialog appears only while the list is empty; later pages and refreshes show
        // no dialog.
        if (mListAdapter.getItemCount() == 0)
            showLoader();

        restartData = page == 0;
        // Passes 20 and page * 20 for a page size of twenty, so page 2 passes 20 and 40.
        GetRequestChallenges getRequestChallenges = new GetRequestChallenges(20, page * 20);
        RestService.getResponseService().getChallenges(act, this, getRequestChallenges);
    }

    private void showLoader() {
        progresDialogAsyncTask = new ProgressDialog(act);
        progresDialogAsyncTask.setCancelable(false);
        progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        progresDialogAsyncTask.setMessage(act.getResources().getString(R.string.waitText));
        progresDialogAsyncTask.show();
    }

    @Override
    public void onTaskComplete(IGetResponse getResponse) {
        // The dialog and the swipe spinner are both closed before any result is handled, including
        // a null one.
        if (progresDialogAsyncTask != null) {
            progresDialogAsyncTask.dismiss();
        }

        if (srlSwipe.isRefreshing())
            srlSwipe.setRefreshing(false);

        // A null response is treated as a failure and shows the no-data alert.
        if (getResponse == null) {
            onTaskError(null);
            return;
        }

        if (getResponse instanceof GetResponseChallenges) {
            if (restartData)
                this.challengeList.clear();
            // The size is read after any clear, so on a restart curSize is 0; it marks where the
            // inserted range starts.
            final  int curSize = mListAdapter.getItemCount();
            GetResponseChallenges responseChallenges = (GetResponseChallenges) getResponse;
            ArrayList<Challenge> challenges = responseChallenges.getChallengeList();

            if (challenges.size() > 0) {
                for (int i = 0; i < challenges.size(); i++) {
                    // insert the "previous challenges" section header before the first past challenge
                    if (challenges.get(i).getStatus() == Challenge.ChallengeStatus.PAST) {
                        // A header is added when the list is empty or its last row is an active
                        // challenge, so each run of past challenges gets only one header. Example:
                        // with the rows [active A], past B arrives; the last row is A, so the
                        // header goes before B. Past C then follows B with no new header. A header
                        // row has a null value, which skips the status check.
                        if (this.challengeList.size() == 0 || (this.challengeList.get(this.challengeList.size() - 1).getValue() != null && this.challengeList.get(this.challengeList.size() - 1).getValue().getStatus() == Challenge.ChallengeStatus.ACTIVE))
                            this.challengeList.add(new SectionOrRow(getString(R.string.previous_challenges)));
                    }
                    this.challengeList.add(new SectionOrRow(challenges.get(i)));
                }
            }
            // An appended page notifies only the range from curSize to the new size; a restart
            // replaces everything, so the whole data set is refreshed.
            if (!restartData)
                mListAdapter.notifyItemRangeInserted(curSize, challengeList.size() - curSize);
            else
                mListAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onTaskError(IGetResponse getResponse) {
        if (progresDialogAsyncTask != null) {
            progresDialogAsyncTask.dismiss();
        }
        if (srlSwipe.isRefreshing())
            srlSwipe.setRefreshing(false);
        // Every failure shows the same no-data alert, whatever the response.
        EchoApp.showAlertError(act, getResources().getString(R.string.error_no_data));
    }

    @Override
    public void onItemClick(int position, Challenge challenge) {
        Intent intent = new Intent(act, ChallengeActivity.class);
        // The challenge travels as an extra under this key, and the receiving activity must look
        // it up by the same string.
        intent.putExtra("com.telnevio.echo.challenge", challenge);
        act.startActivity(intent);
        EchoTransition.transitionInFromRight(act);
    }

    @Override
    public void onSponsorClick(String url) {
        Intent intent = new Intent(act, WebActivity.class);
        // The sponsor URL is passed under this key for WebActivity to read.
        intent.putExtra("com.telnevio.echo.url", url);
        act.startActivity(intent);
        EchoTransition.transitionInFromRight(act);
    }
}
