package com.ey.sdk.google.pay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.google.pay.helper.GoogleClient;

import java.util.List;

class GooglePay$12 implements GoogleClient.GoogleClientListener {
    public final GooglePay pay;

    public GooglePay$12(GooglePay googlePay) {
        this.pay = googlePay;
    }

    @Override
    public void onConnectFailed() {
        Log.e("queryPurchasesForINAPP onConnectFailed");
    }

    @Override
    public void onConnectSuccess(BillingClient billingClient) {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() != 0) {
                    Log.e("queryPurchasesForINAPP onQueryPurchasesResponse: responseCode=" + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
                    return;
                }
                Log.i("queryPurchasesForINAPP onQueryPurchasesResponse: responseCode=OK list.size=" + list.size());
                for (Purchase purchase : list) {
                    pay.handlePurchase(purchase);
                }
            }
        });
    }
}
