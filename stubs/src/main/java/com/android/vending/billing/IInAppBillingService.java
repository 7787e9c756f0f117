/*
 * Stand-in for the interface that the AIDL file com/android/vending/billing/IInAppBillingService.aidl
 * of Google Play's in-app billing (API version 3) generates. Only the members that the app's
 * util.IabHelper calls are declared. Stub.asInterface accepts only a binder in the same process
 * (such as InAppBillingServiceStandIn); any other binder gives null, which IabHelper reports as
 * billing unavailable.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IInAppBillingService) {
                return (IInAppBillingService) iin;
            }
            // A binder from another process gives null here, where the AIDL-generated Stub wraps
            // it in a Stub.Proxy that forwards each call through transact.
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
