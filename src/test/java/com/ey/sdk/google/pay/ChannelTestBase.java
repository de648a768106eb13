/*
 * Base for Robolectric tests that drive a channel class through ExampleHost, the way the game SDK
 * would. start makes each test look like a fresh process. It nulls the singletons, clears the fake
 * Play Games sign-in and saved snapshots, reloads the fake store with two products, then starts
 * the channel. run performs one step and drains the main looper. await polls host.heard for
 * callbacks that arrive later from the network. stopServer runs after every test and also at the
 * start of each start call.
 */
package com.ey.sdk.google.pay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.FakeBillingClient;
import com.ey.sdk.google.pay.helper.GoogleClient;
import com.ey.sdk.google.pay.helper.GooglePayApi;
import com.ey.sdk.google.pay.helper.SubPayments;
import com.ey.sdk.google.pay.tools.GoogleSaveGame;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.SnapshotsClient;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Map;

/** Runs a channel through the example host, as the game SDK joins it, in a fresh game process. */
@RunWith(RobolectricTestRunner.class)
public abstract class ChannelTestBase {
    protected ExampleHost host;

    /** a fresh process with gold100 (in-app) and vip_month (subscription) in the store, then the channel started */
    protected ExampleHost start(String channel, String... params) throws Exception {
        // The PlayGamesTest and StoreJobsTest loops call start once per channel, so the previous
        // host's server is stopped here first.
        stopServer();
        // Without this reset, a singleton's state such as signedIn, the listener or the Activity
        // would carry over from an earlier test.
        for (Class<?> singleton : new Class<?>[]{GoogleClient.class, GooglePayApi.class, SubPayments.class, GoogleSaveGame.class}) {
            staticField(singleton, "instance").set(null, null);
        }
        // The fake sign-in and snapshot clients keep their state in static fields, so a save made
        // in one test would otherwise be loaded in the next.
        staticField(GamesSignInClient.class, "signedIn").set(null, false);
        ((Map<?, ?>) staticField(SnapshotsClient.class, "saved").get(null)).clear();
        FakeBillingClient.reset();
        FakeBillingClient.addProduct("gold100", "inapp", "100 Gold", "A pile of gold", "$0.99", "USD");
        FakeBillingClient.addProduct("vip_month", "subs", "VIP Monthly", "Double rewards", "$4.99", "USD");
        host = new ExampleHost();
        host.start(channel);
        // Params come in key/value pairs and are put after host.start has set base_url, so a
        // "base_url" pair would override it. An odd count fails on the last key.
        for (int i = 0; i < params.length; i += 2) {
            host.params.put(params[i], params[i + 1]);
        }
        return host;
    }

    /** starts the channel with both products and runs init */
    protected ExampleHost startWithProducts(String channel, String... params) throws Exception {
        start(channel, params);
        host.params.put("productInapp", "gold100");
        host.params.put("productSub", "vip_month");
        run("init");
        // The subscription query's result is the callback awaited here; heard is then cleared so
        // tests count only their own callbacks.
        await("onQueryResult sub true");
        host.heard.clear();
        return host;
    }

    protected void run(String step, String... args) throws Exception {
        host.step(step, args);
        // idle runs only work posted to the main looper; answers from the server arrive later,
        // which is why tests also need await or settle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** waits up to 20 s for a callback starting with expected */
    protected void await(String expected) throws InterruptedException {
        // 400 rounds of 50 ms give the 20-second limit; the assertion then lists everything heard,
        // to show what came instead.
        for (int i = 0; i < 400 && count(expected) == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("expected " + expected + " in " + host.heard, count(expected) > 0);
    }

    protected long count(String prefix) {
        return host.heard.stream().filter(line -> line.startsWith(prefix)).count();
    }

    protected static boolean logged(String prefix) {
        // "EasySDK" is the tag the Log stub writes under.
        return ShadowLog.getLogsForTag("EasySDK").stream().anyMatch(log -> log.msg.startsWith(prefix));
    }

    @After
    public void stopServer() {
        if (host != null && host.server != null) {
            host.server.stop();
        }
    }

    private static Field staticField(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
