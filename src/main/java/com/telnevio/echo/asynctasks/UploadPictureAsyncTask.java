/*
 * Uploads a PNG file to the configured bucket in the background and reports percent progress to
 * HomeActivity. When the upload ends it stores the public URL on EchoApp.currentVideo and calls
 * HomeActivity.postVideoObject. The object key is fixed at construction, and the endpoint, bucket
 * and credentials come from EchoApp.configObject. Progress is measured over params[0] plus an
 * optional params[1] and starts at the size of params[1], so the bar carries on from an earlier
 * upload.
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

public class UploadPictureAsyncTask extends AsyncTask<File, Integer, String>  {

    private Context ctx;
    private String filename;
    private String key;
    private String secret;
    private String endpoint;
    private String bucketName;

    /**
     * The key is built once here, so getFilename, the upload and the returned URL all use the same
     * name.
     */
    public UploadPictureAsyncTask(Context context) {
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

    /**
     * User id 42 gives a key like 42_<yyyyMMddHHmmss>.png; the timestamp has one-second
     * resolution, so two calls for the same user in the same second produce the same key.
     */
    private String getUploadableFileName() {

        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");

        String currDate = dateFormatter.format(new Date());

        return String.valueOf(EchoApp.currentUser.getId()).concat("_").concat(currDate).concat(".png");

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

            AmazonS3 s3Client = new AmazonS3Client(new BasicAWSCredentials(this.key, this.secret));

            s3Client.setEndpoint(this.endpoint);
            ObjectMetadata dataMetaData = new ObjectMetadata();
            new HashMap<>();


            dataMetaData.setContentType("image/png");
            dataMetaData.setContentLength(file.length());
            FileInputStream inputStream = null;
            try{
                inputStream = new FileInputStream(file);
            }catch (FileNotFoundException exception){
            }
            PutObjectRequest putObjectRequest = new PutObjectRequest(this.bucketName,getFilename(),inputStream,dataMetaData).withCannedAcl(CannedAccessControlList.PublicRead);

            // progress covers both files; the second file counts as already uploaded
            long fileSize = file.length() + ((params.length > 1) ? params[1].length() : 0);
            // Example: a 200-byte picture with an 800-byte params[1] gives fileSize 1000 and a
            // counter starting at 800, so the first report is at least 80% and 100 more bytes
            // reach 90%.
            final long fileStart = (params.length > 1) ? params[1].length() : 0;
            putObjectRequest.setGeneralProgressListener(new ProgressListener() {
                private long progress = fileStart;
                @Override
                public void progressChanged(ProgressEvent progressEvent) {
                    this.progress += progressEvent.getBytesTransferred();
                    // Multiplying by 100 before the long division keeps whole-percent precision;
                    // the listener sums bytes across events because each event carries only its
                    // own increment.
                    publishProgress((int)(((this.progress)*100)/fileSize));
                }
            });
            s3Client.putObject(putObjectRequest);
            return this.endpoint.concat("/").concat(this.bucketName).concat("/").concat(getFilename());

        } catch (final Exception e) {
            // Reporting 100 on failure lets the progress display finish before the error result is
            // handled.
            publishProgress(100);
            Log.e("video_upload", "Picture upload error: "+e.getLocalizedMessage());
            return "";

        }
    }
    @Override
    protected void onPostExecute(String status) {
        super.onPostExecute(status);
        HomeActivity homeActivity = (HomeActivity)this.ctx;
        Boolean isError = false;
        if(status.length() > 0){
            EchoApp.currentVideo.setS3_image_url(status);
        }else{
            isError = true;
        }
        // postVideoObject is called on both success and failure; only the flag differs.
        homeActivity.postVideoObject(isError);
    }
}
