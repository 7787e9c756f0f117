/*
 * Shows a titleless, full-width confirmation dialog and tells its listener each time it is
 * dismissed. Both the OK button and cancelling go through dismiss, so the listener hears of every
 * way the dialog closes, after the window is gone.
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
 * Tells the user that the withdrawal request was sent. Closing it (OK, back or a tap outside)
 * reports to the listener.
 */
public class WithdrawalSuccessDialog extends Dialog {

    /**
     * Callback without arguments, run once per dismiss call.
     */
    public interface WithdrawalSuccessDialogListener {
        void onDialogDismiss();
    }

    /**
     * May be null, in which case dismissing only closes the dialog.
     */
    private WithdrawalSuccessDialogListener mListener;

    public WithdrawalSuccessDialog(Context context, WithdrawalSuccessDialogListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_withdrawal_success);
        try {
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
                // Goes through the overridden dismiss so the listener is notified.
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // Cancel also ends up here.
        super.dismiss();
        // The listener runs after super.dismiss, so its code sees the dialog already closed.
        if (mListener != null) {
            mListener.onDialogDismiss();
        }
    }
}
