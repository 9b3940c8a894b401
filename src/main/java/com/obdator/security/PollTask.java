/*
 * Timer task from BillingController.startPolling that calls initBilling on the controller's
 * current service, and does nothing once that service is null.
 */
package com.obdator.security;

import java.util.TimerTask;

class PollTask extends TimerTask 
{
    final BillingController owner;
    
    PollTask(BillingController bc)
    {
        owner = bc;
    }
    
    @Override
    public void run() 
    {
        if (owner.billingService != null)
        {
            owner.billingService.initBilling();
        }
    }
}
