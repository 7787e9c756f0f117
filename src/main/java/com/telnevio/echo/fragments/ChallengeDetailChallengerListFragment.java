/*
 * Shows a challenge's competitor videos as a paged list, with a separately styled card above it
 * for the current user's own entry. Pages of 20 are requested through RestService on resume, on
 * pull-to-refresh and when scrolling reaches the end. Every reply arrives in onTaskComplete. It
 * either replaces or extends the shared mVideoList, depending on the restartData flag set by
 * whichever getVideos call ran last. The same reply carries the user's own entry, which setMyCard
 * draws into the card views found in onCreateView. Tapping a row or the card opens VideoActivity
 * for that video.
 */
package com.telnevio.echo.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.telnevio.echo.R;
import com.telnevio.echo.VideoActivity;
import com.telnevio.echo.adapter.ChallengeVideoListAdapter;
import com.telnevio.echo.classes.GetRequestCompetitionVideoList;
import com.telnevio.echo.classes.GetResponseChallengeVideoList;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.listeners.EndlessRecyclerViewScrollListener;
import com.telnevio.echo.models.Challenge;
import com.telnevio.echo.models.CompetitionVideo;
import com.telnevio.echo.models.MyCompetitionVideo;
import com.telnevio.echo.services.RestService;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts both as the REST callback for list requests and as the adapter's row-click listener, so
 * rows and the own-entry card share one click path.
 */
public class ChallengeDetailChallengerListFragment extends Fragment implements AsyncTaskCompleteListener<IGetResponse>, ChallengeVideoListAdapter.ChallengeVideoListAdapterListener {
    Activity act;
    SwipeRefreshLayout srlSwipe;
    ProgressDialog progresDialogAsyncTask;
    /**
     * The adapter is built on this same list object, so every change here must be followed by a
     * notify call on mListAdapter.
     */
    List<CompetitionVideo> mVideoList = new ArrayList<>();
    ChallengeVideoListAdapter mListAdapter;
    Challenge mChallenge;
    /**
     * True while the outstanding request is for page 0, telling onTaskComplete to clear the list
     * instead of appending.
     */
    boolean restartData = false;
    /**
     * Own entry from the latest list reply; null before the first reply or when the reply has
     * none.
     */
    MyCompetitionVideo mMyVideo;

    //cell controls
    View currUserContainer;
    TextView tvPosition;

    ImageView ivVideoCover;
    View llClapsContainer;
    ImageView ivClapIcon;
    TextView tvClapCount;
    View rlWinnerContainer;
    TextView tvVideoName;
    TextView tvDate;
    TextView tvArtist;

    /**
     * Stores the challenge in the arguments bundle under the key read back in onCreate, so it is
     * restored if the fragment is recreated.
     */
    public static ChallengeDetailChallengerListFragment newInstance(Challenge challenge) {
        ChallengeDetailChallengerListFragment fragment = new ChallengeDetailChallengerListFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.telnevio.echo.ChallengeDetailChallengerListFragment.challenge", challenge);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only set when the fragment comes from newInstance.
        this.mChallenge = (Challenge) this.getArguments().getSerializable("com.telnevio.echo.ChallengeDetailChallengerListFragment.challenge");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        act = getActivity();
        View view = inflater.inflate(R.layout.fragment_challenge_detail_challenger_list, container, false);

        this.currUserContainer = view.findViewById(R.id.currUserContainer);
        // The card gets the leader background, and its text and clap icon are turned white below
        // to stand out on it.
        currUserContainer.setBackgroundColor(ContextCompat.getColor(act, R.color.row_leader_backgrounf));
        currUserContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position -1 marks the own-entry card, which is not a row of the adapter. Until an
                // own entry with a video has loaded, there is nothing to open.
                if (mMyVideo == null || mMyVideo.getVideo() == null) return;
                ChallengeDetailChallengerListFragment.this.onItemClick(-1, ChallengeDetailChallengerListFragment.this.mMyVideo.getVideo());
            }
        });

        this.tvPosition = (TextView) currUserContainer.findViewById(R.id.tvPosition);
        this.tvPosition.setTextColor(0xFFFFFFFF);

        this.ivVideoCover = (ImageView) currUserContainer.findViewById(R.id.ivVideoCover);
        this.llClapsContainer = currUserContainer.findViewById(R.id.llClapsContainer);
        this.ivClapIcon = (ImageView) currUserContainer.findViewById(R.id.ivClapIcon);
        this.ivClapIcon.setColorFilter(0xFFFFFFFF);
        this.tvClapCount = (TextView) currUserContainer.findViewById(R.id.tvClapCount);
        this.tvClapCount.setTextColor(0xFFFFFFFF);
        this.rlWinnerContainer = currUserContainer.findViewById(R.id.rlWinnerContainer);
        this.tvVideoName = (TextView) currUserContainer.findViewById(R.id.tvVideoName);
        this.tvVideoName.setTextColor(0xFFFFFFFF);
        this.tvDate = (TextView) currUserContainer.findViewById(R.id.tvDate);
        this.tvDate.setTextColor(0xFFFFFFFF);
        this.tvArtist = (TextView) currUserContainer.findViewById(R.id.tvArtist);
        this.tvArtist.setTextColor(0xFFFFFFFF);

        RecyclerView rvList = (RecyclerView) view.findViewById(R.id.rvList);

        // The adapter receives mVideoList itself, not a copy made here.
        mListAdapter = new ChallengeVideoListAdapter(getContext(), mVideoList, this, mChallenge);
        LinearLayoutManager llmLayoutManager = new LinearLayoutManager(getContext());
        rvList.setLayoutManager(llmLayoutManager);
        rvList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        rvList.setAdapter(mListAdapter);
        // The scroll listener supplies a page index; getVideos turns it into an offset of page *
        // 20.
        rvList.addOnScrollListener(new EndlessRecyclerViewScrollListener(llmLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                getVideos(page);
            }
        });
        this.srlSwipe = (SwipeRefreshLayout) view.findViewById(R.id.srlSwipe);
        this.srlSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh asks for page 0, which sets restartData so the reply replaces the
                // whole list.
                getVideos(0);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 0 on every resume, so returning from VideoActivity shows current data.
        this.getVideos(0);
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending list request so its callback does not reach views that are already
        // gone, and closes the loader that callback would have closed.
        RestService.getResponseService().cancelGetChallengeVideoListTask();
        if (progresDialogAsyncTask != null) {
            progresDialogAsyncTask.dismiss();
        }
        super.onDestroyView();
    }

    private void getVideos(int page) {
        // The blocking dialog appears only when the list is still empty; later pages and refreshes
        // show no dialog.
        if (mListAdapter.getItemCount() == 0)
            this.showLoader();
        // Example: page 2 sets restartData to false and requests 20 items starting at offset 40.
        restartData = (page == 0);
        if (mChallenge != null)
            RestService.getResponseService().getChallengeVideoList(act, this, new GetRequestCompetitionVideoList(mChallenge.getId(), 20, page * 20));
    }

    private void showLoader() {
        // The dialog cannot be cancelled by the user; it is dismissed in onTaskComplete,
        // onTaskError or onDestroyView.
        progresDialogAsyncTask = new ProgressDialog(act);
        progresDialogAsyncTask.setCancelable(false);
        progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        progresDialogAsyncTask.setMessage(act.getResources().getString(R.string.waitText));
        progresDialogAsyncTask.show();
    }

    // Shows the current user's own entry card only while the challenge is active
    private void setMyCard() {
        CompetitionVideo currentCompetitionVideo = null;
        // With no own entry, the card is hidden only if it is currently visible. An already hidden
        // card is left unchanged, and an own entry shows the card.
        if ((mChallenge.getStatus() != Challenge.ChallengeStatus.ACTIVE) || ((mMyVideo == null) && (currUserContainer.getVisibility() == View.VISIBLE)))
            currUserContainer.setVisibility(View.GONE);
        else if (mMyVideo != null) {

            if (currUserContainer.getVisibility() != View.VISIBLE)
                currUserContainer.setVisibility(View.VISIBLE);
            // The position is shown as a plain decimal integer.
            tvPosition.setText(String.format("%d", mMyVideo.getPosition()));

            if (mMyVideo.getVideo() != null) {
                currentCompetitionVideo = mMyVideo.getVideo();

                final String url = currentCompetitionVideo.getCoverUrl();
                // A null or empty cover URL sets the placeholder drawable directly, without
                // calling Glide.
                if (url != null && url.length() > 0) {
                    Glide.with(act)
                            .load(url)
                            .asBitmap()
                            .centerCrop()
                            .error(R.drawable.video_image_preview)
                            .placeholder(R.drawable.video_image_preview)
                            .into(new BitmapImageViewTarget(ivVideoCover) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    // The loaded bitmap is passed through
                                    // EchoApp.getRoundedCornerBitmap before being shown.
                                    Bitmap circularBitmap = EchoApp.getRoundedCornerBitmap(resource, 0, 5, 0, act);
                                    ivVideoCover.setImageBitmap(circularBitmap);
                                }
                            });
                } else
                    ivVideoCover.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.video_image_preview));

                // The own-entry card always shows the clap count and never the winner badge.
                llClapsContainer.setVisibility(View.VISIBLE);
                rlWinnerContainer.setVisibility(View.GONE);

                tvClapCount.setText(currentCompetitionVideo.getNumClap());
                tvVideoName.setText(currentCompetitionVideo.getName());
                tvDate.setText(currentCompetitionVideo.getElapsedTime());

                // Without a user on the video, the artist text keeps whatever it showed before.
                if (currentCompetitionVideo.getUser() != null)
                    tvArtist.setText(currentCompetitionVideo.getUser().getFirstname());
            }
        }
    }

    @Override
    public void onTaskComplete(IGetResponse result) {
        // Both the dialog and the swipe indicator are stopped before the reply is inspected, so
        // neither stays up on any outcome.
        if (progresDialogAsyncTask != null) {
            progresDialogAsyncTask.dismiss();
        }
        if (srlSwipe.isRefreshing()) {
            srlSwipe.setRefreshing(false);
        }
        // A null reply goes to onTaskError(null), which shows the generic no-data message.
        if (result == null) {
            this.onTaskError(null);
        } else {
            if (result instanceof GetResponseChallengeVideoList) {
                GetResponseChallengeVideoList getResponse = (GetResponseChallengeVideoList) result;
                // The own card is updated from every reply, including later pages, before the list
                // is touched.
                mMyVideo = getResponse.getMyChallengeVideo();
                setMyCard();
                if (restartData) {
                    mVideoList.clear();
                }
                // Read after the possible clear. Example: with 20 rows, page 1 adds 20 more, so
                // curSize is 20 and rows 20 to 39 are reported as inserted.
                final int curSize = mListAdapter.getItemCount();
                mVideoList.addAll(getResponse.getChallengeVideoList());
                if (!restartData) {
                    mListAdapter.notifyItemRangeInserted(curSize, mVideoList.size() - curSize);
                } else {
                    mListAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    public void onTaskError(IGetResponse error) {
        String errorMessage = null;
        if (progresDialogAsyncTask != null) {
            progresDialogAsyncTask.dismiss();
        }
        if (srlSwipe.isRefreshing()) {
            srlSwipe.setRefreshing(false);
        }
        if (error == null)
            errorMessage = getResources().getString(R.string.error_no_data);
        else
            errorMessage = getResources().getString(R.string.error_no_data);
        // Both error paths end in a single alert through EchoApp.
        EchoApp.showAlertError(act, errorMessage);
    }

    @Override
    public void onItemClick(int position, CompetitionVideo video) {
        // The row position is ignored; only the video id is passed, under the extra "id_video".
        Intent intent = new Intent(act, VideoActivity.class);
        intent.putExtra("id_video", video.getId());
        act.startActivity(intent);
        EchoTransition.transitionInFromRight(act);
    }
}
