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
import java.util.HashMap;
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
        // 一次查询只能是同一类型: 内购和订阅分开查询, 结果合并
        final HashMap<String, ArrayList<QueryProductDetailsParams.Product>> typeLists = new HashMap<>();
        for (ProductEntry entry : this.pay.productIdList) {
            ArrayList<QueryProductDetailsParams.Product> arrayList = typeLists.computeIfAbsent(entry.productType, type -> new ArrayList<>());
            arrayList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(entry.productId)
                    .setProductType(entry.productType)
                    .build());
        }
        ProductDetailsResponseListener responseListener = new ProductDetailsResponseListener() {
                    final List<ProductDetails> allDetails = new ArrayList<>();
                    int waiting = typeLists.size();
                    BillingResult failure;

                    @Override
                    public synchronized void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                        if (billingResult.getResponseCode() != 0) {
                            failure = billingResult;
                        } else {
                            allDetails.addAll(list);
                        }
                        if (--waiting > 0) {
                            return;
                        }
                        billingResult = failure != null ? failure : billingResult;
                        list = allDetails;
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
                };
        for (ArrayList<QueryProductDetailsParams.Product> arrayList : typeLists.values()) {
            billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                    .setProductList(arrayList)
                    .build(), responseListener);
        }
    }
}
