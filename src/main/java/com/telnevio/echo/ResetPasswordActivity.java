/*
 * Lets the signed-in user set a new password. The reset button is enabled only while both fields
 * hold at least 6 characters. Pressing it checks that the two fields match, shows a blocking
 * progress dialog and sends a reset request carrying the current user's id, that user's stored
 * password and the new password. A GetResponseResetPassword arriving in onTaskComplete opens
 * HomeActivity and finishes this screen; a null result or a reported error shows an alert instead.
 */
package com.telnevio.echo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telnevio.echo.classes.GetRequestResetPassword;
import com.telnevio.echo.classes.GetResponseResetPassword;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.commons.NetWorking;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.services.RestService;

public class ResetPasswordActivity extends BackActivity implements AsyncTaskCompleteListener<IGetResponse> {
    Button btnReset;
    EditText reset_password;
    EditText reset_confirm_password;
    TextView reset_at_least;
    /**
     * Created only in doResetPassword, so it is null until the first submit; both handlers check
     * it for null before dismissing.
     */
    ProgressDialog progresDialogAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reset_password);
        reset_at_least = (TextView)findViewById(R.id.reset_at_least);
        reset_password = (EditText)findViewById(R.id.reset_password);
        reset_confirm_password = (EditText)findViewById(R.id.reset_confirm_password);
        btnReset = (Button)findViewById(R.id.btnReset);

        TextView textView = (TextView) findViewById(R.id.reset_password_title);
        Shader myShader = new LinearGradient(0, 0, 500, 200, new int[]{EchoApp.getColor(this, R.color.colorRed), EchoApp.getColor(this, R.color.colorViolet)},
                null, Shader.TileMode.CLAMP);
        textView.getPaint().setShader(myShader);

        reset_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enableButton();
                // The hint uses the same 6-character threshold as enableButton: 5 characters keep
                // it visible, 6 hide it.
                if (s.length() >= 6) {
                    reset_at_least.setVisibility(View.GONE);
                }
                else {
                    reset_at_least.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        reset_confirm_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enableButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doResetPassword();
            }
        });

        super.initView(getResources().getString(R.string.reset_header_title));
    }

    @Override
    protected void onResume() {
        super.onResume();
        enableButton();
    }

    private void enableButton() {
        // Both fields need at least 6 characters; whether they match is checked only on click.
        // Example: "abcdef" and "abcdeg" enable the button, but pressing it shows the mismatch
        // alert.
        if (reset_password.getText().length() >= 6
                && reset_confirm_password.getText().length() >= 6) {
            btnReset.setTextColor(Color.WHITE);
            btnReset.setEnabled(true);
        }
        else {
            btnReset.setTextColor(EchoApp.getColor(this, R.color.colorRedDisabled));
            btnReset.setEnabled(false);
        }

    }

    private void doResetPassword() {
        String msg = "";
        // Equality is the only check made here, because the length rule is already enforced by the
        // button's enabled state.
        if (!reset_confirm_password.getText().toString().equals(reset_password.getText().toString())) {
            msg = getResources().getString(R.string.alert_no_password_equal);
        }

        if (msg.length() > 0) {
            EchoApp.showAlertError(this, msg);
        }
        else {
            // Waiting
            progresDialogAsyncTask = new ProgressDialog(this);
            progresDialogAsyncTask.setCancelable(false);
            progresDialogAsyncTask.setCanceledOnTouchOutside(false);
            progresDialogAsyncTask.setMessage(getResources().getString(R.string.waitText));
            progresDialogAsyncTask.show();


            GetRequestResetPassword resetRequest = new GetRequestResetPassword();
            // Requires EchoApp.currentUser to be set when the button is pressed. The current
            // password comes from the stored user object, not from anything typed on this screen.
            resetRequest.idUser = EchoApp.currentUser.getId();
            resetRequest.currentPassword = EchoApp.currentUser.getPassword();
            resetRequest.password = reset_password.getText().toString();

            // Call
            RestService.getResponseService().putResetPassword(this, this, resetRequest);
        }
    }

    @Override
    public void onTaskComplete(IGetResponse result) {
        // The dialog is dismissed first. A null result then goes to onTaskError, which shows the
        // generic alert. Any GetResponseResetPassword navigates home without its contents being
        // inspected, and other types are ignored.
        if (progresDialogAsyncTask != null) {
            progresDialogAsyncTask.dismiss();
        }
        if (result == null) {
            onTaskError(result);
        }
        else if (result instanceof GetResponseResetPassword) {
            gotoHome();
        }
    }

    /**
     * onTaskError
     */
    @Override
    public void onTaskError(IGetResponse result) {
        if (progresDialogAsyncTask != null) {
            progresDialogAsyncTask.dismiss();
        }

        // A null result gives the generic message before the network is checked. Otherwise no
        // network gives the network message, and a reset response gives the generic one; for any
        // other type the title stays empty.
        String alertTitle = "";

        if (result == null) {
            alertTitle = getResources().getString(R.string.error_generic);
        }
        else if (!NetWorking.getInstance().isNetworkAvailable(this)) {
            // No network
            alertTitle = getResources().getString(R.string.error_network);
        }
        else if (result instanceof GetResponseResetPassword) {
            alertTitle = getResources().getString(R.string.error_generic);
        }

        // Alert error
        EchoApp.showAlertError(this, alertTitle);
    }

    private void gotoHome() {
        // Navigate
        Intent intent = new Intent(this, HomeActivity.class);
        // The activity is finished after starting HomeActivity, so back from home doesn't return
        // to this form.
        startActivity(intent);
        EchoTransition.transitionOutToBottom(this);
        this.finish();
    }
}
