/*
 * Turns the server's verification reply for a Google Play subscription into a pay result on the
 * shared GooglePay object. Network failures are re-sent as in the one-time flow, and a reply must
 * carry code "200" and a data map. A payment state of 1 or 2 counts as paid. In that case the
 * purchase is acknowledged if the server reports it as unacknowledged, and a SubscriptionRecord
 * built from the expiry time is stored in pay.subscriptionMap. Success is reported only while that
 * expiry lies in the future. No delivered-token table is consulted, so a still-active subscription
 * is reported again each time it is verified.
 */
package com.ey.sdk.google.pay;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.google.pay.data.model.SubscriptionRecord;
import com.ey.sdk.google.pay.helper.GoogleClient;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// 校验
class SubscriptionVerifyCallback implements Callback<Map<String, Object>> {
    public final GooglePay pay;

    public final String productId;

    public final Purchase purchase;

    /**
     * Counts failed requests and is shared across cloned calls, because this same instance is
     * re-enqueued each time.
     */
    public int retryCount;

    public SubscriptionVerifyCallback(Purchase purchase, GooglePay googlePay, String productId) {
        this.pay = googlePay;
        this.productId = productId;
        this.purchase = purchase;
        this.retryCount = 0;
    }

    @Override
    public void onFailure(Call<Map<String, Object>> call, Throwable th) {
        Log.e("handlePurchase getSubscription onFailure=" + th.toString());
        th.printStackTrace();
        // Counts 0 and 1 re-send the request. A third failure sees count 2 and reports failure, so
        // at most three requests go out.
        if (this.retryCount > 1) {
            Log.e("handlePurchase getInAppPurchases onFailure 请求服务端校验失败，请检查网络");
            this.pay.notifyPayFailed("Request for server verification failed, please check the network");
        } else {
            // The call is cloned because a Retrofit Call object can run only once.
            call.clone().enqueue(this);
        }
        this.retryCount++;
    }

    @Override
    public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {
        Map<String, Object> body = response.body();
        Log.i("getSubscription onResponse=" + body);
        String code = null;
        Map data = null;
        if (body != null) {
            code = (String) body.get("code");
            data = (Map) body.get("data");
        }
        if (!response.isSuccessful() || code == null || !code.equals("200") || data == null) {
            Log.e("handlePurchase getInAppPurchases onResponse is not successful: " + response.message());
            this.pay.notifyPayFailed(response.message());
            return;
        }
        // Numeric states arrive as Double. A missing field becomes -1.0, which never passes the
        // payment or acknowledgement checks below.
        Double value = (Double) data.get("paymentState");
        final double paymentState = value != null ? value.doubleValue() : -1.0d;
        value = (Double) data.get("acknowledgementState");
        final double acknowledgementState = value != null ? value.doubleValue() : -1.0d;
        final String cpOrderId = (String) data.get("obfuscatedExternalProfileId");
        // The expiry is read as decimal text of epoch milliseconds. A missing value gives 0, which
        // always lies in the past, so the subscription is then reported invalid.
        String expiryTimeText = (String) data.get("expiryTimeMillis");
        final long expiryTimeMillis = expiryTimeText != null ? Long.parseLong(expiryTimeText) : 0L;
        // The rest runs in the listener given to checkBillingClient. If connecting fails, the pay
        // fails with the store-link message.
        this.pay.checkBillingClient(new GoogleClient.GoogleClientListener() {
            @Override
            public void onConnectFailed() {
                Log.e("Failed to link to Google Store during consumption execution");
                pay.notifyPayFailed("Failed to link to Google Store during consumption execution");
            }

            @Override
            public void onConnectSuccess(BillingClient billingClient) {
                // Payment states 1 and 2 are accepted. A state of 0, any other value, or the -1.0
                // default reports "The product has not been paid yet".
                if (1.0d == paymentState || 2.0d == paymentState) {
                    // Only acknowledgementState 0 starts an acknowledgement. The record and the
                    // result below go ahead without waiting for it.
                    if (0.0d == acknowledgementState) {
                        final AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                            // The listener re-registers itself on failure. Counts 0, 1 and 2 each
                            // retry, giving up to four acknowledgement attempts; after that,
                            // failures are only logged.
                            public int retryCount = 0;

                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                    Log.e("handleSUBSPurchase onAcknowledgePurchaseResponse: responseCode=" + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
                                    if (this.retryCount < 3) {
                                        final AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = this;
                                        pay.checkBillingClient(new GoogleClient.GoogleClientListener() {
                                            @Override
                                            public void onConnectFailed() {
                                            }

                                            @Override
                                            public void onConnectSuccess(BillingClient billingClient2) {
                                                billingClient2.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                                            }
                                        });
                                    }
                                    this.retryCount++;
                                    return;
                                }
                                Log.i("handleSUBSPurchase onAcknowledgePurchaseResponse: 购买确认成功");
                            }
                        });
                    }
                    Log.i("handleSUBSPurchase confirmPurchase");
                    SubscriptionRecord subscriptionRecord = new SubscriptionRecord();
                    subscriptionRecord.productId = productId;
                    subscriptionRecord.expiryTimeMillis = expiryTimeMillis;
                    // Seconds come from integer division, so an expiryTimeMillis of 90999 gives an
                    // expiryTimeSeconds of 90.
                    subscriptionRecord.expiryTimeSeconds = subscriptionRecord.expiryTimeMillis / 1000;
                    // active stays false unless the expiry is strictly later than the device
                    // clock, so the result depends on the device time.
                    if (expiryTimeMillis > System.currentTimeMillis()) {
                        subscriptionRecord.active = true;
                    }
                    // The record is stored under its product id even when inactive, replacing any
                    // earlier record for that product.
                    pay.subscriptionMap.put(subscriptionRecord.productId, subscriptionRecord);
                    Log.i(subscriptionRecord.toString());
                    if (subscriptionRecord.active) {
                        Log.i(this + " Subscription onPaySuccess " + pay.channelListener);
                        // With no channel listener, an active subscription is still stored but
                        // nothing is reported.
                        if (pay.channelListener != null) {
                            EasyOrder easyOrder = new EasyOrder();
                            easyOrder.setState(true);
                            easyOrder.setProductID(productId);
                            easyOrder.setCpOrderID(cpOrderId);
                            Log.i("handleSUBSPurchase onPaySuccess " + easyOrder);
                            pay.channelListener.onPaySuccess(easyOrder);
                            return;
                        }
                        return;
                    }
                    Log.i("Subscription invalid");
                    pay.notifyPayFailed("Subscription invalid");
                    return;
                }
                Log.e("The product has not been paid yet");
                pay.notifyPayFailed("The product has not been paid yet");
            }
        });
    }
}
