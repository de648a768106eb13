/*
 * Read-only view over one subscription's server data map, whose getters read fixed keys on every
 * call.
 */
package com.ey.sdk.google.pay.helper;

import java.util.Map;

// 服务端校验返回的订阅信息
public class SubScription {
    private final String productId;
    private final Map<String, Object> data;

    public SubScription(String productId, Map<String, Object> data) {
        this.productId = productId;
        // The map is stored as given, so later changes to it show through the getters.
        this.data = data;
    }

    public String getProductId() {
        return productId;
    }

    public long getExpireTime() {
        return number("expiryTimeMillis");
    }

    // 未到期
    public boolean isExpireVaild() {
        return getExpireTime() > System.currentTimeMillis();
    }

    public long getAcknowledgementState() {
        return number("acknowledgementState");
    }

    public boolean isAutoRenewing() {
        return Boolean.TRUE.equals(data.get("autoRenewing"));
    }

    public String getCountryCode() {
        return (String) data.get("countryCode");
    }

    public String getOrderId() {
        return (String) data.get("orderId");
    }

    public long getPaymentState() {
        return number("paymentState");
    }

    public long getPurchaseType() {
        return number("purchaseType");
    }

    public String getPriceCurrencyCode() {
        return (String) data.get("priceCurrencyCode");
    }

    public long getStartTimeMillis() {
        return number("startTimeMillis");
    }

    // 已取消
    public boolean isCancelReason() {
        // Reports cancelled whenever the key exists, whatever its value.
        return data.containsKey("cancelReason");
    }

    // 数字字段: Gson给出Double, 毫秒时间为字符串; 没有为-1
    private long number(String key) {
        Object value = data.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        // Non-number values are parsed as decimal text, so "90000" gives 90000. A missing key
        // gives -1, which fails the expiry and payment checks.
        return value != null ? Long.parseLong(value.toString()) : -1L;
    }
}
