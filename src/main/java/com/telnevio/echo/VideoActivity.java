/*
 * Shows a single video chosen by the "id_video" extra and lets the user play it, scrub it, clap
 * it, send a gift, comment, open the artist's profile or open an options panel. Loading is a chain
 * of calls. onCreate wires the listeners and calls getVideo; the video reply stores currentVideo
 * and asks for the user's statistics; the statistics reply calls initVideo; and the player's
 * prepared callback starts the seek-bar timer, fills the artist box and creates giftDialog.
 * currentVideo stays null until the first reply, so the listeners that use it return early until
 * then. The video is handed to other screens through the static EchoApp.currentVideoViewer, and
 * they can close this one through EchoApp.isDeleteVideo.
 */
package com.telnevio.echo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.telnevio.echo.classes.GetRequestClapVideo;
import com.telnevio.echo.classes.GetRequestStatisticVideo;
import com.telnevio.echo.classes.GetRequestVideo;
import com.telnevio.echo.classes.GetResponseClapVideo;
import com.telnevio.echo.classes.GetResponseFeed;
import com.telnevio.echo.classes.GetResponseStatisticVideo;
import com.telnevio.echo.classes.GetResponseVideo;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.commons.NetWorking;
import com.telnevio.echo.customViews.GiftDialogFragment;
import com.telnevio.echo.customViews.ThanksForSupportingArtistDialog;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.models.Video;
import com.telnevio.echo.services.RestService;

import java.util.Timer;
import java.util.TimerTask;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Every REST reply arrives through onTaskComplete or onTaskError, and the handler tells them apart
 * by the response's runtime type.
 */
public class VideoActivity extends BackActivity implements AsyncTaskCompleteListener<IGetResponse>
{
    VideoView vvPlayer;
    RelativeLayout rlVideo;
    ImageButton btnVideoPlay;
    FrameLayout frameControllers;
    FrameLayout frameVideo;
    DiscreteSeekBar rangeBar;
    RelativeLayout rlBar;
    RelativeLayout rlArtist;
    View llAction;
    TextView tvEnd;
    TextView tvSong;
    TextView tvArtist;
    TextView tvTag;
    ImageView imgUser;
    ImageButton btnClaps;
    ImageButton btnGift;
    ImageButton btnComment;
    ImageButton btnMore;
    TextView tvClaps;
    TextView tvComment;
    /**
     * Repeats a task that copies the playback position into the seek bar. initTimer always assigns
     * timer and progressTask together, so the teardown blocks, which check only timer, can cancel
     * progressTask without a null check.
     */
    Timer timer;
    TimerTask progressTask = null;
    /**
     * Auto-hides the controls 3 seconds after the video area is tapped. It is replaced on each
     * tap.
     */
    Timer timerHidden;
    TimerTask progressTaskHidden = null;
    /**
     * Stays null until initArtistBox runs from the prepared callback.
     */
    GiftDialogFragment giftDialog;
    /**
     * One wait dialog, created lazily and shared by getVideo and onResume. Only the prepared
     * callback and onTaskError dismiss it.
     */
    ProgressDialog progresDialogAsyncTask;

    /**
     * Set by the GetResponseVideo reply. The profile, comment, clap and more listeners, and
     * onResume, check it for null first.
     */
    Video currentVideo = null;
    /**
     * Stays 0 when the activity was started without extras.
     */
    int idVideo = 0;
    /**
     * Set when leaving for the profile or comment screen. On return, onResume shows the wait
     * dialog once and clears the flag.
     */
    Boolean isShowLoading = false;

    @Override
    public void onBackPressed() {
        // Playback stops and the progress timer is torn down before the default back handling
        // finishes the activity.
        vvPlayer.pause();
        if(timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
            progressTask.cancel();
            progressTask = null;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 when the key is missing, so an intent without "id_video"
            // requests id 0.
            this.idVideo = extras.getInt("id_video");
        }

        vvPlayer = (VideoView) this.findViewById(R.id.vvPlayer);
        rlVideo = (RelativeLayout) this.findViewById(R.id.rlVideo);
        btnVideoPlay = (ImageButton) this.findViewById(R.id.btn_video_play);
        frameControllers = (FrameLayout) this.findViewById(R.id.video_frame_controllers);
        frameVideo = (FrameLayout) this.findViewById(R.id.video_frame);
        rangeBar = (DiscreteSeekBar) this.findViewById(R.id.rangeBar);
        rlBar = (RelativeLayout) this.findViewById(R.id.rlBar);
        rlArtist = (RelativeLayout) this.findViewById(R.id.rlArtist);
        llAction = this.findViewById(R.id.llAction);
        tvEnd = (TextView) this.findViewById(R.id.tvEnd);;
        tvSong = (TextView) this.findViewById(R.id.tvSong);
        tvArtist = (TextView) this.findViewById(R.id.tvArtist);
        btnClaps = (ImageButton) this.findViewById(R.id.imgClap);
        btnGift = (ImageButton) this.findViewById(R.id.imgGift);
        btnComment = (ImageButton) this.findViewById(R.id.imgComment);
        btnMore = (ImageButton) this.findViewById(R.id.imgMore);
        tvClaps = (TextView) this.findViewById(R.id.tvClaps);
        tvComment = (TextView) this.findViewById(R.id.tvComment);
        imgUser = (ImageView) this.findViewById(R.id.imgUser);
        tvTag = (TextView) this.findViewById(R.id.tvTag);

        // The bar calls this to get the value for its indicator, and it doubles as the scrubbing
        // hook. The bar's range is set to the video length in milliseconds, so a progress of 45000
        // seeks to 45 seconds.
        rangeBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                // The seek happens only while paused. The touch listener pauses first, so drags
                // land here. Progress that the timer sets during playback does not feed back into
                // seeks.
                if (!vvPlayer.isPlaying()) {
                    vvPlayer.pause();
                    btnVideoPlay.setImageDrawable(EchoApp.getDrawable(VideoActivity.this, R.drawable.video_play));
                    vvPlayer.seekTo(rangeBar.getProgress());
                }
                // The indicator always shows 0; only the seek side effect matters.
                return 0;
            }
        });

        rangeBar.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press or drag pauses playback first, so the transformer's seek runs. Returning
                // false lets the bar handle every action, the release included, which ends the drag.
                if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
                    vvPlayer.pause();
                    btnVideoPlay.setImageDrawable(EchoApp.getDrawable(VideoActivity.this, R.drawable.video_play));
                    frameControllers.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        rlArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to open while the video has not loaded (or failed to).
                if (currentVideo == null) return;
                // The next onResume will show the wait dialog.
                isShowLoading = true;

                vvPlayer.pause();
                btnVideoPlay.setImageDrawable(EchoApp.getDrawable(VideoActivity.this, R.drawable.video_play));
                frameControllers.setVisibility(View.VISIBLE);

                // Leaving for the profile stops the seek-bar updates. Only the prepared callback
                // starts them again, through initTimer.
                if(timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                    progressTask.cancel();
                    progressTask = null;
                }

                // The loaded video's user id selects the profile to open.
                Intent intent = new Intent(getApplicationContext(), UserActivity.class);
                intent.putExtra("id_user", currentVideo.getUser().getId());
                startActivity(intent);
                EchoTransition.transitionInFromRight(VideoActivity.this);
            }
        });

        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentVideo == null) return;
                isShowLoading = true;

                vvPlayer.pause();
                btnVideoPlay.setImageDrawable(EchoApp.getDrawable(VideoActivity.this, R.drawable.video_play));
                frameControllers.setVisibility(View.VISIBLE);

                // The comment screen receives the video through this static field rather than
                // through an intent extra.
                EchoApp.currentVideoViewer = currentVideo;
                Intent intent = new Intent(VideoActivity.this, CommentActivity.class);
                startActivity(intent);
                EchoTransition.transitionInFromRight(VideoActivity.this);
            }
        });

        btnVideoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vvPlayer.isPlaying()) {
                    vvPlayer.pause();
                    btnVideoPlay.setImageDrawable(EchoApp.getDrawable(VideoActivity.this, R.drawable.video_play));
                } else {
                    // A stop within the last second counts as finished and playback restarts from
                    // the beginning. For example, with a duration of 60000 ms, a position of 59500
                    // satisfies 59500 >= 59000, so it seeks to 0.
                    if (vvPlayer.getCurrentPosition() >= vvPlayer.getDuration() - 1000) {
                        vvPlayer.seekTo(0);
                    }
                    vvPlayer.start();
                    btnVideoPlay.setImageDrawable(EchoApp.getDrawable(VideoActivity.this, R.drawable.video_stop));
                    // Once playback starts the controls fade out over 2 seconds and then become
                    // invisible. A tap on the video frame brings them back.
                    frameControllers.animate().alpha(0).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            frameControllers.setVisibility(View.INVISIBLE);
                        }
                    }).setDuration(2000).start();
                }
            }
        });

        frameVideo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // The controls are shown again, and initTimerHidden restarts the 3-second
                // countdown that hides them while playing.
                frameControllers.animate().alpha(100).withEndAction(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        frameControllers.setVisibility(View.VISIBLE);
                    }
                }).setDuration(300).start();
                initTimerHidden();
            }
        });

        rlVideo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Does the same as the video-frame tap, with a shorter fade.
                frameControllers.animate().alpha(100).withEndAction(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        frameControllers.setVisibility(View.VISIBLE);
                    }
                }).setDuration(200).start();
                initTimerHidden();
            }
        });

        super.initView("");
        // imgBack is inherited from BackActivity. This handler clears the timer first, so the same
        // check in onBackPressed then finds timer null and skips it.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vvPlayer.pause();
                if(timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                    progressTask.cancel();
                    progressTask = null;
                }
                onBackPressed();
            }
        });

        btnGift.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // giftDialog exists once the video is prepared; before that, or after a failed
                // load, there is no artist to send a gift to.
                if (giftDialog != null)
                    giftDialog.show(getSupportFragmentManager().beginTransaction(), "DialogFragment");
            }
        });

        btnClaps.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (currentVideo == null) return;
                // The request must go out before the flag flips, because getClappedVideo reads the
                // current clapped state to decide between adding and removing.
                getClappedVideo();
                // The count and icon change at once, without waiting for the server. For example,
                // a clapped video with num_clap "12" sends a removal, shows "11" and turns the
                // icon off. num_clap must parse as an int, or parseInt throws.
                if (currentVideo.getStatistic().getClapped()) {
                    currentVideo.setNum_clap(Integer.parseInt(currentVideo.getNum_clap())-1+"");
                    btnClaps.setImageDrawable(EchoApp.getDrawable(VideoActivity.this, R.drawable.video_icon_claps_off));
                    currentVideo.getStatistic().setClapped(false);
                } else {
                    currentVideo.setNum_clap(Integer.parseInt(currentVideo.getNum_clap())+1+"");
                    btnClaps.setImageDrawable(EchoApp.getDrawable(VideoActivity.this, R.drawable.video_icon_claps_on));
                    currentVideo.getStatistic().setClapped(true);
                }
                tvClaps.setText(currentVideo.getNum_clap());
            }
        });

        btnMore.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (currentVideo == null) return;
                EchoApp.currentVideoViewer = currentVideo;
                // Returning from the options panel shows no wait dialog.
                isShowLoading = false;

                String url_share = EchoApp.configObject.getVariableByName("url_video_share").getValue();
                url_share = url_share.replace("VIDEO_ID", ""+currentVideo.getId());
                // The owner of the video gets the own-video options panel and anyone else gets the
                // general one. Both are opened after the video is stored in
                // EchoApp.currentVideoViewer.
                if (currentVideo.getUser().getId() == EchoApp.currentUser.getId()) {
                    Intent intent = new Intent(VideoActivity.this, PanelOptionMyVideoActivity.class);
                    startActivity(intent);
                    EchoTransition.transitionOutToBottom(VideoActivity.this);
                } else {
                    Intent intent = new Intent(VideoActivity.this, PanelOptionVideoActivity.class);
                    startActivity(intent);
                    EchoTransition.transitionOutToBottom(VideoActivity.this);
                }
            }
        });

        // Starts the load chain: video, then statistics, then player setup.
        getVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A set delete flag is cleared, so it acts once, and then this screen closes.
        if (EchoApp.isDeleteVideo) {
            EchoApp.isDeleteVideo = false;
            finish();
            EchoTransition.transitionOutToRight(VideoActivity.this);
        } else if(currentVideo != null) {
            // Shows the wait dialog requested by the profile or comment listeners. Only the
            // prepared callback or onTaskError will dismiss it.
            if (isShowLoading) {
                if (progresDialogAsyncTask == null) {
                    progresDialogAsyncTask = new ProgressDialog(this);
                    progresDialogAsyncTask.setCancelable(false);
                    progresDialogAsyncTask.setCanceledOnTouchOutside(false);
                    progresDialogAsyncTask.setMessage(getResources().getString(R.string.waitText));
                }
                progresDialogAsyncTask.show();
                isShowLoading = false;
            }
            // The counts are re-read from currentVideo, the same object placed in
            // EchoApp.currentVideoViewer, so changes made to it while away appear here.
            tvClaps.setText(currentVideo.getNum_clap());
            tvComment.setText(currentVideo.getNum_comment());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pauses the player and stops the seek-bar updates as the activity is torn down.
        vvPlayer.pause();
        if(timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
            progressTask.cancel();
            progressTask = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with code 10001 go to the gift dialog as well; every result still reaches the
        // superclass.
        if (requestCode == 10001) {
            giftDialog.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initTimer()
    {
        // Any previous timer and its task are cancelled first, so repeated prepares never leave
        // two update loops running.
        if(timer != null) {
            timer.cancel();
            timer.purge();
            progressTask.cancel();
            progressTask = null;
        }

        // java.util.Timer runs tasks on its own background thread, so the bar is updated through
        // runOnUiThread.
        progressTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    if (vvPlayer.isPlaying()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                float currentPosition = vvPlayer.getCurrentPosition();
                                rangeBar.setProgress((int)currentPosition);
                            }
                        });
                    }
                } catch (Exception e) {

                }
            }
        };

        timer = new Timer();
        // Runs from now and every 10 ms, about 100 bar updates a second, each in milliseconds of
        // playback.
        timer.schedule(progressTask, 0, 10);
    }

    private void initTimerHidden()
    {
        // Tapping again before the delay ends discards the pending countdown, so the 3 seconds
        // restart from the latest tap.
        if(timerHidden != null) {
            timerHidden.cancel();
            timerHidden.purge();
            progressTaskHidden = null;
        }

        progressTaskHidden = new TimerTask()
        {
            @Override
            public void run()
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Both branches cancel timerHidden on the first run. The playing branch
                        // does it when the 900 ms fade ends, which is before the next 3-second
                        // tick. So the repeating schedule works as a one-shot delay.
                        if (vvPlayer.isPlaying()) {
                            frameControllers.animate().alpha(0).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    frameControllers.setVisibility(View.INVISIBLE);
                                    timerHidden.cancel();
                                    timerHidden.purge();
                                    progressTaskHidden = null;
                                }
                            }).setDuration(900).start();

                        } else {
                            // While paused the controls stay visible and the countdown simply
                            // stops.
                            timerHidden.cancel();
                            timerHidden.purge();
                            progressTaskHidden = null;
                            frameControllers.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        };

        timerHidden = new Timer();
        timerHidden.schedule(progressTaskHidden, 3000, 3000);
    }

    private void getVideo()
    {
        // The dialog cannot be cancelled by the user, so it stays up until the prepared callback
        // or onTaskError dismisses it.
        if (progresDialogAsyncTask == null) {
            progresDialogAsyncTask = new ProgressDialog(this);
            progresDialogAsyncTask.setCancelable(false);
            progresDialogAsyncTask.setCanceledOnTouchOutside(false);
            progresDialogAsyncTask.setMessage(getResources().getString(R.string.waitText));
        }
        progresDialogAsyncTask.show();

        GetRequestVideo request = new GetRequestVideo();
        request.idVideo = this.idVideo;
        // The GetResponseVideo reply is handled in onTaskComplete, which goes on to getStatVideo.
        RestService.getResponseService().getVideo(this, this, request);
    }

    private void getStatVideo()
    {
        GetRequestStatisticVideo request = new GetRequestStatisticVideo();
        // Needs currentVideo to be set. It is called only from the GetResponseVideo branch, after
        // that assignment.
        request.idVideo = this.currentVideo.getId();
        request.idUser = EchoApp.currentUser.getId();
        RestService.getResponseService().getStatisticVideo(this, this, request);
    }

    private void getClappedVideo() {
        GetRequestClapVideo request = new GetRequestClapVideo();
        request.idVideo = this.currentVideo.getId();
        request.idUser = EchoApp.currentUser.getId();
        // isAdded is set false only when the video is already clapped; otherwise the request keeps
        // its default. The clap listener calls this before flipping the flag.
        if (currentVideo.getStatistic().getClapped()) {
            request.isAdded = false;
        }
        RestService.getResponseService().getClappedVideo(this, this, request);
    }

    /**
     * The argument holds milliseconds from getDuration. Hours appear only when non-zero, minutes
     * are not padded, and seconds are padded to two digits. For example, 65000 gives "1:05" and
     * 3725000 gives 1 h, 2 min and 5 s, so "1:2:05".
     */
    private String milliSecondsToTimer(long seconds) {
        int hours = (int) (seconds / 3600000);
        seconds = seconds % 3600000;
        int minutes = (int) seconds / 60000;
        seconds = seconds % 60000;
        int secs = (int) (seconds / 1000);
        return (hours > 0 ? hours + ":" : "") + minutes + ":" + (secs < 10 ? "0" + secs : "" + secs);
    }

    private void initVideo() {
        // The rest of the setup waits for onPrepared, because duration and position are only
        // meaningful once the player has prepared the source.
        vvPlayer.setVideoPath(currentVideo.getS3_video_url());
        vvPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                tvEnd.setText(milliSecondsToTimer(vvPlayer.getDuration()));

                // Starting the timer here ties seek-bar updates to a prepared player. It also runs
                // each time the player prepares again.
                initTimer();
                // Also creates giftDialog, which enables the gift button.
                initArtistBox();
                // An empty label hides the tag. Otherwise the tag's background must be a
                // GradientDrawable, which is tinted with the label color, or the cast throws.
                if (currentVideo.getLabel_text().length() > 0) {
                    if(tvTag.getVisibility() != View.VISIBLE) {
                        tvTag.setVisibility(View.VISIBLE);
                    }
                    tvTag.setText(currentVideo.getLabel_text());
                    GradientDrawable drawable = (GradientDrawable) tvTag.getBackground();
                    drawable.setColor(currentVideo.getLabelColor());
                } else {
                    tvTag.setVisibility(View.GONE);
                }
                // The bar's range is the video length in milliseconds, the same unit the timer and
                // the transformer's seekTo use.
                rangeBar.setMax(vvPlayer.getDuration());
                rangeBar.setMin(0);
                rangeBar.setProgress(vvPlayer.getCurrentPosition());

                // Handles both states: if already playing, the controls fade out; otherwise they
                // stay shown. Each branch picks the icon from the actual state.
                if (vvPlayer.isPlaying()) {
                    frameControllers.animate().alpha(0).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            if (vvPlayer.isPlaying()) {
                                btnVideoPlay.setImageDrawable(EchoApp.getDrawable(VideoActivity.this, R.drawable.video_stop));
                            } else {
                                btnVideoPlay.setImageDrawable(EchoApp.getDrawable(VideoActivity.this, R.drawable.video_play));
                            }
                        }
                    }).setDuration(900).start();
                } else {
                    frameControllers.setVisibility(View.VISIBLE);
                    if (vvPlayer.isPlaying()) {
                        btnVideoPlay.setImageDrawable(EchoApp.getDrawable(VideoActivity.this, R.drawable.video_stop));
                    } else {
                        btnVideoPlay.setImageDrawable(EchoApp.getDrawable(VideoActivity.this, R.drawable.video_play));
                    }
                }

                // Ends the wait begun by getVideo or onResume.
                if (progresDialogAsyncTask != null) {
                    progresDialogAsyncTask.dismiss();
                }
            }
        });
        vvPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                // At the end the controls, bar, artist box and action row are shown with the play
                // icon. The position is now within the last second, so the next play tap restarts
                // from 0.
                frameControllers.animate().alpha(100).withEndAction(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        frameControllers.setVisibility(View.VISIBLE);
                        btnVideoPlay.setImageDrawable(EchoApp.getDrawable(VideoActivity.this, R.drawable.video_play));
                        btnVideoPlay.setVisibility(View.VISIBLE);
                        rlBar.setVisibility(View.VISIBLE);
                        rlArtist.setVisibility(View.VISIBLE);
                        llAction.setVisibility(View.VISIBLE);
                    }
                }).setDuration(200).start();

            }
        });

        // The counters and clap icon are filled right away, before preparation finishes, from the
        // flags copied in the statistics reply.
        tvClaps.setText(currentVideo.getNum_clap());
        tvComment.setText(currentVideo.getNum_comment());
        if (currentVideo.getStatistic().getClapped()) {
            btnClaps.setImageDrawable(EchoApp.getDrawable(VideoActivity.this, R.drawable.video_icon_claps_on));
        } else {
            btnClaps.setImageDrawable(EchoApp.getDrawable(VideoActivity.this, R.drawable.video_icon_claps_off));
        }
    }

    private void initArtistBox() {
        tvSong.setText(currentVideo.getName());
        tvArtist.setText(currentVideo.getUser().getFirstname());
        // An empty image URL shows the placeholder. Otherwise Glide center-crops the bitmap and it
        // is wrapped in a circular drawable before display.
        if (currentVideo.getUser().getS3_image_url().length() > 0) {
            Glide.with(this).load(currentVideo.getUser().getS3_image_url()).asBitmap().centerCrop().placeholder(R.drawable.profile_preview).into(new BitmapImageViewTarget(imgUser) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    imgUser.setImageDrawable(circularBitmapDrawable);
                }
            });
        } else {
            imgUser.setImageDrawable(EchoApp.getDrawable(this, R.drawable.profile_preview));
        }
        // giftDialog is assigned only here, after the video is prepared. The gift button waits for
        // it.
        giftDialog = GiftDialogFragment.newInstance(this, new GiftDialogFragment.GiftDialogFragmentListener()
        {
            @Override
            public void onDialogDismiss(boolean isSuccess)
            {
                // A thank-you dialog follows only a successful gift.
                if (isSuccess)
                {
                    new ThanksForSupportingArtistDialog(VideoActivity.this).show();
                }
            }
        }, currentVideo.getUser());
    }

    @Override
    public void onTaskComplete(IGetResponse result)
    {
        if (result == null) {
            // A null reply goes down the error path, which shows the generic message.
            onTaskError(result);
        } else if (result instanceof GetResponseVideo) {
            currentVideo = ((GetResponseVideo) result).currentVideo;
            getStatVideo();
        } else if (result instanceof GetResponseStatisticVideo) {
            // The user's four statistic flags are copied before initVideo, so the clap icon it
            // sets reflects this user's state.
            currentVideo.getStatistic().setClapped(((GetResponseStatisticVideo) result).isClapped);
            currentVideo.getStatistic().setFavourite(((GetResponseStatisticVideo) result).isFavourite);
            currentVideo.getStatistic().setReported(((GetResponseStatisticVideo) result).isReported);
            currentVideo.getStatistic().setShared(((GetResponseStatisticVideo) result).isShared);
            initVideo();
        } else if (result instanceof GetResponseClapVideo) {
            // The tap already counted the clap, so the reply only confirms the icon and flag.
            if (((GetResponseClapVideo) result).isAdd) {
                btnClaps.setImageDrawable(EchoApp.getDrawable(VideoActivity.this, R.drawable.video_icon_claps_on));
                currentVideo.getStatistic().setClapped(true);
            } else {
                btnClaps.setImageDrawable(EchoApp.getDrawable(VideoActivity.this, R.drawable.video_icon_claps_off));
                currentVideo.getStatistic().setClapped(false);
            }
        }
    }

    @Override
    public void onTaskError(IGetResponse result) {
        // Any wait dialog is dismissed first so the alert is not hidden behind it.
        if (progresDialogAsyncTask != null) {
            progresDialogAsyncTask.dismiss();
        }

        // Later checks overwrite earlier ones. A null result while offline shows the network
        // error, while a GetResponseFeed or statistics result shows the generic error even
        // offline. Any other type while online leaves the message empty.
        String errorMessage = "";

        if (result == null) {
            errorMessage = getResources().getString(R.string.error_generic);
        }

        if (!NetWorking.getInstance().isNetworkAvailable(this)) {
            errorMessage = getResources().getString(R.string.error_network);
        }

        // A failed video call is delivered as a GetResponseFeed.
        if (result instanceof GetResponseFeed) {
            errorMessage = getResources().getString(R.string.error_generic);
        } else if (result instanceof GetResponseStatisticVideo) {
            errorMessage = getResources().getString(R.string.error_generic);
        }

        EchoApp.showAlertError(VideoActivity.this, errorMessage);
    }
}
