/*
 * Plain data holder with two public fields, no checks, both starting null.
 */
package com.ey.sdk.google.pay.data.model;

// 商品ID与类型(inapp / subs)
public class ProductEntry {
    public String productId;
    public String productType;
}
