/*
 * Single callback that reports with one flag whether fetching product details succeeded.
 */
package com.ey.sdk.google.pay.data.model;

// 拉取商品信息结果
public interface ProductFetchListener {
    void onFetchProductsInfoResult(boolean success);
}
