/*
 * Lists the withdrawal options and the user's current point balance. The balance passed in by the
 * caller is shown first, and getWithdrawalList then asks RestService for the list. onTaskComplete
 * replaces the list contents and the balance with the server's values, while onTaskError shows an
 * alert and the reload button. Tapping a row opens WithdrawalRequestActivity for a result. A
 * success there is passed back to this screen's own caller, and this screen then finishes too.
 */
package com.telnevio.echo;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnevio.echo.adapter.WithdrawalListAdapter;
import com.telnevio.echo.classes.GetRequestWithdrawalList;
import com.telnevio.echo.classes.GetResponseWithdrawalList;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.models.Withdrawal;
import com.telnevio.echo.services.RestService;

import java.util.ArrayList;
import java.util.List;

public class WithdrawActivity extends AppCompatActivity implements AsyncTaskCompleteListener<IGetResponse>, WithdrawalListAdapter.WithdrawalListAdapterListener {

    public static final int WITHDRAWAL_REQUEST_CODE = 100;

    /**
     * The caller's point balance, read with -1 meaning absent, so a caller that passes -1 also
     * leaves the text at its layout default.
     */
    public static final String EXTRA_CURRENT_POINTS = "com.telnevio.echo.current_points";

    ProgressBar pbProgress;
    Button btnReload;
    WithdrawalListAdapter mListAdapter;

    TextView tvCurrentPoints;

    /**
     * Given to the adapter at construction, and afterwards only cleared and refilled, never
     * reassigned.
     */
    private List<Withdrawal> mWithdrawalList = new ArrayList<>();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EchoTransition.transitionOutToRight(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pbProgress = (ProgressBar)findViewById(R.id.pbProgress);
        btnReload = (Button)findViewById(R.id.btnReload);
        tvCurrentPoints = (TextView)findViewById(R.id.tvCurrentPoints);

        int currentPoints = getIntent().getIntExtra(EXTRA_CURRENT_POINTS, -1);

        if (currentPoints != -1)
            tvCurrentPoints.setText(String.format("%d", currentPoints));

        RecyclerView rvList = (RecyclerView)findViewById(R.id.rvList);
        // The adapter starts with the intent balance, which may be -1, until the server count
        // arrives. This activity receives its row clicks.
        mListAdapter = new WithdrawalListAdapter(this, currentPoints, mWithdrawalList, this);

        rvList.setLayoutManager(new LinearLayoutManager(this));

        rvList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        rvList.setAdapter(mListAdapter);

        getWithdrawalList(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the service to cancel the list request started by getWithdrawalList when the screen
        // is destroyed.
        RestService.getResponseService().cancelGetWithdrawalListTask();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WithdrawalRequestActivity.WITHDRAWAL_REQUEST_REQUEST_CODE)
        {
            if (resultCode == RESULT_OK)
            {
                // Defaults to 0 when no data or no "num_point" extra comes back. For example, a
                // reply carrying 450 is sent on as num_point 450 with RESULT_OK, and this screen
                // finishes, so both screens close on success.
                int numPoints = 0;

                if (data != null)
                    numPoints = data.getIntExtra("num_point", 0);


                Intent resultData = new Intent();
                resultData.putExtra("num_point", numPoints);
                setResult(RESULT_OK, resultData);
                finish();
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The View argument is never read, and onCreate passes null.
     */
    public void getWithdrawalList(View view) {

        pbProgress.setVisibility(View.VISIBLE);
        // Reload stays hidden while a request runs and comes back only through onTaskError.
        btnReload.setVisibility(View.GONE);

        RestService.getResponseService().getWithdrawalList(this, this, new GetRequestWithdrawalList());
    }

    @Override
    public void onTaskComplete(IGetResponse response) {
        pbProgress.setVisibility(View.GONE);

        // A null reply takes the error path. A reply of any other type is ignored, which leaves
        // the progress bar hidden and no reload button.
        if (response == null)
            onTaskError(null);
        else if (response instanceof GetResponseWithdrawalList)
        {
            GetResponseWithdrawalList getResponseWithdrawalList = (GetResponseWithdrawalList) response;

            tvCurrentPoints.setText(String.format("%d", getResponseWithdrawalList.getNumDiamonds()));

            mWithdrawalList.clear();
            mWithdrawalList.addAll(getResponseWithdrawalList.getWithdrawalList());

            // The adapter is given the same server count as the header before the redraw.
            mListAdapter.setmNumDiamonds(getResponseWithdrawalList.getNumDiamonds());
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTaskError(IGetResponse response) {
        pbProgress.setVisibility(View.GONE);
        btnReload.setVisibility(View.VISIBLE);

        String errorMessage = getResources().getString(R.string.error_generic);

        // The server's error text replaces the generic message only when the reply is a
        // GetResponseWithdrawalList with a non-empty error.
        if (response != null && response instanceof GetResponseWithdrawalList) {
            GetResponseWithdrawalList getResponseWithdrawalList = (GetResponseWithdrawalList) response;

            if (getResponseWithdrawalList.error != null && getResponseWithdrawalList.error.length() > 0)
                errorMessage = getResponseWithdrawalList.error;
        }

        EchoApp.showAlertError(this, errorMessage);
    }

    @Override
    public void onItemClick(int position, Withdrawal withdrawal) {
        // The Withdrawal travels as a Serializable extra, which WithdrawalRequestActivity reads
        // back with getSerializableExtra.
        Intent intent = new Intent(this, WithdrawalRequestActivity.class);
        intent.putExtra(WithdrawalRequestActivity.EXTRA_WITHDRAWAL, withdrawal);
        // This is the request code that onActivityResult checks.
        startActivityForResult(intent, WithdrawalRequestActivity.WITHDRAWAL_REQUEST_REQUEST_CODE);
        EchoTransition.transitionInFromBottom(this);
    }
}
