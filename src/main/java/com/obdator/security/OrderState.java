/*
 * Maps billing purchase state codes by ordinal; any code outside 0 to 3 falls back to CANCELED, so
 * unknown states count as cancellations.
 */
package com.obdator.security;

public enum OrderState
{
   PURCHASED,
   CANCELED,
   REFUNDED,
   ACTIVATION_FAILED;

   public static OrderState fromCode(int val)
   {
      OrderState[] d = OrderState.values();
      if (val >= 0 && val < d.length)
         return d[val];
      else
         return OrderState.CANCELED;
   }
}
