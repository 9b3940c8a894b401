/*
 * Decides from the license type and days left whether the purchase screen should be shown, probes
 * in-app billing support through a BillingService, and reacts to support and order results that
 * arrive through the ScanCallback overrides. The controller registers itself as the single
 * observer in BillingRegistry, so the controller that registered last gets the callbacks. Support
 * is learned in two steps: checkBillingSupport gives a provisional answer, and onStateChanged
 * later sets billingSupported. After an order result it closes the progress dialog and timeout
 * timer and shows a result dialog, and that dialog's OK button reports the outcome to the
 * listener.
 */
package com.obdator.security;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.obdator.engine.common.LicenseType;
import com.obdator.security.complete.R;

import java.util.Timer;

/*
 * Checks in-app billing support and shows purchase result dialogs.
 */

public class BillingController extends ScanCallback 
{
    private Activity activity;
    BillingListener listener;
    /**
     * Tri-state: null until support is known, then set to false by checkBillingSupport or to
     * either value by onStateChanged.
     */
    private Boolean billingSupported;
    /**
     * Package-visible so PollTask can call initBilling on it; set to null whenever the service is
     * unbound, which turns later poll runs into no-ops.
     */
    BillingService billingService;
    private ProgressDialog progressDialog;
    private Timer timeoutTimer;
    private Timer pollTimer;
    
    /**
     * Read by DialogOkListener when the result dialog is confirmed; set only on a PURCHASED result
     * and never reset in this class.
     */
    boolean purchaseCompleted;

    public BillingController(Activity activity, BillingListener listener)
    {
        this.activity = activity;
        this.listener = listener;
    }

    public void register()
    {
        BillingRegistry.setObserver(this);
    }
    
    public void unregister()
    {
        BillingRegistry.clearObserver(this);
    }

    public void stopBilling()
    {
        if (billingService != null)
        {
            billingService.unbindBillingService();
            billingService = null;
        }
    }    
    
	public boolean isPurchaseRequired() 
	{     
	    boolean showUI = false;

        LicenseType type = LicenseManager.getLicenseType(activity);
        // Example: a Paid license with 45 days left returns true at once, with no billing probe
        // and no polling; the same license with 10 days left, or a Trial, goes through the billing
        // probe and polling.
        if ((type == LicenseType.Paid || type == LicenseType.Complete) && LicenseManager.getDaysLeft(activity) > 30)
	    {
	        showUI = true;
	    }
	    else if ((type == LicenseType.Paid || type == LicenseType.Complete) && LicenseManager.getDaysLeft(activity) <= 30
	            || type == LicenseType.Expired || type == LicenseType.ExpiredShutdown || 
	            type == LicenseType.Trial || type == LicenseType.Free)
	    {
	        // check billing support first
	        if (billingSupported == null || billingSupported != true)
	        {
	            // Re-probes only while support is unknown or known to be false; a true here is
	            // provisional until onStateChanged reports.
	            showUI = checkBillingSupport();
	        }
	        
	        // poll every 5 hours
	        startPolling(18000000);

	        // This branch needs billingSupported to have been set true by an earlier
	        // onStateChanged callback; otherwise showUI keeps the provisional value from
	        // checkBillingSupport.
	        if (billingSupported != null && billingSupported == true)
	        {
                // The pending-order flag only changes the log message; showUI becomes true either
                // way.
                if (PrefsStore.getBooleanPrefOrDefault(activity, "PREF_ORDER_RESPONSE_PENDING")) 
    	        {
                    Logger.debug("WebrootSecurity", "Waiting on an order response"); 
    	        }
                else
            	{
                    Logger.debug("WebrootSecurity", "Showing in-app purchase UI");
            	}
                    
                showUI = true;           
	        }
        }       
	    
        return showUI; 
    }
	
	private boolean checkBillingSupport() 
	{
	    boolean showUI = false;
        // A new service is created on every probe; stopBilling or a negative onStateChanged
        // unbinds it and drops the reference.
        billingService = new BillingService();
        billingService.attachContext(activity.getApplicationContext());
        // Registering before the support query lets the onStateChanged callback reach this
        // controller.
        BillingRegistry.setObserver(this);
        // will callback on onStateChanged
        
        if (billingService.isBillingSupported())
        {
            Logger.debug("WebrootSecurity", "In-app maybe billing supported, waiting for callback");
            // True means support may be available; the final answer arrives through
            // onStateChanged.
            showUI = true;
        }
        else
        {
            // unbind service
            billingService.unbindBillingService();
            billingService = null;
            billingSupported = false;
            Logger.debug("WebrootSecurity", "In-app billing not supported");
        }
        
        return showUI;
    }     
    
    @Override
    public void onStateChanged(boolean isSupported) 
    {
        Logger.debug("WebrootSecurity", "billing supported: " + isSupported);

        // When supported, the service stays bound for polling; when not, it is unbound and the
        // controller leaves the registry, so later notifications are not delivered to it.
        if (isSupported) 
        {
            billingSupported = true;
            if (listener != null)
            {
               listener.onBillingSupportChanged(isSupported);
            }
        }
        else
        {
            billingSupported = false;
            
            // unbind service
            if (billingService != null)
            {
                billingService.unbindBillingService();
                billingService = null;
            }
            
            if (listener != null)
            {
                listener.onBillingSupportChanged(isSupported);
            }
            
            BillingRegistry.clearObserver(this);
        }
    }    

    @Override
    public void onResult(OrderState purchaseState, String productId, int notificationId,
            long purchaseTime, String orderId, boolean isSuccess) 
    {
        Logger.debug("WebrootSecurity", "onPurchaseStateChange() itemId: " + productId + " " + purchaseState);
        
        // a showing progress dialog means a purchase was being waited on
        boolean correctPendingOrder = false;
        // A non-null progress dialog marks this controller as the one waiting on the order, which
        // decides whether a CANCELED result gets a dialog.
        if (progressDialog != null)
        {
            correctPendingOrder = true;
            progressDialog.cancel();
            progressDialog = null;
        }
        
        if (timeoutTimer != null)
        {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        
        // REFUNDED and ACTIVATION_FAILED results, and cancellations nobody was waiting on, show no
        // dialog, so onPurchaseFinished is not called for them.
        if (purchaseState == OrderState.PURCHASED)
        {
            showResultDialog(R.string.billing_purchase_successful_title, R.string.billing_purchase_successful_body);
            purchaseCompleted = true;
        }
        else if (purchaseState == OrderState.CANCELED && correctPendingOrder)
        {
            showResultDialog(R.string.billing_purchase_failed_title, R.string.billing_purchase_failed_body);
        }
        
        // clear the pending order response flag
        PrefsStore.setBooleanPref(activity.getApplicationContext(), "PREF_ORDER_RESPONSE_PENDING", false);
    }
    
    private void showResultDialog(int title, int message)
    {
        // The dialog's only button hands off to DialogOkListener, which passes purchaseCompleted
        // to the listener.
        AlertDialog builder = new AlertDialog.Builder(activity).create();
        builder.setTitle(activity.getResources().getString(title));
        builder.setMessage(activity.getResources().getString(message));
        builder.setButton(DialogInterface.BUTTON_POSITIVE, activity.getResources().getString(R.string.ok), new DialogOkListener(this));
        builder.show();
    }
    
    private void startPolling(int period)
    {
        // The timer is created once per controller, so repeated calls keep the first schedule. A
        // delay of 0 runs the first PollTask at once, then once every period ms; 18000000 ms is 5
        // hours.
        if (pollTimer == null)
        {
            pollTimer = new Timer();
            pollTimer.scheduleAtFixedRate(new PollTask(this), 0L, period);
        }
    }
}
