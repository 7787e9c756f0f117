/*
 * Sends the account the user types for one chosen withdrawal. onCreate shows the withdrawal's name
 * and value from the intent extra and keeps its id, and a text watcher enables submit only while
 * the field has text. submitWithdraw shows a wait dialog and posts the user id, withdrawal id and
 * typed account through RestService. A reply with code 200 sets RESULT_OK with a point count and
 * shows WithdrawalSuccessDialog, whose dismissal closes the screen. Any other reply shows an error
 * alert and keeps the screen open.
 */
package com.telnevio.echo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telnevio.echo.classes.GetRequestPaypalAccount;
import com.telnevio.echo.classes.GetResponsePaypalAccount;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.customViews.WithdrawalSuccessDialog;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.models.Withdrawal;
import com.telnevio.echo.services.RestService;

public class WithdrawalRequestActivity extends AppCompatActivity implements AsyncTaskCompleteListener<IGetResponse>, WithdrawalSuccessDialog.WithdrawalSuccessDialogListener {

    /**
     * A Serializable Withdrawal, put here by WithdrawActivity.onItemClick.
     */
    public static final String EXTRA_WITHDRAWAL = "com.telnevio.echo.withdrawal";

    /**
     * WithdrawActivity.onActivityResult matches on this code to pick up the success result.
     */
    public static final int WITHDRAWAL_REQUEST_REQUEST_CODE = 1000;

    EditText etPaypalAccount;
    Button btnSubmit;

    /**
     * Created on the first submit and reused for later ones. Both callbacks and onDestroy dismiss
     * it.
     */
    ProgressDialog progresDialogAsyncTask;

    /**
     * Stays -1 when the intent has no Withdrawal, and that -1 is then sent by submitWithdraw.
     */
    private int withdrawalId = -1;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EchoTransition.transitionOutToBottom(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_request);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        TextView tvit = (TextView)findViewById(R.id.tvtitleHeader);
        tvit.setText(getString(R.string.withdrawal_request_header_title));

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Withdrawal withdrawal = (Withdrawal)getIntent().getSerializableExtra(EXTRA_WITHDRAWAL);

        if (withdrawal != null) {
            TextView tvValue = (TextView) findViewById(R.id.tvValue);
            tvValue.setText(withdrawal.getName());

            TextView tvPrice = (TextView) findViewById(R.id.tvPrice);
            tvPrice.setText(String.format("%d", withdrawal.getValue()));

            withdrawalId = withdrawal.getId();
        }

        TextView tvPaypalCheck = (TextView)findViewById(R.id.tvPaypalCheck);
        // This is plain text replacement, not formatting. The string resource must contain exactly
        // "$1%s" for the config value from getMaxWithdrawal to appear, and every occurrence is
        // replaced.
        tvPaypalCheck.setText(getString(R.string.ensure_correct_paypal_account).replace("$1%s", EchoApp.configObject.getMaxWithdrawal()));

        TextView tvContactSupport = (TextView)findViewById(R.id.tvContactSupport);
        tvContactSupport.setText(getString(R.string.withdraw_contact_support).replace("$1%s", getString(R.string.support_email)));

        btnSubmit = (Button)findViewById(R.id.btnSubmit);
        // Only the colour is set here. setEnabled is first called by the text watcher after the
        // first edit.
        btnSubmit.setTextColor(EchoApp.getColor(this, R.color.colorRedDisabled));

        etPaypalAccount = (EditText)findViewById(R.id.etPaypalAccount);
        etPaypalAccount.setSingleLine(true);
        etPaypalAccount.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etPaypalAccount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done submits only while the button is enabled, that is, while the field was
                // non-empty after the last edit. Returning false also lets the TextView run its
                // own handling of the action.
                if ( (actionId == EditorInfo.IME_ACTION_DONE) && btnSubmit.isEnabled())
                {
                    submitWithdraw(null);
                }

                return false;
            }
        });
        etPaypalAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text counts, with no trimming, so a single space enables submit.
                boolean isValid = s.toString().length() > 0;
                btnSubmit.setEnabled(isValid);

                btnSubmit.setTextColor(isValid ? Color.WHITE : EchoApp.getColor(WithdrawalRequestActivity.this, R.color.colorRedDisabled));
            }
        });
    }

    /** A reply still on its way has no screen left to show on: it is dropped, and its dialog closed. */
    @Override
    protected void onDestroy() {
        RestService.getResponseService().cancelSendPaypalAccountTask();
        if (progresDialogAsyncTask != null) {
            progresDialogAsyncTask.dismiss();
        }
        super.onDestroy();
    }

    public void submitWithdraw(View view) {

        // The dialog is non-cancelable, so neither Back nor a tap outside closes it while the
        // request runs.
        if (progresDialogAsyncTask == null) {
            progresDialogAsyncTask = new ProgressDialog(this);
            progresDialogAsyncTask.setCancelable(false);
            progresDialogAsyncTask.setCanceledOnTouchOutside(false);
            progresDialogAsyncTask.setMessage(this.getResources().getString(R.string.waitText));
        }

        progresDialogAsyncTask.show();

        // The account is sent exactly as typed, spaces included.
        RestService.getResponseService().sendPaypalAccount(this, this, new GetRequestPaypalAccount(EchoApp.currentUser.getId(), withdrawalId, etPaypalAccount.getText().toString()));
    }

    @Override
    public void onTaskComplete(IGetResponse response) {
        progresDialogAsyncTask.dismiss();

        if (response == null)
            onTaskError(null);
        else if (response instanceof GetResponsePaypalAccount) {
            GetResponsePaypalAccount getResponsePaypalAccount = (GetResponsePaypalAccount)response;

            // Only code 200 counts as success. Any other code goes to onTaskError with the reply,
            // so that its error text can be shown.
            if (getResponsePaypalAccount.code == 200) {
                Intent intent = new Intent();
                // "num_point" is the key that WithdrawActivity reads and passes on to its own
                // caller.
                intent.putExtra("num_point", getResponsePaypalAccount.getPoints());
                // The result is set now but delivered only when the activity finishes, after the
                // success dialog is dismissed.
                setResult(RESULT_OK, intent);
                WithdrawalSuccessDialog withdrawalSuccessDialog = new WithdrawalSuccessDialog(this, this);
                withdrawalSuccessDialog.show();
            } else
                onTaskError(response);
        }
    }

    @Override
    public void onTaskError(IGetResponse response) {
        progresDialogAsyncTask.dismiss();

        String errorMessage = getResources().getString(R.string.error_generic);

        if (response != null && response instanceof GetResponsePaypalAccount) {
            GetResponsePaypalAccount getResponsePaypalAccount = (GetResponsePaypalAccount) response;

            if (getResponsePaypalAccount.error != null && getResponsePaypalAccount.error.length() > 0)
                errorMessage = getResponsePaypalAccount.error;
        }

        EchoApp.showAlertError(this, errorMessage);
    }

    @Override
    public void onDialogDismiss() {
        // Closing the success dialog finishes this screen with the result set in onTaskComplete,
        // and WithdrawActivity then finishes too.
        onBackPressed();
    }
}
