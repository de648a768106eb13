/*
 * Subscription-side wrappers over the billing client. Detail queries go through
 * GooglePayApi.queryDetails with the SUBS type, so their results land in the same cache that pay
 * reads. Purchase queries hand the subscription purchase list to the caller's listener.
 */
package com.ey.sdk.google.pay.helper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ey.sdk.google.pay.service.itf.GoogleQuerySkuDetailListener;

import java.util.List;

// 订阅商品
public class SubPayments {
    private static SubPayments instance;

    public static synchronized SubPayments getInstance() {
        if (instance == null) {
            instance = new SubPayments();
        }
        return instance;
    }

    // 查询订阅商品详情, 支付时使用
    public void querySUBSDetails(BillingClient billingClient, List<String> productIds, GoogleQuerySkuDetailListener listener) {
        GooglePayApi.queryDetails(billingClient, productIds, BillingClient.ProductType.SUBS, listener);
    }

    // 查询已购订阅
    public void querySubPurchases(BillingClient billingClient, PurchasesResponseListener listener) {
        // billingClient must not be null; GooglePayApi.processPurchases checks this before calling
        // here.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS).build(), listener);
    }
}
