/*
 * Shows a challenge's details and a Join button that opens the camera to record an entry video.
 * The challenge passed in the arguments is drawn at once when the view is created. onResume and
 * pull-to-refresh then ask RestService for a fresh copy, which onTaskComplete stores in mChallenge
 * and redraws. A local broadcast receiver, registered between onStart and onStop, re-checks
 * whether Join should show whenever the upload service reports a status. The pager adapter can
 * call update() to redraw from the current mChallenge.
 */
package com.telnevio.echo.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.telnevio.echo.R;
import com.telnevio.echo.adapter.ChallengeDetailFragmentPagerAdapter;
import com.telnevio.echo.classes.GetRequestChallenge;
import com.telnevio.echo.classes.GetResponseChallenge;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoUpload;
import com.telnevio.echo.customViews.WebTextView;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.models.Challenge;
import com.telnevio.echo.services.RestService;

/**
 * Implements Updateable so the pager adapter can ask this page to redraw.
 */
public class ChallengeDetailInfoFragment extends Fragment implements AsyncTaskCompleteListener<IGetResponse>, ChallengeDetailFragmentPagerAdapter.Updateable {
    Activity act;
    Button btnJoin;
    ImageView ivCover;
    TextView tvName;
    WebTextView tvSponsorName;
    TextView tvDaysLeft;
    TextView tvDescription;
    TextView tvRules;
    TextView tvPrize;
    SwipeRefreshLayout srlSwipe;
    Challenge mChallenge;
    /**
     * Reacts to upload status broadcasts by logging the visibility about to be applied, then
     * applying it through setJoinButton.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The logged condition is the negation of the one in setJoinButton, so the logged
            // value matches the visibility that gets set.
            Log.d("ChallengeDetailInfo", "Button visible: " + ((EchoApp.currentVideo.isProgressUpload() || mChallenge.getStatus() != Challenge.ChallengeStatus.ACTIVE || !EchoApp.currentUser.isArtist() || EchoApp.isCurrentUserInCompetition(mChallenge.getId())) ? "GONE" : "VISIBLE"));
            setJoinButton();
        }
    };

    @Override
    public void update() {
        this.setView();
    }

    public static ChallengeDetailInfoFragment newInstance(Challenge challenge) {
        ChallengeDetailInfoFragment fragment = new ChallengeDetailInfoFragment();
        Bundle args = new Bundle();
        // The arguments key read back in onCreate; it differs from the key used by the challenger
        // list fragment.
        args.putSerializable("com.telnevio.echo.chalenge", challenge);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mChallenge = (Challenge) this.getArguments().getSerializable("com.telnevio.echo.chalenge");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_challenge_detail_info, container, false);

        act = getActivity();

        btnJoin = (Button) view.findViewById(R.id.btnJoin);
        btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EchoUpload.doCamera(act, "video");
            }
        });
        ivCover = (ImageView) view.findViewById(R.id.ivCover);
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvSponsorName = (WebTextView) view.findViewById(R.id.tvSponsorName);
        tvDaysLeft = (TextView) view.findViewById(R.id.tvDaysLeft);
        tvDescription = (TextView) view.findViewById(R.id.tvDescription);
        tvRules = (TextView) view.findViewById(R.id.tvRules);
        tvPrize = (TextView) view.findViewById(R.id.tvPrize);
        srlSwipe = (SwipeRefreshLayout) view.findViewById(R.id.srlSwipe);

        srlSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ChallengeDetailInfoFragment.this.getChallenge();
            }
        });

        // Draws from the argument copy right away, so the page is filled before any network reply.
        setView();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only in-app broadcasts with this action reach the receiver; registration is paired with
        // the unregister call in onStop.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                new IntentFilter("com.telnevio.echo.SendChallengeVideoService.status")
        );
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches a fresh copy of the challenge on every resume.
        this.getChallenge();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pending challenge request is cancelled only when the fragment is destroyed, not when
        // its view is.
        RestService.getResponseService().cancelGetChallengeTask();
    }

    private void setJoinButton() {
        // Join shows only when all four hold: no upload in progress, challenge ACTIVE, user is an
        // artist, user not yet in this competition. Example: an artist on an active challenge with
        // an upload running sees no button.
        btnJoin.setVisibility((!EchoApp.currentVideo.isProgressUpload() && mChallenge.getStatus() == Challenge.ChallengeStatus.ACTIVE && EchoApp.currentUser.isArtist() && !EchoApp.isCurrentUserInCompetition(mChallenge.getId())) ? View.VISIBLE : View.GONE);
    }

    private void setView() {
        if (mChallenge != null) {
            setJoinButton();
            String url = mChallenge.getCoverImage();
            // Without a cover URL the placeholder is set directly; with one, Glide shows the same
            // placeholder while loading and on failure.
            if (url != null) {
                Glide.with(act)
                        .load(url)
                        .asBitmap()
                        .centerCrop()
                        .error(R.drawable.video_image_preview)
                        .placeholder(R.drawable.video_image_preview)
                        .into(new BitmapImageViewTarget(ivCover) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                ivCover.setImageBitmap(resource);
                            }
                        });
            } else
                ivCover.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.video_image_preview));
            tvName.setText(mChallenge.getName());
            tvSponsorName.setText(mChallenge.getSponsorName());
            tvSponsorName.setUrl(mChallenge.getSponsorUrl());
            // A PAST challenge shows the fixed text "Ended" instead of the days left, while the
            // label colour comes from the challenge in both cases.
            if (mChallenge.getStatus() == Challenge.ChallengeStatus.PAST)
                tvDaysLeft.setText("Ended");
            else
                tvDaysLeft.setText(mChallenge.getDaysLeft());
            tvDaysLeft.setTextColor(mChallenge.getLabelColor());
            tvDescription.setText(mChallenge.getDescription());
            tvRules.setText(mChallenge.getRules());
            tvPrize.setText(mChallenge.getPrizes());
        }
    }

    private void getChallenge() {
        if (mChallenge != null)
            RestService.getResponseService().getChallenge(act, this, new GetRequestChallenge(mChallenge.getId()));
    }


    @Override
    public void onTaskComplete(IGetResponse result) {

        // This fragment has no progress dialog; only the swipe indicator needs stopping.
        if (srlSwipe.isRefreshing()) {
            srlSwipe.setRefreshing(false);
        }
        if (result == null) {
            this.onTaskError(null);
        } else {
            if (result instanceof GetResponseChallenge) {
                GetResponseChallenge getResponse = (GetResponseChallenge) result;
                // The server copy replaces the argument copy, so later redraws and Join checks use
                // its status and id.
                mChallenge = getResponse.getChallenge();
                setView();
            }
        }

    }

    @Override
    public void onTaskError(IGetResponse error) {
        String errorMessage = null;
        if (srlSwipe.isRefreshing()) {
            srlSwipe.setRefreshing(false);
        }
        // Starts from the generic message and uses the error text when the error is a
        // GetResponseChallenge.
        errorMessage = getResources().getString(R.string.error_no_data);
        if (error != null && (error instanceof GetResponseChallenge)) {
            errorMessage = ((GetResponseChallenge) error).error;
        }
        EchoApp.showAlertError(act, errorMessage);
    }
}
