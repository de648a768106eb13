/*
 * Mutable record of one subscription; expiryTimeSeconds is a separate field set by callers, not
 * derived here, and toString prints every field.
 */
package com.ey.sdk.google.pay.data.model;

// 已校验的订阅信息
public class SubscriptionRecord {
    public String productId;
    public long expiryTimeMillis;
    public long expiryTimeSeconds;
    public boolean active;

    @Override
    public String toString() {
        return "SubscriptionRecord{productId=" + productId + ", expiryTimeMillis=" + expiryTimeMillis
                + ", expiryTimeSeconds=" + expiryTimeSeconds + ", active=" + active + "}";
    }
}
