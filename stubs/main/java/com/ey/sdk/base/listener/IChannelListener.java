package com.ey.sdk.base.listener;

import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.base.model.UserInfo;

/**
 * Stand-in for the game SDK's listener: how a channel's results reach the game.
 */
public interface IChannelListener {
    void onLoginResult(UserInfo userInfo);

    void onQueryResult(String type, boolean success);

    void onPaySuccess(EasyOrder order);

    void onPayFailed(EasyOrder order, String message);

    void onLoadSnapshot(String data);
}
