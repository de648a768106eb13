/*
 * Signs the player into Play Games and reports a UserInfo to the channel listener. signIn first
 * asks whether the player is already authenticated and shows the interactive sign-in only when
 * not. Both paths meet in onSignedIn, which loads the current player and also informs
 * GoogleSaveGame. gamesSignInClient and activity must be set before signIn is called. Every path
 * ends in one onLoginResult call when a listener is set, with an empty UserInfo on failure.
 */
package com.ey.sdk.google.pay.games.signin;

import android.app.Activity;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.listener.IChannelListener;
import com.ey.sdk.base.model.UserInfo;
import com.ey.sdk.google.pay.tools.GoogleSaveGame;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;

// google play game 登入
public class PlayGamesHelper {
    public Activity activity;
    public IChannelListener channelListener;
    public GamesSignInClient gamesSignInClient;

    public void signIn() {
        gamesSignInClient.isAuthenticated().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                onSignedIn();
                return;
            }
            gamesSignInClient.signIn().addOnCompleteListener(signInTask -> {
                if (signInTask.isSuccessful() && signInTask.getResult().isAuthenticated()) {
                    onSignedIn();
                } else {
                    Log.e("google play game signIn failed");
                    notifyLogin(new UserInfo());
                }
            });
        });
    }

    // 已登入: 取当前玩家
    private void onSignedIn() {
        PlayGames.getPlayersClient(activity).getCurrentPlayer().addOnCompleteListener(task -> {
            UserInfo userInfo = new UserInfo();
            if (task.isSuccessful()) {
                Player player = task.getResult();
                userInfo.setUserID(player.getPlayerId());
                userInfo.setUserName(player.getDisplayName());
                Log.d("google play game signIn success: " + userInfo);
                GoogleSaveGame.getInstance().onSignedIn(channelListener);
            } else {
                Log.e("getCurrentPlayer failed: " + task.getException());
            }
            // Login is reported even when loading the player fails, in which case it carries an
            // empty UserInfo; GoogleSaveGame is informed only on success.
            notifyLogin(userInfo);
        });
    }

    private void notifyLogin(UserInfo userInfo) {
        if (channelListener != null) {
            channelListener.onLoginResult(userInfo);
        }
    }
}
