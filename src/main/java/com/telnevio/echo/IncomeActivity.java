/*
 * Shows the signed-in user's diamond totals and starts the cash-out flow. On creation it requests
 * income data through RestService, with this activity as the listener. onTaskComplete fills the
 * labels and stores the current balance in numDiamonds, and onTaskError shows an alert. Cash-out
 * is two chained results: an OK from the instructions screen opens WithdrawActivity with
 * numDiamonds, and that screen may send back a new balance under "num_point". The income request
 * is cancelled in onDestroy.
 */
package com.telnevio.echo;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnevio.echo.classes.GetRequestIncome;
import com.telnevio.echo.classes.GetResponseIncome;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.services.RestService;

public class IncomeActivity extends AppCompatActivity  implements AsyncTaskCompleteListener<IGetResponse>{

    /**
     * Stays -1 until an income response or a returned balance sets it, and whatever it holds at
     * that moment is what gets passed to WithdrawActivity.
     */
    int numDiamonds = -1;
    Button btnCashOut;
    ProgressBar pbProgress;

    /**
     * Request code for the instructions screen; the withdraw screen that follows it uses the
     * literal 100 instead.
     */
    public static final int WITHDRAWAL_INSTRUCTIONS_REQUEST_CODE = 1000;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has finished the activity, so the slide-out animation
        // applies to leaving this screen.
        EchoTransition.transitionOutToRight(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_income);

        //Translucent status bar, only for Lollipop and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the header back button through onBackPressed so it gets the same exit
                // transition as the system Back key.
                onBackPressed();
            }
        });

        pbProgress = (ProgressBar)findViewById(R.id.pbProgress);
        btnCashOut = (Button)findViewById(R.id.btnCashOut);
        btnCashOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(IncomeActivity.this, WithdrawalInstructionActivity.class);
                // Started for a result so that onActivityResult can go on to WithdrawActivity only
                // when the instructions are confirmed.
                startActivityForResult(intent, WITHDRAWAL_INSTRUCTIONS_REQUEST_CODE);
                EchoTransition.transitionInFromBottom(IncomeActivity.this);
            }
        });

        // Get diamonds/income info
        getIncome();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the income request that getIncome registered with this activity as its listener.
        RestService.getResponseService().cancelGetIncomeTask();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // 100 is the request code used when WithdrawActivity is started in the case below.
            case 100:
                // Get the point balance from the WithdrawActivity
                if (resultCode == Activity.RESULT_OK && data != null) {
                    int nPoints = data.getIntExtra("num_point", -1);
                    // -1 is the getIntExtra default, so a missing extra leaves the shown balance
                    // unchanged; a returned 250 sets numDiamonds to 250 and the label to "250".
                    if(nPoints != -1) {
                        this.numDiamonds = nPoints;
                        TextView tvCurrentPoints = (TextView)findViewById(R.id.tvCurrentPoints);
                        String sPoints = String.format("%d", this.numDiamonds);
                        tvCurrentPoints.setText(sPoints);
                    }
                }
                break;
            case WITHDRAWAL_INSTRUCTIONS_REQUEST_CODE:
                // Only RESULT_OK moves on; cancelling the instructions screen just returns here.
                if(resultCode == Activity.RESULT_OK) {
                    Intent actInt = new Intent(IncomeActivity.this, WithdrawActivity.class);
                    actInt.putExtra("com.telnevio.echo.current_points", numDiamonds);
                    startActivityForResult(actInt, 100);
                    EchoTransition.transitionInFromRight(IncomeActivity.this);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }



    private void getIncome() {
        // Stays visible until onTaskComplete or onTaskError hides it.
        pbProgress.setVisibility(View.VISIBLE);
        // Relies on EchoApp.currentUser already being set.
        GetRequestIncome gReq = new GetRequestIncome(EchoApp.currentUser.getId());
        RestService.getResponseService().getIncome(this, this, gReq);
    }

    @Override
    public void onTaskComplete(IGetResponse iResponse) {
        // Hidden first so that it clears on every outcome, including the null case below.
        pbProgress.setVisibility(View.GONE);

        // A null response is treated as an error and gets the generic message.
        if (iResponse == null){
            onTaskError(null);
            return;
        }

        // Any other response type only hides the progress bar.
        if (iResponse instanceof  GetResponseIncome) {
            GetResponseIncome gRspIncome = (GetResponseIncome) iResponse;
            // The current balance is kept for the withdraw screen; the total from getTotDiamonds
            // is only displayed.
            this.numDiamonds = gRspIncome.getNumDiamonds();
            TextView tvTotPoints = (TextView)findViewById(R.id.tvTotalPoints);
            tvTotPoints.setText(String.format("%d", gRspIncome.getTotDiamonds()));
            TextView tvCurrentPoints = (TextView)findViewById(R.id.tvCurrentPoints);
            tvCurrentPoints.setText(String.format("%d", this.numDiamonds));
            TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
            tvTitle.setText(gRspIncome.getTitle(this));
            TextView tvDescription = (TextView)findViewById(R.id.tvDescription);
            tvDescription.setText(gRspIncome.getDescription());
        }

    }

    @Override
    public void onTaskError(IGetResponse iResponse) {
        pbProgress.setVisibility(View.GONE);
        String sError = getResources().getString(R.string.error_generic);
        // The server's error text replaces the generic message only when it is non-empty; a null
        // response keeps the generic one.
        if(iResponse != null && iResponse instanceof GetResponseIncome) {
            String sErrorMessage = ((GetResponseIncome)iResponse).error;
            if(sErrorMessage != null && sErrorMessage.length() > 0)
                sError = sErrorMessage;
        }
        EchoApp.showAlertError(this, sError);
    }
}
