/*
 * Shows a titleless dialog from the thanks layout that fills the screen width and closes on OK or
 * back. All setup runs in onCreate, which the framework calls when the dialog is first shown.
 */
package com.telnevio.echo.customViews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.telnevio.echo.R;

/**
 * Thanks the user after a gift has been sent to an artist.
 */
public class ThanksForSupportingArtistDialog extends Dialog {

    public ThanksForSupportingArtistDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, otherwise the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_thanks_for_supporting_artist);
        try {
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
        } catch (NullPointerException e) {
        }

        setCancelable(true);

        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        // The current attributes are copied so only the width changes.
        wlp.copyFrom(getWindow().getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(wlp);

        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
