/*
 * Uploads the shared current video and its picture to an S3 bucket, then registers them with the
 * server for a challenge. For each intent whose current video is flagged to start, it measures the
 * length with MediaPlayer and trims anything over 360 seconds into a copy in the app folder. It
 * uploads the video and, only if that yields a URL, the picture, both with public-read access
 * under keys built from the user id and one timestamp; endpoint, bucket and credentials come from
 * EchoApp.configObject. After both uploads succeed it posts the video id and challenge id through
 * RestService, and onTaskComplete or onTaskError finishes the flow. Success and failures end in
 * sendBroadcast, which clears nothing itself but reports the result locally and in DialogActivity.
 */
package com.telnevio.echo.services;

import android.app.IntentService;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.telnevio.echo.DialogActivity;
import com.telnevio.echo.R;
import com.telnevio.echo.asynctasks.CropVideoForPreview;
import com.telnevio.echo.classes.GetRequestPostVideo;
import com.telnevio.echo.classes.GetResponsePostVideo;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.models.CompetitionId;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The service which will be execute challenge's video upload to Server
 *
 */
public class SendChallengeVideoService extends IntentService implements AsyncTaskCompleteListener<IGetResponse> {

    private static final String TAG = "SendChallengeVideo";

    /**
     * Broadcast action carrying the status of the upload.
     */
    public static final String BROADCAST_STATUS_ACTION = "com.telnevio.echo.SendChallengeVideoService.status";

    /**
     * Contains the value to send to broadcast (error message, empty on success)
     */
    public static final String BROADCAST_STATUS_DATA = "com.telnevio.echo.SendChallengeVideoService.status_data";
    /**
     * Extra read by DialogActivity: the success text from resources, or the error message passed
     * to sendBroadcast.
     */
    public static final String INTENT_EXTRA_DIALOG_MESSAGE = "com.telnevio.echo.SendChallengeVideoService.intent_extra_dialog_message";

    /**
     * Kept as a field because onTaskComplete runs after postVideo answers and needs the challenge
     * id to record it in EchoApp.competition.
     */
    int mChallengeId;

    /**
     * Creates a new service with a default worker thread name.
     */
    public SendChallengeVideoService() {
        // The name given to the IntentService worker thread on which onHandleIntent runs.
        super("SendChallengeVideoService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null){
            // Defaults to -1 when the intent has no "challenge_id" extra; that value is passed on
            // unchanged as competition_id.
            mChallengeId = intent.getIntExtra("challenge_id", -1);
            if(EchoApp.currentVideo.isStartUpload()){
                Log.d(TAG, "Start to send video to challenge with id " + mChallengeId);
                int videoDuration = 0;

                //Crop the video if it's longer than 360 seconds
                try {
                    // Creating folder Path
                    EchoApp.pathData = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_version);

                    File newFolder = new File(EchoApp.pathData);
                    // create the folder if it doesn't exist
                    if (!newFolder.exists() && !newFolder.isDirectory()) {
                        // This folder is where the trimmed copy below is written, so it must exist
                        // before startTrim runs.
                        newFolder.mkdir();
                    }

                    String sourcePath = EchoApp.currentVideo.getVideoRealPath();
                    MediaPlayer mp = MediaPlayer.create(SendChallengeVideoService.this, Uri.fromFile(new File(sourcePath)));
                    // getDuration is in milliseconds and integer division truncates. 360999 ms
                    // becomes 360 and is not trimmed; 361000 ms becomes 361 and is trimmed.
                    // A file the player cannot open gives no player and no duration.
                    if (mp != null) {
                        videoDuration = mp.getDuration() / 1000;
                        mp.release();
                    }
                    if(videoDuration > 360){
                        final File destFile = new File(EchoApp.pathData, "main_cropped_resized_video.mp4");
                        CropVideoForPreview.startTrim(new File(EchoApp.currentVideo.getVideoRealPath()), destFile, 0, 360);
                        // Replacing the stored path makes the upload below, and any later reader
                        // of currentVideo, use the trimmed copy instead of the source.
                        EchoApp.currentVideo.setVideoRealPath(destFile.getAbsolutePath());
                    }
                } catch (IOException e) {
                    // When trimming throws, the path was never replaced, so the untrimmed source
                    // file is what gets uploaded.
                    e.getMessage();
                }

                // Whole seconds as computed above, or 0 when MediaPlayer could not open the file.
                EchoApp.currentVideo.setDuration(videoDuration);
                File originalFile = new File(EchoApp.currentVideo.getVideoRealPath());
                // getRealPath is the picture file, uploaded second with the same timestamp as the
                // video.
                File originalImageFile = new File(EchoApp.currentVideo.getRealPath());

                // Cleared before any upload starts, so a repeated intent for the same video skips
                // all the work whether or not this attempt succeeds.
                EchoApp.currentVideo.setStartUpload(false);

                String aws_s3_key = EchoApp.configObject.getParameterByName("aws_s3_key").getValue();
                String aws_s3_secret = EchoApp.configObject.getParameterByName("aws_s3_secret").getValue();
                String aws_s3_endpoint = EchoApp.configObject.getParameterByName("aws_s3_endpoint").getValue();
                String aws_s3_bucket = EchoApp.configObject.getParameterByName("aws_s3_bucket").getValue();

                // One timestamp, to the second, names both objects: user id 42 gives "42_" plus
                // fourteen digits plus ".mp4" here and the same stem with ".png" for the picture.
                String specialString = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                String key = String.valueOf(EchoApp.currentUser.getId())
                        .concat("_")
                        .concat(specialString)
                        .concat(".mp4");

                // Every branch of the try below overwrites this, with the object URL on success or
                // "" on failure, so the length test only ever sees one of those.
                String fullPathSaved = "KO";

                try {
                    AWSCredentials credentials = new BasicAWSCredentials(aws_s3_key, aws_s3_secret);
                    AmazonS3 s3 = new AmazonS3Client(credentials);
                    // The same endpoint string also begins the URL stored after a successful
                    // upload.
                    s3.setEndpoint(aws_s3_endpoint);

                    ObjectMetadata objectMetadata = new ObjectMetadata();
                    Map<String, String> userMetadata = new HashMap<String, String>();
                    objectMetadata.setContentType("video/mp4");
                    // The length is taken from the file so the stream can be sized up front; a
                    // missing file reports 0 and then fails on opening.
                    objectMetadata.setContentLength(originalFile.length());

                    FileInputStream fileInputStream = null;

                    try {
                        fileInputStream = new FileInputStream(originalFile);
                        PutObjectRequest putObjectRequest = new PutObjectRequest(aws_s3_bucket, key, fileInputStream, objectMetadata);
                        // The PublicRead ACL lets the stored URL be fetched without S3
                        // credentials.
                        s3.putObject(putObjectRequest.withCannedAcl(CannedAccessControlList.PublicRead));
                        // The URL is joined from parts: endpoint E, bucket B and key K give
                        // "E/B/K".
                        fullPathSaved = aws_s3_endpoint.concat("/").concat(aws_s3_bucket).concat("/").concat(key);
                    } catch (FileNotFoundException e) {
                        fullPathSaved = "";
                    }

                } catch (Exception e) {
                    Log.e("video_upload", "Video upload error: " + e.getLocalizedMessage());
                    fullPathSaved = "";
                }
                // A successful video upload is the only thing here that sets the picture flag,
                // which gates the whole picture branch below.
                if(fullPathSaved.length() > 0){
                    EchoApp.currentVideo.setS3_video_url(fullPathSaved);
                    EchoApp.currentVideo.setStartUploadPicture(true);
                }

                // The flag is cleared at once so the picture is uploaded only once per video
                // upload.
                if(EchoApp.currentVideo.isStartUploadPicture()) {
                    Log.d(TAG, "Video uploaded");
                    EchoApp.currentVideo.setStartUploadPicture(false);
                    Boolean error_upload = false;

                    key = String.valueOf(EchoApp.currentUser.getId())
                            .concat("_")
                            .concat(specialString)
                            .concat(".png");

                    try {
                        AWSCredentials credentials = new BasicAWSCredentials(aws_s3_key, aws_s3_secret);
                        AmazonS3 s3 = new AmazonS3Client(credentials);
                        s3.setEndpoint(aws_s3_endpoint);

                        ObjectMetadata objectMetadata = new ObjectMetadata();
                        objectMetadata.setContentType("image/png");
                        objectMetadata.setContentLength(originalImageFile.length());

                        FileInputStream fileInputStream = null;

                        try {
                            fileInputStream = new FileInputStream(originalImageFile);
                            PutObjectRequest putObjectRequest = new PutObjectRequest(aws_s3_bucket, key, fileInputStream, objectMetadata);
                            s3.putObject(putObjectRequest.withCannedAcl(CannedAccessControlList.PublicRead));
                            fullPathSaved = aws_s3_endpoint.concat("/").concat(aws_s3_bucket).concat("/").concat(key);
                        } catch (FileNotFoundException e) {
                            fullPathSaved = "";
                        }

                    } catch (Exception e) {
                        fullPathSaved = "";
                    }

                    // fullPathSaved was overwritten in every branch above, so here it reflects
                    // only the picture upload.
                    if (fullPathSaved.length() > 0) {
                        EchoApp.currentVideo.setS3_image_url(fullPathSaved);
                    } else {
                        error_upload = true;
                    }

                    // On a picture failure the uploaded video keeps its stored URL, but no
                    // metadata is posted and the error is reported.
                    if (error_upload == true) {
                        Log.d(TAG, "Error during picture upload");
                        EchoApp.currentVideo.setProgressUpload(false);
                        sendBroadcast(getResources().getString(R.string.video_upload_error));
                    } else {
                        Log.d(TAG, "Picture uploaded");
                        GetRequestPostVideo getRequestPostVideo = new GetRequestPostVideo();
                        getRequestPostVideo.id = EchoApp.currentVideo.getId();
                        getRequestPostVideo.competition_id = mChallengeId;
                        // This service, as the AsyncTaskCompleteListener, receives the server's
                        // answer in onTaskComplete or onTaskError.
                        RestService.getResponseService().postVideo(this, SendChallengeVideoService.this, getRequestPostVideo);
                    }
                }else{
                    // Reached when the video upload produced no URL; the picture is not attempted.
                    Log.d(TAG, "Error during video upload");
                    EchoApp.currentVideo.setProgressUpload(false);
                    sendBroadcast(getResources().getString(R.string.video_upload_error));
                }
            }
        }
    }

    @Override
    public void onTaskComplete(IGetResponse getResponse) {
        // Responses of any other type are ignored, sending no broadcast and leaving the progress
        // flag as it was.
        if (getResponse instanceof GetResponsePostVideo) {
            final GetResponsePostVideo getResponsePostVideo = (GetResponsePostVideo) getResponse;
            if (getResponsePostVideo.code == 200) {
                Log.d(TAG, "Metadata uploaded");
                EchoApp.currentVideo.setProgressUpload(false);

                // Arrays.asList gives a fixed-size list, hence the copy into an ArrayList before
                // appending; EchoApp.competition must not be null here.
                List<CompetitionId> list = new ArrayList<CompetitionId>(Arrays.asList(EchoApp.competition));
                CompetitionId competitionId = new CompetitionId();
                competitionId.setId(mChallengeId);
                list.add(competitionId);
                // A correctly sized array lets toArray fill it in place and return it.
                EchoApp.competition = new CompetitionId[list.size()];
                EchoApp.competition = list.toArray(EchoApp.competition);

                // An empty message is the success signal for both listeners and the dialog.
                sendBroadcast("");
            } else {
                Log.d(TAG, "Error during metadata upload");
                EchoApp.currentVideo.setProgressUpload(false);
                sendBroadcast(getResponsePostVideo.error);
            }
        }
    }

    @Override
    public void onTaskError(IGetResponse getResponse) {
        // Reached on the postVideo error path; the upload itself had already succeeded by this
        // point.
        Log.d(TAG, "Error during metadata upload");
        EchoApp.currentVideo.setProgressUpload(false);
        sendBroadcast(getResources().getString(R.string.video_upload_error));
    }


    /**
     * errorMessage must not be null, since its length decides between the success and error text
     * in the dialog.
     */
    private void sendBroadcast(String errorMessage) {
        Log.d(TAG, "Send broadcast with error: " + errorMessage);
        // Only receivers registered with LocalBroadcastManager for BROADCAST_STATUS_ACTION within
        // this app get this intent.
        Intent localIntent = new Intent(BROADCAST_STATUS_ACTION).putExtra(BROADCAST_STATUS_DATA, errorMessage);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

        //Show the upload result in a dialog
        synchronized (this) {
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context, which
            // has no task of its own.
            Intent navigationAlertIntent = new Intent(this, DialogActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            navigationAlertIntent.putExtra(INTENT_EXTRA_DIALOG_MESSAGE, (errorMessage.length() <= 0) ? getResources().getString(R.string.video_upload_successfully) : errorMessage);
            startActivity(navigationAlertIntent);
        }
    }
}
