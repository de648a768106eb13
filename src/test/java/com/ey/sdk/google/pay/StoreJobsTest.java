/*
 * Runs the review, share, subscriptions-page and store-page jobs on both channels and checks what
 * was logged or which intents were started.
 */
package com.ey.sdk.google.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

/** review, share, subscriptions page and store page, for both channels */
public class StoreJobsTest extends ChannelTestBase {
    private static final String[] CHANNELS = {"GooglePay", "GooglePay1"};
    /**
     * Prefix of a Play Store app page; the package name is appended.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    private Intent started() {
        // Takes the next started activity off the shadow's queue, or null when none was started.
        return shadowOf(host.activity).getNextStartedActivity();
    }

    @Test
    public void reviewFlowCompletes() throws Exception {
        for (String channel : CHANNELS) {
            start(channel);
            run("init");
            run("showReviewAlert");
            host.settle();
            // The only result checked is the channel's log line.
            assertTrue(channel, logged("showReviewAlert success"));
        }
    }

    @Test
    public void shareTextSharesTheTextAndStoreLinkUnlessEmpty() throws Exception {
        for (String channel : CHANNELS) {
            start(channel);
            run("init");
            run("shareText", "");
            // Empty text starts no activity.
            assertNull(started());
            run("shareText", "come and play");
            Intent chooser = started();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            // The shared text is the given text followed by a link to the host app's own store
            // page.
            assertEquals("come and play\nGoogle Play:\n" + STORE_PAGE + "com.ey.sdk.google.pay", share.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void skipSubAndStartAppStoreOpenStorePages() throws Exception {
        for (String channel : CHANNELS) {
            start(channel);
            run("init");
            run("skipSub");
            assertEquals("https://play.google.com/store/account/subscriptions", started().getDataString());
            // An empty package opens this app's own page, in the Play Store app.
            run("startAppStore", "");
            Intent own = started();
            assertEquals(STORE_PAGE + "com.ey.sdk.google.pay", own.getDataString());
            assertEquals("com.android.vending", own.getPackage());
            run("startAppStore", "com.example.other");
            assertEquals(STORE_PAGE + "com.example.other", started().getDataString());
        }
    }
}
