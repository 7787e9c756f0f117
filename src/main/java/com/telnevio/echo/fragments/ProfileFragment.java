/*
 * Shows the signed-in user's own profile screen: counts, bio, images, wallet figures and a list of
 * their videos, plus links to the related activities. Each time the fragment resumes, getProfile
 * sends a request with this fragment as listener, and onTaskComplete passes a 200 reply to
 * initView, which fills the views and wires the click handlers. Most displayed values come from
 * EchoApp.currentUser; only the video list is taken from the reply itself. Deleting or
 * unfavouriting a video first needs currentVideo to be set, then shows a confirmation dialog whose
 * OK button sends the request; a successful delete reloads the profile without a progress dialog.
 */
package com.telnevio.echo.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.telnevio.echo.ExploreAllActivity;
import com.telnevio.echo.FollowingActivity;
import com.telnevio.echo.IncomeActivity;
import com.telnevio.echo.R;
import com.telnevio.echo.RechargeActivity;
import com.telnevio.echo.ResonanceActivity;
import com.telnevio.echo.SettingActivity;
import com.telnevio.echo.classes.GetRequestDeleteVideo;
import com.telnevio.echo.classes.GetRequestFavouriteVideo;
import com.telnevio.echo.classes.GetRequestProfile;
import com.telnevio.echo.classes.GetResponseDeleteVideo;
import com.telnevio.echo.classes.GetResponseFeed;
import com.telnevio.echo.classes.GetResponseProfile;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.commons.NetWorking;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.models.Video;
import com.telnevio.echo.services.RestService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfileFragment extends Fragment implements AsyncTaskCompleteListener<IGetResponse> {

    Activity act;
    /**
     * Holds the one progress dialog shared by getProfile and deleteMyVideo; each of them replaces
     * it, and onTaskComplete and onTaskError dismiss whichever one it refers to at that moment.
     */
    ProgressDialog progresDialogAsyncTask;
    TextView profileResonanceNum, profileFollowingNum, profileFollowersNum, profileType, viewMore, tvBio, videosAll;
    TextView tvName, tvLocation, tvCoins, tvDiamonds;

    VideoCardListFragment videosFragment;
    FrameLayout videosFragmentContainer;
    LinearLayout llResonance, llFollowing, llFollowers, llFavourites, llSettings;

    ImageView imgHeader, imgProfile;
    ScrollView scrollView;

    RelativeLayout rlBoxVideo;
    View llCoinsContainer, llDiamondsContainer, llRecharge, llIncome, llHistory;

    /**
     * Builds a 14-digit timestamp, accurate to the second, that is appended to image URLs so each
     * load uses a different URL and Glide does not reuse a cached picture after the user changes
     * it.
     */
    SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Starts as null, and the delete and favourite methods call getId and getName on it, so a
     * caller must assign it before using any of them.
     */
    Video currentVideo = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Uses the child fragment manager so the nested video list follows this fragment's
        // lifecycle; initView later fills this videosFragment instance.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        videosFragment = new VideoCardListFragment();
        ft.replace(R.id.videosFragmentContainer, videosFragment);
        ft.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, because the fragment manager adds the returned view to the
        // container.
        View viewLayout = inflater.inflate(R.layout.fragment_profile, container, false);
        // Stores the host activity, which the dialogs, intents, Glide calls and network checks all
        // use later.
        act = this.getActivity();

        videosFragmentContainer = (FrameLayout) viewLayout.findViewById(R.id.videosFragmentContainer);

        profileResonanceNum = (TextView) viewLayout.findViewById(R.id.profileResonanceNum);
        profileFollowingNum = (TextView) viewLayout.findViewById(R.id.profileFollowingNum);
        profileFollowersNum = (TextView) viewLayout.findViewById(R.id.profileFollowersNum);

        tvName = (TextView) viewLayout.findViewById(R.id.profile_fullname);
        tvLocation = (TextView) viewLayout.findViewById(R.id.profile_city);

        llFollowing = (LinearLayout) viewLayout.findViewById(R.id.llFollowing);
        llFollowers = (LinearLayout) viewLayout.findViewById(R.id.llFollowers);
        llResonance = (LinearLayout) viewLayout.findViewById(R.id.llResonance);

        profileType = (TextView) viewLayout.findViewById(R.id.profileType);
        tvBio = (TextView) viewLayout.findViewById(R.id.tvBio);
        viewMore = (TextView) viewLayout.findViewById(R.id.view_more);
        imgHeader = (ImageView) viewLayout.findViewById(R.id.imgHeader);
        imgProfile = (ImageView) viewLayout.findViewById(R.id.imgProfile);

        videosAll = (TextView) viewLayout.findViewById(R.id.videosAll);
        llFavourites = (LinearLayout) viewLayout.findViewById(R.id.llFavourites);

        llSettings = (LinearLayout) viewLayout.findViewById(R.id.llSettings);

        scrollView = (ScrollView) viewLayout.findViewById(R.id.scrollView);
        rlBoxVideo = (RelativeLayout) viewLayout.findViewById(R.id.rlBoxVideo);

        llCoinsContainer = viewLayout.findViewById(R.id.llCoinsContainer);
        llDiamondsContainer = viewLayout.findViewById(R.id.llDiamondsContainer);
        llRecharge = viewLayout.findViewById(R.id.llRecharge);
        llIncome = viewLayout.findViewById(R.id.llIncome);
        tvCoins = (TextView) viewLayout.findViewById(R.id.tvCoins);
        tvDiamonds = (TextView) viewLayout.findViewById(R.id.tvDiamonds);

        llHistory = viewLayout.findViewById(R.id.llHistory);

        return viewLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refetches on every resume, so a user returning from Settings, Recharge or similar
        // activities sees fresh figures, behind a modal progress dialog.
        getProfile(true);
    }

    private void getProfile(Boolean showProgress) {

        // Only a true value creates a dialog; the reload after a delete passes false, so no second
        // dialog covers the screen.
        if (showProgress == true) {
            progresDialogAsyncTask = new ProgressDialog(act);
            // Turning off both the back button and outside taps means the dialog closes only
            // through onTaskComplete or onTaskError.
            progresDialogAsyncTask.setCancelable(false);
            progresDialogAsyncTask.setCanceledOnTouchOutside(false);
            progresDialogAsyncTask.setMessage(act.getResources().getString(R.string.waitText));
            progresDialogAsyncTask.show();
        }

        GetRequestProfile requestParams = new GetRequestProfile();
        requestParams.idUser = EchoApp.currentUser.getId();
        // Marks the request as being for the user's own profile, using the id of the signed-in
        // user.
        requestParams.isMine = true;
        // The call returns before the reply arrives; passing this fragment as listener routes the
        // result to onTaskComplete or onTaskError.
        RestService.getResponseService().getProfile(act, ProfileFragment.this, requestParams);

    }

    private void initView(GetResponseProfile response) {
        tvName.setText(EchoApp.currentUser.getFirstname());
        // Formatting with %d needs an integral value; other number types would make String.format
        // throw.
        tvCoins.setText(String.format("%d", EchoApp.currentUser.getNum_coins()));

        // The list comes from the reply's user object, while every other field below is read from
        // EchoApp.currentUser.
        videosFragment.setCollection(response.user.getVideos())
                .createList(R.layout.fragment_video_generic_item);

        // Artists always see the resonance block, the video box, diamonds and the income link;
        // other users lose those blocks, but their video box still appears when they have videos.
        if (EchoApp.currentUser.isArtist()) {
            llResonance.setVisibility(View.VISIBLE);
            rlBoxVideo.setVisibility(View.VISIBLE);
            profileResonanceNum.setText(String.valueOf(EchoApp.currentUser.getResonance()));
            llDiamondsContainer.setVisibility(View.VISIBLE);
            tvDiamonds.setText(String.format("%d", EchoApp.currentUser.getNum_diamonds()));
            llIncome.setVisibility(View.VISIBLE);
        } else {
            llResonance.setVisibility(View.GONE);
            // Traced for non-artists: a null array hides the box, a length of 0 hides it, and a
            // length of 3 shows it.
            if (EchoApp.currentUser.getVideos() == null)
                rlBoxVideo.setVisibility(View.GONE);
            else if (EchoApp.currentUser.getVideos().length > 0)
                rlBoxVideo.setVisibility(View.VISIBLE);
            else
                rlBoxVideo.setVisibility(View.GONE);
            llDiamondsContainer.setVisibility(View.GONE);
            llIncome.setVisibility(View.GONE);
        }

        profileFollowingNum.setText(String.valueOf(EchoApp.currentUser.getNum_followed()));
        profileFollowersNum.setText(String.valueOf(EchoApp.currentUser.getNum_following()));

        tvLocation.setText(EchoApp.currentUser.getCity());

        profileType.setText(EchoApp.currentUser.getProfileSubtitle());

        // initView runs on each successful reload; setOnClickListener replaces the previous
        // handler, so listeners never pile up.
        videosAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(act, ExploreAllActivity.class);
                // The type extra picks which list ExploreAllActivity loads; here it is the user's
                // own uploads.
                intent.putExtra("type", "user_videos");
                intent.putExtra("user_id", EchoApp.currentUser.getId());
                act.startActivity(intent);
                EchoTransition.transitionInFromRight(act);
            }
        });

        llFavourites.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(act, ExploreAllActivity.class);
                intent.putExtra("type", "user_favourites");
                intent.putExtra("user_id", EchoApp.currentUser.getId());
                act.startActivity(intent);
                EchoTransition.transitionInFromRight(act);
            }
        });

        llFollowers.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(act, FollowingActivity.class);
                intent.putExtra("id_user", EchoApp.currentUser.getId());
                // The is_fan flag picks the followers list for true and the followed-accounts list
                // for false in the handler below.
                intent.putExtra("is_fan", true);
                act.startActivity(intent);
                EchoTransition.transitionInFromRight(act);
            }
        });

        llFollowing.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(act, FollowingActivity.class);
                intent.putExtra("id_user", EchoApp.currentUser.getId());
                intent.putExtra("is_fan", false);
                act.startActivity(intent);
                EchoTransition.transitionInFromRight(act);
            }
        });

        llResonance.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Passes a copy of the stats as they stand when tapped, so ResonanceActivity shows
                // those numbers rather than reading them again.
                Intent intent = new Intent(act, ResonanceActivity.class);
                intent.putExtra("id_user", EchoApp.currentUser.getId());
                intent.putExtra("resonance", EchoApp.currentUser.getResonance());
                intent.putExtra("num_claps", EchoApp.currentUser.getNum_claps());
                intent.putExtra("num_comment", EchoApp.currentUser.getNum_comments());
                intent.putExtra("num_share", EchoApp.currentUser.getNum_shares());
                intent.putExtra("num_post", EchoApp.currentUser.getNum_posts());
                intent.putExtra("num_follow", EchoApp.currentUser.getNum_followed());
                intent.putExtra("num_challenges", EchoApp.currentUser.getNum_challenges());
                act.startActivity(intent);
                EchoTransition.transitionInFromRight(act);
            }
        });

        llRecharge.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(act, RechargeActivity.class);
                act.startActivity(intent);
                EchoTransition.transitionInFromRight(act);
            }
        });

        llIncome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(act, IncomeActivity.class);
                act.startActivity(intent);
                EchoTransition.transitionInFromRight(act);
            }
        });

        llHistory.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(act, TransactionHistoryActivity.class);
                act.startActivity(intent);
                EchoTransition.transitionInFromRight(act);
            }
        });

        // An empty bio shows the placeholder string from R.string.profile_bio, so the text view
        // never stays blank.
        if (EchoApp.currentUser.getBio().length() > 0)
            tvBio.setText(EchoApp.currentUser.getBio());
        else
            tvBio.setText(getResources().getString(R.string.profile_bio));
        // The line count and ellipsis are only known after layout, so they are checked in a global
        // layout callback rather than right after setText.
        ViewTreeObserver vto = tvBio.getViewTreeObserver();

        // Show "view more" only when the bio text is truncated
        vto.addOnGlobalLayoutListener
                (new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        Layout layout = tvBio.getLayout();
                        if (layout != null) {

                            int lines = layout.getLineCount();
                            if (lines > 0) {
                                // A non-zero ellipsis count on the last visible line means the
                                // text was cut off; once view more is tapped, the ellipsis and
                                // line limit are removed, the next layout pass finds no ellipsis,
                                // and the link is hidden again.
                                if (layout.getEllipsisCount(lines - 1) > 0) {
                                    viewMore.setVisibility(View.VISIBLE);

                                    View.OnClickListener listener_view = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            tvBio.setEllipsize(null);
                                            tvBio.setMaxLines(Integer.MAX_VALUE);
                                        }
                                    };
                                    viewMore.setOnClickListener(listener_view);
                                } else {
                                    viewMore.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });

        // Header is loaded only for a non-empty URL; the same preview drawable is used as
        // placeholder while loading, on error, and when there is no URL.
        if (EchoApp.currentUser.getS3_header_url().length() > 0)
            Glide.with(act).load(EchoApp.currentUser.getS3_header_url() + "?date=" + dataFormat.format(new Date())).asBitmap()
                    .centerCrop().error(R.drawable.profile_preview_header)
                    .placeholder(R.drawable.profile_preview_header)
                    .into(new BitmapImageViewTarget(imgHeader));
        else
            imgHeader.setImageDrawable(EchoApp.getDrawable(act, R.drawable.profile_preview_header));

        // Same rules as the header, but setResource is overridden so the loaded bitmap is shown
        // through a rounded drawable with a white border of 5, not as a plain bitmap.
        if (EchoApp.currentUser.getS3_image_url().length() > 0)
            Glide.with(act).load(EchoApp.currentUser.getS3_image_url() + "?date=" + dataFormat.format(new Date())).asBitmap()
                    .centerCrop().error(R.drawable.profile_preview)
                    .placeholder(R.drawable.profile_preview)
                    .into(new BitmapImageViewTarget(imgProfile) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable = EchoApp.createRoundedBitmapDrawableWithBorder(
                                    act,
                                    resource,
                                    5,
                                    Color.WHITE);
                            imgProfile.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        else
            imgProfile.setImageDrawable(EchoApp.getDrawable(act, R.drawable.profile_preview));

        llSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(act, SettingActivity.class);
                act.startActivity(intent);

                EchoTransition.transitionInFromRight(act);
            }
        });
    }

    @Override
    public void onTaskComplete(IGetResponse response) {

        // Profile replies build the view; a delete reply closes deleteMyVideo's dialog and, on 200,
        // loads the profile again without the video. Other responses that reach this listener,
        // such as those from removeFavouriteVideo, are ignored.
        if (response instanceof GetResponseProfile) {
            // Dismisses the dialog from getProfile or deleteMyVideo; after the reload that follows
            // a delete, this is the delete dialog again, already dismissed.
            if (progresDialogAsyncTask != null) progresDialogAsyncTask.dismiss();

            GetResponseProfile getResponseProfile = (GetResponseProfile) response;
            if (getResponseProfile.code == 200) {

                this.initView(getResponseProfile);
            } else {
                // A non-200 profile reply takes the same path as a failed request, so the dialog
                // is closed and any error message comes from onTaskError.
                this.onTaskError(response);
            }
        } else if (response instanceof GetResponseDeleteVideo) {
            if (progresDialogAsyncTask != null) progresDialogAsyncTask.dismiss();
            // A failed delete closes the dialog but shows nothing and leaves the list as it was.
            if (((GetResponseDeleteVideo) response).code == 200) getProfile(false);
        }
    }

    @Override
    public void onTaskError(IGetResponse response) {
        String error = "";

        if (progresDialogAsyncTask != null)
            progresDialogAsyncTask.dismiss();

        // A message is picked only when the network is down or the reply is a GetResponseFeed; in
        // any other case the error string stays empty and no alert is shown.
        if (NetWorking.getInstance().isNetworkAvailable(act) == false) {
            error = act.getResources().getString(R.string.error_network);
        } else if (response instanceof GetResponseFeed) {
            error = act.getResources().getString(R.string.error_generic);
        }

        // The empty string acts as the marker for showing no alert.
        if (error.length() > 0)
            EchoApp.showAlertError(act, error);
    }

    private void deleteMyVideo() {

        // The dialog cannot be cancelled, so the user waits until the delete reply reaches
        // onTaskComplete or onTaskError.
        progresDialogAsyncTask = new ProgressDialog(act);
        progresDialogAsyncTask.setCancelable(false);
        progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        progresDialogAsyncTask.setMessage(act.getResources().getString(R.string.waitText));
        progresDialogAsyncTask.show();


        GetRequestDeleteVideo requestParams = new GetRequestDeleteVideo();
        // Reads currentVideo when OK is pressed, not when the dialog opened, so it must still
        // refer to the same video at that point.
        requestParams.idVideo = currentVideo.getId();

        // A 200 reply leads onTaskComplete to call getProfile(false), which rebuilds the list
        // without the deleted video.
        RestService.getResponseService().deleteMyVideo(act, ProfileFragment.this, requestParams);
    }

    public void showAlertDeleteMyVideo() {
        String szMessageAlert = act.getResources().getString(R.string.profile_delete_my_video);
        // The string resource holds a |video_title| marker, and it is swapped for the video's name
        // to build the question.
        szMessageAlert = szMessageAlert.replace("|video_title|", currentVideo.getName());

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(act.getResources().getString(R.string.errorTitle));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(szMessageAlert);
        // With cancelling turned off, the dialog closes only through a button; Cancel has an empty
        // handler, so nothing is sent.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                // Only the OK button starts the request, so no video is deleted without
                // confirmation.
                deleteMyVideo();
            }

        });

        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showAlertRemoveFavourite() {
        String szMessageAlert = act.getResources().getString(R.string.profile_remove_favourite_video);
        // Uses the same |video_title| replacement as the delete dialog, but with its own title and
        // message strings.
        szMessageAlert = szMessageAlert.replace("|video_title|", currentVideo.getName());

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(act.getResources().getString(R.string.profile_remove_favourite_title));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(szMessageAlert);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                // Confirms before sending, like the delete flow, but no progress dialog is shown
                // for this request.
                removeFavouriteVideo();
            }

        });

        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void removeFavouriteVideo() {

        GetRequestFavouriteVideo requestParams = new GetRequestFavouriteVideo();
        requestParams.idVideo = currentVideo.getId();
        requestParams.idUser = EchoApp.currentUser.getId();
        // A false value asks the server to remove the favourite rather than add it.
        requestParams.isAdded = false;
        // onTaskComplete ignores this reply and no reload is started, so the video list keeps its
        // current contents until the next profile load, for example on resume.
        RestService.getResponseService().FavouriteVideo(this.act, ProfileFragment.this, requestParams);
    }
}
