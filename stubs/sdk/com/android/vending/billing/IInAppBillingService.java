/*
 * Stand-in for the Play in-app billing interface (IInAppBillingService, as its AIDL generates it):
 * the members the app calls. No store is here: asInterface hands back a service that answers
 * unpaid (billing supported, no purchases owned, nothing to consume), unless the binder given is
 * itself an implementation.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {
    int RESULT_OK = 0;
    int RESULT_ITEM_NOT_OWNED = 8;

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    class Stub extends Binder implements IInAppBillingService {
        public static IInAppBillingService asInterface(IBinder obj) {
            return obj instanceof IInAppBillingService ? (IInAppBillingService) obj : new Stub();
        }

        public IBinder asBinder() {
            return this;
        }

        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return RESULT_OK;
        }

        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle purchases = new Bundle();
            purchases.putInt("RESPONSE_CODE", RESULT_OK);
            purchases.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            purchases.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            purchases.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return purchases;
        }

        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return RESULT_ITEM_NOT_OWNED;
        }
    }
}
