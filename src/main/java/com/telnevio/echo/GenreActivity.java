/*
 * Lets the user pick genres in a ButtonlistFragment, either during registration or from profile
 * settings, depending on the "is_profile" intent extra. The fragment receives the genre list from
 * EchoApp.configObject and EchoApp.currentUser as the object to update. This activity's
 * IButtonListContainer methods set the send button's text color, which isContinueButtonEnabled
 * reads back as the enabled state. On send, a soloist artist in registration moves on to
 * InstrumentActivity; every other case saves the user with putUser, and onTaskComplete then either
 * closes the screen or opens HomeActivity.
 */
package com.telnevio.echo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telnevio.echo.classes.GetRequestPutUser;
import com.telnevio.echo.classes.GetResponseLogin;
import com.telnevio.echo.classes.GetResponsePutUser;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.commons.NetWorking;
import com.telnevio.echo.fragments.ButtonlistFragment;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IButtonListContainer;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.models.Genre;
import com.telnevio.echo.services.RestService;

public class GenreActivity extends BackActivity implements IButtonListContainer, AsyncTaskCompleteListener<IGetResponse> {


    Button btnSend;

    ButtonlistFragment buttonlistFragment;

    Boolean isProfile = false;

    ProgressDialog progresDialogAsyncTask;

    /**
     * Copy of the user's genre array taken on entry in profile mode; onBackPressed restores it, so
     * changes made in the fragment are dropped when the user leaves without confirming.
     */
    Genre[] cloneGenre = null;

    @Override
    public void onBackPressed() {
        // In profile mode, back restores the copy and slides out to the right; in registration,
        // the BackActivity default runs.
        if(isProfile){
            EchoApp.currentUser.setGenres(cloneGenre);
            finish();
            EchoTransition.transitionOutToRight(this);
        }else
            super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the fragment to lay out its buttons again on resume; onWindowFocusChanged does the
        // same once the window gains focus.
        buttonlistFragment.displayButtonLayout();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genre);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            this.isProfile = bundle.getBoolean("is_profile");
        }
        // The fragment needs its collection, object and mode before createButtonList builds the
        // buttons.
        this.buttonlistFragment = (ButtonlistFragment) getSupportFragmentManager().findFragmentById(R.id.talent_fragment);
        //we send the collection
        this.buttonlistFragment.setCollection(EchoApp.configObject.getGenres());
        //we send the user object to update
        this.buttonlistFragment.setObjectToUpdate(EchoApp.currentUser);
        this.buttonlistFragment.isProfile = this.isProfile;
        //ok now create the matix
        this.buttonlistFragment.createButtonList();
        // setTextInButton also looks up btnSend, so it must run before the click listener is
        // attached below.
        this.setTextInButton();
        btnSend.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks are filtered by color, not by setEnabled, so taps while the button shows
                // the disabled color do nothing.
                if (isContinueButtonEnabled()) {
                    if (isProfile) {
                        putUser();
                    } else {
                        if(EchoApp.currentUser.isArtist() && EchoApp.currentUser.isSoloist()){
                            Intent intent = new Intent(GenreActivity.this, InstrumentActivity.class);
                            startActivity(intent);
                            EchoTransition.transitionInFromRight(GenreActivity.this);
                        }else{

                            putUser();
                        }

                    }
                }

            }
        });

        if(isProfile){
            // Taken from the genres the user had when this screen opened.
            this.cloneGenre = EchoApp.currentUser.getGenres().clone();
            super.initView(getResources().getString(R.string.setting_header_title),false);
            btnSend.setText(getResources().getString(R.string.btn_confirm));
            // In profile mode, the button starts enabled only when the user already has at least
            // one genre.
            if(EchoApp.currentUser.getGenres().length > 0){
                enableContinueButton();
            }else
                disableContinueButton();
        }else{
            super.initView(getResources().getString(R.string.register_header_title));
            // In registration, a band gets talent_btn_send and everyone else gets
            // talent_btn_continue, replacing the text set earlier by setTextInButton.
            if(EchoApp.currentUser.isBand())
                btnSend.setText(getResources().getString(R.string.talent_btn_send));
            else
                btnSend.setText(getResources().getString(R.string.talent_btn_continue));
        }


    }

    /**
     * Sends only the user id; the reply arrives in onTaskComplete.
     */
    private void putUser() {
        GetRequestPutUser user = new GetRequestPutUser();
        user.id = EchoApp.currentUser.getId();
        RestService.getResponseService().putUser(this, this,user);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ButtonlistFragment buttonlistFragment = (ButtonlistFragment) getSupportFragmentManager().findFragmentById(R.id.talent_fragment);
            buttonlistFragment.displayButtonLayout();
        }

    }

    public void setTextInButton() {
        this.btnSend = (Button) this.findViewById(R.id.btnSend);

        if(EchoApp.currentUser.isArtist() && EchoApp.currentUser.isSoloist()){
            this.btnSend.setText(R.string.talent_btn_continue);
        }

    }

    @Override
    public boolean isContinueButtonEnabled() {
        this.btnSend = (Button) this.findViewById(R.id.btnSend);
        // Enabled means the current text color equals colorTextWhite.
        return this.btnSend.getCurrentTextColor() == EchoApp.getColor(this, R.color.colorTextWhite);
    }

    @Override
    public void disableContinueButton() {
        this.btnSend = (Button) this.findViewById(R.id.btnSend);
        this.btnSend.setTextColor(EchoApp.getColor(this, R.color.colorRedDisabled));

    }

    @Override
    public void enableContinueButton() {
        this.btnSend = (Button) this.findViewById(R.id.btnSend);
        this.btnSend.setTextColor(EchoApp.getColor(this, R.color.colorTextWhite));

    }

    @Override
    public void onTaskComplete(IGetResponse responseObject) {
        // Only GetResponsePutUser is handled: code 200 leaves the screen, and any other code shows
        // error_generic.
        if(responseObject instanceof GetResponsePutUser){
            GetResponsePutUser tmpResponse = (GetResponsePutUser)responseObject;
            if(tmpResponse.code == 200){
                if(this.isProfile){
                    finish();
                    EchoTransition.transitionOutToRight(this);
                }else{
                    startActivity(new Intent(this,HomeActivity.class));
                    EchoTransition.transitionOutToBottom(this);
                    // finishAffinity after starting HomeActivity closes this activity and the ones
                    // beneath it in the same task.
                    finishAffinity();
                }
            }else{
                //show alert error
                EchoApp.showAlertError(this, getResources().getString(R.string.error_generic));
            }

        }
    }

    @Override
    public void onTaskError(IGetResponse responseObject) {
        String error= "";
        if(progresDialogAsyncTask != null) progresDialogAsyncTask.dismiss();
        boolean isNetwork = NetWorking.getInstance().isNetworkAvailable(this);
        if(!isNetwork){
            error = getResources().getString(R.string.error_network);
        }
        if(responseObject instanceof GetResponseLogin){
            error = getResources().getString(R.string.error_generic);
        }
        if(error.length() > 0){
            EchoApp.showAlertError(this, error);
        }

    }
}
