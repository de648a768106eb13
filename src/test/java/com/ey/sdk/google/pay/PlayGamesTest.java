/*
 * Runs login and saved-game steps on both channels: login with and without saved games, save, load
 * and pick, loading at sign-in, the sign-in tip shown before sign-in, and sign-in again at
 * onResume.
 */
package com.ey.sdk.google.pay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** login and saved games, for both channels */
public class PlayGamesTest extends ChannelTestBase {
    private static final String[] CHANNELS = {"GooglePay", "GooglePay1"};
    /**
     * The callback expected once the fake Play Games sign-in succeeds.
     */
    private static final String PLAYER = "onLoginResult UserInfo{userID=g01234567890, userName=Local Player}";

    private void signedIn(String channel, String autoData) throws Exception {
        // save_game turns on Play Games for the channel, and auto_data decides whether the
        // snapshot loads at sign-in; both are put before init reads the params.
        start(channel, "save_game", "true", "auto_data", autoData);
        run("init");
        run("login");
        await(PLAYER);
    }

    @Test
    public void loginWithoutSavedGamesReportsAnEmptyUser() throws Exception {
        for (String channel : CHANNELS) {
            start(channel);
            run("init");
            run("login");
            // Without save_game, login still answers, but with an empty user.
            await("onLoginResult UserInfo{userID=null, userName=null}");
        }
    }

    @Test
    public void savedGameIsLoadedAndPickedBack() throws Exception {
        for (String channel : CHANNELS) {
            signedIn(channel, "false");
            run("saveSnapshot", "level 3");
            run("loadSnapshot");
            await("onLoadSnapshot level 3");
            run("shareText", "play");
            host.settle();
            run("pick", "easy_save_game");
            host.settle();
            // shareText starts no saved-games screen, so the pick that follows is ignored, and the
            // count stays at 1.
            assertEquals(1, count("onLoadSnapshot level 3"));
            run("showSnapshot");
            host.settle();
            run("pick", "easy_save_game");
            host.settle();
            // After showSnapshot the pick carries the screen's request code, so the same text is
            // delivered a second time.
            assertEquals(2, count("onLoadSnapshot level 3"));
        }
    }

    @Test
    public void autoDataLoadsAtSignIn() throws Exception {
        for (String channel : CHANNELS) {
            signedIn(channel, "true");
            // The trailing space matches an empty text: with auto_data and no save, the load
            // creates an empty snapshot.
            await("onLoadSnapshot ");
        }
    }

    @Test
    public void snapshotCallsBeforeSignInShowTheTip() throws Exception {
        for (String channel : CHANNELS) {
            start(channel);
            run("init");
            for (String job : new String[]{"saveSnapshot", "loadSnapshot", "showSnapshot"}) {
                // Reset, so each job's toast is checked by itself.
                ShadowToast.reset();
                if (job.equals("saveSnapshot")) {
                    run(job, "level 1");
                } else {
                    run(job);
                }
                assertEquals("Please sign in to Google Play Games first.", ShadowToast.getTextOfLatestToast());
            }
            host.settle();
            // The tip is shown, but neither a login result nor a load reaches the listener.
            assertEquals(0, count("onLoginResult") + count("onLoadSnapshot"));
        }
    }

    @Test
    public void onResumeRetriesSignIn() throws Exception {
        for (String channel : CHANNELS) {
            signedIn(channel, "false");
            run("onResume");
            host.settle();
            // onResume signs in again, so the player is reported a second time.
            assertEquals(2, count(PLAYER));
        }
    }
}
