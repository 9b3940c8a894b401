package com.obdator.security;

/**
 * One verified purchase from the store's signed data (its notification id is not kept).
 */
class PurchaseRecord {
    final OrderState purchaseState;
    final String sku;
    final String orderId;
    final long purchaseTime;
    final String developerPayload;
    final String purchaseToken;

    PurchaseRecord(OrderState purchaseState, String notificationId, String productId, String orderId,
            long purchaseTime, String developerPayload, String purchaseToken) {
        this.purchaseState = purchaseState;
        this.sku = productId;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
        this.purchaseToken = purchaseToken;
    }
}
