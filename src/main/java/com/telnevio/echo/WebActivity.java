/*
 * Shows one web page inside a WebView, with a header title and a close button. onCreate picks the
 * address and keeps it in urlString: either an intent extra, or the config variable
 * url_term_of_services or url_privacy_policy. onResume shows a blocking wait dialog and posts a
 * delayed message, and the handler then calls ConfigView. ConfigView installs a WebViewClient,
 * applies the settings and starts the load. The client's finish and error callbacks close the
 * dialog, then either reveal the page or hide it behind an error alert.
 */
package com.telnevio.echo;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;

public class WebActivity extends AppCompatActivity {

    /**
     * Intent extra that holds the address to open. When extras exist but this value is missing or
     * empty, the url_term_of_services address is used instead.
     */
    public static final String URL_EXTRA_KEY = "com.telnevio.echo.url";

    String urlString = "";
    Button btnClose;
    TextView tvtitleHeader;
    WebView webView;
    private ProgressDialog progressDialog;

    /**
     * Built during construction on the main thread, so with no looper given it runs on that thread
     * and ConfigView touches views on the UI thread. Messages whose what is not 0 are ignored.
     */
    private Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                ConfigView();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onBackPressed() {
        // Does not call super. It finishes directly and then applies the slide-out-to-bottom
        // transition, and the close button comes through here as well.
        finish();
        EchoTransition.transitionOutToBottom(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // The translucent status bar is requested only from API 21 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        webView = (WebView) findViewById(R.id.webView);
        btnClose = (Button) findViewById(R.id.btnBack);
        tvtitleHeader = (TextView) findViewById(R.id.tvtitleHeader);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        Bundle bundle = getIntent().getExtras();

        // Three outcomes are possible. No extras at all gives the privacy address with its title.
        // Extras with a non-empty address give that address and a blank title. Extras without one,
        // for example the key set to "", give the terms address with its title.
        if (bundle != null) {
            String url = bundle.getString(URL_EXTRA_KEY);

            if (url != null && url.length() > 0) {
                tvtitleHeader.setText("");
                urlString = url;
            } else {
                tvtitleHeader.setText(getResources().getString(R.string.terms_title));
                urlString = EchoApp.configObject.getVariableByName("url_term_of_services").getValue();
            }
        } else
        {
            tvtitleHeader.setText(getResources().getString(R.string.privacy_title));
            urlString = EchoApp.configObject.getVariableByName("url_privacy_policy").getValue();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume builds a new dialog and schedules another ConfigView, so returning to this
        // screen loads the page again after the one-second delay. A dialog still up from an
        // earlier resume is closed first.
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = new ProgressDialog(this);

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(this.getResources().getString(R.string.waitText));
        progressDialog.setCancelable(false);
        progressDialog.show();

        Message message = new Message();
        message.what = 0;

        // The load starts one second after resume, while the dialog is already showing.
        splashHandler.sendMessageDelayed(message, 1000);
    }

    public void ConfigView() {

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressDialog != null)
                    progressDialog.dismiss();

                webView.setVisibility(View.VISIBLE);
            }

            // Loading the link here and returning true keeps followed links inside this WebView
            // rather than handing them to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            // This is the older four-argument error callback. On an error the dialog closes, the
            // no-web alert is shown and the WebView is taken out of layout with GONE.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (progressDialog != null)
                    progressDialog.dismiss();

                super.onReceivedError(view, errorCode, description, failingUrl);

                EchoApp.showAlertError(WebActivity.this, WebActivity.this.getResources().getString(R.string.error_noWeb));
                webView.setVisibility(View.GONE);


            }
        });

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Fully transparent background, so the layout behind shows through.
        webView.setBackgroundColor(0x00000000);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getTouchables();

        // Stays hidden until the page has finished loading
        webView.setVisibility(View.INVISIBLE);

        webView.loadUrl(urlString);
    }
}
