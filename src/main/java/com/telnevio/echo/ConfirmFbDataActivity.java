/*
 * Lets a user confirm or edit the name, email and city taken from a Facebook login before the
 * account is saved. When the window first gains focus, the form and EchoApp.currentUser are filled
 * from EchoApp.fbUser. Typing in the username or email field sends availability lookups to
 * RestService, whose answers in onTaskComplete set the two isContinue flags, swap the field
 * borders and show or hide the error views. enableButton combines those flags with the three
 * fields being non-empty to enable the register button. Registering validates the form, writes the
 * trimmed values into currentUser, sends a put-user request and, on a 200 code, opens
 * UserTypeActivity.
 */
package com.telnevio.echo;

import android.annotation.SuppressLint;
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

import com.telnevio.echo.classes.GetRequestPutUser;
import com.telnevio.echo.classes.GetRequestUserName;
import com.telnevio.echo.classes.GetResponseLogin;
import com.telnevio.echo.classes.GetResponsePutUser;
import com.telnevio.echo.classes.GetResponseUserName;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.commons.NetWorking;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.services.RestService;

public class ConfirmFbDataActivity extends BackActivity implements AsyncTaskCompleteListener<IGetResponse>, View.OnFocusChangeListener {

    EditText usernameInput, emailInput, cityInput;
    WebView register_webView;
    TextView register_error_email, register_error_username;
    ImageView register_error_email_img, register_error_username_img;
    Button btnRegister;
    RelativeLayout rlFooter, rlScreen;
    ProgressDialog progresDialogAsyncTask;
    /**
     * Both flags start true and only an availability answer lowers them. A false flag keeps the
     * register button disabled whatever the field text.
     */
    Boolean isContinueUsername = true;
    Boolean isContinueEmail = true;
    /** Set once the form has taken the Facebook values. */
    Boolean isFormFilled = false;

    @Override
    public void onFocusChange(View view, boolean b) {
        // Each field's tag holds the id of the border drawable it shows. A field tagged with the
        // error border keeps it through focus changes, and only an availability answer can replace
        // it. Other fields switch between the on border with focus and the off border without.
        if(view.getTag() == null || ((Integer)view.getTag()).intValue() != R.drawable.input_border_error)
        {
            if(!b)
            {
                view.setBackground(EchoApp.getDrawable(this, R.drawable.input_border_off));
                view.setTag(R.drawable.input_border_off);
            }
            else
            {
                view.setBackground(EchoApp.getDrawable(this, R.drawable.input_border_on));
                view.setTag(R.drawable.input_border_on);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_fb_data);
        btnRegister = (Button) findViewById(R.id.btnRegister);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                putUser();
            }
        });

        usernameInput = (EditText) findViewById(R.id.register_username);
        emailInput = (EditText) findViewById(R.id.register_email);
        cityInput = (EditText) findViewById(R.id.register_city);
        register_webView = (WebView) findViewById(R.id.register_webView);
        register_error_email = (TextView) findViewById(R.id.register_error_email);
        register_error_email_img = (ImageView) findViewById(R.id.register_error_email_img);

        register_error_username = (TextView) findViewById(R.id.register_error_username);
        register_error_username_img = (ImageView) findViewById(R.id.register_error_username_img);

        register_error_email.setVisibility(View.INVISIBLE);
        register_error_email_img.setVisibility(View.INVISIBLE);
        register_error_username.setVisibility(View.INVISIBLE);
        register_error_username_img.setVisibility(View.INVISIBLE);

        TextView register_title = (TextView) findViewById(R.id.register_title);

        // The title text is painted with a red-to-violet gradient running from (0,0) to (500,200)
        // in the text's pixel space, clamped to the end colors beyond that line.
        Shader textShader=new LinearGradient(0, 0, 500, 200,
                new int[]{EchoApp.getColor(this, R.color.colorRed),EchoApp.getColor(this, R.color.colorViolet)},
                null, Shader.TileMode.CLAMP);

        register_title.getPaint().setShader(textShader);
        super.initView(getResources().getString(R.string.register_header_title));
        configView();

        usernameInput.setOnFocusChangeListener(this);
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each edit of two or more characters sends a username lookup unless
                // getExistsUsername skips it. This watcher acts in onTextChanged and the email one
                // in afterTextChanged; both run on every edit.
                if(s.length() > 1)
                    getExistsUsername();
                enableButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        emailInput.setOnFocusChangeListener(this);
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() > 1)
                    getExistsEmail();
                enableButton();
            }
        });

        cityInput.setOnFocusChangeListener(this);
        cityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The city has no lookup and only re-evaluates the button.
                enableButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        rlScreen = (RelativeLayout) findViewById(R.id.activity_splash);
        rlFooter = (RelativeLayout)findViewById(R.id.rl_footer);

        EchoTransition.addOpenKeyboardListener(rlScreen, rlFooter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        enableButton();
    }

    private void getExistsUsername()
    {
        // No lookup is sent when the typed name, trimmed, equals the current username lowercased
        // and trimmed. The typed text itself is not lowercased, so with a stored "Ana", typing
        // "ana" skips the request while "Ana" still sends one.
        if(usernameInput.getText().toString().trim().equals(EchoApp.currentUser.getUsername().toLowerCase().trim()))
            return;

        GetRequestUserName requestUserName = new GetRequestUserName();
        requestUserName.userName = usernameInput.getText().toString().trim();
        // An empty email makes this a username check, and getExistsEmail does the reverse.
        // onTaskComplete then uses the answer's isEmail flag to pick which field it updates.
        requestUserName.email = "";
        RestService service = RestService.getResponseService();
        service.getUserName(this, this, requestUserName);
    }

    private void getExistsEmail()
    {
        // The email lookup is skipped by the same rule: the trimmed input is compared against the
        // stored email lowercased and trimmed.
        if(emailInput.getText().toString().trim().equals(EchoApp.currentUser.getEmail().toLowerCase().trim()))
            return;

        GetRequestUserName requestUserName = new GetRequestUserName();
        requestUserName.userName = "";
        requestUserName.email = emailInput.getText().toString().trim();
        RestService service = RestService.getResponseService();
        service.getUserName(this, this, requestUserName);
    }

    public void configView()
    {
        register_webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                // The view is set invisible before loading and shown only once the page has
                // finished, so a half-drawn notice is not seen.
                register_webView.setVisibility(View.VISIBLE);
            }


            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links in the notice are caught here. A URL containing "term" opens WebActivity
                // with an is_tems extra, and one containing "policy" opens it without extras. Any
                // other URL loads in this WebView. The terms test runs first, so a URL with both
                // words goes to the terms page, and returning true keeps the WebView from handling
                // the URL itself.
                if (url.contains("term"))
                {
                    Intent intentTerm = new Intent(ConfirmFbDataActivity.this, WebActivity.class);
                    intentTerm.putExtra("is_tems", "");
                    startActivity(intentTerm);
                    EchoTransition.transitionInFromBottom(ConfirmFbDataActivity.this);
                }
                else if (url.contains("policy"))
                {
                    Intent intentPrivacy = new Intent(ConfirmFbDataActivity.this, WebActivity.class);
                    startActivity(intentPrivacy);
                    EchoTransition.transitionInFromBottom(ConfirmFbDataActivity.this);

                }
                else
                {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On a load error the view becomes gone and takes no layout space.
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
        register_webView.setVisibility(View.INVISIBLE);

        // The notice HTML is loaded inline. Its two links point at hosts named terms and policy,
        // so shouldOverrideUrlLoading can tell them apart.
        register_webView.loadData(
                "<html><style>a:link {color: #ee65ab;} a:visited {color: #ee65ab;}a:hover {color: #ee65ab;} a:active{color: #595959;}</style><body margintop=\"0\" marginleft=\"0\"><center><span style=\" font-size: 36px; color: #595959\">\nBy clicking sign up you agree to<br>accept the <a style=\"text-decoration:none\" href=\"http://terms\">term of use</a> and <a style=\"text-decoration:none\" href=\"http://policy\">privacy policy</a></span></center></body></html>"
                , "text/html", "UTF-8");

        register_webView.setVerticalScrollBarEnabled(false);
        register_webView.setHorizontalScrollBarEnabled(false);
        register_webView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for move events consumes drags so the notice cannot be scrolled,
                // while taps still reach the links.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
    }

    private void enableButton()
    {
        // The button is enabled only when all three fields hold text and neither availability flag
        // is false. The text color changes together with the enabled state.
        if(usernameInput.getText().length() > 0 && emailInput.getText().length() > 0 && cityInput.getText().length() > 0
                && isContinueUsername && isContinueEmail) {
            btnRegister.setTextColor(Color.WHITE);
            btnRegister.setEnabled(true);
        }
        else {
            btnRegister.setTextColor(EchoApp.getColor(this, R.color.colorRedDisabled));
            btnRegister.setEnabled(false);
        }
    }

    private void putUser()
    {
        String alertError = "";
        // Checks run in order and only the first failure is shown. Lengths count the raw text,
        // spaces included: "ab" fails with the at-least message and "abc" passes. An email of only
        // spaces passes the empty check and reaches isValidEmail trimmed to empty.
        if(usernameInput.length() == 0)
            alertError = getResources().getString(R.string.alert_no_username);
        else if(usernameInput.length() <= 2)
            alertError = getResources().getString(R.string.alert_no_username_least_2);
        else if(emailInput.length() == 0)
                alertError = getResources().getString(R.string.alert_no_email);
        else if(!EchoApp.isValidEmail(emailInput.getText().toString().trim())) {
            alertError = getResources().getString(R.string.alert_no_email_invalid);
        }
        else if(cityInput.length() == 0)
            alertError = getResources().getString(R.string.alert_no_city);


        if (alertError.length() > 0) {
            EchoApp.showAlertError(this, alertError);
        } else {
            progresDialogAsyncTask = new ProgressDialog(this);
            progresDialogAsyncTask.setCancelable(false);
            progresDialogAsyncTask.setCanceledOnTouchOutside(false);
            progresDialogAsyncTask.setMessage(getResources().getString(R.string.waitText));
            progresDialogAsyncTask.show();

            // currentUser takes the trimmed form values before the request is sent, so they stay
            // even if the request fails. The username field goes into firstname.
            EchoApp.currentUser.setEmail(emailInput.getText().toString().trim());
            EchoApp.currentUser.setFirstname(usernameInput.getText().toString().trim());
             EchoApp.currentUser.setCity(cityInput.getText().toString().trim());

            GetRequestPutUser requestPutUser = new GetRequestPutUser();
            requestPutUser.id = EchoApp.currentUser.getId();

            RestService service = RestService.getResponseService();
            service.putUser(this, this, requestPutUser);
        }
    }

    /**
     * The first time the screen gets focus, the form and currentUser take the Facebook values.
     * Later focus changes (a dialog over the screen, the next screen) keep what the user typed.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if(!hasFocus || isFormFilled)
            return;
        isFormFilled = true;
        // Setting the text fires the field watchers, so availability lookups and enableButton run
        // here, before setValueInUser. The email lookup therefore compares against the currentUser
        // email held before the Facebook values are copied.
        setTextInForm();
        setValueInUser();
    }

    public void setTextInForm()
    {
        usernameInput.setText(EchoApp.fbUser.getFirstname());
        emailInput.setText(EchoApp.fbUser.getEmail());
        cityInput.setText(EchoApp.fbUser.getCity());
    }

    public void setValueInUser()
    {
        EchoApp.currentUser.setFirstname(EchoApp.fbUser.getFirstname());
        EchoApp.currentUser.setEmail(EchoApp.fbUser.getEmail());
        EchoApp.currentUser.setCity(EchoApp.fbUser.getCity());
    }

    public boolean isContinueButtonEnabled()
    {
        btnRegister = (Button) findViewById(R.id.btnRegister);
        // Reports true only when the button text has the colorTextWhite color.
        // enableContinueButton and disableContinueButton change that color but not whether the
        // button is enabled, while enableButton uses Color.WHITE.
        if(btnRegister.getCurrentTextColor() == EchoApp.getColor(this, R.color.colorTextWhite))
            return true;

        return false;
    }

    public void disableContinueButton()
    {
        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnRegister.setTextColor(EchoApp.getColor(this, R.color.colorRedDisabled));
    }

    public void enableContinueButton()
    {
        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnRegister.setTextColor(EchoApp.getColor(this, R.color.colorTextWhite));
    }

    @Override
    public void onTaskComplete(IGetResponse response) {
        if(progresDialogAsyncTask != null)
            progresDialogAsyncTask.dismiss();
        if(response instanceof GetResponsePutUser)
        {
            GetResponsePutUser getResponsePutUser = (GetResponsePutUser)response;
            // Only code 200 moves on to UserTypeActivity. Any other code shows the server's error
            // text and leaves the form as typed.
            if(getResponsePutUser.code == 200)
            {
                Intent intentMain = new Intent(ConfirmFbDataActivity.this, UserTypeActivity.class);
                startActivity(intentMain);
                EchoTransition.transitionInFromRight(ConfirmFbDataActivity.this);
            }
            else
            {
                EchoApp.showAlertError(this, getResponsePutUser.error);
            }

        }
        else if(response instanceof GetResponseUserName)
        {
            GetResponseUserName getResponseUserName = (GetResponseUserName)response;
            if(getResponseUserName.isEmail)
            {
                // The server's isContinue is inverted here. True marks the email as blocked, shows
                // its error views and tags the field with the error border, which onFocusChange
                // then keeps. False clears them and sets the on border.
                isContinueEmail = !getResponseUserName.isContinue;
                if(isContinueEmail)
                {
                    register_error_email.setVisibility(View.INVISIBLE);
                    register_error_email_img.setVisibility(View.INVISIBLE);
                    emailInput.setBackground(EchoApp.getDrawable(this, R.drawable.input_border_on));
                    emailInput.setTag(R.drawable.input_border_on);
                }
                else
                {
                    register_error_email.setVisibility(View.VISIBLE);
                    register_error_email_img.setVisibility(View.VISIBLE);
                    emailInput.setBackground(EchoApp.getDrawable(this, R.drawable.input_border_error));
                    emailInput.setTag(R.drawable.input_border_error);
                }
            }
            else
            {
                // The username answer is handled the same way.
                isContinueUsername = !getResponseUserName.isContinue;

                if(isContinueUsername)
                {
                    register_error_username.setVisibility(View.INVISIBLE);
                    register_error_username_img.setVisibility(View.INVISIBLE);
                    usernameInput.setBackground(EchoApp.getDrawable(this, R.drawable.input_border_on));
                    usernameInput.setTag(R.drawable.input_border_on);
                }
                else
                {
                    register_error_username.setVisibility(View.VISIBLE);
                    register_error_username_img.setVisibility(View.VISIBLE);
                    usernameInput.setBackground(EchoApp.getDrawable(this, R.drawable.input_border_error));
                    usernameInput.setTag(R.drawable.input_border_error);
                }
            }
            // The button is recomputed after each answer, so a blocked field disables it at once.
            enableButton();
        }
    }

    @Override
    public void onTaskError(IGetResponse response) {
        if(progresDialogAsyncTask != null)
            progresDialogAsyncTask.dismiss();
        String alertError = "";

        // Failed availability lookups only close the dialog, with no alert, and leave the flags as
        // they were.
        if (response != null && response instanceof GetResponseUserName)
            return;

        // The network message is set first, and a login response then replaces it with the 404 or
        // generic text. Any other response while the network is up leaves the message empty, so
        // nothing is shown.
        if(!NetWorking.getInstance().isNetworkAvailable(this))
            alertError = getResources().getString(R.string.error_network);

        if (response instanceof GetResponseLogin) {
            GetResponseLogin getResponseLogin = (GetResponseLogin)response;

            if(getResponseLogin.code == 404)
                alertError = getResources().getString(R.string.alert_no_login);
            else
                alertError = getResources().getString(R.string.error_generic);
        }
        if (alertError.length() > 0) {
            EchoApp.showAlertError(this, alertError);
        }
    }
}
