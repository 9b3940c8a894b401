/*
 * Button handler for BillingController's result dialog: on any click it passes the controller's
 * purchaseCompleted flag to the controller's listener.
 */
package com.obdator.security;

import android.content.DialogInterface;

class DialogOkListener implements DialogInterface.OnClickListener
{
    
    final BillingController owner;
    
    DialogOkListener(BillingController bc)
    {
        owner = bc;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        owner.listener.onPurchaseFinished(owner.purchaseCompleted);
    }
}
