/*
 * Signs the user in with a username and password, then loads settings before deciding where to go.
 * doLogin checks the fields, shows a modal progress dialog and sends the login request. A 200
 * login reply triggers the settings request, and the dialog stays up across both calls. The
 * settings reply dismisses it and routes to password reset, home or user type, based on flags on
 * currentUser. The login button is re-evaluated on every text change and on resume. onTaskError
 * picks its message from network state and response type.
 */
package com.telnevio.echo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnevio.echo.classes.GetRequestLogin;
import com.telnevio.echo.classes.GetRequestSettings;
import com.telnevio.echo.classes.GetResponseLogin;
import com.telnevio.echo.classes.GetResponseSettings;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.commons.NetWorking;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.services.RestService;

public class LoginActivity extends BackActivity implements AsyncTaskCompleteListener<IGetResponse> {

    EditText txtUsername;
    EditText txtPassword;

    Button btnLogin;
    Button btnForgetPassword;
    TextView loginTitleText;

    /**
     * One dialog spans both requests; it is dismissed on a failed login, on the settings reply, or
     * in onTaskError.
     */
    ProgressDialog progresDialogAsyncTask;

    RelativeLayout rlScreen;
    RelativeLayout rlFooter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        loginTitleText = findViewById(R.id.login_title);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnForgetPassword = (Button) findViewById(R.id.btnForgetPassword);
        txtUsername = (EditText) findViewById(R.id.login_username);
        txtPassword = (EditText) findViewById(R.id.login_password);

        btnForgetPassword.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                    startActivity(intent);
                    EchoTransition.transitionInFromRight(LoginActivity.this);
                }
            }
        );

        btnLogin.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doLogin();
                }
            }
        );

        super.initView(getResources().getString(R.string.login_header_title));

        txtUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Re-checks the button state after every keystroke in either field.
                enableButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        txtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                enableButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // The whole screen and its footer are handed to the keyboard listener together.
        this.rlScreen = (RelativeLayout)findViewById(R.id.activity_splash);
        this.rlFooter = (RelativeLayout)findViewById(R.id.rl_footer);
        EchoTransition.addOpenKeyboardListener(this.rlScreen, this.rlFooter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks on resume, since the fields may hold text when the user returns.
        enableButton();
    }

    private void doLogin() {
        String sMsgAlert = "";
        // The username is checked first, so with both fields empty only the username alert is
        // shown.
        if (txtUsername.length() == 0) {
            sMsgAlert = getResources().getString(R.string.alert_no_username);
        } else if (txtPassword.length() == 0) {
            sMsgAlert = getResources().getString(R.string.alert_no_password);
        }

        if (sMsgAlert.length() > 0) {
            EchoApp.showAlertError(this, sMsgAlert);
            return;
        }

        progresDialogAsyncTask = new ProgressDialog(this);
        progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        // Not cancelable, so the user cannot dismiss the dialog while a request is in flight.
        progresDialogAsyncTask.setCancelable(false);
        progresDialogAsyncTask.setMessage(getResources().getString(R.string.waitText));
        progresDialogAsyncTask.show();

        GetRequestLogin gReq = new GetRequestLogin();
        // The values are read at send time, not taken from the watchers.
        gReq.username = txtUsername.getText().toString();
        gReq.password = txtPassword.getText().toString();
        RestService.getResponseService().getLogin(this, this, gReq);
    }

    private void enableButton() {
        if (txtUsername.getText().length() > 0 && txtPassword.getText().length() > 0) {
            // setEnabled blocks clicks, and the colour only shows the state.
            btnLogin.setTextColor(Color.WHITE);
            btnLogin.setEnabled(true);
        } else {
            btnLogin.setTextColor(EchoApp.getColor(this, R.color.colorRedDisabled));
            btnLogin.setEnabled(false);
        }
    }

    /**
     * Interface AsyncTaskCompleteListener
     */
    @Override
    public void onTaskComplete(IGetResponse iResponse) {
        if (iResponse instanceof GetResponseLogin) {

            GetResponseLogin gRspLogin = (GetResponseLogin)iResponse;
            if (gRspLogin.code == 200) {
                // The dialog is left open here; the settings reply dismisses it.
                getSettings();

            } else {
                if (progresDialogAsyncTask != null) {
                    progresDialogAsyncTask.dismiss();
                }
                // The server's error text is shown unchanged.
                String sMessage = gRspLogin.error;
                EchoApp.showAlertError(this, sMessage);
            }
        }

        // A separate if rather than else; each response matches at most one of the two types.
        if (iResponse instanceof GetResponseSettings) {
            if (progresDialogAsyncTask != null) {
                progresDialogAsyncTask.dismiss();
            }

            GetResponseSettings gRspSettings = (GetResponseSettings)iResponse;
            if (gRspSettings.code == 200) {
                // Registration status is checked first, so an incomplete registration goes to user
                // type whatever ask_new_password says.
                if (EchoApp.currentUser.isRegistrationComplete()) {
                    if (EchoApp.currentUser.getAsk_new_password()) {
                        // The typed password is stored on currentUser before the reset screen
                        // opens.
                        EchoApp.currentUser.setPassword(txtPassword.getText().toString());
                        gotoResetPassword();
                    } else {
                        gotoHome();
                    }
                } else {
                    gotoUserType();
                }
            } else {
                // The dialog was already dismissed above, so only the alert remains.
                String sMessage = gRspSettings.error;
                EchoApp.showAlertError(this, sMessage);
            }
        }
    }

    @Override
    public void onTaskError(IGetResponse iResponse) {
        if (progresDialogAsyncTask != null) {
            progresDialogAsyncTask.dismiss();
        }

        String sMessage = "";
        // The network message is set first and is replaced below whenever the response is a login
        // or settings response.
        if (!NetWorking.getInstance().isNetworkAvailable(this)) {
            sMessage = getResources().getString(R.string.error_network);
        }

        if (iResponse instanceof GetResponseLogin) {
            int iStatus = ((GetResponseLogin)iResponse).code;
            // Only 404 gives the "no login" alert; any other code, for example 500, gives the
            // generic error.
            if (iStatus == 404) {
                sMessage = getResources().getString(R.string.alert_no_login);
            } else {
                sMessage = getResources().getString(R.string.error_generic);
            }
        } else if (iResponse instanceof GetResponseSettings) {
            sMessage = getResources().getString(R.string.error_generic);
        }

        EchoApp.showAlertError(this, sMessage);
    }

    private void gotoHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        EchoTransition.transitionOutToBottom(this);
        // Finishing removes the login screen, so Back from home does not return to it.
        finish();
    }

    private void gotoResetPassword() {
        Intent intent = new Intent(this, ResetPasswordActivity.class);
        startActivity(intent);
        // This screen is not finished, so Back from the reset screen comes back here.
        EchoTransition.transitionInFromRight(this);
    }

    private void gotoUserType() {
        Intent intent = new Intent(this, UserTypeActivity.class);
        startActivity(intent);
        EchoTransition.transitionInFromRight(this);
        // Login is closed here as well, so the registration flow starts without it underneath.
        finish();
    }


    private void getSettings() {
        GetRequestSettings gReq = new GetRequestSettings();
        // No fields are set on this request; its reply comes back to onTaskComplete as a
        // GetResponseSettings.
        RestService.getResponseService().getSettings(this, this, gReq);
    }

}
