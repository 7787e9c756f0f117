/*
 * Shows a user's profile, with follow, message and gift actions when it is someone else's.
 * onCreate binds the views, installs the video list fragment, reads the user id from the intent
 * and wires the click handlers. onResume calls getProfile, and its reply reaches onTaskComplete,
 * which replaces currentUser and calls initView to fill the screen. Settings and follow replies
 * come back through the same callback. The follow button's Boolean tag is the state shared between
 * the click handler, handleFollowing and the two methods that rewrite the cached EchoApp.followed
 * array and store it as JSON in SharedPreferences.
 */
package com.telnevio.echo;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.telnevio.echo.classes.GetRequestAddFollow;
import com.telnevio.echo.classes.GetRequestProfile;
import com.telnevio.echo.classes.GetRequestSettings;
import com.telnevio.echo.classes.GetResponseAddFollow;
import com.telnevio.echo.classes.GetResponseProfile;
import com.telnevio.echo.classes.GetResponseSettings;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.commons.NetWorking;
import com.telnevio.echo.customViews.ExpandableTextView;
import com.telnevio.echo.customViews.GiftDialogFragment;
import com.telnevio.echo.customViews.ThanksForSupportingArtistDialog;
import com.telnevio.echo.fragments.VideoCardListFragment;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.models.Followed;
import com.telnevio.echo.models.ShortUser;
import com.telnevio.echo.models.User;
import com.telnevio.echo.models.Video;
import com.telnevio.echo.services.RestService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserActivity extends AppCompatActivity implements AsyncTaskCompleteListener<IGetResponse>
{
    ImageButton imgBack;
    ScrollView scrollView;

    /**
     * Until the first profile reply arrives this holds only the id copied from the intent extras.
     * A successful profile load replaces the whole object with the server's user.
     */
    User currentUser = new User();
    Video currentVideo;

    TextView tvName;
    TextView tvDescr;
    View llCollaborationContainer;
    TextView tvLocation;

    TextView tvResonance;
    TextView tvFan;
    TextView tvFollowing;

    ExpandableTextView tvBio;

    ImageView imgHeader;
    ImageView imgProfile;

    LinearLayout rlResonance;
    LinearLayout rlFan;
    LinearLayout rlFollowing;

    Button btnFollow;
    Button btnSendMessage;
    Button btnSendGift;

    View llActionsContainer;

    TextView tvNotVideoUploaded;

    TextView videosAll;
    FrameLayout videosFragmentContainer;
    /**
     * Created and attached once in onCreate. initMyVideos later hands each reloaded video array to
     * this same instance.
     */
    VideoCardListFragment videosFragment;

    LinearLayout llFavourites;
    RelativeLayout vVideosContainer;

    View llCoinsContainer;
    View llDiamondsContainer;
    TextView tvCoins;
    TextView tvDiamonds;

    View vGradientShadow;

    /**
     * Each request that shows a progress dialog overwrites this field. onTaskComplete and
     * onTaskError dismiss whichever dialog it holds at the time.
     */
    ProgressDialog progresDialogAsyncTask;

    /**
     * Assigned only in initView, and rebuilt on every profile load so that it carries the user
     * just loaded.
     */
    GiftDialogFragment giftDialog;

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        EchoTransition.transitionOutToRight(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user);

        // Runs before EchoApp.currentUser is compared with the viewed user's id further down in
        // onCreate and in initView.
        if(!EchoApp.isLoggedUser())
            EchoApp.loadDataFromSharedPreferences(this);

        // Translucent status bar flag is applied only from API 21 upward.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        this.imgBack = (ImageButton)this.findViewById(R.id.btnBack);
        this.scrollView = (ScrollView)this.findViewById(R.id.scrollView);

        this.tvName = (TextView)this.findViewById(R.id.profile_fullname);
        this.tvDescr = (TextView)this.findViewById(R.id.profile_description);
        this.llCollaborationContainer = this.findViewById(R.id.llCollaborationContainer);
        this.tvLocation = (TextView)this.findViewById(R.id.profile_city);

        this.tvResonance = (TextView)this.findViewById(R.id.profile_num_resonance);
        this.tvFan = (TextView)this.findViewById(R.id.profile_num_fan);
        this.tvFollowing = (TextView)this.findViewById(R.id.profile_num_follower);

        this.tvBio = (ExpandableTextView)this.findViewById(R.id.profile_Bio);
        this.imgHeader = (ImageView)this.findViewById(R.id.imgHeader);
        this.imgProfile = (ImageView)this.findViewById(R.id.imgProfile);

        this.rlResonance = (LinearLayout)this.findViewById(R.id.rlResonance);
        this.rlFan = (LinearLayout)this.findViewById(R.id.rlFan);
        this.rlFollowing = (LinearLayout)this.findViewById(R.id.rlFollowing);

        this.btnFollow = (Button)this.findViewById(R.id.btnFollow);
        this.btnSendMessage = (Button)this.findViewById(R.id.btnSendMessage);
        this.btnSendGift = (Button)this.findViewById(R.id.btnSendGift);

        this.llActionsContainer = this.findViewById(R.id.llActionsContainer);

        this.tvNotVideoUploaded = (TextView)this.findViewById(R.id.tvNotVideoUploaded);

        this.videosAll = (TextView)this.findViewById(R.id.videosAll);

        this.videosFragmentContainer = (FrameLayout)this.findViewById(R.id.videosFragmentContainer);

        this.llFavourites = (LinearLayout)this.findViewById(R.id.llFavourites);
        this.vVideosContainer = (RelativeLayout)this.findViewById(R.id.vVideosContainer);

        this.llCoinsContainer = this.findViewById(R.id.llCoinsContainer);
        this.llDiamondsContainer = this.findViewById(R.id.llDiamondsContainer);

        this.tvCoins = (TextView)this.findViewById(R.id.tvCoins);
        this.tvDiamonds = (TextView)this.findViewById(R.id.tvDiamonds);

        this.vGradientShadow = this.findViewById(R.id.vGradientShadow);

        // The fragment is placed in its container here, before any data exists. initMyVideos fills
        // it once the profile arrives.
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();

        this.videosFragment = new VideoCardListFragment();

        fragmentTransaction.replace(R.id.videosFragmentContainer, videosFragment);
        fragmentTransaction.commit();

        this.imgBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UserActivity.this.onBackPressed();
            }
        });

        Bundle intentExtras = this.getIntent().getExtras();

        // Only the id is known at this point. getProfile sends this id, and both "see all"
        // handlers read it back through currentUser.
        this.currentUser.setId(intentExtras.getInt("id_user"));

        this.videosAll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(UserActivity.this, ExploreAllActivity.class);
                intent.putExtra("type", "user_videos");
                intent.putExtra("user_id", UserActivity.this.currentUser.getId());
                UserActivity.this.startActivity(intent);
                EchoTransition.transitionInFromRight(UserActivity.this);
            }
        });

        this.llFavourites.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(UserActivity.this, ExploreAllActivity.class);
                intent.putExtra("type", "user_favourites");
                intent.putExtra("user_id", UserActivity.this.currentUser.getId());
                UserActivity.this.startActivity(intent);
                EchoTransition.transitionInFromRight(UserActivity.this);
            }
        });

        // On one's own profile the follow, message and gift actions are hidden, so none of their
        // handlers below are registered.
        if(this.currentUser.getId() == EchoApp.currentUser.getId())
            this.llActionsContainer.setVisibility(View.GONE);
        else
        {
            this.llActionsContainer.setVisibility(View.VISIBLE);

            // With no cached followed list, a settings request is sent. onTaskComplete calls
            // handleFollowing when that reply has code 200. Until then the follow button has no
            // tag.
            if(EchoApp.followed == null)
                RestService.getResponseService().getSettings(this, this, new GetRequestSettings());
            else
                this.handleFollowing();

            this.btnFollow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The tag holds the follow state shown on the button, and this handler flips
                    // it before any reply arrives. updateFollowList and updateErrorFollowList read
                    // the flipped value, so the tag must be set here in the same click. Until the
                    // follow state is known the button has no tag and the tap does nothing.
                    if (v.getTag() == null) return;
                    boolean isFollow = (Boolean) v.getTag();

                    // The button look and tag change at once, before the server answers. A failed
                    // reply later reverts them through onTaskError and updateErrorFollowList.
                    if(isFollow)
                    {
                        UserActivity.this.removeFollow();

                        UserActivity.this.btnFollow.setBackground(EchoApp.getDrawable(UserActivity.this, R.drawable.button_profile_follow_background_off));
                        UserActivity.this.btnFollow.setTextColor(EchoApp.getColor(UserActivity.this, R.color.buttonBorderColor));
                        UserActivity.this.btnFollow.setText(UserActivity.this.getResources().getString(R.string.user_follow));
                        UserActivity.this.btnFollow.setTag(false);
                    }
                    else
                    {
                        UserActivity.this.addFollow();

                        UserActivity.this.btnFollow.setBackground(EchoApp.getDrawable(UserActivity.this, R.drawable.button_profile_follow_background_on));
                        UserActivity.this.btnFollow.setTextColor(Color.WHITE);
                        UserActivity.this.btnFollow.setText(UserActivity.this.getResources().getString(R.string.user_unfollow));
                        UserActivity.this.btnFollow.setTag(true);
                    }
                }
            });

            this.btnSendMessage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The name and image come from the last loaded profile. The fourth constructor
                    // argument is passed as null.
                    ShortUser currentShortUser = new ShortUser(
                        currentUser.getId(), currentUser.getFirstname(),
                        currentUser.getS3_image_url(),
                        null
                    );

                    Intent intent = new Intent(UserActivity.this, MessageListActivity.class);
                    intent.putExtra("Linked", currentShortUser);

                    UserActivity.this.startActivity(intent);
                    EchoTransition.transitionInFromRight(UserActivity.this);
                }
            });

            this.btnSendGift.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The tag "DialogFragment" must match the lookup in onActivityResult so that
                    // payment results reach this dialog.
                    UserActivity.this.giftDialog.show(UserActivity.this.getSupportFragmentManager().beginTransaction(), "DialogFragment");
                }
            });
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs after onCreate and again on every return to this screen, so counts and videos are
        // refetched each time. Each reload rebuilds the view state through initView.
        this.getProfile(true);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Only results with request code 10001 are passed to the gift dialog on screen (giftDialog
        // may have been rebuilt by a reload since). Every result still reaches super afterwards.
        if(requestCode == 10001)
            this.getSupportFragmentManager().findFragmentByTag("DialogFragment").onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets the follow button from the cached EchoApp.followed array, which must be non-null here.
     * It scans for an entry whose id equals the viewed user's, skipping null slots. For example,
     * followed = [null, {id 7}] while viewing user 7 gives the "unfollow" look and tag true. No
     * match gives the "follow" look and tag false.
     */
    private void handleFollowing()
    {
        boolean isFollowed = false;

        for(int intI = 0; intI < EchoApp.followed.length; intI++)
        {
            if(EchoApp.followed[intI] != null && EchoApp.followed[intI].getId() == this.currentUser.getId())
            {
                isFollowed = true;
                break;
            }
        }

        if(isFollowed)
        {
            this.btnFollow.setBackground(EchoApp.getDrawable(this, R.drawable.button_profile_follow_background_on));
            this.btnFollow.setTextColor(Color.WHITE);
            this.btnFollow.setText(this.getResources().getString(R.string.user_unfollow));
            this.btnFollow.setTag(true);
        }
        else
        {
            this.btnFollow.setBackground(EchoApp.getDrawable(this, R.drawable.button_profile_follow_background_off));
            this.btnFollow.setTextColor(EchoApp.getColor(this, R.color.buttonBorderColor));
            this.btnFollow.setText(this.getResources().getString(R.string.user_follow));
            this.btnFollow.setTag(false);
        }
    }

    /**
     * Hides the content until initView shows it again at its end, optionally behind a modal
     * progress dialog. It then requests the viewed user's profile with isMine false. The reply
     * arrives in onTaskComplete as a GetResponseProfile.
     */
    private void getProfile(Boolean showProgress)
    {
        this.scrollView.setVisibility(View.INVISIBLE);

        if(showProgress)
        {
            progresDialogAsyncTask = new ProgressDialog(UserActivity.this);
            progresDialogAsyncTask.setCancelable(false);
            progresDialogAsyncTask.setCanceledOnTouchOutside(false);
            progresDialogAsyncTask.setMessage(this.getResources().getString(R.string.waitText));
            progresDialogAsyncTask.show();
        }

        GetRequestProfile getRequestProfile = new GetRequestProfile();

        getRequestProfile.idUser = this.currentUser.getId();
        getRequestProfile.isMine = false;
        RestService.getResponseService().getProfile(this, this, getRequestProfile);
    }

    /**
     * Sends a follow request with isAdd true, where idUser is the logged-in user and id is the
     * viewed user. A non-cancelable progress dialog shows until the GetResponseAddFollow reply
     * dismisses it.
     */
    private void addFollow()
    {
        this.progresDialogAsyncTask = new ProgressDialog(UserActivity.this);
        this.progresDialogAsyncTask.setCancelable(false);
        this.progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        this.progresDialogAsyncTask.setMessage(this.getResources().getString(R.string.waitText));
        this.progresDialogAsyncTask.show();

        GetRequestAddFollow getRequestAddFollow = new GetRequestAddFollow();

        getRequestAddFollow.idUser = EchoApp.currentUser.getId();
        getRequestAddFollow.id = this.currentUser.getId();
        getRequestAddFollow.isAdd = true;

        RestService.getResponseService().putFollowUser(this, this, getRequestAddFollow);
    }

    /**
     * Same request as addFollow but with isAdd false, so the server drops the follow. The reply is
     * handled by the same GetResponseAddFollow branch.
     */
    private void removeFollow()
    {
        this.progresDialogAsyncTask = new ProgressDialog(UserActivity.this);
        this.progresDialogAsyncTask.setCancelable(false);
        this.progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        this.progresDialogAsyncTask.setMessage(this.getResources().getString(R.string.waitText));
        this.progresDialogAsyncTask.show();

        GetRequestAddFollow getRequestAddFollow = new GetRequestAddFollow();

        getRequestAddFollow.idUser = EchoApp.currentUser.getId();
        getRequestAddFollow.id = this.currentUser.getId();
        getRequestAddFollow.isAdd = false;

        RestService.getResponseService().putFollowUser(this, this, getRequestAddFollow);
    }

    /**
     * Fills every profile view from currentUser after a successful load. It also rebuilds the gift
     * dialog and re-registers the three counter click handlers, each of which replaces the
     * previous listener. The content becomes visible only in the last step.
     */
    private void initView()
    {
        // The thanks dialog opens only when the gift dialog reports that it was dismissed with
        // thanked true.
        this.giftDialog = GiftDialogFragment.newInstance(this, new GiftDialogFragment.GiftDialogFragmentListener()
        {
            @Override
            public void onDialogDismiss(final boolean thanked)
            {
                if(thanked)
                    new ThanksForSupportingArtistDialog(UserActivity.this).show();
            }
        }, this.currentUser);

        this.tvName.setText(this.currentUser.getFirstname());

        // Coin and diamond balances are read from EchoApp.currentUser and shown only on one's own
        // profile. Diamonds appear only when that user is an artist. On other profiles the gift
        // button is shown only for artists.
        if(this.currentUser.getId() == EchoApp.currentUser.getId())
        {
            this.vGradientShadow.setVisibility(View.VISIBLE);
            this.llCoinsContainer.setVisibility(View.VISIBLE);
            this.tvCoins.setText(String.format("%d", EchoApp.currentUser.getNum_coins()));
            if(this.currentUser.isArtist())
            {
                this.llDiamondsContainer.setVisibility(View.VISIBLE);
                this.tvDiamonds.setText(String.format("%d", EchoApp.currentUser.getNum_diamonds()));
            }
            else
                this.llDiamondsContainer.setVisibility(View.GONE);
        }
        else
        {
            this.vGradientShadow.setVisibility(View.GONE);
            this.llCoinsContainer.setVisibility(View.GONE);
            this.llDiamondsContainer.setVisibility(View.GONE);
            this.btnSendGift.setVisibility(this.currentUser.isArtist() ? View.VISIBLE : View.GONE);
        }

        String strProfileSubtitle = this.currentUser.getProfileSubtitle();

        // A null or empty subtitle hides the line, so no empty gap is left.
        if(strProfileSubtitle != null && strProfileSubtitle.length() > 0)
        {
            if(this.tvDescr.getVisibility() != View.VISIBLE)
                this.tvDescr.setVisibility(View.VISIBLE);

            this.tvDescr.setText(strProfileSubtitle);
        }
        else
            this.tvDescr.setVisibility(View.GONE);

        this.llCollaborationContainer.setVisibility(this.currentUser.getCollaboration() ? View.VISIBLE : View.GONE);

        // Cities longer than 25 characters are cut to their first 25 and get "..." added. For
        // example, a 30-character city shows as 28 characters.
        if(this.currentUser.getCity() != null && this.currentUser.getCity().length() > 25)
            this.tvLocation.setText(this.currentUser.getCity().substring(0, 25).concat("..."));
        else
            this.tvLocation.setText(this.currentUser.getCity());

        // Appending "" turns each numeric count into text for setText.
        this.tvResonance.setText(this.currentUser.getResonance() + "");
        this.tvFan.setText(this.currentUser.getNum_fans() + "");
        this.tvFollowing.setText(this.currentUser.getNum_followed() + "");

        if(this.currentUser.getBio() != null && this.currentUser.getBio().length() > 0)
        {
            this.tvBio.setVisibility(View.VISIBLE);
            this.tvBio.setText(this.currentUser.getBio());
        }
        else
            this.tvBio.setVisibility(View.GONE);

        // With an empty URL Glide is skipped and the default header is set directly. With a URL,
        // the same drawable serves as placeholder and error image.
        if(this.currentUser.getS3_header_url().length() > 0)
        {
            Glide.with(this)
                .load(this.currentUser.getS3_header_url())
                .asBitmap()
                .centerCrop()
                .error(R.drawable.profile_preview_header)
                .placeholder(R.drawable.profile_preview_header)
                .into(new BitmapImageViewTarget(this.imgHeader));
        }
        else
            this.imgHeader.setImageDrawable(EchoApp.getDrawable(this, R.drawable.profile_preview_header));

        if(this.currentUser.getS3_image_url().length() > 0)
        {
            Glide.with(this)
                .load(this.currentUser.getS3_image_url())
                .asBitmap()
                .centerCrop()
                .error(R.drawable.profile_preview)
                .placeholder(R.drawable.profile_preview)
                .into(new BitmapImageViewTarget(this.imgProfile)
                {
                    @Override
                    protected void setResource(Bitmap resource)
                    {
                        RoundedBitmapDrawable circularBitmapDrawable = EchoApp.createRoundedBitmapDrawableWithBorder(UserActivity.this, resource, 5, Color.WHITE);
                        UserActivity.this.imgProfile.setImageDrawable(circularBitmapDrawable);
                    }
                });
        }
        else
            this.imgProfile.setImageDrawable(EchoApp.getDrawable(this, R.drawable.profile_preview));

        this.rlResonance.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The resonance screen receives the counts from this screen's loaded user as
                // extras.
                Intent intent = new Intent(UserActivity.this, ResonanceActivity.class);

                intent.putExtra("id_user", UserActivity.this.currentUser.getId());
                intent.putExtra("resonance", UserActivity.this.currentUser.getResonance());
                intent.putExtra("num_claps", UserActivity.this.currentUser.getNum_claps());
                intent.putExtra("num_comment", UserActivity.this.currentUser.getNum_comments());
                intent.putExtra("num_share", UserActivity.this.currentUser.getNum_shares());

                intent.putExtra("num_post", UserActivity.this.currentUser.getNum_posts());
                intent.putExtra("num_follow", UserActivity.this.currentUser.getNum_followed());
                intent.putExtra("num_challenges", UserActivity.this.currentUser.getNum_challenges());

                UserActivity.this.startActivity(intent);
                EchoTransition.transitionInFromRight(UserActivity.this);
            }
        });

        this.rlFan.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(UserActivity.this, FollowingActivity.class);

                intent.putExtra("id_user", UserActivity.this.currentUser.getId());
                // The fan and following screens share one activity, and is_fan chooses which list
                // it shows.
                intent.putExtra("is_fan", true);

                UserActivity.this.startActivity(intent);
                EchoTransition.transitionInFromRight(UserActivity.this);
            }
        });

        this.rlFollowing.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(UserActivity.this, FollowingActivity.class);

                intent.putExtra("id_user", UserActivity.this.currentUser.getId());
                intent.putExtra("is_fan", false);

                UserActivity.this.startActivity(intent);
                EchoTransition.transitionInFromRight(UserActivity.this);
            }
        });

        this.initMyVideos();

        this.scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Decides how the video section looks. With no videos, one's own profile hides the whole
     * section. Other profiles keep it and show the "no video" text, with the "see all" link set
     * INVISIBLE so it still takes its space. Otherwise the array goes to the fragment, which
     * builds its list with the generic item layout.
     */
    private void initMyVideos()
    {
        if(this.currentUser.getVideos().length == 0)
        {
            if(this.currentUser.getId() == EchoApp.currentUser.getId())
                this.vVideosContainer.setVisibility(View.GONE);
            else
            {
                this.vVideosContainer.setVisibility(View.VISIBLE);
                this.videosAll.setVisibility(View.INVISIBLE);
                this.tvNotVideoUploaded.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            this.vVideosContainer.setVisibility(View.VISIBLE);
            this.videosAll.setVisibility(View.VISIBLE);
            this.tvNotVideoUploaded.setVisibility(View.GONE);
            this.videosFragment.setCollection(this.currentUser.getVideos()).createList(R.layout.fragment_video_generic_item);
        }
    }

    /**
     * Single callback for every request this screen sends, told apart by the response class. Any
     * progress dialog is dismissed first, whatever the type. A profile or follow reply without
     * code 200 is passed to onTaskError. A settings reply without code 200 shows its own error
     * text instead.
     */
    @Override
    public void onTaskComplete(IGetResponse result)
    {
        if(this.progresDialogAsyncTask != null)
            this.progresDialogAsyncTask.dismiss();

        if(result instanceof GetResponseProfile)
        {
            GetResponseProfile getResponseProfile = ((GetResponseProfile)result);

            if(getResponseProfile.code == 200)
            {
                // The server's user replaces the local one entirely, so every later read,
                // including the id, uses the server's values.
                this.currentUser = getResponseProfile.user;
                this.initView();
            }
            else
                this.onTaskError(result);
        }
        else if(result instanceof GetResponseAddFollow)
        {
            GetResponseAddFollow getResponseAddFollow = (GetResponseAddFollow)result;

            if(getResponseAddFollow.code == 200)
                this.updateFollowList();
            else
                this.onTaskError(result);
        }
        else if(result instanceof GetResponseSettings)
        {
            GetResponseSettings getResponseSettings = (GetResponseSettings)result;

            if(getResponseSettings.code == 200)
                this.handleFollowing();
            else
                this.showAlert(getResponseSettings.error);
        }
    }

    /**
     * Also reached directly with non-200 replies from onTaskComplete.
     */
    @Override
    public void onTaskError(IGetResponse result)
    {
        // A message is shown only when the network is down or the profile load failed. Other
        // failures close the progress dialog and show nothing.
        String message = "";

        if(this.progresDialogAsyncTask != null)
            this.progresDialogAsyncTask.dismiss();

        if(!NetWorking.getInstance().isNetworkAvailable(this))
            message = this.getResources().getString(R.string.error_network);
        else if(result instanceof GetResponseProfile)
            message = this.getResources().getString(R.string.error_generic);

        // A failed follow or unfollow undoes the state that the click handler set in advance.
        if(result != null && result instanceof GetResponseAddFollow)
            this.updateErrorFollowList();

        if(message.length() > 0)
            EchoApp.showAlertError(this, message);
    }

    /**
     * Plain error dialog whose single button does nothing beyond closing it. It is used only for
     * settings replies that did not return code 200.
     */
    private void showAlert(String message)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(this.getResources().getString(R.string.errorTitle));
        alertDialog.setIcon(R.mipmap.ic_launcher);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {}
        });
        alertDialog.show();
    }

    /**
     * Runs after a follow reply with code 200. The tag already holds the new state set by the
     * click. False removes the first entry with the viewed user's id, and true appends a new
     * Followed carrying only that id. The rebuilt array replaces EchoApp.followed and is saved as
     * JSON. For example, cached ids [3, 7] and unfollowing 7 store [3].
     */
    private void updateFollowList()
    {
        boolean tag = (Boolean)this.btnFollow.getTag();
        List<Followed> lstFollowed = new ArrayList<Followed>(Arrays.asList(EchoApp.followed));
        Followed follow;

        if(!tag)
        {
            for(int intI = 0; intI < lstFollowed.size(); intI++)
            {
                follow = lstFollowed.get(intI);
                if(follow.getId() == this.currentUser.getId())
                {
                    lstFollowed.remove(intI);
                    break;
                }
            }
        }
        else
        {
            follow = new Followed();
            follow.setId(this.currentUser.getId());
            lstFollowed.add(follow);
        }

        // toArray fills the pre-sized array and returns it, so EchoApp.followed ends up with
        // exactly the list's length.
        EchoApp.followed = new Followed[lstFollowed.size()];
        EchoApp.followed = lstFollowed.toArray(EchoApp.followed);

        String version = this.getApplicationContext().getResources().getString(R.string.app_version);
        // The preferences file is named by the app_version string. The list is stored under the
        // key "followed" with commit, which writes synchronously before returning.
        SharedPreferences sharedPreferences = this.getSharedPreferences(version, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Convert objects Type to JSON
        Gson gson = new Gson();
        String json = gson.toJson(EchoApp.followed);

        editor.putString("followed", json);
        editor.commit();
    }

    /**
     * Reverses the click handler's advance change after a failed follow reply. Tag true, meaning
     * follow was requested, sets the "follow" text, tag false and removes any entry with the
     * viewed user's id. Tag false sets the "unfollow" text, tag true and appends that id. The
     * result is stored the same way as in updateFollowList. Only the text and tag are reset, not
     * the background or text color.
     */
    private void updateErrorFollowList()
    {
        boolean tag = (Boolean) this.btnFollow.getTag();
        List<Followed> lstFollowed = new ArrayList<Followed>(Arrays.asList(EchoApp.followed));
        Followed follow;

        if(tag)
        {
            this.btnFollow.setText(this.getResources().getString(R.string.user_follow));
            this.btnFollow.setTag(false);

            for(int intI = 0; intI < lstFollowed.size(); intI++)
            {
                follow = lstFollowed.get(intI);

                if(follow.getId() == this.currentUser.getId())
                {
                    lstFollowed.remove(intI);
                    break;
                }
            }
        }
        else
        {
            this.btnFollow.setText(this.getResources().getString(R.string.user_unfollow));
            this.btnFollow.setTag(true);

            follow = new Followed();
            follow.setId(this.currentUser.getId());
            lstFollowed.add(follow);
        }

        EchoApp.followed = new Followed[lstFollowed.size()];
        EchoApp.followed = lstFollowed.toArray(EchoApp.followed);

        String version = this.getApplicationContext().getResources().getString(R.string.app_version);
        SharedPreferences sharedPreferences = this.getSharedPreferences(version, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Convert objects Type to JSON
        Gson gson = new Gson();
        String json = gson.toJson(EchoApp.followed);

        editor.putString("followed", json);
        editor.commit();
    }
}
