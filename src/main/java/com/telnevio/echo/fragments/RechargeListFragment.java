/*
 * Shows the coin recharge products as a list, fills in their store prices from Google Play in-app
 * billing, and buys one when it is tapped. The billing helper is set up asynchronously in
 * onCreate, while the product list arrives through updateProductList. Whichever of the two
 * finishes last starts the inventory query, so the query runs only when both are ready. A
 * successful purchase is consumed, and its SKU and token are sent to the server through
 * RestService. The server's reply comes back through onTaskComplete or onTaskError, and the new
 * coin count is passed to RechargeListFragmentListener.
 */
package com.telnevio.echo.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.telnevio.echo.R;
import com.telnevio.echo.adapter.RechargeListAdapter;
import com.telnevio.echo.classes.GetRequestTrustInAppPurchase;
import com.telnevio.echo.classes.GetResponseTrustInAppPurchase;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.models.Recharge;
import com.telnevio.echo.services.RestService;
import com.telnevio.echo.util.IabHelper;
import com.telnevio.echo.util.IabResult;
import com.telnevio.echo.util.Inventory;
import com.telnevio.echo.util.Purchase;
import com.telnevio.echo.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase que controla el fragment para mostrar la lista de compras de monedas
 */
public class RechargeListFragment extends Fragment implements RechargeListAdapter.RechargeListAdapterListener, AsyncTaskCompleteListener<IGetResponse>
{
    /**
     * Request code passed to launchPurchaseFlow; onActivityResult hands every result to the
     * helper, which recognises its own purchase results.
     */
    public static final int REQUEST_CODE = 10001;
    /**
     * The same list object is given to the adapter in onCreateView, and updateProductList refills
     * it in place instead of reassigning it.
     */
    private List<Recharge> mRechargeList = new ArrayList<>();
    RechargeListAdapter mListAdapter;
    Activity act;


    /**
     * Receives the coin count after the server accepts a purchase. It is set by newInstance or,
     * failing that, taken from the host activity in onAttach.
     */
    RechargeListFragmentListener mCallback;
    IabHelper mHelper;
    ProgressBar pbProgress;
    Button btnReload;
    /**
     * Becomes true only after billing setup succeeds. updateProductList checks it so that no
     * inventory query starts before setup.
     */
    boolean mHelperWasSetup = false;
    ProgressDialog progresDialogAsyncTask;

    /**
     * Hides the spinner, and on failure shows the reload button. Otherwise it consumes any owned
     * purchase among the listed codes, copies each store price into its Recharge and refreshes the
     * adapter.
     */
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener()
    {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            pbProgress.setVisibility(View.GONE);
            if (result.isFailure())
            {
                btnReload.setVisibility(View.VISIBLE);
                return;
            }

            for (Recharge recharge : mRechargeList)
            {
                // An owned purchase found here is consumed so the same product can be bought
                // again. If another async operation is running, the exception leaves it unconsumed
                // for this pass.
                if (inventory.hasPurchase(recharge.getCode()))
                {
                    try
                    {
                        mHelper.consumeAsync(inventory.getPurchase(recharge.getCode()), mConsumedListener);
                    } catch (IabHelper.IabAsyncInProgressException e)
                    {
                    }
                }
                // The price is overwritten only when the store returned details, so a code the
                // store does not know keeps whatever price it had.
                SkuDetails skuDetails = inventory.getSkuDetails(recharge.getCode());
                if (skuDetails != null)
                    recharge.price = skuDetails.getPrice();
            }

            if (mListAdapter != null)
                mListAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Nothing is done on consume; coins are credited only through the server check started in
     * onItemClick.
     */
    IabHelper.OnConsumeFinishedListener mConsumedListener = new IabHelper.OnConsumeFinishedListener()
    {
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {

        }
    };

    public RechargeListFragment()
    {
    }

    /**
     * Setting the callback before the fragment is attached stops onAttach from casting the
     * context.
     */
    public static RechargeListFragment newInstance(RechargeListFragmentListener callback)
    {
        RechargeListFragment fragment = new RechargeListFragment();
        fragment.setCallback(callback);

        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host activity is tried only when no callback was given. If it does not implement the
        // listener, mCallback stays null and onTaskComplete skips the coin update.
        if (mCallback == null)
        {
            try
            {
                mCallback = (RechargeListFragmentListener) context;
            } catch (ClassCastException e)
            {
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Captured once here and reused for the billing helper, the progress dialog and the error
        // alerts.
        act = getActivity();

        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        mHelper = new IabHelper(act, base64EncodedPublicKey);

        // Setup finishes asynchronously. If the list arrived earlier it is queried now; otherwise
        // updateProductList starts the query later.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            public void onIabSetupFinished(IabResult result)
            {

                if (!result.isSuccess())
                {
                    Log.d("Recharge", "Problem setting up In-app Billing: " + result);

                    EchoApp.showAlertError(act, "Problem setting up In-app Billing: " + result);
                }
                else
                {
                    mHelperWasSetup = true;

                    if(mRechargeList != null && mRechargeList.size() > 0)
                        setProductList();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = view = inflater.inflate(R.layout.fragment_recharge_list, container, false);
        // These views are used by setProductList and the query listener, so setProductList needs
        // onCreateView to have run first.
        pbProgress = (ProgressBar) view.findViewById(R.id.pbProgress);
        btnReload = (Button) view.findViewById(R.id.btnReload);
        // Retries the inventory query after a failed one left this button visible.
        btnReload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setProductList();
            }
        });


        // Shown while the server verifies a purchase and dismissed in onTaskComplete or
        // onTaskError. Making it non-cancelable keeps the user waiting for that reply.
        progresDialogAsyncTask = new ProgressDialog(act);
        progresDialogAsyncTask.setCancelable(false);
        progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        progresDialogAsyncTask.setMessage(act.getResources().getString(R.string.waitText));


        RecyclerView rvList = (RecyclerView) view.findViewById(R.id.rvList);

        mListAdapter = new RechargeListAdapter(getContext(), mRechargeList, this);

        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        rvList.setAdapter(mListAdapter);

        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // The helper is nulled after being disposed so that updateProductList no longer starts
        // queries on it.
        if (mHelper != null)
        {
            try
            {
                mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e)
            {
            }
        }
        mHelper = null;
    }

    /**
     * Replaces the contents with the given recharges. It queries at once only if setup already
     * succeeded; otherwise the setup callback does it.
     */
    public void updateProductList(@NonNull List<Recharge> rechargeList)
    {
        mRechargeList.clear();
        mRechargeList.addAll(rechargeList);

        if(mHelperWasSetup && mHelper != null)
        {
            setProductList();
        }
    }

    /**
     * Collects the product codes in list order, so codes "a" and "b" give ["a","b"], and requests
     * the inventory for them.
     */
    public void setProductList()
    {
        btnReload.setVisibility(View.GONE);
        List<String> productSkuList = new ArrayList<>();
        for(Recharge recharge: mRechargeList)
            productSkuList.add(recharge.getCode());
        try
        {
            pbProgress.setVisibility(View.VISIBLE);
            mHelper.queryInventoryAsync(true,productSkuList, null, mQueryFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e)
        {
            // A query already in progress throws here, so the spinner is hidden again and the
            // running query's listener will update the list.
            pbProgress.setVisibility(View.GONE);
        }
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onItemClick(int position, final Recharge recharge)
    {
        try
        {
            mHelper.launchPurchaseFlow(act, recharge.getCode(), REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener()
            {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase)
                {
                    // A failed or cancelled purchase ends here with no server call and no message.
                    if (result.isFailure())
                    {
                        return;
                    }
                    try
                    {
                        // Consumes the purchase, then sends its SKU and token to the server. The
                        // reply arrives through this fragment's onTaskComplete or onTaskError.
                        mHelper.consumeAsync(purchase, mConsumedListener);
                    } catch (IabHelper.IabAsyncInProgressException e)
                    {

                    }
                    Log.d("Recharge","purchase: " + purchase.getSku());
                    progresDialogAsyncTask.show();
                    RestService.getResponseService().checkInAppPurchase(act, RechargeListFragment.this, new GetRequestTrustInAppPurchase(purchase.getSku(), purchase.getToken()));

                }
            }, String.format("%d",recharge.getValue()));
        } catch (IabHelper.IabAsyncInProgressException e)
        {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data))
        {

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onTaskComplete(IGetResponse result)
    {
        // The dialog is dismissed first so it closes on every reply, including ones of other
        // response types, which are otherwise ignored.
        if(progresDialogAsyncTask != null)
            progresDialogAsyncTask.dismiss();

        // A null reply or a false status shows the error alert. A true status forwards the
        // server's coin count, if a callback is set.
        if(result == null)
            onTaskError(null);
        else if(result instanceof GetResponseTrustInAppPurchase)
        {
            GetResponseTrustInAppPurchase resultCast = ((GetResponseTrustInAppPurchase)result);

            if(!resultCast.getStatus())
                onTaskError(null);
            else if(mCallback != null)
                mCallback.onUpdateNumCoins(resultCast.getNumCoins());
        }
    }

    @Override
    public void onTaskError(IGetResponse result)
    {
        if(progresDialogAsyncTask != null)
            progresDialogAsyncTask.dismiss();

        EchoApp.showAlertError(act, getString(R.string.purchase_coins_error_message));
    }

    public void setCallback(RechargeListFragmentListener callback)
    {
        this.mCallback = callback;
    }

    /**
     * Implemented by the host, or passed to newInstance, to receive the updated coin count.
     */
    public interface RechargeListFragmentListener
    {
        void onUpdateNumCoins(int numCoins);
    }
}
