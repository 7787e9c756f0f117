/*
 * Lets a user ask for a password reset by email. The email field drives the send button's enabled
 * state, and tapping send checks the address locally before any network call. A valid address
 * starts a two-step exchange through RestService, with this activity as the listener. First comes
 * a credentials request; on code 200, a password request follows, carrying the email and the token
 * read from EchoApp.accessTokenCredentials. Both replies arrive in onTaskComplete, which tells
 * them apart by response type, and a blocking progress dialog stays up from the first request
 * until the password reply or an error.
 */
package com.telnevio.echo;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnevio.echo.classes.GetRequestLogin;
import com.telnevio.echo.classes.GetResponseCredentials;
import com.telnevio.echo.classes.GetResponseLogin;
import com.telnevio.echo.classes.GetResponseSettings;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.commons.NetWorking;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.services.RestService;

public class ForgotPasswordActivity extends BackActivity implements AsyncTaskCompleteListener<IGetResponse> {

    /**
     * Forgot password email
     */
    EditText txtEmail;

    Button btnSend;

    private Boolean isClose = false;

    /**
     * Forgot password title
     */
    TextView forgetPasswordTitleText;

    WebView webView;

    /**
     * Created anew on each valid send and dismissed when the password reply or an error arrives;
     * it is null until the first send, hence the null checks before each dismiss.
     */
    ProgressDialog progresDialogAsyncTask;

    RelativeLayout rlScreen;
    RelativeLayout rlFooter;

    /**
     * On create body
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        TextView forgotPasswordText = (TextView) this.findViewById(R.id.login_title);

        forgetPasswordTitleText = (TextView) this.findViewById(R.id.forgot_password_title);

        btnSend = (Button) this.findViewById(R.id.btnSendForgotPassword);

        txtEmail = (EditText) this.findViewById(R.id.forgot_password_email);
        webView = (WebView) findViewById(R.id.webView);

        // ConfigView dereferences the webView field, so it must run after the lookup above.
        ConfigView();

        super.initView(getResources().getString(R.string.forgot_password_header_title));

        // Re-evaluates the send button on every text change, so the button is enabled exactly
        // while the field is non-empty.
        txtEmail.addTextChangedListener(new TextWatcher() {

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

        btnSend.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {

               doRequestPassword();
            }
        });

        rlScreen = (RelativeLayout) this.findViewById(R.id.activity_splash);
        rlFooter = (RelativeLayout) this.findViewById(R.id.rl_footer);

        // Registers the screen and footer layouts with EchoTransition's keyboard listener; both
        // lookups above must come before this call.
        EchoTransition.addOpenKeyboardListener(rlScreen,rlFooter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes the button state on resume so it matches whatever text the field holds at
        // that point.
        enableButton();
    }

    /**
     * Checks emptiness first, then format through EchoApp.isValidEmail; either failure shows an
     * alert and sends nothing. For example, "abc" passes the length check but fails the format
     * check and shows alert_no_format_email. Only when the error string stays empty does it show
     * the non-cancelable progress dialog and request credentials, whose reply comes back to
     * onTaskComplete.
     */
    private void doRequestPassword(){
        // Show message if the email is empty
        String error= "";

        if (txtEmail.length() == 0) {

            error = getResources().getString(R.string.alert_no_email);
        } else if (!EchoApp.isValidEmail(txtEmail.getText().toString())) {

            error = getResources().getString(R.string.alert_no_format_email);
        }
        if(error.length() > 0){
            showAlert(error);
        }else{
            progresDialogAsyncTask = new ProgressDialog(this);
            progresDialogAsyncTask.setCancelable(false);
            progresDialogAsyncTask.setCanceledOnTouchOutside(false);
            progresDialogAsyncTask.setMessage(getResources().getString(R.string.waitText));
            progresDialogAsyncTask.show();
            RestService.getResponseService().getCredential(this, this);
        }

    }

    /**
     * Second step, reached only after a credentials reply with code 200; the email is read from
     * the field at that moment, not when send was tapped.
     */
    private void getPassword(String accessToken, String typeToken) {
        GetRequestLogin request = new GetRequestLogin();
        request.email = txtEmail.getText().toString();
        request.token = accessToken;
        request.typeToken = typeToken;
        RestService.getResponseService().getPassword(this, this, request);
    }

    /**
     * Button color and enabled flag follow only the field length; the address format is checked
     * later, on click.
     */
    private void enableButton() {

        if (txtEmail.getText().length() > 0) {
            btnSend.setTextColor(Color.WHITE);
            btnSend.setEnabled(true);
        } else {
            btnSend.setTextColor(EchoApp.getColor(this, R.color.colorRedDisabled));
            btnSend.setEnabled(false);
        }
    }

    @Override
    public void onTaskComplete(IGetResponse responseObject) {
        // A null reply goes to onTaskError, where neither of its type checks matches.
        if(responseObject == null){
            onTaskError(responseObject);
        }else if(responseObject instanceof GetResponseCredentials){
            GetResponseCredentials tmpResponse = (GetResponseCredentials) responseObject;
            // The progress dialog is left showing here because the password request follows; it is
            // dismissed when that reply or an error arrives.
            if(tmpResponse.code == 200){
                getPassword(EchoApp.accessTokenCredentials.getAccess_token(), EchoApp.accessTokenCredentials.getToken_type());
            }else{
                onTaskError(responseObject);
            }
        }else if(responseObject instanceof GetResponseLogin){
            // Dismissed before branching, so the dialog closes on every password reply, whether
            // 200, 404 or any other code.
            if(progresDialogAsyncTask != null) progresDialogAsyncTask.dismiss();
            GetResponseLogin tmpResponse = (GetResponseLogin) responseObject;

            if(tmpResponse.code == 200){
                isClose = true;
                showAlert(getResources().getString(R.string.send_password));
            }else if(tmpResponse.code == 404){
                showAlert(getResources().getString(R.string.no_email));
            }else{
                onTaskError(responseObject);
            }
        }
    }

    @Override
    public void onTaskError(IGetResponse responseObject) {
        if(progresDialogAsyncTask != null) progresDialogAsyncTask.dismiss();

        boolean isNetwork = NetWorking.getInstance().isNetworkAvailable(this);

        if(!isNetwork){
            this.showAlert(getResources().getString(R.string.error_network));
            return;
        }

        String error= "";

        if(responseObject instanceof GetResponseLogin){
            GetResponseLogin getResponseLogin = (GetResponseLogin) responseObject;
            if(getResponseLogin.code == 404){
                error = getResources().getString(R.string.no_email);
            }else{
                error = getResources().getString(R.string.error_generic);
            }
        }else if(responseObject instanceof GetResponseSettings){
            error = getResources().getString(R.string.error_generic);
        }
        showAlert(error);
    }

    /**
     * Every message, including the success one, goes through this dialog under the errorTitle
     * header. It cannot be cancelled by back or by an outside touch, only by the continue button,
     * whose listener does nothing beyond the default close.
     */
    private void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getResources().getString(R.string.errorTitle));

        builder.setIcon(R.mipmap.ic_launcher);

        builder.setMessage(message);

        builder.setCancelable(false);
        builder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        builder.show();
    }

    /**
     * Config view
     */
    public void ConfigView()
    {
        webView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {

                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if(!url.equals("http://support"))
                {
                    doSendEmail();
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

                webView.setVisibility(View.GONE);

            }
        });

        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // A fully transparent background lets the layout behind show through.
        webView.setBackgroundColor(0x00000000);

        webView.getSettings().setBuiltInZoomControls(false);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setAllowFileAccess(true);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getTouchables();

        // Hidden until onPageFinished makes it visible.
        webView.setVisibility(View.INVISIBLE);

        webView.loadData("<html>" + "<style>a:link {color: #ee65ab;} " +"a:visited {color: #ee65ab;} "+"a:hover {color: #ee65ab;} "+"a:active{color: #595959;}" + "</style>" + "<body margintop=\"0\" marginleft=\"0\">" + "<center>" + "<span style=\" " + "letter-spacing: 2px; font-size: 35px; color: #595959\">" + "Enter your email address and we will<br> send you a link with a temporary<br> password. If you still need help <a style=\"text-decoration:none\" href=\"http://support\">click<br> here</a> to ask for support" + "</span></center></body></html>", "text/html", "UTF-8");

        webView.setVerticalScrollBarEnabled(false);

        webView.setHorizontalScrollBarEnabled(false);

        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true for ACTION_MOVE consumes drags, so the text cannot scroll, while
                // other touch actions pass on to the WebView.
                return (event.getAction() == MotionEvent.ACTION_MOVE);

            }
        });
    }

    /**
     * Builds an ACTION_SEND intent with the message/rfc822 type, the support address and subject
     * from resources, and an empty body. It wraps the intent in a chooser so the user picks the
     * mail app.
     */
    private void doSendEmail()
    {
        Intent email = new Intent(Intent.ACTION_SEND);

        email.setType("message/rfc822");

        email.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.support_email)});

        email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.support_email_subject));

        email.putExtra(Intent.EXTRA_TEXT, "");

        startActivity(Intent.createChooser(email, getApplicationContext().getResources().getString(R.string.client_email)));

    }

}
