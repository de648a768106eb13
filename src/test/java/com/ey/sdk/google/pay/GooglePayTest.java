/*
 * Tests the GooglePay channel against the fake billing client and the local game server. They
 * cover init's product query and the JSON of getProductInfo, the status queries, a cancelled flow,
 * verification and consumption of an in-app purchase, acknowledgment of a subscription, onResume
 * handling, a refused token, and the request signature.
 */
package com.ey.sdk.google.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.FakeBillingClient;
import com.android.billingclient.api.Purchase;
import com.ey.sdk.google.pay.net.NetWorkUtils;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class GooglePayTest extends ChannelTestBase {
    /**
     * The success callback for gold100 under order-1, awaited by two tests.
     */
    private static final String GOLD_PAID = "onPaySuccess EasyOrder{productID=gold100, cpOrderID=order-1, state=true}";

    @Test
    public void initFetchesProductsAndGetProductInfoListsThem() throws Exception {
        startWithProducts("GooglePay");
        String info = host.channel.getProductInfo();
        // The exact JSON of one product, fields in this order, with the price and currency code
        // from the fake store.
        assertTrue(info, info.contains("{\"id\":\"gold100\",\"price\":\"$0.99\",\"des\":\"A pile of gold\",\"name\":\"100 Gold\",\"type\":\"inapp\",\"priceCurrencyCode\":\"USD\"}"));
        assertTrue(info, info.contains("\"id\":\"vip_month\",\"price\":\"$4.99\""));
    }

    @Test
    public void initWithoutProductIdsReportsFailure() throws Exception {
        start("GooglePay");
        run("init");
        // Without product ids, init's in-app query reports false.
        await("onQueryResult inapp false");
    }

    @Test
    public void querySubStatusQueriesBothTypes() throws Exception {
        startWithProducts("GooglePay");
        run("querySubStatus");
        await("onQueryResult inapp true");
        await("onQueryResult sub true");
    }

    @Test
    public void unpaidFlowReportsCancel() throws Exception {
        startWithProducts("GooglePay");
        run("pay", "gold100", "order-1");
        // Without payNextFlow the fake flow is not paid, and the channel reports a cancel whose
        // order fields are empty.
        await("onPayFailed EasyOrder{productID=, cpOrderID=, state=false} Cancel payment");
    }

    @Test
    public void paidInAppIsVerifiedConsumedAndNotVerifiedTwice() throws Exception {
        startWithProducts("GooglePay");
        FakeBillingClient.payNextFlow();
        run("pay", "gold100", "order-1");
        await(GOLD_PAID);
        // A second purchase is recorded and handed to handlePurchase directly. Passing the same
        // token again must give "has been verified", and the fake must show the purchase consumed.
        Purchase purchase = FakeBillingClient.recordPurchase("gold100", "order-2", "order-2");
        ((GooglePay) host.channel).handlePurchase(purchase);
        await("onPaySuccess EasyOrder{productID=gold100, cpOrderID=order-2");
        ((GooglePay) host.channel).handlePurchase(purchase);
        await("onPayFailed EasyOrder{productID=, cpOrderID=, state=false} The product has been verified");
        assertTrue(FakeBillingClient.findPurchase(purchase.getPurchaseToken()).getBoolean("consumed"));
    }

    @Test
    public void paidSubscriptionIsAcknowledgedAndListedInAllSubInfo() throws Exception {
        startWithProducts("GooglePay");
        // Before any subscription, getAllSubInfo is an empty string here, where GooglePay1 gives
        // "{}".
        assertEquals("", host.channel.getAllSubInfo());
        FakeBillingClient.payNextFlow();
        run("pay", "vip_month", "order-3");
        await("onPaySuccess EasyOrder{productID=vip_month, cpOrderID=order-3, state=true}");
        String info = host.channel.getAllSubInfo();
        assertTrue(info, info.startsWith("[{\"productId\":\"vip_month\"") && info.endsWith("\"active\":true}]"));
    }

    @Test
    public void onResumeHandlesAnUnconsumedPurchase() throws Exception {
        startWithProducts("GooglePay");
        FakeBillingClient.recordPurchase("gold100", "order-1", "order-1");
        run("onResume");
        await(GOLD_PAID);
    }

    @Test
    public void serverRefusesAnUnknownToken() throws Exception {
        startWithProducts("GooglePay");
        ((GooglePay) host.channel).handlePurchase(new Purchase("{\"productId\":\"gold100\",\"purchaseToken\":\"forged\"}", ""));
        await("onPayFailed EasyOrder{productID=, cpOrderID=, state=false} Not Found");
    }

    @Test
    public void signatureIsHmacSha256OverSortedParams() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("token", "x");
        params.put("b", "2");
        params.put("a", "1");
        // The expected HMAC-SHA256, keyed "secret", of the sorted text "a=1&b=2&token=x".
        assertEquals("4357e23f1bc36d7777aa7894434b24324f76a3af20a9ca9b118e65e65ca9e69b", NetWorkUtils.signature(params, "secret"));
    }
}
