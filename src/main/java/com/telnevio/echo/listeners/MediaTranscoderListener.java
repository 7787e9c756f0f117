/*
 * Reacts to the end of a video transcode. On completion it sets the start-upload flag on the
 * shared EchoApp.currentVideo. From HomeActivity it then calls uploadVideo. From ChallengeActivity
 * it starts SendChallengeVideoService with the challenge id. The progress, cancel and failure
 * callbacks do nothing.
 */
package com.telnevio.echo.listeners;

import android.content.Context;
import android.content.Intent;

import com.telnevio.echo.ChallengeActivity;
import com.telnevio.echo.HomeActivity;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.services.SendChallengeVideoService;

import net.ypresto.androidtranscoder.MediaTranscoder;

public class MediaTranscoderListener implements MediaTranscoder.Listener {

    Context ctx;
    /**
     * Set only by the two-argument constructor, so it is 0 otherwise. It is read only in the
     * ChallengeActivity branch.
     */
    int mChallengeId;

    public MediaTranscoderListener(Context ctx){
        this.ctx = ctx;
    }
    public MediaTranscoderListener(Context ctx, int id_challenge){
        this.ctx = ctx;
        mChallengeId = id_challenge;
    }

    @Override
    public void onTranscodeProgress(double v) {

    }

    @Override
    public void onTranscodeCompleted() {
        // The branch is chosen by the runtime type of the context. Any other context neither sets
        // the flag nor starts an upload.
        if (ctx instanceof HomeActivity) {
            EchoApp.currentVideo.setStartUpload(true);

            ((HomeActivity) ctx).uploadVideo();
        }
        else if (ctx instanceof ChallengeActivity) {
            EchoApp.currentVideo.setStartUpload(true);

            // start the service that sends the video for this challenge
            Intent i = new Intent(ctx, SendChallengeVideoService.class);
            // The service receives the challenge under the key "challenge_id".
            i.putExtra("challenge_id", mChallengeId);
            ctx.startService(i);
        }
    }

    @Override
    public void onTranscodeCanceled() {

    }

    @Override
    public void onTranscodeFailed(Exception e) {

    }
}
