/*
 * Runs the home screen, which swaps five fragments into one container from a bottom menu, and
 * drives an artist's video upload from picking a clip to posting it. A picked clip is checked for
 * length in onActivityResult and handed to NewVideoActivity. On a later onResume it is transcoded
 * to a resized file when the shared EchoApp.currentVideo asks for it. uploadVideo, uploadPicture
 * and postVideoObject then pass it through upload tasks and a final REST post. Every REST call
 * passes this activity as listener, so results come back through onTaskComplete and onTaskError,
 * which branch on the response type. State is shared through static EchoApp fields, and two local
 * broadcast receivers are live only between onStart and onStop.
 */
package com.telnevio.echo;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.telnevio.echo.asynctasks.CropVideoForPreview;
import com.telnevio.echo.asynctasks.UploadPictureAsyncTask;
import com.telnevio.echo.asynctasks.UploadVideoAsyncTask;
import com.telnevio.echo.classes.GetRequestCountUnreadInbox;
import com.telnevio.echo.classes.GetRequestPostVideo;
import com.telnevio.echo.classes.GetRequestPutUserDeviceToken;
import com.telnevio.echo.classes.GetResponseInboxUnreadCount;
import com.telnevio.echo.classes.GetResponsePostVideo;
import com.telnevio.echo.classes.GetResponsePutUser;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.commons.EchoUpload;
import com.telnevio.echo.commons.NetWorking;
import com.telnevio.echo.customViews.WinnerDialog;
import com.telnevio.echo.fragments.ChallengesFragment;
import com.telnevio.echo.fragments.ExploreFragment;
import com.telnevio.echo.fragments.FeedsFragment;
import com.telnevio.echo.fragments.InboxFragment;
import com.telnevio.echo.fragments.ProfileFragment;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.listeners.MediaTranscoderListener;
import com.telnevio.echo.models.Video;
import com.telnevio.echo.services.RestService;
import com.telnevio.echo.strategies.MediaResizeStrategy;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.ypresto.androidtranscoder.MediaTranscoder;

/**
 * Implementing AsyncTaskCompleteListener lets each RestService call take this activity as its
 * listener, so every response type arrives in the same two callbacks.
 */
public class HomeActivity extends BaseActivity implements AsyncTaskCompleteListener<IGetResponse> {

    /**
     * Scratch fields for fragment switching, overwritten on every switch, so they do not keep
     * track of which fragment is showing.
     */
    private Fragment fragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    /**
     * Holds this activity for anonymous listeners, where a bare this would mean the listener.
     */
    Activity act;
    LinearLayout llMenu;
    ImageView imgFeed, imgExplore, imgCompetition, imgInbox, imgProfile;
    TextView tvFeed, tvExplore, tvCompetition, tvInbox, tvProfile;
    RelativeLayout rlFeed, rlExplore, rlCompetition, rlInbox, rlProfile;
    ImageButton btnSelectImage;
    /**
     * Only while this is null do onActivityResult and uploadPicture act at all.
     */
    private String actionProfile = null;

    ImageView ivUnread;

    /**
     * Only dismissed in onTaskError, and only when it has been set.
     */
    ProgressDialog progresDialogAsyncTask;

    /**
     * Refreshes the unread-inbox dot whenever the notification broadcast registered in onStart
     * arrives.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent arg1) {
            handleInboxUnreadCount();
        }
    };

    /**
     * Puts the new-video button back to visible, fully opaque (alpha 255 of 255) and clickable
     * when the challenge-video status broadcast arrives.
     */
    BroadcastReceiver receiverVideoCompetition = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg1) {
            btnSelectImage.setVisibility(View.VISIBLE);
            btnSelectImage.setImageAlpha(255);
            btnSelectImage.setEnabled(true);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent returnedIntent) {
        // -1 is Activity.RESULT_OK. Any request code is accepted, and a cancelled pick changes
        // nothing.
        if (resultCode == -1) {

            if (actionProfile == null) {
                // A fresh Video replaces any earlier one, and the whole returned Intent is stored
                // so onResume can later reopen its content URI.
                EchoApp.currentVideo = new Video();
                EchoApp.currentVideo.setUser(EchoApp.currentUser);
                EchoApp.currentVideo.setData(returnedIntent);

                final MediaPlayer mp = MediaPlayer.create(this, returnedIntent.getData());
                // MediaPlayer.create returns null when it cannot prepare the source, which is
                // reported as an unsupported format.
                if (mp == null) {
                    EchoApp.showAlertError(this, getResources().getString(R.string.video_format_error));
                    return;
                }
                // Integer division truncates to whole seconds: 14,999 ms gives 14, so the clip is
                // too short, and 360,900 ms gives 360, so it is still accepted.
                int duration = mp.getDuration() / 1000;
                mp.release();

                // Clips of 15 to 360 seconds go straight to NewVideoActivity. Shorter ones only
                // get an alert. Longer ones get a choice to continue anyway, and uploadVideo later
                // trims them to 360 seconds.
                if (duration >= 15 && duration <= 360) {
                    Intent startIntent = new Intent(HomeActivity.this, NewVideoActivity.class);
                    startActivity(startIntent);
                    EchoTransition.transitionInFromBottom(HomeActivity.this);
                } else if (duration < 15) {
                    showAlert(getResources().getString(R.string.new_video_too_short));
                } else if (duration > 360) {
                    showAlertChoice(getResources().getString(R.string.new_video_too_long));
                }
            }
        }
    }

    /**
     * Function to initialize the views, the menu and the start fragment
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        act = this;

        btnSelectImage = (ImageButton) findViewById(R.id.btnNewVideo);
        btnSelectImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the capture or picker flow in video mode; its result comes back through
                // onActivityResult.
                EchoUpload.doCamera(act, "video");
            }
        });

        // initMenu must run first, because initStartFragment uses the imgFeed and tvFeed views
        // that initMenu binds.
        initMenu();
        initStartFragment();

        /*
         * Upload device token to server
         */
        if (EchoApp.currentUser != null) {
            // getToken can return null before Firebase has a token; the upload is then skipped for
            // this launch. The server's reply is handled in the GetResponsePutUser branch of
            // onTaskComplete.
            String deviceToken = FirebaseInstanceId.getInstance().getToken();

            if (deviceToken != null) {
                RestService.getResponseService().putUser(this, this, new GetRequestPutUserDeviceToken(EchoApp.currentUser.getId(), deviceToken));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);

        // Registering here and unregistering in onStop means the receivers only update the UI
        // while the activity is visible. The same instances must be passed to unregisterReceiver.
        lbm.registerReceiver(receiver, new IntentFilter("com.telnevio.echo.received_notification_broadcast"));
        lbm.registerReceiver(receiverVideoCompetition, new IntentFilter("com.telnevio.echo.SendChallengeVideoService.status"));
    }

    @Override
    protected void onStop() {
        super.onStop();

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);

        lbm.unregisterReceiver(receiver);
        lbm.unregisterReceiver(receiverVideoCompetition);
    }

    /**
     * Resets all five icons and labels to their idle look. Each caller then highlights exactly one
     * item with enableMenuItem, so the order of the two calls matters.
     */
    private void disableAllMenuIcons(){

        imgFeed.setImageDrawable(EchoApp.getDrawable(this, R.drawable.home_default));
        imgExplore.setImageDrawable(EchoApp.getDrawable(this, R.drawable.explore_default));
        imgProfile.setImageDrawable(EchoApp.getDrawable(this, R.drawable.profile_default));
        imgCompetition.setImageDrawable(EchoApp.getDrawable(this, R.drawable.challenge_default));
        imgInbox.setImageDrawable(EchoApp.getDrawable(this, R.drawable.inbox_default));

        tvFeed.setTextColor(EchoApp.getColor(this, R.color.search_text_color));
        tvExplore.setTextColor(EchoApp.getColor(this, R.color.search_text_color));
        tvCompetition.setTextColor(EchoApp.getColor(this, R.color.search_text_color));
        tvInbox.setTextColor(EchoApp.getColor(this, R.color.search_text_color));
        tvProfile.setTextColor(EchoApp.getColor(this, R.color.search_text_color));
    }

    private void enableMenuItem(ImageView imgView, TextView txtView, int resIdImage) {

        imgView.setImageDrawable(EchoApp.getDrawable(this, resIdImage));
        txtView.setTextColor(EchoApp.getColor(this, R.color.buttonBorderColor));
    }

    /**
     * Shows the new-video button only for artists with no upload in progress. It reads
     * EchoApp.currentUser and EchoApp.currentVideo, so both must be non-null when a Feed or
     * Explore item is tapped.
     */
    private void setSelectButtonState() {

        btnSelectImage.setVisibility(View.INVISIBLE);
        if (EchoApp.currentUser.isArtist() && !EchoApp.currentVideo.isProgressUpload()) {
            btnSelectImage.setVisibility(View.VISIBLE);
        }

    }

    private void showFragment(Fragment fragment){
        showFragment(fragment, null);
    }

    /**
     * Replaces whatever is in the container. A non-empty tag is what lets handlePostVideoProgress
     * find the Feed and Explore fragments again; Inbox and Profile are added untagged.
     */
    private void showFragment(Fragment fragmentParam, String tag){
        fragmentManager = getSupportFragmentManager();

        transaction =  fragmentManager.beginTransaction();

        if (tag != null && tag.length() > 0) {
            transaction.replace(R.id.activity_main, fragmentParam, tag).commit();
        } else {
            transaction.replace(R.id.activity_main, fragmentParam).commit();
        }
    }

    private void initMenu() {
        llMenu = (LinearLayout) findViewById(R.id.llMenu);

        rlFeed = (RelativeLayout) findViewById(R.id.rlFeed);
        rlExplore = (RelativeLayout) findViewById(R.id.rlExplore);
        rlCompetition = (RelativeLayout) findViewById(R.id.rlCompetition);
        rlInbox = (RelativeLayout) findViewById(R.id.rlInbox);
        rlProfile = (RelativeLayout) findViewById(R.id.rlProfile);

        imgFeed = (ImageView) findViewById(R.id.imgFeed);
        imgExplore = (ImageView) findViewById(R.id.imgExplore);
        imgCompetition = (ImageView) findViewById(R.id.imgCompetition);
        imgInbox = (ImageView) findViewById(R.id.imgInbox);
        imgProfile = (ImageView) findViewById(R.id.imgProfile);
        ivUnread = (ImageView) findViewById(R.id.ivUnread);

        tvFeed = (TextView) findViewById(R.id.tvFeed);
        tvExplore = (TextView) findViewById(R.id.tvExplore);
        tvCompetition = (TextView) findViewById(R.id.tvCompetition);
        tvInbox = (TextView) findViewById(R.id.tvInbox);
        tvProfile = (TextView) findViewById(R.id.tvProfile);

        // Each menu item follows the same order: refresh the unread count, reset the icons,
        // highlight itself, set the button state, then swap the fragment.
        rlFeed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                handleInboxUnreadCount();
                disableAllMenuIcons();
                enableMenuItem(imgFeed, tvFeed, R.drawable.home_active);

                setSelectButtonState();
                showFragment(new FeedsFragment(), "feed_fragment");
            }
        });

        rlExplore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                handleInboxUnreadCount();
                disableAllMenuIcons();
                enableMenuItem(imgExplore, tvExplore, R.drawable.explore_active);

                setSelectButtonState();
                showFragment(new ExploreFragment(), "explore_fragment");
            }
        });

        rlCompetition.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                handleInboxUnreadCount();
                disableAllMenuIcons();
                enableMenuItem(imgCompetition, tvCompetition, R.drawable.challenge_active);

                // Challenges, Inbox and Profile always hide the new-video button, while Feed and
                // Explore follow setSelectButtonState.
                btnSelectImage.setVisibility(View.INVISIBLE);
                showFragment(new ChallengesFragment(), "challenges_fragment");
            }
        });

        rlInbox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                handleInboxUnreadCount();
                disableAllMenuIcons();
                enableMenuItem(imgInbox, tvInbox, R.drawable.inbox_active);

                btnSelectImage.setVisibility(View.INVISIBLE);
                showFragment(new InboxFragment());
            }
        });

        rlProfile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                handleInboxUnreadCount();
                disableAllMenuIcons();
                enableMenuItem(imgProfile, tvProfile, R.drawable.profile_active);

                btnSelectImage.setVisibility(View.INVISIBLE);
                showFragment(new ProfileFragment());
            }
        });
    }

    /**
     * Function to get the count of unread inbox messages from a user
     */
    private void handleInboxUnreadCount() {
        // The reply comes back as GetResponseInboxUnreadCount in onTaskComplete, where the dot's
        // visibility is taken from EchoApp.inboxCount rather than from the response object.
        RestService.getResponseService().getCountOfUnreadInbox(this, this, new GetRequestCountUnreadInbox(EchoApp.currentUser.getId()));
    }

    /**
     * On error it clears the in-progress flag and restores the button, then shows both an alert
     * and a system notification. Otherwise it posts the uploaded video's id, and the result
     * returns as GetResponsePostVideo.
     */
    public void postVideoObject(Boolean isError) {

        if (isError) {
            String msg = getResources().getString(R.string.video_upload_error);
            EchoApp.currentVideo.setProgressUpload(false);
            btnSelectImage.setVisibility(View.VISIBLE);
            btnSelectImage.setImageAlpha(255);
            btnSelectImage.setEnabled(true);
            showAlert(msg);
            notifyUser(msg);
        } else {
            GetRequestPostVideo getRequest = new GetRequestPostVideo();

            getRequest.id = EchoApp.currentVideo.getId();

            RestService.getResponseService().postVideo(this, this, getRequest);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // GONE rather than INVISIBLE, so non-artists get no space reserved for the button. This
        // dereferences EchoApp.currentUser without a null check.
        if (!EchoApp.currentUser.isArtist()) {
            btnSelectImage.setVisibility(View.GONE);
        }

        EchoUpload.hideDialog(act);
        // With no upload running, any visible Feed or Explore progress bar is pushed to 100.
        if (EchoApp.currentVideo == null || !EchoApp.currentVideo.isProgressUpload()) {
            handlePostVideoProgress(100);
        }
        // The resize step runs once per flagged video. The button is dimmed to alpha 70 and
        // disabled until a post result or an error re-enables it.
        if (EchoApp.currentVideo != null && EchoApp.currentVideo.isStartResize()) {
            // Set right state button
            btnSelectImage.setImageAlpha(70);
            btnSelectImage.setEnabled(false);

            showAlertUpload(getResources().getString(R.string.new_video_notice));

            // The working folder is the external storage root plus the app_version string;
            // uploadVideo rebuilds the same path.
            EchoApp.pathData = Environment.getExternalStorageDirectory()
                    + File.separator + getResources().getString(R.string.app_version);

            // Create folder if not exists
            File folder = new File(EchoApp.pathData);
            if (!folder.exists() && !folder.isDirectory())
                folder.mkdir();

            // Check if file exists and remove it
            File destFile = new File(EchoApp.pathData, "resized_video.mp4");
            // Any old output is removed first, so the transcoder never writes over the file from a
            // previous run.
            if (destFile.exists()) {
                destFile.delete();
            }

            ContentResolver resolver = getContentResolver();
            ParcelFileDescriptor parcelFileDescriptor = null;
            try {
                // Opens the content URI saved in onActivityResult for reading. If that fails, the
                // method returns before clearing startResize, so the next onResume tries again.
                parcelFileDescriptor = resolver.openFileDescriptor(EchoApp.currentVideo.getData().getData(), "r");
            } catch (FileNotFoundException e) {
                Toast.makeText(this, "File not found.", Toast.LENGTH_LONG).show();
                return;
            }
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

            try {
                // MediaTranscoder works in the background and reports to the listener. The
                // destination path is recorded at once, and startResize is cleared so later
                // resumes do not transcode the same clip again.
                MediaTranscoder.getInstance().transcodeVideo(fileDescriptor, destFile.getAbsolutePath(), new MediaResizeStrategy(), new MediaTranscoderListener(this));
                EchoApp.currentVideo.setVideoRealPath(destFile.getAbsolutePath());
                EchoApp.currentVideo.setStartResize(false);
            } catch (Exception e) {
                String msg = getResources().getString(R.string.video_upload_error);
                EchoApp.currentVideo.setProgressUpload(false);
                btnSelectImage.setVisibility(View.VISIBLE);
                showAlert(msg);
                notifyUser(msg);
            }
        }

        // Runs on every resume, so the dot and any winner dialog are checked each time the screen
        // returns.
        handleInboxUnreadCount();
    }

    private void setInboxUnreadIconVisibility() {
        // The dot shows for any positive count and is GONE at zero.
        ivUnread.setVisibility(EchoApp.inboxCount > 0 ? View.VISIBLE : View.GONE);
    }

    public void uploadVideo() {

        // The startUpload flag gates the whole method and is cleared after the task starts, so a
        // second call cannot launch a second upload.
        if (EchoApp.currentVideo.isStartUpload()) {

            int duration = 0;

            try {

                // Initialize the app folder on external storage
                EchoApp.pathData = Environment.getExternalStorageDirectory()
                        + File.separator
                        + getResources().getString(R.string.app_version);

                File folder = new File(EchoApp.pathData);
                if (!folder.exists() && !folder.isDirectory())
                    folder.mkdir();


                // The length is measured on the resized file, not on the picked original.
                final MediaPlayer mp = MediaPlayer.create(this, Uri.fromFile(new File(EchoApp.currentVideo.getVideoRealPath())));
                duration = mp.getDuration() / 1000;
                mp.release();

                // Only clips over 360 seconds are trimmed, keeping seconds 0 to 360 in a separate
                // file. A 400-second clip becomes 360 seconds, and later steps use the trimmed
                // path.
                if (duration > 360) {
                    File destFile = new File(EchoApp.pathData, "main_cropped_resized_video.mp4");
                    CropVideoForPreview.startTrim(
                            new File(EchoApp.currentVideo.getVideoRealPath()),
                            destFile,
                            0, 360);
                    EchoApp.currentVideo.setVideoRealPath(destFile.getAbsolutePath());
                }
            } catch (IOException e) {
                e.getMessage();
            }

            EchoApp.currentVideo.setDuration(duration);

            // The video file goes first and the thumbnail second in the arguments to
            // UploadVideoAsyncTask.
            File videoFile = new File(EchoApp.currentVideo.getVideoRealPath());
            File imageFile = new File(EchoApp.currentVideo.getRealPath());

            // Start upload
            new UploadVideoAsyncTask(this).execute(videoFile, imageFile);

            EchoApp.currentVideo.setStartUpload(false);
        }
    }

    /**
     * When the startUploadPicture flag is set, it uploads the thumbnail with the video path as the
     * second argument, then clears the flag. An unset flag is treated as an upload failure and
     * reported the same way postVideoObject reports one.
     */
    public void uploadPicture() {

        if (actionProfile == null) {
            if (EchoApp.currentVideo.isStartUploadPicture()) {

                File imageFile = new File(EchoApp.currentVideo.getRealPath());
                File videoFile = new File(EchoApp.currentVideo.getVideoRealPath());

                // Start upload
                new UploadPictureAsyncTask(this).execute(imageFile, videoFile);

                EchoApp.currentVideo.setStartUploadPicture(false);
            } else {
                String msg = getResources().getString(R.string.video_upload_error);
                EchoApp.currentVideo.setProgressUpload(false);
                btnSelectImage.setVisibility(View.VISIBLE);
                showAlert(msg);
                notifyUser(msg);
            }
        }
    }

    public void handlePostVideoProgress(int progress) {
        // Prefers a visible Feed fragment, then a visible Explore one; when neither is showing,
        // the progress value is dropped.
        FeedsFragment curFragment = (FeedsFragment) getSupportFragmentManager().findFragmentByTag("feed_fragment");
        if (curFragment != null && curFragment.isVisible()) {
            curFragment.handleProgressBar(progress);
        } else {
            ExploreFragment exFragment = (ExploreFragment) getSupportFragmentManager().findFragmentByTag("explore_fragment");
            if (exFragment != null && exFragment.isVisible()) {
                exFragment.handleProgressBar(progress);
            }
        }
    }

    /**
     * Does the same thing as a Feed tap, minus the unread-count request and the button update. The
     * tag "feed_fragment" keeps it findable by handlePostVideoProgress.
     */
    private void initStartFragment() {

        disableAllMenuIcons();
        enableMenuItem(imgFeed, tvFeed, R.drawable.home_active);
        fragmentManager = getSupportFragmentManager();
        fragment = new FeedsFragment();
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.activity_main, fragment, "feed_fragment").commit();
    }

    @Override
    public void onTaskComplete(IGetResponse result) {

        // Dispatches on the concrete response type; any other type is ignored here.
        if (result instanceof GetResponsePostVideo) {

            GetResponsePostVideo response = (GetResponsePostVideo) result;

            // Show a message
            String msg = "";
            // Only code 200 ends the upload and shows the button. Other codes show the server's
            // error text but leave progressUpload set, while the button is made opaque and enabled
            // in both cases.
            if (response.code == 200) {
                EchoApp.currentVideo.setProgressUpload(false);
                btnSelectImage.setVisibility(View.VISIBLE);
                msg = getResources().getString(R.string.video_upload_successfully);

            } else {
                msg = response.error;
            }
            showAlert(msg);
            notifyUser(msg);
            btnSelectImage.setImageAlpha(255);
            btnSelectImage.setEnabled(true);
        } else if (result instanceof GetResponsePutUser) {
            GetResponsePutUser getResponsePutUser = (GetResponsePutUser) result;
            // On success, a flag is stored in the private preferences named by the app_version
            // string, recording that the token reached the server.
            if (getResponsePutUser.code == 200) {
                SharedPreferences sharedPreference = getSharedPreferences(
                        getApplicationContext().getResources().getString(R.string.app_version),
                        MODE_PRIVATE
                );

                SharedPreferences.Editor editor = sharedPreference.edit();
                editor.putBoolean("com.telnevio.echo.device_token_is_cached", true);
                editor.apply();

                Log.d("Firebase", "Device token sended");
            }
        } else if (result instanceof GetResponseInboxUnreadCount) {
            // Visibility is updated before the response is read, using the count already held in
            // EchoApp.inboxCount.
            setInboxUnreadIconVisibility();
            GetResponseInboxUnreadCount response = (GetResponseInboxUnreadCount) result;

            // A won competition opens the winner dialog with the competition name from the
            // response.
            if (response.isCompetitionWon()) {
                WinnerDialog winnerDialog = new WinnerDialog(this, response.getCompetitionWonName());
                winnerDialog.show();
            }
        }
    }

    public void notifyUser(String msg) {

        Intent notifyIntent = new Intent(this, MainActivity.class);

        // Tapping the notification opens MainActivity. FLAG_UPDATE_CURRENT refreshes any existing
        // pending intent with request code 0 instead of making a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "");
        // setDefaults is called twice and the second call wins, so the notification uses sound and
        // lights.
        mBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(this.getResources().getString(R.string.app_name))
                .setContentText(msg)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 1 makes each new message replace the previous notification instead of
        // stacking.
        notificationManager.notify(1, mBuilder.build());
    }

    @Override
    public void onTaskError(IGetResponse result) {

        if (progresDialogAsyncTask != null) {
            progresDialogAsyncTask.dismiss();
        }

        // Error
        if (!(result instanceof GetResponsePutUser)) {
            String msg = "";
            EchoApp.currentVideo.setProgressUpload(false);
            // With no network, every failure shows the network message. With a network, only a
            // failed video post shows the generic message, and other types show nothing.
            if (!NetWorking.getInstance().isNetworkAvailable(this)) {
                msg = getResources().getString(R.string.error_network);
            } else {
                if (result instanceof GetResponsePostVideo) {
                    msg = getResources().getString(R.string.error_generic);
                }
            }

            if (msg.length() > 0){
                showAlert(msg);

                notifyUser(msg);
            }
            btnSelectImage.setImageAlpha(255);
            btnSelectImage.setEnabled(true);
        }
    }

    /**
     * A plain notice whose single button only closes it.
     */
    private void showAlert(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.errorTitle));
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setMessage(message);
        dialog.setCancelable(true);
        dialog.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
            }
        });
        dialog.show();
    }

    /**
     * Used for over-length clips. Continue still opens NewVideoActivity, relying on the later trim
     * to 360 seconds, and Abort just closes the dialog.
     */
    private void showAlertChoice(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.errorTitle));
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setMessage(message);
        dialog.setCancelable(true);
        dialog.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                Intent startIntent = new Intent(HomeActivity.this, NewVideoActivity.class);
                startActivity(startIntent);

                EchoTransition.transitionInFromBottom(HomeActivity.this);
            }
        });
        dialog.setNegativeButton(R.string.btn_abort, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
            }
        });
        dialog.show();
    }

    /**
     * Not cancelable, so the user must press the button to dismiss it; the upload carries on
     * either way.
     */
    public void showAlertUpload(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.errorTitle));
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.btn_goit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
            }
        });
        dialog.show();
    }
}
