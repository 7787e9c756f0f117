/*
 * Settings screen for the signed-in user, reading and writing the shared EchoApp.currentUser.
 * Tapping the cover or the profile picture records the target in actionProfile and hands off to
 * EchoUpload. A picked image returns through onActivityResult and is uploaded by
 * UploadProfilePictureAsyncTask. postUploadProfileImage takes the upload's outcome and, on
 * success, sends a putUser request whose reply reaches onTaskComplete. The two toggles send the
 * opposite of the stored flag and change currentUser only when the matching reply arrives. Other
 * rows open edit screens, and logout clears the user and restarts at MainActivity.
 */
package com.telnevio.echo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.telnevio.echo.asynctasks.UploadProfilePictureAsyncTask;
import com.telnevio.echo.classes.GetRequestPutUser;
import com.telnevio.echo.classes.GetRequestUpdateCollaboration;
import com.telnevio.echo.classes.GetRequestUpdateNotification;
import com.telnevio.echo.classes.GetResponseFeed;
import com.telnevio.echo.classes.GetResponsePutUser;
import com.telnevio.echo.classes.GetResponseUpdateCollaboration;
import com.telnevio.echo.classes.GetResponseUpdateNotification;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.commons.EchoUpload;
import com.telnevio.echo.commons.NetWorking;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.services.RestService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingActivity extends BackActivity implements AsyncTaskCompleteListener<IGetResponse> {

    TextView tvUser;
    TextView tvCity;
    Button btnLogOut;
    ImageView imgUser;
    TextView tvTypeUser;
    TextView tvGenre;
    TextView tvTalent;
    TextView tvBio;
    TextView tvVersion;
    RelativeLayout rlSettingsUserType;
    RelativeLayout rlSettingsGenre;
    RelativeLayout rlSettingsTalent;
    RelativeLayout rlSettingsBio;
    RelativeLayout rlSettingsPassword;
    RelativeLayout rlSettingsTerms;
    RelativeLayout rlSettingsFaqs;
    LinearLayout rlSettingsNotifications;
    ToggleButton tbCollaboration;
    ToggleButton tbNotification;
    RelativeLayout imgHeaderEdit;
    ImageView imgProfileEdit;
    /**
     * Last value sent for collaboration, 1 for on and 0 for off. onTaskComplete copies it into
     * currentUser, so it must not change between the request and its reply.
     */
    int collaboration=0;
    /**
     * Last value sent for notifications, 1 or 0, read back by onTaskComplete the same way as
     * collaboration.
     */
    int sendNotification=0;

    Activity act;
    Intent intent;
    /**
     * One dialog is shared by the upload, collaboration and notification requests. Each new
     * request replaces the reference, and the callbacks dismiss whichever dialog is current.
     */
    ProgressDialog progresDialogAsyncTask;

    /**
     * Yields a 14-digit stamp that changes every second. Appending it to the image URL makes each
     * refresh request a different URL, so Glide fetches the new picture rather than a cached one.
     */
    SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Holds "header_picture" or "profile_picture" while a picture change is under way and null
     * otherwise. uploadPicture calls equals on it, so it must be set before a picture result
     * arrives.
     */
    private String actionProfile = null;
    File filePictureIo;

    /**
     * Dismisses the shared dialog first, then dispatches on the response type.
     */
    @Override
    public void onTaskComplete(IGetResponse result) {

        if (progresDialogAsyncTask != null){
            progresDialogAsyncTask.dismiss();
        }

        if(result instanceof GetResponsePutUser ){
            int code = ((GetResponsePutUser) result).code;
            // Only code 200 counts as success, which reloads the avatar and closes the upload
            // dialog. Any other code is handed to onTaskError.
            if(code == 200) {
                refreshImages();
                EchoUpload.hideDialog(act);

            }else{
                onTaskError(result);
            }
        }
        else if(result instanceof GetResponseUpdateCollaboration ){
            // The stored flag is set from the value that was sent, so a reply of this type always
            // applies the requested state.
            if(collaboration>0){
                EchoApp.currentUser.setCollaboration(true);
            }else{
                EchoApp.currentUser.setCollaboration(false);
            }
        }
        else if(result instanceof GetResponseUpdateNotification ){
            if(sendNotification>0){
                EchoApp.currentUser.setSend_notification(true);
            }else{
                EchoApp.currentUser.setSend_notification(false);
            }
        }

    }

    /**
     * Offline, the network message is shown. Online, only a GetResponseFeed gets the generic
     * message, so any other result leaves strError empty and no alert appears.
     */
    @Override
    public void onTaskError(IGetResponse result) {
        String strError = "";
        if(progresDialogAsyncTask != null) progresDialogAsyncTask.dismiss();
        if (!NetWorking.getInstance().isNetworkAvailable(this)) {
            strError = getResources().getString(R.string.error_network);
        } else if (result instanceof GetResponseFeed ) strError = getResources().getString(R.string.error_generic);
        if(strError.length() > 0) EchoApp.showAlertError(this, strError);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the picture target across recreation, because the camera or gallery can come back
        // after the activity was rebuilt.
        outState.putString("actionProfile", actionProfile);
    }

    /**
     * Shows a non-cancellable wait dialog, picks the current file of the picture being replaced
     * according to actionProfile, and starts the upload.
     */
    public void uploadPicture(String pathImage){
        progresDialogAsyncTask = new ProgressDialog(this);
        progresDialogAsyncTask.setCancelable(false);
        progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        progresDialogAsyncTask.setMessage(getResources().getString(R.string.waitText));
        progresDialogAsyncTask.show();

        // If actionProfile matches neither value, filePictureIo keeps whatever it held before.
        if (actionProfile.equals("header_picture")){
            filePictureIo = new File(EchoApp.currentUser.getPathHeaderImage());
        }
        if(actionProfile.equals("profile_picture")) {
            filePictureIo = new File(EchoApp.currentUser.getPathProfileImage());
        }
        // The task gets the target and the new image's path. The existing file is passed as its
        // execute parameter.
        UploadProfilePictureAsyncTask uploadProfilePictureAsyncTask = new UploadProfilePictureAsyncTask(this, actionProfile, pathImage);
        uploadProfilePictureAsyncTask.execute(filePictureIo);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String pathImage = "";
        // A cancelled or failed pick changes nothing and uploads nothing.
        if(resultCode == RESULT_OK){
            switch(requestCode){
                // 1: picked from gallery, 2: taken with camera
                case 1:
                    pathImage= EchoUpload.imageFromGallery(act,resultCode,data);
                    break;
                case 2:
                    pathImage = EchoUpload.imageFromCamera(act,resultCode,data);
                    break;
            }
            // Runs for both sources once pathImage has been filled from the gallery or camera
            // result.
            uploadPicture(pathImage);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Only the first grant result is checked. On a grant the camera flow is retried with the
        // saved actionProfile, and a denial does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            EchoUpload.doCamera(act,actionProfile);
        }
    }

    public void postUploadProfileImage(Boolean error){
        // Cleared whatever the outcome, so the next picture change must set it again.
        actionProfile = null;

        // On success the dialog stays open and onTaskComplete dismisses it when the putUser reply
        // arrives.
        if( error ){
            progresDialogAsyncTask.dismiss();
            EchoApp.showAlertError(this, getResources().getString(R.string.error_generic));
        }
        else{
            //Refresh info in backend
            GetRequestPutUser request = new GetRequestPutUser();
            // The request carries only the user id.
            request.id = EchoApp.currentUser.getId();

            RestService.getResponseService().putUser(this, this, request);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A picture chosen while this screen was recreated still knows which picture it changes.
        if (savedInstanceState != null) {
            // Restored before any result callback can read it.
            actionProfile = savedInstanceState.getString("actionProfile");
        }
        setContentView(R.layout.activity_setting);

        // Kept so the anonymous listeners and the EchoUpload calls can use this activity as the
        // context.
        act = this;

        tvUser = (TextView) findViewById(R.id.tvUser);
        tvCity = (TextView) findViewById(R.id.tvCity);
        btnLogOut = (Button) findViewById(R.id.btnLogOut);
        imgUser = (ImageView) findViewById(R.id.imgUser);
        tvTypeUser = (TextView) findViewById(R.id.user_type_content);
        tvGenre = (TextView) findViewById(R.id.user_genre_content);
        tvTalent = (TextView) findViewById(R.id.user_talent_content);
        tvBio = (TextView) findViewById(R.id.user_bio_content);
        tvVersion = (TextView) findViewById(R.id.tvVersion);

        rlSettingsUserType = (RelativeLayout) findViewById(R.id.settingsUserType);
        rlSettingsGenre = (RelativeLayout) findViewById(R.id.settingsGenre);
        rlSettingsTalent = (RelativeLayout) findViewById(R.id.settingsTalent);
        rlSettingsBio = (RelativeLayout) findViewById(R.id.settingsBio);
        rlSettingsPassword = (RelativeLayout) findViewById(R.id.settingsPassword);
        rlSettingsTerms = (RelativeLayout) findViewById(R.id.settingsTerms);
        rlSettingsFaqs = (RelativeLayout) findViewById(R.id.settingsFaqs);
        rlSettingsNotifications = (LinearLayout) findViewById(R.id.settingsNotifications);
        tbCollaboration = (ToggleButton)findViewById(R.id.settingsCollaboration);
        tbNotification = (ToggleButton)findViewById(R.id.settingsNotification);

        imgHeaderEdit = (RelativeLayout) findViewById(R.id.rlChangeCover);
        // Refers to the same view as imgUser, so tapping the avatar starts a profile picture
        // change.
        imgProfileEdit = (ImageView)findViewById(R.id.imgUser);

        PackageInfo pInfo = null;
        try {
            pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // versionName comes from this app's own package info.
        String version = pInfo.versionName;
        tvVersion.setText("version "+version);

        // Called after setContentView, once the layout is in place.
        super.initView(getResources().getString(R.string.setting_header_title),false);

        // Images load once at creation and again after a successful upload. The text fields are
        // filled in onResume instead.
        refreshImages();

        btnLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogOut();
            }
        });

        imgHeaderEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is recorded before the camera flow starts, so the later result and
                // permission callbacks know which picture to replace.
                actionProfile = "header_picture";
                EchoUpload.doCamera(act,"header_picture");
            }
        });

        imgProfileEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the cover picture, with the profile target.
                actionProfile = "profile_picture";
                EchoUpload.doCamera(act,"profile_picture");
            }
        });

        rlSettingsUserType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getApplicationContext(), UserTypeActivity.class);
                // The is_profile flag is set on each edit screen opened from here.
                intent.putExtra("is_profile",true);
                startActivity(intent);
                EchoTransition.transitionInFromRight(SettingActivity.this);
            }
        });

        rlSettingsGenre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getApplicationContext(), GenreActivity.class);
                intent.putExtra("is_profile",true);
                startActivity(intent);
                EchoTransition.transitionInFromRight(SettingActivity.this);
            }
        });

        rlSettingsTalent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getApplicationContext(), InstrumentActivity.class);
                intent.putExtra("is_profile",true);
                startActivity(intent);
                EchoTransition.transitionInFromRight(SettingActivity.this);
            }
        });

        rlSettingsBio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getApplicationContext(), BioActivity.class);
                intent.putExtra("is_profile",true);
                startActivity(intent);
                EchoTransition.transitionInFromRight(SettingActivity.this);
            }
        });

        rlSettingsPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getApplicationContext(), ProfilePasswordActivity.class);
                // The same screen opens with is_password false from changeCity.
                intent.putExtra("is_password",true);
                startActivity(intent);
                EchoTransition.transitionInFromRight(SettingActivity.this);
            }
        });

        rlSettingsFaqs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getApplicationContext(), FaqActivity.class);
                startActivity(intent);
                EchoTransition.transitionInFromRight(SettingActivity.this);
            }
        });

        rlSettingsTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getApplicationContext(), WebActivity.class);
                // Passes the key is_tems with an empty string as its value.
                intent.putExtra("is_tems","");
                startActivity(intent);
                EchoTransition.transitionInFromRight(SettingActivity.this);
            }
        });

        // The value to send is the opposite of the stored flag, not the button's checked state.
        // currentUser stays unchanged until onTaskComplete gets the reply.
        tbCollaboration.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(EchoApp.currentUser.getCollaboration()){
                    collaboration=0;
                }else{
                    collaboration=1;
                }
                progresDialogAsyncTask = new ProgressDialog(SettingActivity.this);
                progresDialogAsyncTask.setCancelable(false);
                progresDialogAsyncTask.setCanceledOnTouchOutside(false);
                progresDialogAsyncTask.setMessage(getResources().getString(R.string.waitText));
                progresDialogAsyncTask.show();

                GetRequestUpdateCollaboration request = new GetRequestUpdateCollaboration();
                request.idUser = EchoApp.currentUser.getId();
                request.collaboration=collaboration;

                RestService.getResponseService()
                        .putCollaboration(SettingActivity.this,SettingActivity.this, request);

            }
        });

        // Works like the collaboration toggle, but for notifications.
        tbNotification.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(EchoApp.currentUser.getSend_notification()){
                    sendNotification=0;
                }else{
                    sendNotification=1;
                }

                progresDialogAsyncTask = new ProgressDialog(SettingActivity.this);
                progresDialogAsyncTask.setCancelable(false);
                progresDialogAsyncTask.setCanceledOnTouchOutside(false);
                progresDialogAsyncTask.setMessage(getResources().getString(R.string.waitText));
                progresDialogAsyncTask.show();

                GetRequestUpdateNotification request = new GetRequestUpdateNotification();
                request.idUser = EchoApp.currentUser.getId();
                request.notification=sendNotification;

                RestService.getResponseService()
                        .putNotification(SettingActivity.this,SettingActivity.this, request);

            }
        });
    }

    /**
     * When the image URL is empty nothing is loaded and imgUser keeps its current picture.
     */
    private void refreshImages(){
        if( EchoApp.currentUser.getS3_image_url().length() > 0 ) {
            Glide.with(this)
                    .load( EchoApp.currentUser.getS3_image_url() + "?date=" + dataFormat.format(new Date()))
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.profile_preview)
                    .into(new BitmapImageViewTarget(imgUser) {
                        // Wraps the loaded bitmap in a circular drawable so the avatar is drawn as
                        // a circle.
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(),
                                    resource);
                            circularBitmapDrawable.setCircular(true);
                            imgUser.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }
    }



    /**
     * Runs on every return to this screen, so edits made in the screens opened from here show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        tbCollaboration.setSelected(true);
        tbNotification.setSelected(true);

        tvUser.setText(EchoApp.currentUser.getFirstname());
        tvCity.setText(EchoApp.currentUser.getCity());
        tvGenre.setText(EchoApp.currentUser.getGenreList());
        tvTypeUser.setText(EchoApp.currentUser.getTypology().getName());
        tvBio.setText(EchoApp.currentUser.getBio());
        // The checked state is reset from currentUser on each resume, so it mirrors the stored
        // flags rather than taps that are still waiting for a reply.
        tbCollaboration.setChecked(EchoApp.currentUser.getCollaboration());
        tbNotification.setChecked(EchoApp.currentUser.getSend_notification());

        // The talent row is shown only for users who are both an artist and a soloist. Everyone
        // else has it hidden.
        if(EchoApp.currentUser.isArtist() && EchoApp.currentUser.isSoloist()){
            rlSettingsTalent.setVisibility(View.VISIBLE);
            tvTalent.setText(EchoApp.currentUser.getTalentList());
        }else{
            rlSettingsTalent.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the stored user and starts MainActivity. finishAffinity then closes this activity
     * and those below it in the task, so Back cannot return to settings.
     */
    private void doLogOut() {
        EchoApp.removeUser(getApplicationContext());
        intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finishAffinity();
        EchoTransition.transitionInFromRight(this);
    }

    /**
     * Takes a View, matching the signature Android needs for an onClick handler named in a layout.
     * Opens the password screen with is_password false.
     */
    public void changeCity(View view){
        intent = new Intent(getApplicationContext(), ProfilePasswordActivity.class);
        intent.putExtra("is_password",false);
        startActivity(intent);
        EchoTransition.transitionInFromRight(this);
    }

}
