/*
 * Keeps one process-wide billing connection. connectBillingClient builds a new BillingClient on
 * each call, stores it as the current client and starts connecting. The listener then hears either
 * success with that client or a failure. getBillingClient returns the client built last, whether
 * or not its connection has finished.
 */
package com.ey.sdk.google.pay.helper;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ey.sdk.base.common.log.Log;

// 谷歌商店连接
public class GoogleClient {
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static GoogleClient instance;
    private BillingClient billingClient;

    public interface GoogleClientListener {
        void onConnectSuccess(BillingClient billingClient);

        void onConnectFailed();
    }

    public static synchronized GoogleClient getInstance() {
        if (instance == null) {
            instance = new GoogleClient();
        }
        return instance;
    }

    public void connectBillingClient(Context context, final GoogleClientListener listener, PurchasesUpdatedListener purchasesUpdatedListener) {
        // Each call replaces the stored client, so getBillingClient returns this new client from
        // now on, even before it connects. Purchase updates go to the given
        // PurchasesUpdatedListener.
        billingClient = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        // The listener receives this local copy, so a later call that replaces the field does not
        // change which client this connection reports.
        final BillingClient client = billingClient;
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.onConnectSuccess(client);
                } else {
                    Log.e("connectBillingClient responseCode=" + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
                    listener.onConnectFailed();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e("connectBillingClient onBillingServiceDisconnected");
                // A later disconnect also calls onConnectFailed, so one listener can hear failure
                // after an earlier success.
                listener.onConnectFailed();
            }
        });
    }

    // 未连接前为null
    public BillingClient getBillingClient() {
        return billingClient;
    }
}
