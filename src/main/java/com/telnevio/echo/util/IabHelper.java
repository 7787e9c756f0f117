/*
 * Wraps the store's in-app billing service behind a callback API for managed products. startSetup
 * binds the service, checks support and sets mSetupDone, which every later call needs, along with
 * a helper that has not been disposed. launchPurchaseFlow opens the store's buy screen and stores
 * the request code and listener, which handleActivityResult later reads to parse, verify and
 * report the purchase. queryInventoryAsync and consumeAsync run the synchronous queryInventory and
 * consume on a new thread and post the result to the main thread. flagStartAsync and flagEndAsync
 * share mAsyncInProgress under mAsyncLock, so at most one operation is open at a time, and dispose
 * refuses to run while one is.
 */
package com.telnevio.echo.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's in-app billing helper (billing API version 3, managed products only). It binds the
 * store's billing service, queries owned products and store details, runs the purchase flow and
 * consumes purchases. Purchases are accepted only when their signature matches the public key
 * given to the constructor.
 *
 * Only one asynchronous operation runs at a time; starting another one throws
 * {@link IabAsyncInProgressException}. Listeners are called on the main thread.
 */
public class IabHelper {
    /**
     * Tag for every Log call in this class.
     */
    private static final String TAG = "IabHelper";

    // Billing response codes
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Besides being a service code, this is also reported by the helper itself when binding fails
     * or the binder gives no interface.
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // IAB helper error codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * Helper codes are negative, so a listener can tell them apart from the service's own response
     * codes, which are zero or positive and are passed through unchanged.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    /**
     * Only launchPurchaseFlow reports this code; the async methods throw IllegalStateException
     * from checkSetupDone instead.
     */
    public static final int IABHELPER_NOT_SET_UP = -1009;

    // Keys of the billing service's bundles
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    /**
     * getPurchases returns this when more owned items remain, and queryPurchases sends it back to
     * fetch the next page.
     */
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    /**
     * Every request uses this item type, so subscriptions are never requested.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    /**
     * Set as the bind intent's package, so only that package's service can answer the bind.
     */
    public static final String BIND_PACKAGE = "com.android.vending";

    /**
     * Sent with every service call and checked once in startSetup through isBillingSupported.
     */
    private static final int API_VERSION = 3;

    /**
     * Holds the application context, so the helper keeps no activity alive; dispose sets it to
     * null.
     */
    Context mContext;
    /**
     * Public key handed to Security.verifyPurchase, both for new purchases and for owned items
     * found by a query.
     */
    String mSignatureBase64;
    /**
     * Set in onServiceConnected and cleared on disconnect and by dispose.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Becomes true only after isBillingSupported returns OK; the purchase, query and consume entry
     * points check it.
     */
    boolean mSetupDone = false;
    /**
     * Once true, checkNotDisposed rejects new calls, and a late connection or finished worker does
     * not call its listener.
     */
    boolean mDisposed = false;

    // Only one async operation at a time; the flag is guarded by mAsyncLock.
    final Object mAsyncLock = new Object();
    boolean mAsyncInProgress = false;
    /**
     * The name of the open operation, used only in exception messages.
     */
    String mAsyncOperation = "";

    // The purchase flow in progress, finished by handleActivityResult.
    int mRequestCode;
    /**
     * Non-null only between a successful launch and the matching handleActivityResult, which
     * treats null as meaning no flow is pending.
     */
    OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * Bound to the main looper; the workers post listener calls through it, so those listeners
     * always run on the main thread.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper());

    public IabHelper(Context ctx, String base64PublicKey) {
        // Uses the application context, so the service binding is not tied to one activity's
        // lifetime.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /** Thrown when an asynchronous operation starts while another one is still running. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Binds the billing service and checks that it supports managed products. The listener gets
     * the outcome; it fails when no billing service can be bound.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after dispose is ignored, and the listener is never
                // called.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    // Any non-OK answer is passed to the listener unchanged, and mSetupDone stays
                    // false.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                // Set before the listener runs, so the listener can start other operations
                // straight away.
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service reference is cleared; mSetupDone stays true.
                mService = null;
            }
        };

        Intent serviceIntent = new Intent(BIND_ACTION);
        serviceIntent.setPackage(BIND_PACKAGE);
        // bindService returns false when no matching service exists; the connection callback then
        // never fires, so the listener is called here instead.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /** Unbinds the service. Not allowed while an asynchronous operation is running. */
    public void dispose() throws IabAsyncInProgressException {
        // The flag is read under the lock because worker threads clear it in flagEndAsync.
        synchronized (mAsyncLock) {
            if (mAsyncInProgress) {
                throw new IabAsyncInProgressException("Can't dispose because an async operation (" + mAsyncOperation
                        + ") is in progress.");
            }
        }
        mSetupDone = false;
        // The null checks cover dispose before startSetup and a second dispose, when both fields
        // are already null.
        if (mServiceConn != null && mContext != null) {
            mContext.unbindService(mServiceConn);
        }
        mDisposed = true;
        mContext = null;
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Starts buying a managed product: asks the service for its buy intent and starts it from
     * the activity with requestCode. The activity must pass its result to
     * {@link #handleActivityResult}, which calls the listener.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        // Disposal throws IllegalStateException, while missing setup goes to the listener as
        // IABHELPER_NOT_SET_UP with no async flag taken.
        checkNotDisposed();
        if (!mSetupDone) {
            if (listener != null) listener.onIabPurchaseFinished(new IabResult(IABHELPER_NOT_SET_UP,
                    "In-app billing is not set up."), null);
            return;
        }
        // Throws IabAsyncInProgressException before any service call; from here on, every failure
        // path must call flagEndAsync.
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP,
                    extraData);
            // A bundle without RESPONSE_CODE counts as OK.
            int response = getResponseCodeFromBundle(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                Log.e(TAG, "Unable to buy item, Error response: " + response);
                flagEndAsync();
                result = new IabResult(response, "Unable to buy item");
                if (listener != null) listener.onIabPurchaseFinished(result, null);
                return;
            }

            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Stored before starting the intent so handleActivityResult can match the result; the
            // async flag stays set until then.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The result comes back through the activity's onActivityResult with requestCode; the
            // empty Intent and zero flags add nothing to the sender's own intent.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "SendIntentException while launching purchase flow for sku " + sku);
            // Each failure clears the flag before calling the listener, so the listener can retry
            // at once.
            flagEndAsync();
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
            if (listener != null) listener.onIabPurchaseFinished(result, null);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException while launching purchase flow for sku " + sku);
            flagEndAsync();
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
            if (listener != null) listener.onIabPurchaseFinished(result, null);
        }
    }

    /**
     * Finishes the purchase flow started by launchPurchaseFlow. Returns false when the result is
     * not for that flow's request code, so the caller handles it itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or those arriving when no flow is pending, are left to
        // the caller; for example, with mRequestCode 10001, a result for code 7 returns false.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;

        // The listener is taken and cleared before anything else, so a second delivery of the same
        // result returns false.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        // Released before the listener runs, so the listener may start a new operation.
        flagEndAsync();

        IabResult result;
        if (data == null) {
            Log.e(TAG, "Null data in IAB activity result.");
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
            listener.onIabPurchaseFinished(result, null);
            return true;
        }

        // If the extras have no RESPONSE_CODE this gives OK, and success then depends on
        // resultCode alone.
        int responseCode = getResponseCodeFromIntent(data);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

        // Success needs both RESULT_OK from the activity and an OK code from the store; each later
        // branch reports one of the other combinations.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                Log.e(TAG, "BUG: either purchaseData or dataSignature is null.");
                result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
                listener.onIabPurchaseFinished(result, null);
                return true;
            }

            Purchase purchase;
            try {
                // Parsed before verification, so a failed check can still hand the parsed purchase
                // to the listener.
                purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse purchase data.");
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                listener.onIabPurchaseFinished(result, null);
                return true;
            }

            // On failure the listener gets IABHELPER_VERIFICATION_FAILED together with the
            // purchase, rather than null.
            if (!Security.verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
                Log.e(TAG, "Purchase signature verification FAILED for sku " + purchase.getSku());
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku "
                        + purchase.getSku());
                listener.onIabPurchaseFinished(result, purchase);
                return true;
            }

            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            // The flow came back but the store reports a problem, e.g. the user cancelled.
            result = new IabResult(responseCode, "Problem purchasing item.");
            listener.onIabPurchaseFinished(result, null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled activity is reported with the helper's own code, whatever RESPONSE_CODE
            // the extras hold.
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
            listener.onIabPurchaseFinished(result, null);
        } else {
            // Any result code other than OK or cancelled ends up here.
            Log.e(TAG, "Purchase failed. Result code: " + resultCode);
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
            listener.onIabPurchaseFinished(result, null);
        }
        return true;
    }

    /**
     * Queries the owned managed products and, when querySkuDetails is true, the store details of
     * moreItemSkus, on a background thread. Subscriptions are not sold, so moreSubsSkus is not
     * queried.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // Disposal and setup are checked first and throw IllegalStateException, so a failure there
        // never takes the async flag.
        checkNotDisposed();
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // Each call starts a new thread, and the listener is never called on that thread.
        new Thread(new Runnable() {
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = null;
                try {
                    // moreItemSkus is used only when querySkuDetails is true; on failure inv stays
                    // null and the listener gets the exception's result.
                    inv = queryInventory(querySkuDetails, moreItemSkus);
                } catch (IabException ex) {
                    result = ex.getResult();
                }

                // Released before posting, so the listener can start the next operation.
                flagEndAsync();

                final IabResult resultF = result;
                final Inventory invF = inv;
                // mDisposed is read on the worker before posting; after dispose the result is
                // dropped.
                if (!mDisposed && listener != null) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            listener.onQueryInventoryFinished(resultF, invF);
                        }
                    });
                }
            }
        }).start();
    }

    /** Consumes a purchase on a background thread, so the product can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        // Same order as queryInventoryAsync: state checks throw first, then the async flag is
        // taken.
        checkNotDisposed();
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                try {
                    // Throws IabException for a missing token or a non-OK answer, so result then
                    // carries that code.
                    consume(purchase);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
                } catch (IabException ex) {
                    result = ex.getResult();
                }

                flagEndAsync();

                final IabResult resultF = result;
                if (!mDisposed && listener != null) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            listener.onConsumeFinished(purchase, resultF);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Runs on the calling thread. Owned items are fetched first and details second; the first
     * non-OK code is thrown as IabException, and RemoteException and JSONException become
     * IABHELPER_REMOTE_EXCEPTION and IABHELPER_BAD_RESPONSE.
     */
    Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus) throws IabException {
        Inventory inv = new Inventory();
        try {
            int r = queryPurchases(inv);
            if (r != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(r, "Error refreshing inventory (querying owned items).");
            }
            if (querySkuDetails) {
                r = querySkuDetails(inv, moreItemSkus);
                if (r != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(r, "Error refreshing inventory (querying prices of items).");
                }
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inv;
    }

    void consume(Purchase purchase) throws IabException {
        // A null or empty token fails with IABHELPER_MISSING_TOKEN before any service call.
        String token = purchase.getToken();
        if (token == null || token.equals("")) {
            throw new IabException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        try {
            // The service identifies the purchase to consume by its token alone.
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error consuming sku " + purchase.getSku());
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: "
                    + purchase.getOriginalJson(), e);
        }
    }

    /** Adds the owned products whose signature verifies; the others are left out. */
    int queryPurchases(Inventory inv) throws JSONException, RemoteException {
        // A null token asks for the first page.
        String continueToken = null;
        do {
            Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            // A non-OK page returns at once; items from earlier pages stay in inv, but
            // queryInventory then throws, so that inv is never returned.
            int response = getResponseCodeFromBundle(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            // All three lists must be present, otherwise the answer is IABHELPER_BAD_RESPONSE; the
            // item list itself is never read.
            if (!ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST)
                    || !ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
                    || !ownedItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
                return IABHELPER_BAD_RESPONSE;
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // The data and signature lists are parallel: entry i of one belongs to entry i of the
            // other.
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                // Each item is verified before it is parsed, so an item that fails the check is
                // skipped without being parsed.
                if (Security.verifyPurchase(mSignatureBase64, purchaseData, signature)) {
                    inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseData, signature));
                } else {
                    Log.w(TAG, "Purchase signature verification **FAILED**. Not adding item.");
                }
            }
            // The loop runs again while the token is non-empty; for example, two pages means one
            // call with null, then one with the returned token, which comes back empty.
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (continueToken != null && continueToken.length() > 0);
        return BILLING_RESPONSE_RESULT_OK;
    }

    int querySkuDetails(Inventory inv, List<String> moreSkus) throws RemoteException, JSONException {
        // Duplicates are dropped in order, so [a, b, a] becomes [a, b]; a null or empty list
        // returns OK with no service call.
        ArrayList<String> skuList = new ArrayList<>();
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) skuList.add(sku);
            }
        }
        if (skuList.size() == 0) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
        Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
        // With no details list, a non-OK code is returned as is, while an OK or missing code
        // becomes IABHELPER_BAD_RESPONSE.
        if (!skuDetails.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {
            int response = getResponseCodeFromBundle(skuDetails);
            return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
        }
        for (String thisResponse : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
            inv.addSkuDetails(new SkuDetails(thisResponse));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    int getResponseCodeFromBundle(Bundle b) {
        // Read as Object because the code may arrive as an Integer or as a Long.
        Object o = b.get(RESPONSE_CODE);
        // A missing code means OK.
        if (o == null) return BILLING_RESPONSE_RESULT_OK;
        if (o instanceof Integer) return (Integer) o;
        // A Long is narrowed by a cast, so 3L gives 3; any other type throws RuntimeException.
        if (o instanceof Long) return (int) ((Long) o).longValue();
        throw new RuntimeException("Unexpected type for bundle response code: " + o.getClass().getName());
    }

    int getResponseCodeFromIntent(Intent i) {
        // An intent without extras is read as an empty bundle, which gives OK.
        return getResponseCodeFromBundle(i.getExtras() != null ? i.getExtras() : new Bundle());
    }

    void checkNotDisposed() {
        // Thrown on every public entry point except dispose and handleActivityResult once the
        // helper is disposed.
        if (mDisposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    void checkSetupDone(String operation) {
        // Logs, then throws, so the caller's async flag is never taken.
        if (!mSetupDone) {
            Log.e(TAG, "Illegal state for operation (" + operation + "): IAB helper is not set up.");
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // Test and set happen under one lock, so two threads can never both start an operation.
        synchronized (mAsyncLock) {
            if (mAsyncInProgress) {
                throw new IabAsyncInProgressException("Can't start async operation (" + operation
                        + ") because another async operation (" + mAsyncOperation + ") is in progress.");
            }
            mAsyncOperation = operation;
            mAsyncInProgress = true;
        }
    }

    void flagEndAsync() {
        // Does not check that an operation was open, so calling it a second time changes nothing.
        synchronized (mAsyncLock) {
            mAsyncOperation = "";
            mAsyncInProgress = false;
        }
    }
}
