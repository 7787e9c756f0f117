/*
 * Collects a username, email, password, password confirmation and city for a new account, and
 * enables the register button only while every field is filled and both server lookups have come
 * back favourably. Typing in the username or email field sends a lookup. The GetResponseUserName
 * answer sets isContinueUsername or isContinueEmail and shows or hides that field's error label,
 * icon and red border. Pressing register checks the fields locally and shows a blocking progress
 * dialog. It then runs a chain of REST calls where each step starts in onTaskComplete when the
 * previous response arrives: an optional delete of the current user, then register, login and
 * settings, ending in UserTypeActivity. Each input's view tag holds the drawable id of the border
 * it shows, so focus changes can tell an error border apart.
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
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnevio.echo.classes.GetRequestDeleteUser;
import com.telnevio.echo.classes.GetRequestLogin;
import com.telnevio.echo.classes.GetRequestRegister;
import com.telnevio.echo.classes.GetRequestSettings;
import com.telnevio.echo.classes.GetRequestUserName;
import com.telnevio.echo.classes.GetResponseDeleteUser;
import com.telnevio.echo.classes.GetResponseLogin;
import com.telnevio.echo.classes.GetResponseRegister;
import com.telnevio.echo.classes.GetResponseSettings;
import com.telnevio.echo.classes.GetResponseUserName;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.commons.NetWorking;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.services.RestService;

/**
 * @name RegisterActivity
 * @description
 * Register steps.
 */
public class RegisterActivity extends BackActivity implements AsyncTaskCompleteListener<IGetResponse>, View.OnFocusChangeListener {
    Button btnRegister;
    EditText register_username;
    EditText register_email;
    EditText register_password;
    EditText register_confirm_password;
    EditText register_city;
    TextView register_error_username;
    TextView register_error_email;
    WebView register_webView;
    TextView register_at_least;
    ImageView register_error_username_img;
    ImageView register_error_email_img;
    /**
     * Created only in doRegister, so it stays null until the first submit; every handler checks it
     * for null before dismissing.
     */
    ProgressDialog progresDialogAsyncTask;
    RelativeLayout rlScreen;
    RelativeLayout rlFooter;

    /**
     * onFocusChange
     * @param v: View
     * @param hasFocus: boolean
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A field tagged with the error border keeps that border through focus changes. Untagged
        // fields, or fields tagged with the on/off border, switch to "on" when focused and "off"
        // when not. The tag is set together with the background so this check can later read which
        // border is showing.
        if (v.getTag() == null || (int)v.getTag() != R.drawable.input_border_error) {
            if (!hasFocus) {
                v.setBackground(EchoApp.getDrawable(this, R.drawable.input_border_off));
                v.setTag(R.drawable.input_border_off);
            }
            else {
                v.setBackground(EchoApp.getDrawable(this, R.drawable.input_border_on));
                v.setTag(R.drawable.input_border_on);
            }
        }
    }


    /**
     * onCreate
     * @param savedInstanceState : Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        btnRegister = (Button)findViewById(R.id.btnRegister);
        register_username = (EditText)findViewById(R.id.register_username);
        register_email = (EditText)findViewById(R.id.register_email);
        register_password = (EditText)findViewById(R.id.register_password);
        register_confirm_password = (EditText)findViewById(R.id.register_confirm_password);
        register_city = (EditText)findViewById(R.id.register_city);
        register_webView = (WebView)findViewById(R.id.register_webView);
        register_at_least = (TextView)findViewById(R.id.register_at_least);
        register_error_username = (TextView)findViewById(R.id.register_error_username);
        register_error_email = (TextView)findViewById(R.id.register_error_email);
        register_error_username_img = (ImageView)findViewById(R.id.register_error_username_img);
        register_error_email_img = (ImageView)findViewById(R.id.register_error_email_img);

        // The error labels and icons start hidden and become visible only when a lookup response
        // makes the matching flag false.
        register_error_email.setVisibility(View.INVISIBLE);
        register_error_username.setVisibility(View.INVISIBLE);
        register_error_username_img.setVisibility(View.INVISIBLE);
        register_error_email_img.setVisibility(View.INVISIBLE);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegister();
            }
        });

        TextView textView = (TextView) findViewById(R.id.register_title);
        // The gradient runs from red at (0,0) to violet at (500,200) in the title's pixel space.
        // With CLAMP, any text beyond that end point is drawn in solid violet rather than
        // repeating the gradient.
        Shader myShader = new LinearGradient(0, 0, 500, 200, new int[]{EchoApp.getColor(this, R.color.colorRed), EchoApp.getColor(this, R.color.colorViolet)},
                null, Shader.TileMode.CLAMP);
        textView.getPaint().setShader(myShader);

        super.initView(getResources().getString(R.string.register_header_title));

        configView();

        // Username focus
        register_username.setOnFocusChangeListener(this);
        register_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change that leaves the username non-empty sends a new lookup, and the flag
                // holds whatever the latest handled response set. Clearing the field sends
                // nothing, but enableButton still disables the button because the length check
                // fails.
                if (s.length() > 0) {
                    getExistsUsername();
                }
                enableButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Email focus
        register_email.setOnFocusChangeListener(this);
        register_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The email lookup runs in afterTextChanged, once the Editable holds the new text;
                // apart from that it follows the same rules as the username lookup.
                if (s.length() > 0) {
                    getExistsEmail();
                }
                enableButton();
            }
        });


        // Password focus
        register_password.setOnFocusChangeListener(this);
        register_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enableButton();
                // The "at least" hint uses the same 6-character threshold as doRegister: 5
                // characters keep the hint visible, and 6 hide it and release its layout space.
                if (s.length() >= 6) {
                    register_at_least.setVisibility(View.GONE);
                }
                else {
                    register_at_least.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        // Confirm Password focus
        register_confirm_password.setOnFocusChangeListener(this);
        register_confirm_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change to the confirmation re-evaluates the button. Whether it matches the
                // password is checked only when register is pressed.
                enableButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // City focus
        register_city.setOnFocusChangeListener(this);
        register_city.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Editing the city re-evaluates the button like the other four fields.
                enableButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Set event in keyboard
        rlScreen = (RelativeLayout)findViewById(R.id.activity_splash);
        rlFooter = (RelativeLayout)findViewById(R.id.rl_footer);
        // Passes the root and footer layouts to the shared keyboard helper so the footer can react
        // when the soft keyboard opens.
        EchoTransition.addOpenKeyboardListener(rlScreen, rlFooter);

        // Init
        super.initView(getResources().getString(R.string.register_header_title));

    }


    /**
     * onResume
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes the button each time the screen returns to the foreground, for example after
        // the terms page closes, using the current field text and lookup flags.
        enableButton();
    }

    /**
     * Both flags start false, so the button stays disabled even with all five fields filled until
     * each lookup has answered with isContinue false.
     */
    Boolean isContinueUsername = false;
    Boolean isContinueEmail = false;

    private void getExistsUsername() {
        GetRequestUserName requestUserName = new GetRequestUserName();
        // The username lookup sends the trimmed username with an empty email. The response's
        // isEmail field decides which branch of onTaskComplete handles it.
        requestUserName.userName = register_username.getText().toString().trim();
        requestUserName.email = "";
        RestService.getResponseService().getUserName(this, this, requestUserName);
    }

    private void getExistsEmail() {
        GetRequestUserName requestUserName = new GetRequestUserName();
        requestUserName.userName = "";
        // The email lookup is the mirror case: it sends an empty username and the trimmed email,
        // which onTaskComplete handles in its isEmail branch.
        requestUserName.email = register_email.getText().toString().trim();
        RestService.getResponseService().getUserName(this, this, requestUserName);
    }


    /**
     * configView
     * Disable vertical scroll in webview and capture clicks.
     */
    public void configView() {
        // Sets up the footer WebView that shows the sign-up terms text and routes clicks on its
        // two links into this app's WebActivity.
        register_webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The view starts INVISIBLE and is shown only once the inline page has finished
                // loading, so a half-rendered page never appears.
                register_webView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Intent intent;
                // Redirect by activity
                if (url.contains("term")) {
                    intent = new Intent(RegisterActivity.this, WebActivity.class);
                    intent.putExtra("is_tems","");
                    startActivity(intent);
                    EchoTransition.transitionInFromBottom(RegisterActivity.this);
                }
                else if (url.contains("policy")) {
                    intent = new Intent(RegisterActivity.this, WebActivity.class);
                    startActivity(intent);
                    EchoTransition.transitionInFromBottom(RegisterActivity.this);
                }
                else {
                    view.loadUrl(url);
                }
                // Do not call internal Chrome
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { // Handle the error
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On a load error the view is set to GONE, which removes it and its layout space.
                register_webView.setVisibility(View.GONE);
            }
        });
        register_webView.getSettings().setUseWideViewPort(true);
        register_webView.getSettings().setLoadWithOverviewMode(true);
        register_webView.getSettings().setDomStorageEnabled(true);
        register_webView.getSettings().setJavaScriptEnabled(true);
        register_webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        register_webView.setBackgroundColor(Color.TRANSPARENT);
        register_webView.getSettings().setBuiltInZoomControls(false);
        register_webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        register_webView.getSettings().setAllowFileAccess(true);
        register_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        register_webView.getTouchables();
        // The view is hidden until onPageFinished runs for the data loaded below.
        register_webView.setVisibility(View.INVISIBLE);

        // Inline HTML with two anchors whose hrefs contain "terms" and "policy", matching the
        // substring checks in shouldOverrideUrlLoading. It is loaded as UTF-8 text/html.
        String customHtml = "<html><style>a:link {color: #ee65ab;} a:visited {color: #ee65ab;}a:hover {color: #ee65ab;} a:active{color: #595959;}</style><body margintop=\"0\" marginleft=\"0\"><center><span style=\" font-size: 36px; color: #595959\">\n" +
                "By clicking sign up you agree to<br>accept the <a style=\"text-decoration:none\" href=\"http://terms\">term of use</a> and <a style=\"text-decoration:none\" href=\"http://policy\">privacy policy</a></span></center></body></html>";

        register_webView.loadData(customHtml, "text/html", "UTF-8");
        register_webView.setVerticalScrollBarEnabled(false);
        register_webView.setHorizontalScrollBarEnabled(false);
        // Consuming ACTION_MOVE blocks drag scrolling inside the WebView, while down and up events
        // still reach it so taps on the links work. The scroll bars are switched off above for the
        // same fixed look.
        register_webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * enableButton
     */
    private void enableButton() {
        // The button is enabled with white text only when all five fields are non-empty and both
        // lookup flags are true; otherwise it is disabled with the disabled red color. Password
        // length and the match with the confirmation are not checked here; doRegister checks them
        // on click.
        if (register_username.getText().length() > 0
                && register_email.getText().length() > 0
                && register_password.getText().length() > 0
                && register_confirm_password.getText().length() > 0
                && register_city.getText().length() > 0
                && isContinueUsername && isContinueEmail) {
            btnRegister.setTextColor(Color.WHITE);
            btnRegister.setEnabled(true);
        }
        else {
            btnRegister.setTextColor(EchoApp.getColor(this, R.color.colorRedDisabled));
            btnRegister.setEnabled(false);
        }

    }


    /** Call service API */

    /**
     * getSettings
     */
    private void getSettings() {
        // Third call of the chain, sent only after a login response with code 200.
        GetRequestSettings requestSetting = new GetRequestSettings();

        RestService.getResponseService().getSettings(this, this, requestSetting);
    }

    /**
     * gotoUserType
     */
    private void gotoUserType() {
        // Last step of the chain, reached only when the settings response has code 200.
        Intent intent = new Intent(this, UserTypeActivity.class);
        startActivity(intent);
        EchoTransition.transitionInFromRight(this);
    }

    /**
     * getLogin
     */
    private void getLogin() {
        // Login sends the username and password exactly as typed, untrimmed, which is the same
        // text sendRegister submitted.
        GetRequestLogin request = new GetRequestLogin();
        request.username = register_username.getText().toString();
        request.password = register_password.getText().toString();

        RestService.getResponseService().getLogin(this, this, request);
    }

    /**
     * onTaskComplete
     * @param result
     */
    @Override
    public void onTaskComplete(IGetResponse result) {
        // A null result is reported through onTaskError(null), which shows the network or generic
        // alert. None of the instanceof branches below match null, so nothing else runs.
        if (result == null) {
            onTaskError(null);
        }

        // Responses are dispatched by type to continue the chain (delete user, register, login,
        // settings, user type screen). For register and login, any code other than 200 dismisses
        // the dialog and shows the server's error text, which stops the chain.
        if (result instanceof GetResponseRegister) {
            if (((GetResponseRegister)result).code == 200) {
                getLogin();
            }
            else {
                if (progresDialogAsyncTask != null) {
                    progresDialogAsyncTask.dismiss();
                }
                EchoApp.showAlertError(RegisterActivity.this, ((GetResponseRegister) result).error);
            }
        }
        else if (result instanceof GetResponseLogin) {
            if (((GetResponseLogin)result).code == 200) {
                getSettings();
            }
            else {
                if (progresDialogAsyncTask != null) {
                    progresDialogAsyncTask.dismiss();
                }
                EchoApp.showAlertError(RegisterActivity.this, ((GetResponseLogin)result).error);
            }
        }
        else if (result instanceof GetResponseSettings) {
            // Settings is the final call, so the dialog is dismissed before branching, whatever
            // the code.
            if (progresDialogAsyncTask != null) {
                progresDialogAsyncTask.dismiss();
            }
            if (((GetResponseSettings)result).code == 200) {
                gotoUserType();
            }
            else {
                EchoApp.showAlertError(RegisterActivity.this, ((GetResponseSettings)result).error);
            }
        }
        else if (result instanceof GetResponseUserName) {
            GetResponseUserName resultGetUsername = (GetResponseUserName)result;
            // The flag is the inverse of the response's isContinue. Example: isEmail true and
            // isContinue true make isContinueEmail false, so the email error label and icon
            // appear, the border turns red, and the error tag keeps onFocusChange from replacing
            // that border.
            if (resultGetUsername.isEmail) {
                isContinueEmail = !resultGetUsername.isContinue;
                if (isContinueEmail) {
                    register_error_email.setVisibility(View.INVISIBLE);
                    register_error_email_img.setVisibility(View.INVISIBLE);
                    register_email.setBackground(EchoApp.getDrawable(RegisterActivity.this, R.drawable.input_border_on));
                    register_email.setTag(R.drawable.input_border_on);
                } else {
                    register_error_email.setVisibility(View.VISIBLE);
                    register_error_email_img.setVisibility(View.VISIBLE);
                    register_email.setBackground(EchoApp.getDrawable(RegisterActivity.this, R.drawable.input_border_error));
                    register_email.setTag(R.drawable.input_border_error);
                }

            }
            else {
                // A favourable answer sets the "on" border and tag even if the field isn't
                // focused; the next focus change swaps it to "off".
                isContinueUsername = !resultGetUsername.isContinue;
                if (isContinueUsername) {
                    register_error_username.setVisibility(View.INVISIBLE);
                    register_error_username_img.setVisibility(View.INVISIBLE);
                    register_username.setBackground(EchoApp.getDrawable(RegisterActivity.this, R.drawable.input_border_on));
                    register_username.setTag(R.drawable.input_border_on);
                } else {
                    register_error_username.setVisibility(View.VISIBLE);
                    register_error_username_img.setVisibility(View.VISIBLE);
                    register_username.setBackground(EchoApp.getDrawable(RegisterActivity.this, R.drawable.input_border_error));
                    register_username.setTag(R.drawable.input_border_error);
                }
            }
            // Refresh the register button state
            enableButton();
        }
        else if (result instanceof GetResponseDeleteUser) {
            // Send Register
            sendRegister();
        }

    }

    /**
     * onTaskError
     */
    @Override
    public void onTaskError(IGetResponse result) {
        // The dialog is dismissed first. A failed lookup then returns without an alert, so errors
        // while typing stay silent and the lookup flag keeps its previous value.
        if (progresDialogAsyncTask != null) {
            progresDialogAsyncTask.dismiss();
        }

        if (result != null && result instanceof GetResponseUserName) {
            return;
        }

        // The title defaults to the generic error, and no network takes precedence over any
        // response type. A login code of 404 maps to the no-login message. A register response
        // uses the server's error text when it is non-empty. A null result ends with the generic
        // message unless the device is offline.
        String alertTitle = getString(R.string.error_generic);

        if (!NetWorking.getInstance().isNetworkAvailable(this)) {
            // No network
            alertTitle = getResources().getString(R.string.error_network);
        }
        else if (result instanceof GetResponseLogin) {
            if (((GetResponseLogin)result).code == 404) {
                alertTitle = getResources().getString(R.string.alert_no_login);
            }
            else {
                // Generic error
                alertTitle = getResources().getString(R.string.error_generic);
            }
        }
        else if (result instanceof GetResponseSettings) {
            // Generic error
            alertTitle = getResources().getString(R.string.error_generic);
        }
        else if (result instanceof GetResponseDeleteUser) {
            // Generic error
            alertTitle = getResources().getString(R.string.error_generic);
        }
        else if (result instanceof GetResponseRegister) {
            if (((GetResponseRegister)result).error != null && !((GetResponseRegister)result).error.isEmpty()) {
                alertTitle = ((GetResponseRegister)result).error;
            }
        }

        // Alert error
        EchoApp.showAlertError(this, alertTitle);
    }

    /**
     * doRegister
     * Check data and send request.
     */
    private void doRegister() {
        // The checks run in a fixed order and only the first failure is reported. Example:
        // username "a" (length 1) gives the at-least-2 message without looking at the email.
        // Username and password lengths count untrimmed characters, while the email format is
        // checked on trimmed text.
        String msg = "";
        if (register_username.length() == 0) {
            msg = getResources().getString(R.string.alert_no_username);
        }
        else if (register_username.length() < 2){
            msg = getResources().getString(R.string.alert_no_username_least_2);
        }
        else if (register_email.length() == 0) {
            msg = getResources().getString(R.string.alert_no_email);
        }
        else if (!EchoApp.isValidEmail(register_email.getText().toString().trim())) {
            msg = getResources().getString(R.string.alert_no_email_invalid);
        }
        else if (register_password.length() == 0) {
            msg = getResources().getString(R.string.alert_no_password);
        }
        else if (register_password.length() < 6){
            msg = getResources().getString(R.string.alert_no_password_least_6);
        }
        else if (register_confirm_password.length() == 0) {
            msg = getResources().getString(R.string.alert_no_confirm_password);
        }
        else if (!register_confirm_password.getText().toString().equals(register_password.getText().toString())) {
            msg = getResources().getString(R.string.alert_no_password_equal);
        }
        else if (register_city.length() == 0) {
            msg = getResources().getString(R.string.alert_no_city);
        }

        if (msg.length() > 0) {
            EchoApp.showAlertError(this, msg);
        }
        else {
            // Waiting
            progresDialogAsyncTask = new ProgressDialog(this);
            // The dialog can't be cancelled by back or outside taps. It stays up until a response
            // handler dismisses it.
            progresDialogAsyncTask.setCancelable(false);
            progresDialogAsyncTask.setCanceledOnTouchOutside(false);
            progresDialogAsyncTask.setMessage(getResources().getString(R.string.waitText));
            progresDialogAsyncTask.show();

            // Delete user
            if (EchoApp.currentUser != null && EchoApp.currentUser.getAccess_token().getAccess_token().length() > 0) {
                GetRequestDeleteUser deleteUser = new GetRequestDeleteUser();
                deleteUser.idUser = EchoApp.currentUser.getId();
                RestService.getResponseService().deleteUser(this, this, deleteUser);
            }
            else {
                // Send Register
                sendRegister();
            }

        }
    }

    private void sendRegister() {
        GetRequestRegister requestRegister = new GetRequestRegister();
        // Fields are sent as typed, untrimmed, unlike the availability lookups, which trim.
        requestRegister.username = register_username.getText().toString();
        requestRegister.password = register_password.getText().toString();
        requestRegister.email = register_email.getText().toString();
        requestRegister.city = register_city.getText().toString();

        // Call Service API
        RestService.getResponseService().postRegister(this, this, requestRegister);
    }
}
