/*
 * Stand-in for Google Play's in-app billing service (the service bound with the action
 * com.android.vending.billing.InAppBillingService.BIND in the package com.android.vending), for
 * runs and tests under Robolectric where no Play store exists. It answers unpaid:
 * - billing is supported for managed products ("inapp");
 * - nothing is owned (getPurchases returns empty lists);
 * - getSkuDetails returns details for every SKU the app asks for, each with the price PRICE;
 * - getBuyIntent returns a PendingIntent whose Intent carries the flow's result extras, and that
 *   result reports that the user cancelled (RESPONSE_CODE 1, no purchase).
 * Only a test's own call to setNextPurchase(purchaseJson, signature) makes the next buy intent
 * report that purchase (RESPONSE_CODE 0, INAPP_PURCHASE_DATA, INAPP_DATA_SIGNATURE); the app's
 * IabHelper still checks the signature with the key the app passes. consumePurchase accepts only
 * the token of a purchase it reported.
 *
 * Registering it (before the screen that sets up billing starts), the one call:
 *   Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
 *       new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
 *       new InAppBillingServiceStandIn(RuntimeEnvironment.getApplication()));
 * The connection is delivered on the main looper, so idle it (shadowOf(getMainLooper()).idle()).
 * Without it, Robolectric connects a null binder and the app's billing setup fails.
 *
 * Delivering the buy flow's result: IabHelper calls startIntentSenderForResult, which Robolectric
 * records; the test hands the buy intent back as the result data:
 *   ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
 *   Intent result = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
 *   shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, result);
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class InAppBillingServiceStandIn extends IInAppBillingService.Stub {

    /** The price the stand-in gives every SKU. */
    public static final String PRICE = "$0.99";

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private static String sNextPurchaseJson;
    private static String sNextSignature;
    private static final ArrayList<String> sReportedTokens = new ArrayList<>();

    private final Context mContext;

    public InAppBillingServiceStandIn(Context context) {
        mContext = context;
    }

    /**
     * Makes the next buy intent report this purchase (the purchase JSON, with productId and
     * purchaseToken, and its base64 signature). Used once.
     */
    public static synchronized void setNextPurchase(String purchaseJson, String signature) {
        sNextPurchaseJson = purchaseJson;
        sNextSignature = signature;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // The apiVersion and packageName arguments are ignored in this stub, whereas Play's
        // billing service answers an API version it does not support with
        // RESULT_BILLING_UNAVAILABLE.
        return "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus != null) {
            // Play returns details only for the SKUs defined for the app, with further fields such
            // as description, price_amount_micros and price_currency_code; this stub makes up a
            // row for any SKU asked for, with only productId, type, price and title.
            for (String sku : skus) {
                try {
                    JSONObject o = new JSONObject();
                    o.put("productId", sku);
                    o.put("type", type);
                    o.put("price", PRICE);
                    o.put("title", sku);
                    details.add(o.toString());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent flowResult = new Intent("com.android.vending.billing.PURCHASE");
        flowResult.setPackage("com.android.vending");
        synchronized (InAppBillingServiceStandIn.class) {
            // The sku and developerPayload arguments are ignored here: the reported purchase is
            // exactly the JSON the test set, whereas Play reports the SKU that was bought and
            // carries the payload in INAPP_PURCHASE_DATA.
            if (sNextPurchaseJson != null) {
                flowResult.putExtra("RESPONSE_CODE", RESULT_OK);
                flowResult.putExtra("INAPP_PURCHASE_DATA", sNextPurchaseJson);
                flowResult.putExtra("INAPP_DATA_SIGNATURE", sNextSignature);
                try {
                    sReportedTokens.add(new JSONObject(sNextPurchaseJson).optString("purchaseToken"));
                } catch (JSONException e) {
                    // The app gets the JSON as given and rejects it itself.
                }
                sNextPurchaseJson = null;
                sNextSignature = null;
            } else {
                flowResult.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, flowResult,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (InAppBillingServiceStandIn.class) {
            return sReportedTokens.remove(purchaseToken) ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
        }
    }
}
