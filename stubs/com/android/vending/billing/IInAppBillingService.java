// Stand-in for Google Play's in-app billing v3 AIDL interface com.android.vending.billing.IInAppBillingService.
// There is no Play Store here. Whatever binder is handed to Stub.asInterface, the service it returns supports
// billing but sells nothing: no purchases are owned, no sku details are known, a buy answers "user cancelled"
// (RESPONSE_CODE 1) and a consume answers "item not owned" (8).
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    class Stub {

        /**
         * A null binder still gives a working service, whose asBinder returns null. AIDL-generated
         * asInterface returns null for a null binder. This Stub is also no Binder, so a service
         * cannot extend it.
         */
        public static IInAppBillingService asInterface(final IBinder binder) {
            return new IInAppBillingService() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }

                @Override
                public int isBillingSupported(int apiVersion, String packageName, String type) {
                    return 0;
                }

                @Override
                public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                    Bundle result = new Bundle();
                    result.putInt("RESPONSE_CODE", 0);
                    result.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
                    return result;
                }

                @Override
                public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                           String developerPayload) {
                    Bundle result = new Bundle();
                    result.putInt("RESPONSE_CODE", 1);
                    return result;
                }

                @Override
                public Bundle getPurchases(int apiVersion, String packageName, String type,
                                           String continuationToken) {
                    Bundle result = new Bundle();
                    result.putInt("RESPONSE_CODE", 0);
                    result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                    result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                    result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
                    return result;
                }

                @Override
                public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                    return 8;
                }
            };
        }
    }
}
