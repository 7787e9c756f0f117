/*
 * Uploads a PNG to the configured bucket under a key the caller supplies, without publishing
 * progress. On completion it stores the resulting URL on EchoApp.currentUser, as the header or
 * profile image depending on actionProfile. It then notifies SettingActivity of success or
 * failure.
 */
package com.telnevio.echo.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.telnevio.echo.SettingActivity;
import com.telnevio.echo.commons.EchoApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class UploadProfilePictureAsyncTask extends AsyncTask<File, String, String>  {

    private Context ctx;
    private String filename;
    private String actionProfile = "";
    private String key;
    private String secret;
    private String endpoint;
    private String bucketName;

    /**
     * fName is used as the object key exactly as given, and actionProfile chooses which user field
     * receives the URL.
     */
    public UploadProfilePictureAsyncTask(Context context, String actionProfile, String fName) {
        this.ctx = context;
        this.key = EchoApp.configObject.getParameterByName("aws_s3_key").getValue();
        this.secret = EchoApp.configObject.getParameterByName("aws_s3_secret").getValue();
        this.endpoint = EchoApp.configObject.getParameterByName("aws_s3_endpoint").getValue();
        this.bucketName = EchoApp.configObject.getParameterByName("aws_s3_bucket").getValue();
        this.filename = fName;
        this.actionProfile = actionProfile;
    }
    public String getFilename() {

        return this.filename;
    }

    private String getUploadableFileName() {

        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");

        String currDate = dateFormatter.format(new Date());

        return String.valueOf(EchoApp.currentUser.getId()).concat("_").concat(currDate).concat(".png");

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
                Log.e("", exception.getMessage());
            }
            // The canned ACL makes the object publicly readable, which the returned URL relies on.
            PutObjectRequest putObjectRequest = new PutObjectRequest(this.bucketName,getFilename(),inputStream,dataMetaData).withCannedAcl(CannedAccessControlList.PublicRead);

            s3Client.putObject(putObjectRequest);
            return this.endpoint.concat("/").concat(this.bucketName).concat("/").concat(getFilename());

        } catch (final Exception e) {
            return "";

        }


    }
    @Override
    protected void onPostExecute(String status) {
        super.onPostExecute(status);
        SettingActivity settingActivity = (SettingActivity)this.ctx;
        Boolean isError = false;
        if(status.length() > 0){
            if(this.actionProfile.toLowerCase().trim().equals("header_picture")){
                EchoApp.currentUser.setS3_header_url(status);
            }else {
                EchoApp.currentUser.setS3_image_url(status);
            }

        }else{
            isError = true;
        }
        // postUploadProfileImage is called on both success and failure; on failure no user field
        // changes.
        settingActivity.postUploadProfileImage(isError);
    }
}
