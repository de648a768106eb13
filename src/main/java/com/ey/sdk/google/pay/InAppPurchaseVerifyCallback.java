/*
 * Turns the server's verification reply for a one-time Google Play purchase into a pay result on
 * the shared GooglePay object. A network failure is re-sent a limited number of times before
 * failure is reported. A reply must carry code "200" and a data map, whose state fields then
 * decide the outcome. For a paid purchase the work continues in the listener passed to
 * checkBillingClient: a consume is started when the server reports the purchase as unacknowledged
 * or unconsumed. Then, without waiting for the consume, a per-app SharedPreferences table of
 * delivered tokens is checked so each token is reported as paid at most once.
 */
package com.ey.sdk.google.pay;

import android.app.Activity;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.google.pay.helper.GoogleClient;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// 校验
class InAppPurchaseVerifyCallback implements Callback<Map<String, Object>> {
    public final GooglePay pay;

    public final Purchase purchase;

    public final String productId;

    /**
     * Counts failed requests for this instance. The same instance is passed to every cloned call,
     * so the count carries across re-sends.
     */
    public int retryCount;

    public InAppPurchaseVerifyCallback(Purchase purchase, GooglePay googlePay, String productId) {
        this.pay = googlePay;
        this.purchase = purchase;
        this.productId = productId;
        this.retryCount = 0;
    }

    @Override
    public void onFailure(Call<Map<String, Object>> call, Throwable th) {
        Log.e("handlePurchase getInAppPurchases onFailure=" + th.toString());
        th.printStackTrace();
        // The counter starts at 0. The first and second failures each re-send, raising the counter
        // to 1 and then 2. The third failure sees 2 and reports failure, so at most three requests
        // go out.
        if (this.retryCount > 1) {
            Log.e("handlePurchase getInAppPurchases onFailure 请求服务端校验失败，请检查网络");
            this.pay.notifyPayFailed("Request for server verification failed, please check the network");
        } else {
            // A Retrofit Call runs only once, so the failed call is cloned before it is enqueued
            // again with this same callback.
            call.clone().enqueue(this);
        }
        this.retryCount++;
    }

    @Override
    public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {
        Map<String, Object> body = response.body();
        Log.i("getInAppPurchases onResponse=" + body);
        String code = null;
        Map data = null;
        if (body != null) {
            code = (String) body.get("code");
            data = (Map) body.get("data");
        }
        // A non-2xx status, a missing body, a code other than the string "200" or missing data all
        // stop here. The reported message is the HTTP status message.
        if (!response.isSuccessful() || code == null || !code.equals("200") || data == null) {
            Log.e("handlePurchase getInAppPurchases onResponse is not successful: " + response.message());
            this.pay.notifyPayFailed(response.message());
            return;
        }
        final String cpOrderId = (String) data.get("obfuscatedExternalProfileId");
        // JSON numbers in the map arrive as Double, so states are compared as doubles. A missing
        // field becomes -1.0, which never equals 0.0 below, so a missing purchaseState ends in "No
        // valid product found".
        Double value = (Double) data.get("purchaseState");
        final double purchaseState = value != null ? value.doubleValue() : -1.0d;
        value = (Double) data.get("consumptionState");
        final double consumptionState = value != null ? value.doubleValue() : -1.0d;
        value = (Double) data.get("acknowledgementState");
        final double acknowledgementState = value != null ? value.doubleValue() : -1.0d;
        // The rest runs in the listener given to checkBillingClient, so the pay result is reported
        // only after that call reports a connection or a failure.
        this.pay.checkBillingClient(new GoogleClient.GoogleClientListener() {
            @Override
            public void onConnectFailed() {
                Log.e("Failed to link to Google Store during consumption execution");
                pay.notifyPayFailed("Failed to link to Google Store during consumption execution");
            }

            @Override
            public void onConnectSuccess(BillingClient billingClient) {
                // Only purchaseState 0 counts as purchased. Any other value, including the -1.0
                // default, falls through to the failure at the end.
                if (0.0d == purchaseState) {
                    // A consume starts when either the acknowledgement state or the consumption
                    // state is 0. When both are non-zero, the purchase goes straight to the token
                    // check.
                    if (0.0d == acknowledgementState || 0.0d == consumptionState) {
                        final ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        billingClient.consumeAsync(params, new ConsumeResponseListener() {
                            // This counter belongs to the listener and is separate from the
                            // request counter. Because the listener re-registers itself, failures
                            // at counts 0, 1 and 2 each start another consume, giving up to four
                            // attempts. After that, failures are only logged.
                            public int retryCount = 0;

                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                    Log.e("handleINAPPPurchase onConsumeResponse: responseCode=" + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
                                    if (this.retryCount < 3) {
                                        // The listener passes itself to the retried consume so
                                        // that its retryCount keeps counting across attempts.
                                        final ConsumeResponseListener consumeResponseListener = this;
                                        pay.checkBillingClient(new GoogleClient.GoogleClientListener() {
                                            @Override
                                            public void onConnectFailed() {
                                            }

                                            @Override
                                            public void onConnectSuccess(BillingClient billingClient2) {
                                                billingClient2.consumeAsync(params, consumeResponseListener);
                                            }
                                        });
                                    }
                                    this.retryCount++;
                                    return;
                                }
                                Log.i("handleINAPPPurchase onConsumeResponse: 消费成功 ,purchaseToken=" + purchaseToken);
                            }
                        });
                    }
                    // This runs right after consumeAsync is started, not in its callback, so the
                    // pay result here does not depend on the consume outcome.
                    Log.i("handleINAPPPurchase confirmPurchase");
                    String purchaseToken = purchase.getPurchaseToken();
                    // The preference file holds tokens that were already delivered. A token found
                    // here was reported before, so it is rejected instead of being granted twice.
                    SharedPreferences sp = pay.activity.getSharedPreferences("EasyGooglePurchasedTokenTable", Activity.MODE_PRIVATE);
                    if (sp.contains(purchaseToken)) {
                        Log.i("handleINAPPPurchase existPurchasedToken is true");
                        pay.notifyPayFailed("The product has been verified");
                        return;
                    }
                    Log.i(this + "handleINAPPPurchase Pay Success " + pay.channelListener);
                    // The token is recorded only after onPaySuccess, and only when a listener is
                    // set. With no listener, nothing is reported or recorded.
                    if (pay.channelListener != null) {
                        EasyOrder easyOrder = new EasyOrder();
                        easyOrder.setState(true);
                        easyOrder.setProductID(productId);
                        easyOrder.setCpOrderID(cpOrderId);
                        Log.i("handleINAPPPurchase onPaySuccess=" + easyOrder);
                        pay.channelListener.onPaySuccess(easyOrder);
                        GooglePay.recordPurchasedToken(pay, purchase.getPurchaseToken());
                        return;
                    }
                    return;
                }
                Log.e("No valid product found");
                pay.notifyPayFailed("No valid product found");
            }
        });
    }
}
