package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Google Play billing service: a small store that every client shares, as Google Play is.
 * Its caller fills the catalogue; it records purchases. A billing flow answers USER_CANCELED (unpaid) unless a
 * test's own payNextFlow() call has made the next flow pay. Answers arrive later on the main thread, as Google
 * Play's do. Members that the project does not call throw.
 */
public class FakeBillingClient extends BillingClient {
    private static final List<JSONObject> catalogue = new ArrayList<>();
    private static final List<JSONObject> purchases = new ArrayList<>();
    private static boolean payNextFlow;
    private final PurchasesUpdatedListener listener;
    private int connectionState = ConnectionState.DISCONNECTED;

    FakeBillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** adds a product to the catalogue; type is "inapp" or "subs" */
    public static synchronized void addProduct(String productId, String type, String name, String description,
                                               String formattedPrice, String currency) throws JSONException {
        JSONObject offer = new JSONObject().put("formattedPrice", formattedPrice).put("priceCurrencyCode", currency)
                .put("offerIdToken", "offer-" + productId);
        JSONObject product = new JSONObject().put("productId", productId).put("type", type).put("name", name)
                .put("title", name).put("description", description);
        if (ProductType.SUBS.equals(type)) {
            product.put("subscriptionOfferDetails", new JSONArray().put(new JSONObject().put("basePlanId", "monthly")
                    .put("offerIdToken", "offer-" + productId)
                    .put("pricingPhases", new JSONArray().put(offer.put("billingPeriod", "P1M").put("recurrenceMode", 1)))));
        } else {
            product.put("oneTimePurchaseOfferDetails", offer);
        }
        catalogue.add(product);
    }

    /** a test's own call: the next billing flow pays */
    public static synchronized void payNextFlow() {
        payNextFlow = true;
    }

    /** records a paid purchase, as a paying flow does, and returns it as Google Play hands it over */
    public static synchronized Purchase recordPurchase(String productId, String accountId, String profileId) throws JSONException {
        JSONObject purchase = new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
                .put("packageName", RuntimeEnvironment.getApplication().getPackageName())
                .put("productId", productId).put("type", findProduct(productId).getString("type"))
                // the wall clock: Robolectric's own clock stands still in this instrumented package
                .put("purchaseTime", Instant.now().toEpochMilli()).put("purchaseState", 0)
                .put("purchaseToken", UUID.randomUUID().toString()).put("quantity", 1)
                .put("acknowledged", false).put("consumed", false)
                .put("obfuscatedAccountId", accountId).put("obfuscatedProfileId", profileId);
        purchases.add(purchase);
        return new Purchase(purchase.toString(), "");
    }

    public static synchronized JSONObject findProduct(String productId) {
        for (JSONObject product : catalogue) {
            if (product.optString("productId").equals(productId)) {
                return product;
            }
        }
        return null;
    }

    public static synchronized JSONObject findPurchase(String purchaseToken) {
        for (JSONObject purchase : purchases) {
            if (purchase.optString("purchaseToken").equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    public static synchronized void reset() {
        catalogue.clear();
        purchases.clear();
        payNextFlow = false;
    }

    // answers arrive later on the main thread, as Google Play's do
    private static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    @Override
    public void startConnection(BillingClientStateListener stateListener) {
        // Setup always succeeds here and never disconnects later, while the real client can report
        // a failed setup or call onBillingServiceDisconnected.
        connectionState = ConnectionState.CONNECTING;
        later(() -> {
            connectionState = ConnectionState.CONNECTED;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    @Override
    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    @Override
    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    @Override
    public int getConnectionState() {
        return connectionState;
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> list = new ArrayList<>();
        try {
            for (Object item : params.zza()) {
                QueryProductDetailsParams.Product asked = (QueryProductDetailsParams.Product) item;
                JSONObject product = findProduct(asked.zza());
                if (product != null && product.getString("type").equals(asked.zzb())) {
                    list.add(new ProductDetails(product.toString()));
                }
            }
        } catch (JSONException e) {
            later(() -> detailsListener.onProductDetailsResponse(result(BillingResponseCode.ERROR, e.toString()), list));
            return;
        }
        later(() -> detailsListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), list));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Here a flow starts whatever the connection state is, and only the first product is read.
        // The real client answers SERVICE_DISCONNECTED when it is not ready, and the query methods
        // below skip that check too.
        ProductDetails productDetails = ((BillingFlowParams.ProductDetailsParams) params.zzf().get(0)).zza();
        boolean pays;
        synchronized (FakeBillingClient.class) {
            pays = payNextFlow;
            payNextFlow = false;
        }
        if (!pays) {
            later(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null));
        } else {
            try {
                Purchase purchase = recordPurchase(productDetails.getProductId(), params.zzb(), params.zzc());
                later(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase)));
            } catch (JSONException e) {
                return result(BillingResponseCode.ERROR, e.toString());
            }
        }
        return result(BillingResponseCode.OK, "");
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        List<Purchase> list = new ArrayList<>();
        try {
            for (JSONObject purchase : purchasesOf(params.zza())) {
                if (!purchase.getBoolean("consumed")) {
                    list.add(new Purchase(purchase.toString(), ""));
                }
            }
        } catch (JSONException e) {
            later(() -> purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.ERROR, e.toString()), list));
            return;
        }
        later(() -> purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), list));
    }

    @Override
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener historyListener) {
        // Lists every recorded purchase of the type, repeats included, while the real history
        // gives only the latest purchase for each product.
        List<PurchaseHistoryRecord> list = new ArrayList<>();
        try {
            for (JSONObject purchase : purchasesOf(params.zza())) {
                list.add(new PurchaseHistoryRecord(purchase.toString(), ""));
            }
        } catch (JSONException e) {
            later(() -> historyListener.onPurchaseHistoryResponse(result(BillingResponseCode.ERROR, e.toString()), null));
            return;
        }
        later(() -> historyListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), list));
    }

    private static synchronized List<JSONObject> purchasesOf(String productType) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject purchase : purchases) {
            if (purchase.optString("type").equals(productType)) {
                list.add(purchase);
            }
        }
        return list;
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        BillingResult result = mark(params.getPurchaseToken(), "consumed");
        later(() -> consumeListener.onConsumeResponse(result, params.getPurchaseToken()));
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        BillingResult result = mark(params.getPurchaseToken(), "acknowledged");
        later(() -> ackListener.onAcknowledgePurchaseResponse(result));
    }

    // sets a recorded purchase's consumed or acknowledged flag, once
    private static synchronized BillingResult mark(String purchaseToken, String flag) {
        JSONObject purchase = findPurchase(purchaseToken);
        if (purchase == null || purchase.optBoolean(flag)) {
            return result(BillingResponseCode.ITEM_NOT_OWNED, "Not owned or already " + flag);
        }
        try {
            purchase.put(flag, true);
        } catch (JSONException e) {
            return result(BillingResponseCode.ERROR, e.toString());
        }
        return result(BillingResponseCode.OK, "");
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        throw new UnsupportedOperationException("not in the billing stand-in");
    }

    @Override
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener listener) {
        throw new UnsupportedOperationException("not in the billing stand-in");
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) {
        throw new UnsupportedOperationException("not in the billing stand-in");
    }

    @Override
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        throw new UnsupportedOperationException("not in the billing stand-in");
    }

    @Override
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        throw new UnsupportedOperationException("not in the billing stand-in");
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        throw new UnsupportedOperationException("not in the billing stand-in");
    }
}
