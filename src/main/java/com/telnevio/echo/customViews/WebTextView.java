/*
 * Makes a text view act as a link: setUrl either installs a click listener that opens WebActivity
 * with the URL as an extra, or removes the listener and clickability when there is no URL.
 */
package com.telnevio.echo.customViews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.telnevio.echo.WebActivity;
import com.telnevio.echo.commons.EchoTransition;

/**
 * A text that opens its URL in WebActivity when tapped. Without a URL it is plain text.
 */
public class WebTextView extends AppCompatTextView {

    private String mUrl;

    public WebTextView(Context context) {
        super(context);
    }

    public WebTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call replaces the previous listener, so the last URL set is the one opened.
     */
    public void setUrl(String url) {
        mUrl = url;
        // WebActivity shows the terms of service for an empty URL, so an empty one opens nothing.
        if (mUrl == null || mUrl.length() == 0) {
            setOnClickListener(null);
            setClickable(false);
            return;
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebActivity.class);
                // The URL is read from the field at tap time.
                intent.putExtra(WebActivity.URL_EXTRA_KEY, mUrl);
                getContext().startActivity(intent);
                // Only an Activity can run the slide-in transition; from any other context the
                // transition is skipped.
                if (getContext() instanceof Activity) {
                    EchoTransition.transitionInFromRight((Activity) getContext());
                }
            }
        });
    }
}
