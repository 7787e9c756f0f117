/*
 * Lets the signed-in user change either their password or their city on one screen, with the mode
 * taken from the "is_password" intent extra. onCreate shows only the fields for that mode and
 * attaches text watchers that call enableButton, so the confirm button is enabled only while the
 * required fields are non-empty. A click runs changePassword or updateCity, which validate, show a
 * blocking progress dialog and send the request through RestService with this activity as
 * listener. onTaskComplete and onTaskError then dismiss that shared dialog; on code 200,
 * EchoApp.currentUser is updated and the screen closes, otherwise an alert is shown.
 */
package com.telnevio.echo;

import android.app.ProgressDialog;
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

import com.telnevio.echo.classes.GetRequestUpdateCity;
import com.telnevio.echo.classes.GetRequestUpdatePassword;
import com.telnevio.echo.classes.GetResponseUpdateCity;
import com.telnevio.echo.classes.GetResponseUpdatePassword;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.NetWorking;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.services.RestService;

public class ProfilePasswordActivity extends BackActivity implements AsyncTaskCompleteListener<IGetResponse> {
    TextView tvTitle, tv_at_least;
    EditText edOldPassword, edPassword, edCity, edConfirmPassword;
    Button btnConfirm;
    /**
     * Mode switch: true edits the password, false edits the city. onCreate, enableButton, the
     * click handler and both callbacks branch on it.
     */
    Boolean isPassword = true;
    /**
     * Stays null until the first request. Each request replaces it, and whichever callback arrives
     * dismisses it, hence the null checks there.
     */
    ProgressDialog progresDialogAsyncTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_password);

        //Finde View by Id
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tv_at_least = (TextView) findViewById(R.id.tv_at_least);
        edOldPassword = (EditText) findViewById(R.id.edOldPassword);
        edCity = (EditText) findViewById(R.id.edCity);
        edPassword = (EditText) findViewById(R.id.edPassword);
        edConfirmPassword = (EditText) findViewById(R.id.edConfirmPassword);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);


        // With no extras at all the activity keeps password mode. When extras exist but lack
        // "is_password", getBoolean returns false, so city mode is chosen.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isPassword = bundle.getBoolean("is_password");
        }
        TextView tv = (TextView) findViewById(R.id.register_title);
        // The gradient runs from red to violet across a 500 by 200 pixel box. CLAMP keeps the end
        // colour beyond that, so title text wider than 500 pixels ends in solid violet.
        LinearGradient linearGradient = new LinearGradient(0, 0, 500, 200, new int[]{EchoApp.getColor(this, R.color.colorRed), EchoApp.getColor(this, R.color.colorViolet)}, null, Shader.TileMode.CLAMP);
        tvTitle.getPaint().setShader(linearGradient);

        edCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke in any field re-runs enableButton, so the button tracks all
                // fields, not just the one being typed in.
                enableButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edOldPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enableButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enableButton();
                // The "at least" hint mirrors the length rule in changePassword. For example,
                // "abc12" (5 chars) keeps it visible and "abc123" (6) hides it.
                if (s.length() >= 6) {
                    tv_at_least.setVisibility(View.GONE);
                } else {
                    tv_at_least.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enableButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The watchers are attached above, so the setText at the city prefill fires edCity's
        // watcher. A non-empty stored city therefore enables the button straight away.
        if (isPassword) {
            tvTitle.setText(getResources().getString(R.string.password_header_title));
            edCity.setVisibility(View.GONE);
            edOldPassword.setVisibility(View.VISIBLE);
            edPassword.setVisibility(View.VISIBLE);
            edConfirmPassword.setVisibility(View.VISIBLE);
            tv_at_least.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setText(getResources().getString(R.string.password_header_title_city));
            edCity.setVisibility(View.VISIBLE);
            edCity.setText(EchoApp.currentUser.getCity());
            edPassword.setVisibility(View.GONE);
            edConfirmPassword.setVisibility(View.GONE);
            edOldPassword.setVisibility(View.GONE);
            tv_at_least.setVisibility(View.GONE);
        }
        super.initView(getResources().getString(R.string.setting_header_title), false);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isPassword) {
                    changePassword();
                } else {
                    updateCity();
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // In password mode no watcher has fired yet while the fields are empty, so this call sets
        // the initial disabled state and repeats the check whenever the screen returns.
        enableButton();
    }

    /**
     * Only emptiness is checked here. The 6-character and match rules are left to changePassword,
     * so the user gets an explanatory alert rather than a silently disabled button.
     */
    private void enableButton() {
        if(isPassword) {
            if (edOldPassword.getText().length() > 0 && edPassword.getText().length() > 0 && edConfirmPassword.getText().length() > 0) {
                btnConfirm.setTextColor(Color.WHITE);
                btnConfirm.setEnabled(true);
            } else {
                btnConfirm.setTextColor(EchoApp.getColor(this, R.color.colorRedDisabled));
                btnConfirm.setEnabled(false);
            }
        } else {
            if (edCity.getText().length() > 0) {
                btnConfirm.setTextColor(Color.WHITE);
                btnConfirm.setEnabled(true);
            } else {
                btnConfirm.setTextColor(EchoApp.getColor(this, R.color.colorRedDisabled));
                btnConfirm.setEnabled(false);
            }
        }
    }

    /**
     * The dialog is dismissed first whatever the outcome. A response of neither handled type only
     * closes the dialog and leaves the screen open.
     */
    @Override
    public void onTaskComplete(IGetResponse response) {
        if (progresDialogAsyncTask != null)
            progresDialogAsyncTask.dismiss();
        if(response instanceof GetResponseUpdatePassword) {
            GetResponseUpdatePassword updatePasswordResponse = (GetResponseUpdatePassword) response;
            if (updatePasswordResponse.code == 200) {
                // The stored value is read from the field at completion time. The dialog is
                // non-cancelable, so the field cannot have been edited while the request ran.
                EchoApp.currentUser.setPassword(edPassword.getText().toString());
                onBackPressed();
            } else {
                onTaskError(updatePasswordResponse);
            }
        } else if(response instanceof GetResponseUpdateCity){
            GetResponseUpdateCity updateCityResponse = (GetResponseUpdateCity) response;
            if (updateCityResponse.code == 200) {
                EchoApp.currentUser.setCity(edCity.getText().toString());
                onBackPressed();
            } else {
                onTaskError(updateCityResponse);
            }
        }
    }

    @Override
    public void onTaskError(IGetResponse response) {
        if (progresDialogAsyncTask != null)
            progresDialogAsyncTask.dismiss();
        // The network message is only a default. A response of either handled type overwrites it,
        // so it survives only for other or null responses.
        String errorMessage = "";
        if (!NetWorking.getInstance().isNetworkAvailable(this)) {
            errorMessage = getResources().getString(R.string.error_network);
        }
        if(response instanceof GetResponseUpdatePassword) {
            GetResponseUpdatePassword updatePasswordResponse = (GetResponseUpdatePassword) response;
            // An empty server error is replaced with the generic text on the response object
            // itself, and that text is then shown.
            if (updatePasswordResponse.error.length() == 0) {
                updatePasswordResponse.error = getResources().getString(R.string.error_generic);
            }
            errorMessage = updatePasswordResponse.error;
        } else if(response instanceof GetResponseUpdateCity){
            errorMessage = getResources().getString(R.string.error_generic);
        }
        EchoApp.showAlertError(this, errorMessage);
    }

    /**
     * The checks run in order and the first failure wins. For example, old "x", new "abc" and
     * confirm "" reports the 6-character rule, not the missing confirmation.
     */
    private void changePassword() {
        String error = "";
        if (edOldPassword.length() == 0) {
            error = getResources().getString(R.string.alert_no_old_password);
        } else if (edPassword.length() < 6) {
            error = getResources().getString(R.string.alert_no_password_least_6);
        } else if (edConfirmPassword.length() == 0) {
            error = getResources().getString(R.string.alert_no_confirm_password);
        } else if (!edConfirmPassword.getText().toString().equals(edPassword.getText().toString())) {
            error = getResources().getString(R.string.alert_no_password_equal);
        }

        if (error.length() <= 0) {
            progresDialogAsyncTask = new ProgressDialog(this);
            // Cancel-by-back and outside taps are off, so the dialog stays up until onTaskComplete
            // or onTaskError dismisses it.
            progresDialogAsyncTask.setCancelable(false);
            progresDialogAsyncTask.setCanceledOnTouchOutside(false);
            progresDialogAsyncTask.setMessage(getResources().getString(R.string.waitText));
            progresDialogAsyncTask.show();

            GetRequestUpdatePassword updatePasswordRequest = new GetRequestUpdatePassword();
            updatePasswordRequest.idUser = EchoApp.currentUser.getId();
            updatePasswordRequest.oldPassword = edOldPassword.getText().toString();
            updatePasswordRequest.password = edPassword.getText().toString();
            // This activity is passed both as context and as listener, so the result comes back
            // through onTaskComplete or onTaskError.
            RestService.getResponseService().putPassword(this, this, updatePasswordRequest);
        } else {
            EchoApp.showAlertError(this, error);
        }
    }

    private void updateCity() {
        String error = "";
        // This repeats the button's own non-empty rule, so an empty city never reaches the
        // service.
        if (edCity.length() == 0) {
            error = getResources().getString(R.string.alert_no_city);
        }

        if (error.length() <= 0) {
            progresDialogAsyncTask = new ProgressDialog(this);
            progresDialogAsyncTask.setCancelable(false);
            progresDialogAsyncTask.setCanceledOnTouchOutside(false);
            progresDialogAsyncTask.setMessage(getResources().getString(R.string.waitText));
            progresDialogAsyncTask.show();

            GetRequestUpdateCity updateCityRequest = new GetRequestUpdateCity();
            updateCityRequest.idUser = EchoApp.currentUser.getId();
            updateCityRequest.city = edCity.getText().toString();
            // On success, onTaskComplete copies the field text into currentUser, so the local city
            // matches what was sent.
            RestService.getResponseService().putCity(this, this, updateCityRequest);
        } else {
            EchoApp.showAlertError(this, error);
        }
    }
}
