/*
 * Callback for a product-details query: onSuccess gets the products found, and onFailed carries no
 * reason.
 */
package com.ey.sdk.google.pay.service.itf;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

// 查询商品详情结果
public interface GoogleQuerySkuDetailListener {
    void onSuccess(List<ProductDetails> skuDetailList);

    void onFailed();
}
