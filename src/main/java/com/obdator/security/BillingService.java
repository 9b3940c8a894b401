/*
 * Wraps the in-app billing service binding. Requests wait in pendingRequests and run once
 * onServiceConnected supplies the binder, and the service stops itself after they have all
 * succeeded. consumePurchases verifies the signed purchase data, consumes each purchase by its
 * token, and reports each consumed purchase to BillingRegistry. The binder and the queue are
 * static, so every instance shares them.
 */
package com.obdator.security;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BillingService extends Service implements ServiceConnection {

	static IInAppBillingService billingService = null;
	static LinkedList<BillingRequest> pendingRequests = new LinkedList<BillingRequest>();

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind to this service.
		return null;
	}

	public boolean isBillingSupported() {
		CheckBillingSupportedRequest req = new CheckBillingSupportedRequest(this);
		return req.execute() == RequestResult.RESULT_SUCCESS;
	}

	void initBilling() {
		new GetPurchasesRequest(this).execute();
	}

	final void consumePurchases(int startId, String signedData, String signature) {
		ArrayList<PurchaseRecord> prs = SignatureVerifier.verifyPurchases(this, signedData, signature);
		if (prs != null) {
			ArrayList<String> skus = new ArrayList<String>();
			for (PurchaseRecord pr : prs) {
				if (pr.sku != null) {
					skus.add(pr.sku);
				}

				// A failed consume is logged, and that purchase gets no order notification.
				RequestResult consumeResult = runRequest(pr.purchaseToken);
				if(consumeResult != RequestResult.RESULT_SUCCESS){
					Logger.error(String.format("Could not consume purchase for token %s", pr.purchaseToken));
					continue;
				}
				
				if(consumeResult == RequestResult.RESULT_SUCCESS){
					BillingRegistry.sendOrderNotification(this, pr.purchaseState, pr.sku, pr.orderId, pr.purchaseTime, pr.developerPayload);
				}
			}
		}
	}

	public RequestResult runRequest(String purchaseToken) {
		return new ConsumePurchaseRequest(this, purchaseToken).execute();
	}

	final boolean bindBillingService() {
		try {
			Intent intent =	new Intent("com.android.vending.billing.InAppBillingService.BIND");
			// The store's package is named so that, with no service resolved, bindService fails
			// instead of rejecting an implicit intent (API 21 and later).
			intent.setPackage("com.android.vending");
			// On SDK 20 and later, the intent is made explicit when exactly one service resolves.
			if (bindService(Build.VERSION.SDK_INT >= 20 ? resolveServiceIntent(this, intent) : intent, this, BIND_AUTO_CREATE)) {
				return true;
			} else {
				Logger.error("ExampleGuard", "Could not bind to service.");
			}
		} catch (SecurityException e) {
			Logger.error("ExampleGuard", "Security exception: " + e);
		}
		return false;
	}

	private void processPendingRequests() {
		int maxStartId = -1;
		BillingRequest request;
		// Requests run in FIFO order. The first failure stops the loop and triggers a rebind,
		// leaving that request and the rest queued for the next connection.
		while ((request = pendingRequests.peek()) != null) {
			RequestResult result = request.tryRun();

			if (result == RequestResult.RESULT_SUCCESS) {
				pendingRequests.remove();

				if (maxStartId < request.getRequestId()) {
					maxStartId = request.getRequestId();
				}
			} else {
				bindBillingService();
				return;
			}
		}

		// Reached only when the queue has emptied after at least one success. stopSelf with the
		// highest request id stops the service only if no later start has arrived.
		if (maxStartId >= 0) {
			Logger.debug("ExampleGuard", "stopping service, startId: "
					+ maxStartId);
			unbindBillingService();
			stopSelf(maxStartId);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Logger.debug("ExampleGuard", "Billing service connected");
		billingService = IInAppBillingService.Stub.asInterface(service);
		processPendingRequests();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Logger.warn("ExampleGuard", "Billing service disconnected");
		// The binder is dropped here; a later bindBillingService call sets it again through
		// onServiceConnected.
		billingService = null;
	}

	public void unbindBillingService(){
		try {
			// Unbinding when not bound throws IllegalArgumentException; it is ignored so the call
			// can be repeated.
			unbindService(this);
		} catch (IllegalArgumentException e) {}
	}
	
	private static Intent resolveServiceIntent(Context context, Intent intent) {
        try {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> infos = pm.queryIntentServices(intent, 0);
            // Zero or several matches return the original intent unchanged, and exactly one gives
            // a copy aimed at that component. Any exception also falls back to the original
            // intent.
            if (infos == null || infos.size() != 1) return intent;
            ResolveInfo info = infos.get(0);          
            ComponentName component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            return new Intent(intent).setComponent(component);
        } catch (Exception e) {
        }
        return intent;
    }

    /**
     * Lets code that creates this service directly give it a base context, which calls such as
     * bindService delegate to.
     */
    public void attachContext(Context aContext) {
        attachBaseContext(aContext);
    }
}
