/*
 * Lets the user pick instruments in a ButtonlistFragment that is given EchoApp.currentUser as the
 * object to update. The mode depends on the "is_profile" extra: registration, or editing from the
 * profile. The continue button's enabled state is carried only by its text colour, which the
 * IButtonListContainer methods set and read. The send click calls putUser. A 200 reply either
 * returns to the profile or opens HomeActivity and closes the task's other activities. In profile
 * mode a copy of the instrument array is taken on entry, so Back restores it and discards the
 * edits.
 */
package com.telnevio.echo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telnevio.echo.classes.GetRequestPutUser;
import com.telnevio.echo.classes.GetResponsePutUser;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.commons.NetWorking;
import com.telnevio.echo.fragments.ButtonlistFragment;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IButtonListContainer;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.models.Instrument;
import com.telnevio.echo.services.RestService;

public class InstrumentActivity extends BackActivity implements IButtonListContainer, AsyncTaskCompleteListener<IGetResponse>{

    Button btnSend;
    /**
     * Stays false when the activity is started without extras.
     */
    Boolean isProfile = false;
    /**
     * Filled only in profile mode; it is the array that Back puts back on the user.
     */
    Instrument[] cloneInstrument = null;

    /**
     * Interface IButtonListContainer
     */
    @Override
    public boolean isContinueButtonEnabled() {
        // Enabled means exactly colorTextWhite; any other colour, including colorRedDisabled,
        // counts as disabled.
        btnSend = findViewById(R.id.btnSend);
        return btnSend.getCurrentTextColor() == EchoApp.getColor(this, R.color.colorTextWhite);
    }

    @Override
    public void disableContinueButton() {
        btnSend = findViewById(R.id.btnSend);
        // Only the colour changes and the button stays clickable; the click handler checks the
        // colour before sending.
        btnSend.setTextColor(EchoApp.getColor(this, R.color.colorRedDisabled));
    }

    @Override
    public void enableContinueButton() {
        btnSend = findViewById(R.id.btnSend);
        btnSend.setTextColor(EchoApp.getColor(this, R.color.colorTextWhite));
    }

    private void putUser() {
        GetRequestPutUser gReq = new GetRequestPutUser();
        // Only the user id is set on the request here.
        gReq.id = EchoApp.currentUser.getId();
        RestService.getResponseService().putUser(this, this, gReq);
    }

    @Override
    public void onBackPressed() {
        // In profile mode the snapshot replaces the edited array. The array clone is shallow, so
        // it holds the same Instrument objects as before.
        if (isProfile) {
            EchoApp.currentUser.setInstruments(cloneInstrument);
            finish();
            EchoTransition.transitionOutToRight(this);
        }
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instrument);

        if (getIntent().getExtras() != null) {
            // getBoolean returns false when the key is absent.
            isProfile = getIntent().getExtras().getBoolean("is_profile");
        }

        // The collection, target object and mode are all set before createButtonList builds the
        // buttons.
        ButtonlistFragment listFragment = (ButtonlistFragment) getSupportFragmentManager().findFragmentById(R.id.talent_fragment);
        listFragment.setCollection(EchoApp.configObject.getInstruments());
        listFragment.setObjectToUpdate(EchoApp.currentUser);
        listFragment.isProfile = isProfile;
        listFragment.createButtonList();

        //send temp data
        btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks made while the button shows the disabled colour do nothing.
                        if (isContinueButtonEnabled()) {
                            putUser();
                        }
                    }
                }
        );

        if (isProfile) {
            // Taken before the user can touch any button, so it holds the instruments as they were
            // on entry.
            cloneInstrument = EchoApp.currentUser.getInstruments().clone();
            super.initView(getResources().getString(R.string.setting_header_title), false);
            btnSend.setText(getResources().getString(R.string.btn_confirm));

            // Starts enabled only if the user already has at least one instrument.
            if (EchoApp.currentUser.getInstruments().length > 0)
                enableContinueButton();
            else
                disableContinueButton();
        } else {
            // In registration mode no initial button colour is set here.
            super.initView(getResources().getString(R.string.register_header_title));
            btnSend.setText(getResources().getString(R.string.talent_btn_send));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs each time the window regains focus, for example after a dialog closes, not just
        // once on start.
        if (hasFocus) {
            ButtonlistFragment listFragment = (ButtonlistFragment) getSupportFragmentManager().findFragmentById(R.id.talent_fragment);
            listFragment.displayButtonLayout();
        }
    }
    ProgressDialog progresDialogAsyncTask;
    @Override
    public void onTaskComplete(IGetResponse iResponse) {

        // Other response types are ignored here.
        if (iResponse instanceof GetResponsePutUser) {
            int iStatus = ((GetResponsePutUser)iResponse).code;
            if (iStatus == 200) {
                if (isProfile) {
                    finish();
                    EchoTransition.transitionOutToRight(this);
                } else {
                    Intent intent = new Intent(this, HomeActivity.class);
                    startActivity(intent);
                    EchoTransition.transitionOutToBottom(this);
                    // finishAffinity closes this activity and those below it in the task, so Back
                    // from home does not lead back into registration.
                    finishAffinity();
                }
            } else {
                String sMessage = getResources().getString(R.string.error_generic);
                EchoApp.showAlertError(this, sMessage);
            }
        }
    }

    @Override
    public void onTaskError(IGetResponse iResponse) {
        if (progresDialogAsyncTask != null) {
            progresDialogAsyncTask.dismiss();
        }
        // An empty message means no alert is shown.
        String sMessage = "";

        // The network message is overwritten below when a put-user response has a non-200 code.
        if (!NetWorking.getInstance().isNetworkAvailable(this)) {
            sMessage = getResources().getString(R.string.error_network);
        }

        if (iResponse instanceof GetResponsePutUser) {
            int iStatus = ((GetResponsePutUser)iResponse).code;
            if (iStatus != 200) {
                sMessage = getResources().getString(R.string.error_generic);
            }
        }

        // For example, with the network up and a null response the message stays empty and nothing
        // is shown.
        if (sMessage.length() > 0)
            EchoApp.showAlertError(this, sMessage);
    }

}
