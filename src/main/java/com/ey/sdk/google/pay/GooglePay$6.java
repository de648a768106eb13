package com.ey.sdk.google.pay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.google.pay.helper.GoogleClient;
import com.ey.sdk.google.pay.helper.GooglePayApi;
import com.google.common.collect.ImmutableList;

import java.util.Iterator;

class GooglePay$6 implements GoogleClient.GoogleClientListener {
    public final GooglePay pay;
    public final EasyOrder order;

    public GooglePay$6(GooglePay googlePay, EasyOrder easyOrder) {
        this.pay = googlePay;
        this.order = easyOrder;
    }

    @Override
    public void onConnectFailed() {
        this.pay.notifyPayFailed("Failed to link to Google Store");
    }

    @Override
    public void onConnectSuccess(BillingClient billingClient) {
        ProductDetails productDetails = null;
        Iterator<ProductDetails> it = this.pay.productDetailsList.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ProductDetails product = it.next();
            if (product.getProductId().equals(this.order.getProductID())) {
                productDetails = product;
                break;
            }
        }
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(ImmutableList.of(GooglePayApi.productDetailsParams(productDetails)))
                .setIsOfferPersonalized(true)
                .setObfuscatedAccountId(this.order.getCpOrderID())
                .setObfuscatedProfileId(this.order.getCpOrderID())
                .build();
        BillingResult launchBillingFlow = billingClient.launchBillingFlow(this.pay.activity, billingFlowParams);
        int responseCode = launchBillingFlow.getResponseCode();
        String debugMessage = launchBillingFlow.getDebugMessage();
        Log.d("launchBillingFlow: responseCode=" + responseCode + " ,debugMessage=" + debugMessage);
        if (responseCode != 0) {
            this.pay.notifyPayFailed(debugMessage);
        }
    }
}
