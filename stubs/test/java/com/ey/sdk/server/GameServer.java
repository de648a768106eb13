package com.ey.sdk.server;

import com.android.billingclient.api.FakeBillingClient;
import com.ey.sdk.google.pay.net.NetWorkUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the game server behind base_url, on 127.0.0.1 at a free port. It checks a request's signature
 * with the channels' secret and answers from the billing stand-in's recorded purchases, with the Google Play
 * Developer API's field names: {"code":"200","data":{...}}; 401 for a bad signature, 404 for an unknown token.
 */
public class GameServer {
    private static final String SECRET = "YOUR_SIGNATURE_SECRET";
    private static final long MONTH_MILLIS = TimeUnit.DAYS.toMillis(30);
    private final HttpServer server;

    public GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/google/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        JSONObject answer = new JSONObject();
        try {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String signature = form.remove("signature");
            boolean subs = exchange.getRequestURI().getPath().endsWith("/subscription");
            JSONObject purchase = FakeBillingClient.findPurchase(form.get("token"));
            if (!NetWorkUtils.signature(form, SECRET).equals(signature)) {
                status = 401;
            } else if (purchase == null || !purchase.getString("productId").equals(form.get(subs ? "subscriptionId" : "productId"))
                    || !purchase.getString("type").equals(subs ? "subs" : "inapp")) {
                status = 404;
            } else {
                status = 200;
                answer.put("data", subs ? subscription(purchase) : productPurchase(purchase));
            }
            answer.put("code", String.valueOf(status));
        } catch (Exception e) {
            status = 500;
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // purchases.products.get
    private static JSONObject productPurchase(JSONObject purchase) throws Exception {
        // purchaseState is always 0 here, while the Play Developer API reports the purchase's own
        // state, such as cancelled or pending.
        return common(purchase)
                .put("kind", "androidpublisher#productPurchase")
                .put("purchaseTimeMillis", String.valueOf(purchase.getLong("purchaseTime")))
                .put("purchaseState", 0)
                .put("consumptionState", purchase.getBoolean("consumed") ? 1 : 0);
    }

    // purchases.subscriptions.get: a monthly subscription from the purchase time
    private static JSONObject subscription(JSONObject purchase) throws Exception {
        long start = purchase.getLong("purchaseTime");
        JSONObject product = FakeBillingClient.findProduct(purchase.getString("productId"));
        String currency = product.getJSONArray("subscriptionOfferDetails").getJSONObject(0)
                .getJSONArray("pricingPhases").getJSONObject(0).getString("priceCurrencyCode");
        // Expiry is always 30 days after purchase and the country always US, with no renewals
        // counted, while the Play Developer API returns the subscription's actual dates and
        // country.
        return common(purchase)
                .put("kind", "androidpublisher#subscriptionPurchase")
                .put("startTimeMillis", String.valueOf(start))
                .put("expiryTimeMillis", String.valueOf(start + MONTH_MILLIS))
                .put("autoRenewing", true)
                .put("priceCurrencyCode", currency)
                .put("countryCode", "US")
                .put("paymentState", 1);
    }

    /**
     * purchaseType 0 goes on every answer; in the Play Developer API that value marks a test
     * purchase, and the field is absent for ordinary ones.
     */
    private static JSONObject common(JSONObject purchase) throws Exception {
        return new JSONObject()
                .put("orderId", purchase.getString("orderId"))
                .put("acknowledgementState", purchase.getBoolean("acknowledged") ? 1 : 0)
                .put("obfuscatedExternalAccountId", purchase.optString("obfuscatedAccountId"))
                .put("obfuscatedExternalProfileId", purchase.optString("obfuscatedProfileId"))
                .put("purchaseType", 0);
    }
}
