/*
 * Shows the purchasable recharge list and the user's current coin balance. onCreate reuses or adds
 * a RechargeListFragment, then calls getRechargeList, which shows the progress bar and asks
 * RestService for the list with this activity as listener. onTaskComplete passes the coin count
 * and products on; onTaskError shows the reload button and an alert. The fragment can also push a
 * new balance through onUpdateNumCoins, and onDestroy cancels a request still in flight.
 */
package com.telnevio.echo;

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

import com.telnevio.echo.classes.GetRequestRechargeList;
import com.telnevio.echo.classes.GetResponseRechargeList;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.fragments.RechargeListFragment;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.services.RestService;

public class RechargeActivity extends AppCompatActivity implements AsyncTaskCompleteListener<IGetResponse>,
        RechargeListFragment.RechargeListFragmentListener {
    ProgressBar pbProgress;
    Button btnReload;
    RechargeListFragment mFragment;
    TextView tvCurrentCoins;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EchoTransition.transitionOutToRight(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        // The translucent status bar flag is only applied from API 21 upward; older devices keep
        // the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        //Find View by ID
        pbProgress = (ProgressBar) findViewById(R.id.pbProgress);
        btnReload = (Button) findViewById(R.id.btnReload);
        tvCurrentCoins = (TextView) findViewById(R.id.tvCurrentCoins);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // After a recreation the fragment manager has restored the list; that one is kept.
        mFragment = (RechargeListFragment) getSupportFragmentManager().findFragmentById(R.id.flRechargeList);
        if (mFragment == null) {
            mFragment = new RechargeListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.flRechargeList, mFragment).commit();
        }

        // The list is fetched on every onCreate, including after recreation when the fragment
        // itself was kept. The View argument is unused, so null is acceptable.
        getRechargeList(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a late response from touching the views of a destroyed activity.
        RestService.getResponseService().cancelGetRechargeListTask();
    }

    public void getRechargeList(View view) {
        pbProgress.setVisibility(View.VISIBLE);
        // The reload button is hidden while a request runs; onTaskError shows it again so the user
        // can retry.
        btnReload.setVisibility(View.GONE);
        GetRequestRechargeList getRequest = new GetRequestRechargeList();

        RestService.getResponseService().getRechargeList(this, this, getRequest);
    }

    @Override
    public void onTaskComplete(IGetResponse response) {
        pbProgress.setVisibility(View.GONE);
        // A null response is routed to onTaskError, so the reload button and a generic alert
        // appear instead of an empty list.
        if(response == null) {
            onTaskError(null);
        } else if(response instanceof GetResponseRechargeList) {
            GetResponseRechargeList getResponse = (GetResponseRechargeList) response;
            onUpdateNumCoins(getResponse.getNumCoins());
            mFragment.updateProductList(getResponse.getRechargeList());
        }
    }

    @Override
    public void onTaskError(IGetResponse response) {
        pbProgress.setVisibility(View.GONE);
        btnReload.setVisibility(View.VISIBLE);
        if(response instanceof GetResponseRechargeList) {
            GetResponseRechargeList getResponse = (GetResponseRechargeList) response;
            // The server's message is preferred. A null or empty one falls back to the no-data
            // text.
            if(getResponse.error != null && getResponse.error.length() > 0) {
                EchoApp.showAlertError(this, getResponse.error);
            } else {
                EchoApp.showAlertError(this, getResources().getString(R.string.error_no_data));
            }
        } else {
            EchoApp.showAlertError(this, getResources().getString(R.string.error_generic));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10001 is forwarded to the fragment; every result still reaches super.
        if (requestCode == 10001) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onUpdateNumCoins(int numCoins) {
        // The balance is formatted with the default locale, so its digits follow the device
        // language.
        tvCurrentCoins.setText(String.format("%d", numCoins));
    }
}
