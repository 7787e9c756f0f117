/*
 * Shows one challenge, passed as a serialized Challenge under CHALLENGE_EXTRA_KEY, in a tabbed
 * pager, and moves a challenge video through pick, length check and resize using EchoApp's static
 * state. onActivityResult stores a picked video in EchoApp.currentVideo, alerts if it cannot be
 * opened, and checks its length before opening NewVideoActivity. Each onResume hides the overlay,
 * asks the server for the unread inbox count, whose response may open a WinnerDialog, and, when
 * currentVideo is marked to start resizing and SendChallengeVideoService is not running,
 * transcodes it to resized_video.mp4 under external storage, reporting to a
 * MediaTranscoderListener tied to this challenge's id.
 */
package com.telnevio.echo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.design.widget.TabLayout;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telnevio.echo.adapter.ChallengeDetailFragmentPagerAdapter;
import com.telnevio.echo.classes.GetRequestCountUnreadInbox;
import com.telnevio.echo.classes.GetResponseInboxUnreadCount;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.customViews.CustomViewPager;
import com.telnevio.echo.customViews.WinnerDialog;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.listeners.MediaTranscoderListener;
import com.telnevio.echo.models.Challenge;
import com.telnevio.echo.models.Video;
import com.telnevio.echo.services.RestService;
import com.telnevio.echo.services.SendChallengeVideoService;
import com.telnevio.echo.strategies.MediaResizeStrategy;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;

import net.ypresto.androidtranscoder.MediaTranscoder;

public class ChallengeActivity extends BackActivity implements AsyncTaskCompleteListener<IGetResponse> {

    public static final String CHALLENGE_EXTRA_KEY = "com.telnevio.echo.challenge";

    Challenge mChallenge;
    ChallengeDetailFragmentPagerAdapter adp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge);

        // Refills EchoApp from SharedPreferences when no user is held in memory;
        // handleInboxUnreadCount in onResume reads currentUser's id.
        if (!EchoApp.isLoggedUser()){
            EchoApp.loadDataFromSharedPreferences(this);
        }

        // Title keeps the case given by the string resource.
        super.initView(getString(R.string.challenges_header_title), false);

        // The adapter receives this object as is; a missing extra yields null.
        mChallenge =  (Challenge) getIntent().getSerializableExtra(CHALLENGE_EXTRA_KEY);

        CustomViewPager vpViewPager = (CustomViewPager) findViewById(R.id.vpViewPager);
        adp = new ChallengeDetailFragmentPagerAdapter(this, getSupportFragmentManager(), mChallenge);
        vpViewPager.setAdapter(adp);

        TabLayout tlTabs = (TabLayout) findViewById(R.id.tlTabs);

        tlTabs.setupWithViewPager(vpViewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ((RelativeLayout) findViewById(R.id.overlay)).setVisibility(View.INVISIBLE);

        handleInboxUnreadCount();

        // The flag marks a video waiting to be resized, and the service check means no resize
        // starts while the upload service is running.
        if (EchoApp.currentVideo.isStartResize() && !EchoApp.isServiceRunning(this, SendChallengeVideoService.class)){
            // Shown before the work starts; this dialog closes only through its button.
            showAlertUpload(getResources().getString(R.string.new_video_notice));

            EchoApp.pathData = Environment.getExternalStorageDirectory()
                    + File.separator + getResources().getString(R.string.app_version);
            File path = new File(EchoApp.pathData);

            // mkdir creates only the last path segment, the folder named by app_version directly
            // under external storage.
            if (!path.exists() && !path.isDirectory()) {
                path.mkdir();
            }

            File pathFileResized = new File(EchoApp.pathData, "resized_video.mp4");

            // Removes the previous output so the transcoder starts with no existing file.
            if (pathFileResized.exists()) {
                pathFileResized.delete();
            }

            ContentResolver contentResolver = getContentResolver();
            ParcelFileDescriptor parcelFileDescriptor;

            try {
                // Opens read-only the Uri the picker Intent stored in currentVideo. On failure the
                // method returns before startResize is cleared, so the next onResume tries again.
                parcelFileDescriptor = contentResolver.openFileDescriptor(EchoApp.currentVideo.getData().getData(), "r");
            } catch (FileNotFoundException e) {
                Toast.makeText(this, "File not found.", Toast.LENGTH_LONG).show();
                return;
            }

            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

            try {
                // Progress and completion go to MediaTranscoderListener, which gets the challenge
                // id; exceptions thrown by this call or the two setters reach the catch below.
                MediaTranscoder.getInstance().transcodeVideo(fileDescriptor, pathFileResized.getAbsolutePath(),
                        new MediaResizeStrategy(), new MediaTranscoderListener(this, mChallenge.getId()));

                EchoApp.currentVideo.setVideoRealPath(pathFileResized.getAbsolutePath());
                // Cleared right after the job starts so later onResume calls do not start it
                // again; currentVideo now points at the resized file path.
                EchoApp.currentVideo.setStartResize(false);
            } catch (Exception e) {
                // The upload is marked not in progress and the pager refreshed so its pages
                // redraw; the error appears both as a dialog and as a system notification.
                // startResize stays set on this path, so the next resume tries again.
                EchoApp.currentVideo.setProgressUpload(false);
                String errorMessage = getResources().getString(R.string.video_upload_error);
                adp.notifyDataSetChanged();
                showAlert(errorMessage);
                notifyUser(errorMessage);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any OK result is taken as a picked video; other result
        // codes leave currentVideo as it was.
        if (resultCode == RESULT_OK){
            // A fresh Video replaces the shared one and keeps the picker Intent so onResume can
            // later open its Uri.
            EchoApp.currentVideo = new Video();
            EchoApp.currentVideo.setUser(EchoApp.currentUser);
            EchoApp.currentVideo.setData(data);
            // MediaPlayer.create returns null when the file cannot be prepared for playback, which
            // is treated as an unsupported format.
            MediaPlayer player = MediaPlayer.create(this, data.getData());

            if (player == null){
                EchoApp.showAlertError(this, getResources().getString(R.string.video_format_error));
                return;
            }

            // Milliseconds to whole seconds, truncated: 14999 ms gives 14 and counts as too short,
            // 240999 ms gives 240 and is accepted.
            int duration = player.getDuration()/1000;
            player.release();

            // Lengths from 15 to 240 seconds go straight on. Under 15 shows a warning, and over
            // 240 offers a choice.
            if (duration >= 15 && duration<= 240){
                Intent videoIntent = new Intent(this, NewVideoActivity.class);
                startActivity(videoIntent);
                EchoTransition.transitionInFromBottom(this);

            }else if (duration < 15){
                showAlert(getResources().getString(R.string.new_video_too_short));
            }else if (duration > 240){
                showAlertChoice(getResources().getString(R.string.new_video_too_long));
            }
        }
    }

    /**
     * Tapping the notification opens MainActivity. Request code 0 with FLAG_UPDATE_CURRENT reuses
     * one PendingIntent, and the fixed id 1 makes each call replace the previous notification.
     */
    public void notifyUser(String messageOutput) {

        Intent service = new Intent(this, MainActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, service,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = new NotificationCompat.Builder(this, "");

        // The later setDefaults call replaces DEFAULT_ALL, leaving lights and sound as the
        // defaults.
        b.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(messageOutput)
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND)
                .setContentIntent(pIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, b.build());
    }

    private void showAlertChoice(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getResources().getString(R.string.errorTitle));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(message);
        builder.setCancelable(true);
        // Continue opens NewVideoActivity despite the length warning; abort only closes the
        // dialog.
        builder.setPositiveButton(R.string.btn_continue,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent videoIntent = new Intent(ChallengeActivity.this, NewVideoActivity.class);
                        startActivity(videoIntent);
                        EchoTransition.transitionInFromBottom(ChallengeActivity.this);
                    }
                });

        builder.setNegativeButton(R.string.btn_abort,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }

    private void handleInboxUnreadCount(){
        // This activity is both context and listener, so the answer arrives in onTaskComplete.
        RestService.getResponseService().getCountOfUnreadInbox(this,this,
                new GetRequestCountUnreadInbox(EchoApp.currentUser.getId()));
    }

    private void showAlert(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.errorTitle));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.btn_continue,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }

    public void showAlertUpload(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.errorTitle));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(message);
        // Back presses and outside taps do not close it; only the button does.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.btn_goit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    @Override
    public void onTaskComplete(IGetResponse result) {
        // A null result goes to onTaskError, which does nothing, so such failures stay silent.
        if (result == null){
            onTaskError(result);
        }
        else if (result instanceof GetResponseInboxUnreadCount){
            GetResponseInboxUnreadCount resp = (GetResponseInboxUnreadCount) result;
            // Only the competition-won part of the response is used here.
            if (resp.isCompetitionWon()) {
                new WinnerDialog(this, resp.getCompetitionWonName()).show();
            }
        }
    }

    @Override
    public void onTaskError(IGetResponse result) {

    }
}
