package com.ey.sdk.google.pay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.google.pay.data.model.ProductEntry;
import com.ey.sdk.google.pay.data.model.ProductFetchListener;
import com.ey.sdk.google.pay.helper.GoogleClient;

import java.util.ArrayList;
import java.util.List;

class GooglePay$7 implements GoogleClient.GoogleClientListener {
    public final GooglePay pay;
    public final ProductFetchListener fetchListener;

    public GooglePay$7(GooglePay googlePay, ProductFetchListener productFetchListener) {
        this.pay = googlePay;
        this.fetchListener = productFetchListener;
    }

    @Override
    public void onConnectFailed() {
        Log.e("拉取商品信息失败，链接Google商店失败");
        if (this.fetchListener != null) {
            this.fetchListener.onFetchProductsInfoResult(false);
        }
    }

    @Override
    public void onConnectSuccess(BillingClient billingClient) {
        ArrayList<QueryProductDetailsParams.Product> arrayList = new ArrayList<>();
        for (ProductEntry entry : this.pay.productIdList) {
            arrayList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(entry.productId)
                    .setProductType(entry.productType)
                    .build());
        }
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                .setProductList(arrayList)
                .build(), new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                        if (billingResult.getResponseCode() != 0 || list.isEmpty()) {
                            if (billingResult.getResponseCode() == -2) {
                                pay.playStoreOutdated = true;
                            }
                            Log.e("onProductDetailsResponse failed responseCode=" + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
                            if (fetchListener != null) {
                                fetchListener.onFetchProductsInfoResult(false);
                            }
                        } else {
                            Log.i("onProductDetailsResponse success");
                            pay.playStoreOutdated = false;
                            pay.productDetailsList = list;
                            if (fetchListener != null) {
                                fetchListener.onFetchProductsInfoResult(true);
                            }
                        }
                    }
                });
    }
}
