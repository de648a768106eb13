/*
 * Tests the GooglePay1 channel against the fake billing client and the local game server. They
 * cover init's product, subscription and history queries, how pay reports, verification of a paid
 * purchase at onResume exactly once, and a verification the server refuses.
 */
package com.ey.sdk.google.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.FakeBillingClient;
import com.ey.sdk.google.pay.net.NetWorkUtils;

import org.junit.Test;

public class GooglePay1Test extends ChannelTestBase {
    @Test
    public void initQueriesProductsSubscriptionsAndHistory() throws Exception {
        start("GooglePay1", "productInapp", "gold100", "productSub", "vip_month");
        // Recorded before init, so the history and active-order queries made during init find it.
        FakeBillingClient.recordPurchase("vip_month", "order-1", "order-1");
        // Before init no product is known, so the list is an empty JSON array.
        assertEquals("[]", host.channel.getProductInfo());
        run("init");
        await("onQueryResult inapp true");
        await("onQueryResult sub true");
        String info = host.channel.getProductInfo();
        // Both products are listed with their prices, gold100 before vip_month.
        assertTrue(info, info.matches("\\[\\{\"id\":\"gold100\",\"price\":\"\\$0.99\".*\\},\\{\"id\":\"vip_month\",\"price\":\"\\$4.99\".*\\}]"));
        assertTrue(logged("[HistoricalOrder] \nsku: [vip_month]"));
        assertTrue(logged("active orders: [vip_month]"));
    }

    @Test
    public void queriesWithoutProductIdsReportFailure() throws Exception {
        // No productInapp or productSub params are given, so both queries report false.
        start("GooglePay1");
        run("init");
        await("onQueryResult inapp false");
        await("onQueryResult sub false");
    }

    @Test
    public void payReportsOnlyAnUnknownProduct() throws Exception {
        startWithProducts("GooglePay1");
        run("pay", "gold100", "order-1");
        host.settle();
        // In this channel a known product's flow that is not paid produces no callback at all.
        assertEquals(0, count("onPay"));
        run("pay", "gold999", "order-2");
        // Only a product the store does not have is reported at once, with the order as given.
        await("onPayFailed EasyOrder{productID=gold999, cpOrderID=order-2, state=false} Failed to obtain product information");
    }

    @Test
    public void onResumeVerifiesAPaidPurchaseOnce() throws Exception {
        startWithProducts("GooglePay1");
        // payNextFlow makes the next billing flow pay. Here the purchase is reported only at
        // onResume, and the second onResume must not report it again.
        FakeBillingClient.payNextFlow();
        run("pay", "gold100", "order-1");
        run("onResume");
        await("onPaySuccess EasyOrder{productID=gold100, cpOrderID=order-1, state=true}");
        run("onResume");
        host.settle();
        assertEquals(1, count("onPaySuccess"));
    }

    @Test
    public void getAllSubInfoListsASubscriptionVerifiedOnce() throws Exception {
        startWithProducts("GooglePay1");
        // Before any subscription the info is an empty JSON object.
        assertEquals("{}", host.channel.getAllSubInfo());
        FakeBillingClient.payNextFlow();
        run("pay", "vip_month", "order-2");
        run("onResume");
        await("onPaySuccess EasyOrder{productID=vip_month, cpOrderID=order-2, state=true}");
        run("onResume");
        host.settle();
        assertEquals(1, count("onPaySuccess"));
        String info = host.channel.getAllSubInfo();
        assertTrue(info, info.startsWith("{\"vip_month\":{\"expireVaild\":true,") && info.contains("\"productId\":\"vip_month\"")
                && info.contains("\"paymentState\":1,") && info.endsWith("\"cancelReason\":false}}"));
    }

    @Test
    public void processPurchasesReportsARefusedVerification() throws Exception {
        startWithProducts("GooglePay1");
        FakeBillingClient.recordPurchase("gold100", "order-3", "order-3");
        // The static baseUrl is changed after init to a path the server does not serve, so
        // verification gets Not Found, which becomes the failure message. The trailing "/" keeps
        // the URL valid for Retrofit.
        NetWorkUtils.baseUrl = host.server.url() + "missing/";
        run("onResume");
        await("onPayFailed EasyOrder{productID=gold100, cpOrderID=order-3, state=false} Not Found");
    }
}
