/*
 * Runs Google Play billing on the shared GoogleClient connection. Product details are queried and
 * cached, and pay launches the purchase flow from a cached entry. processPurchases finds purchased
 * but unacknowledged items of both types and sends each one to the verification server. A reply
 * with code "200" leads to consuming a one-time item or acknowledging a subscription, followed by
 * a result sent to the listener set through setChannelListener. The singleton's monitor guards the
 * details cache and the subscription list. The caller's pendingPurchases list, locked on itself,
 * stops the same purchase from being verified twice at once.
 */
package com.ey.sdk.google.pay.helper;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.listener.IChannelListener;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.google.pay.net.NetWorkUtils;
import com.ey.sdk.google.pay.service.itf.ApiServices;
import com.ey.sdk.google.pay.service.itf.GoogleQuerySkuDetailListener;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// 谷歌支付: 商品详情, 拉起支付, 服务端校验, 消耗/确认
public class GooglePayApi {
    private static GooglePayApi instance;
    // 查询到的商品详情, 支付时使用
    private final Map<String, ProductDetails> productDetailsMap = new HashMap<>();
    /**
     * Holds subscriptions that passed server verification, expired ones included. An entry is
     * appended on every verification, so the same product can appear more than once.
     */
    private final List<SubScription> subscriptions = new ArrayList<>();
    private IChannelListener channelListener;

    public static synchronized GooglePayApi getInstance() {
        if (instance == null) {
            instance = new GooglePayApi();
        }
        return instance;
    }

    public void setChannelListener(IChannelListener channelListener) {
        this.channelListener = channelListener;
    }

    public synchronized List<SubScription> getSubscriptions() {
        // Returns a copy so callers can iterate while verification callbacks keep appending.
        return new ArrayList<>(subscriptions);
    }

    // 查询内购商品详情
    public static void querySKUDetails(BillingClient billingClient, List<String> productIds, GoogleQuerySkuDetailListener listener) {
        queryDetails(billingClient, productIds, BillingClient.ProductType.INAPP, listener);
    }

    /**
     * Shared by the in-app and subscription queries. Entries of both types share one map keyed by
     * product id, and a later query replaces an earlier entry with the same id.
     */
    static void queryDetails(BillingClient billingClient, List<String> productIds, String productType, final GoogleQuerySkuDetailListener listener) {
        if (billingClient == null) {
            Log.e("queryDetails billingClient is null");
            listener.onFailed();
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build());
        }
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (billingResult, list) -> {
                    // An OK result with an empty list also counts as failure, so unknown ids lead
                    // to onFailed and the cache stays unchanged.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null || list.isEmpty()) {
                        Log.e("queryDetails failed responseCode=" + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
                        listener.onFailed();
                        return;
                    }
                    // The method is static, so it locks the singleton explicitly. This is the same
                    // monitor that pay and getSubscriptions use.
                    synchronized (getInstance()) {
                        for (ProductDetails productDetails : list) {
                            getInstance().productDetailsMap.put(productDetails.getProductId(), productDetails);
                        }
                    }
                    listener.onSuccess(list);
                });
    }

    public void pay(Activity activity, EasyOrder order) {
        ProductDetails productDetails;
        synchronized (this) {
            productDetails = productDetailsMap.get(order.getProductID());
        }
        BillingClient billingClient = GoogleClient.getInstance().getBillingClient();
        // Fails early when no details were cached for this product id or no client has been built
        // yet, since the billing flow needs cached ProductDetails.
        if (productDetails == null || billingClient == null) {
            notifyPayFailed(order, "Failed to obtain product information");
            return;
        }
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(ImmutableList.of(productDetailsParams(productDetails)))
                .setObfuscatedAccountId(order.getCpOrderID())
                .setObfuscatedProfileId(order.getCpOrderID())
                .build();
        BillingResult result = billingClient.launchBillingFlow(activity, billingFlowParams);
        Log.d("launchBillingFlow: responseCode=" + result.getResponseCode() + " ,debugMessage=" + result.getDebugMessage());
        // Only a failed launch is reported here. The purchase outcome itself arrives through the
        // PurchasesUpdatedListener given to GoogleClient.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            notifyPayFailed(order, result.getDebugMessage());
        }
    }

    // 支付参数: 订阅商品需带上第一个优惠的offerToken
    public static BillingFlowParams.ProductDetailsParams productDetailsParams(ProductDetails productDetails) {
        BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails);
        if (productDetails.getSubscriptionOfferDetails() != null) {
            // Only the first offer is used. One-time products have no subscription offers, so they
            // get no offer token.
            paramsBuilder.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
        }
        return paramsBuilder.build();
    }

    /**
     * 处理未确认的已购订单: 校验, 消耗/确认, 通知结果; 处理中的订单在pendingPurchases里
     */
    public void processPurchases(final ArrayList pendingPurchases) {
        final BillingClient billingClient = GoogleClient.getInstance().getBillingClient();
        // Returns silently without a client, so nothing runs before connectBillingClient has been
        // called.
        if (pendingPurchases == null || billingClient == null) {
            return;
        }
        // The in-app and subscription queries run independently. Their listeners can finish in
        // either order, and each verifies only its own type.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP).build(),
                purchasesListener(pendingPurchases, false));
        SubPayments.getInstance().querySubPurchases(billingClient, purchasesListener(pendingPurchases, true));
    }

    private PurchasesResponseListener purchasesListener(final ArrayList pendingPurchases, final boolean subs) {
        return (billingResult, list) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.e("processPurchases responseCode=" + billingResult.getResponseCode());
                return;
            }
            for (Purchase purchase : list) {
                // Skips pending purchases and anything already acknowledged, so only purchased,
                // unacknowledged items are verified.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged()) {
                    continue;
                }
                // The check and the add happen under one lock on the list, so overlapping queries
                // cannot both start verifying the same purchase. Matching relies on
                // Purchase.equals.
                synchronized (pendingPurchases) {
                    if (pendingPurchases.contains(purchase)) {
                        continue;
                    }
                    pendingPurchases.add(purchase);
                }
                verifyPurchase(purchase, subs, pendingPurchases);
            }
        };
    }

    // 服务端校验, 与GooglePay相同的请求和签名
    private void verifyPurchase(final Purchase purchase, final boolean subs, final ArrayList pendingPurchases) {
        // Only the first product of the purchase is verified and reported.
        final String productId = purchase.getProducts().get(0);
        Map<String, String> datas = new HashMap<String, String>();
        datas.put("packageName", purchase.getPackageName());
        // The server field name depends on the type: subscriptionId for subscriptions, productId
        // for everything else.
        datas.put(subs ? "subscriptionId" : "productId", productId);
        datas.put("token", purchase.getPurchaseToken());
        // The timestamp is added before signing so the signature covers it. A signing error is
        // only printed, and the request then goes out without a signature field.
        datas.put("timestamp", System.currentTimeMillis() + "");
        try {
            datas.put("signature", NetWorkUtils.signature(datas, "YOUR_SIGNATURE_SECRET"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiServices apiServices = NetWorkUtils.createApiService();
        Call<Map<String, Object>> call = subs ? apiServices.getSubscription(datas) : apiServices.getInAppPurchases(datas);
        final EasyOrder order = new EasyOrder();
        order.setProductID(productId);
        // Recovers the CP order id that pay set. It is empty when the purchase has no account
        // identifiers.
        order.setCpOrderID(purchase.getAccountIdentifiers() != null ? purchase.getAccountIdentifiers().getObfuscatedProfileId() : "");
        call.enqueue(new Callback<Map<String, Object>>() {
            @Override
            public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {
                // The purchase leaves the pending list as soon as any reply arrives. A later
                // processPurchases pass can therefore pick it up again if it is still
                // unacknowledged. No re-send happens here.
                synchronized (pendingPurchases) {
                    pendingPurchases.remove(purchase);
                }
                Map<String, Object> body = response.body();
                Log.i("verifyPurchase onResponse=" + body);
                // "200".equals treats a missing or non-string code as failure, and data must be a
                // map.
                if (body == null || !"200".equals(body.get("code")) || !(body.get("data") instanceof Map)) {
                    notifyPayFailed(order, response.message());
                    return;
                }
                Map<String, Object> data = (Map<String, Object>) body.get("data");
                if (subs) {
                    onSubscriptionVerified(purchase, order, new SubScription(productId, data));
                } else {
                    onInAppVerified(purchase, order, data);
                }
            }

            @Override
            public void onFailure(Call<Map<String, Object>> call, Throwable th) {
                synchronized (pendingPurchases) {
                    pendingPurchases.remove(purchase);
                }
                Log.e("verifyPurchase onFailure=" + th);
                notifyPayFailed(order, "Request for server verification failed, please check the network");
            }
        });
    }

    private void onInAppVerified(Purchase purchase, EasyOrder order, Map<String, Object> data) {
        Object purchaseState = data.get("purchaseState");
        // Any numeric type is accepted, so Double 0.0 and Integer 0 both pass. A missing or
        // non-numeric value fails.
        if (!(purchaseState instanceof Number) || ((Number) purchaseState).intValue() != 0) {
            notifyPayFailed(order, "No valid product found");
            return;
        }
        // The consume result is only logged, and success is reported right after the consume
        // starts.
        GoogleClient.getInstance().getBillingClient().consumeAsync(
                ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                (billingResult, purchaseToken) -> Log.i("consume responseCode=" + billingResult.getResponseCode() + " ,purchaseToken=" + purchaseToken));
        notifyPaySuccess(order);
    }

    private void onSubscriptionVerified(Purchase purchase, EasyOrder order, SubScription subScription) {
        // Payment states 1 and 2 pass. A missing state reads as -1 and fails.
        if (subScription.getPaymentState() != 1 && subScription.getPaymentState() != 2) {
            notifyPayFailed(order, "The product has not been paid yet");
            return;
        }
        GoogleClient.getInstance().getBillingClient().acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                billingResult -> Log.i("acknowledge responseCode=" + billingResult.getResponseCode()));
        // The subscription is stored before the expiry check, so expired ones are kept as well.
        synchronized (this) {
            subscriptions.add(subScription);
        }
        // Expiry is compared with the device clock. A missing expiry reads as -1 and is always
        // invalid.
        if (subScription.isExpireVaild()) {
            notifyPaySuccess(order);
        } else {
            notifyPayFailed(order, "Subscription invalid");
        }
    }

    private void notifyPaySuccess(EasyOrder order) {
        // The order's state is set only on success; on failure it keeps whatever value it had.
        order.setState(true);
        Log.i("onPaySuccess " + order);
        if (channelListener != null) {
            channelListener.onPaySuccess(order);
        }
    }

    private void notifyPayFailed(EasyOrder order, String message) {
        Log.e("onPayFailed " + order + " " + message);
        if (channelListener != null) {
            channelListener.onPayFailed(order, message);
        }
    }
}
