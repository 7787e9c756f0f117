/*
 * Uploads an MP4 video to the configured bucket in the background and reports percent progress to
 * HomeActivity. On success it stores the URL on EchoApp.currentVideo and sets the flag for the
 * picture upload to start. It always ends by calling HomeActivity.uploadPicture. Because the
 * progress total includes an optional params[1], the video fills the first part of a shared bar,
 * matching the start offset UploadPictureAsyncTask takes from its params[1].
 */
package com.telnevio.echo.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.telnevio.echo.HomeActivity;
import com.telnevio.echo.commons.EchoApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class UploadVideoAsyncTask extends AsyncTask<File, Integer, String> {

    private Context ctx;
    private String filename;
    private String key;
    private String secret;
    private String endpoint;
    private String bucketName;

    /**
     * The key is fixed here from the user id and a timestamp, so the upload and the returned URL
     * match.
     */
    public UploadVideoAsyncTask(Context context) {
        this.ctx = context;
        this.key = EchoApp.configObject.getParameterByName("aws_s3_key").getValue();
        this.secret = EchoApp.configObject.getParameterByName("aws_s3_secret").getValue();
        this.endpoint = EchoApp.configObject.getParameterByName("aws_s3_endpoint").getValue();
        this.bucketName = EchoApp.configObject.getParameterByName("aws_s3_bucket").getValue();
        this.filename = getUploadableFileName();
    }
    public String getFilename() {

        return this.filename;
    }

    private String getUploadableFileName() {

        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");

        String currDate = dateFormatter.format(new Date());

        // Same pattern as the picture key but ending in .mp4, e.g. 42_<yyyyMMddHHmmss>.mp4;
        // one-second resolution means same-second calls for one user collide.
        return String.valueOf(EchoApp.currentUser.getId()).concat("_").concat(currDate).concat(".mp4");

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        Log.e("video_upload", "Upload video progress: "+ values[0]);
        if (ctx != null && ctx instanceof HomeActivity) {

            ((HomeActivity)ctx).handlePostVideoProgress(values[0]);
        }
    }

    @Override
    protected String doInBackground(final File... params) {
        try {
            final File file = params[0];

            BasicAWSCredentials credentials = new BasicAWSCredentials(
                    this.key,
                    this.secret);
            AmazonS3 s3Client = new AmazonS3Client(credentials);

            s3Client.setEndpoint(this.endpoint);
            ObjectMetadata dataMetaData = new ObjectMetadata();
            new HashMap<>();


            dataMetaData.setContentType("video/mp4");
            dataMetaData.setContentLength(file.length());
            FileInputStream inputStream = null;
            try{
                inputStream = new FileInputStream(file);
            }catch (FileNotFoundException exception){
                // A missing file returns at once, without logging or publishing 100, unlike the
                // failure path below.
                return "";
            }
            PutObjectRequest putObjectRequest = new PutObjectRequest(this.bucketName, getFilename(), inputStream,dataMetaData).withCannedAcl(CannedAccessControlList.PublicRead);


            // progress covers both files; the video is uploaded first
            long fileSize = file.length()+((params.length > 1) ? params[1].length(): 0);
            putObjectRequest.setGeneralProgressListener(new ProgressListener() {
                private long progress = 0;
                @Override
                public void progressChanged(ProgressEvent progressEvent) {
                    this.progress += progressEvent.getBytesTransferred();
                    // Each event carries only its own byte increment, so the counter sums them;
                    // the long multiplication before division gives whole percents.
                    publishProgress((int)((this.progress*100)/fileSize));
                }
            });

            s3Client.putObject(putObjectRequest);
            return  this.endpoint.concat("/").concat(this.bucketName).concat("/").concat(getFilename());


        } catch (final Exception e) {
            // Publishing 100 on failure completes the progress display before the empty result is
            // returned.
            publishProgress(100);
            Log.e("video_upload", "Video upload error: "+e.getLocalizedMessage());
            return "";

        }
    }
    @Override
    protected void onPostExecute(String status) {
        super.onPostExecute(status);
        HomeActivity homeActivity = (HomeActivity)this.ctx;
        if(status.length() > 0){
            EchoApp.currentVideo.setS3_video_url(status);
            EchoApp.currentVideo.setStartUploadPicture(true);
        }
        homeActivity.uploadPicture();
    }
}
