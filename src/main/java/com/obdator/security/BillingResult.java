/*
 * Maps numeric billing response codes to constants by ordinal, so the declaration order must match
 * the codes. fromCode(1) gives RESULT_USER_CANCELED, while fromCode(9) and fromCode(-1) give
 * RESULT_ERROR.
 */
package com.obdator.security;

public enum BillingResult
{
   RESULT_OK,
   RESULT_USER_CANCELED,
   RESULT_SERVICE_UNAVAILABLE,
   RESULT_BILLING_UNAVAILABLE,
   RESULT_ITEM_UNAVAILABLE,
   RESULT_DEVELOPER_ERROR,
   RESULT_ERROR,
   RESULT_ITEM_ALREADY_OWNED,
   RESULT_ITEM_NOT_OWNED;

   public static BillingResult fromCode(int val)
   {
      BillingResult[] d = BillingResult.values();
      if (val >= 0 && val < d.length)
         return d[val];
      else
         return RESULT_ERROR;
   }   
}
