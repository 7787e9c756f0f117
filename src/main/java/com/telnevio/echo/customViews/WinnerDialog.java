/*
 * Shows a titleless, full-width dialog whose message inserts the challenge name into a string
 * resource; OK or back closes it. The constructor stores the name and onCreate uses it when it
 * builds the view.
 */
package com.telnevio.echo.customViews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telnevio.echo.R;

/**
 * Congratulates the user on winning a challenge, named in the message.
 */
public class WinnerDialog extends Dialog {

    private Context mContext;
    /**
     * Passed unchanged as the format argument of dialog_winner_message.
     */
    private String mChallengeName;

    public WinnerDialog(Context context, String challengeName) {
        super(context);
        mContext = context;
        mChallengeName = challengeName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Content must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.dialog_winner);
        try {
            // A transparent window background removes the default dialog frame around the layout.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
        } catch (NullPointerException e) {
        }

        setCancelable(true);

        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        // The current attributes are copied so only the width changes.
        wlp.copyFrom(getWindow().getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(wlp);

        ((TextView) findViewById(R.id.tvMessage)).setText(mContext.getString(R.string.dialog_winner_message, mChallengeName));

        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
