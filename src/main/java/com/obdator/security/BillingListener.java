/*
 * Callbacks that BillingController uses to report a finished purchase and changes in billing
 * support.
 */
package com.obdator.security;

public interface BillingListener
{
   void onPurchaseFinished(boolean successfulPurchase);
   void onBillingSupportChanged(boolean isSupported);
}
