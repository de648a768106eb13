package com.ey.sdk.base.plugin.itf.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ey.sdk.base.listener.IChannelListener;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.base.model.EasyParams;

/**
 * Stand-in for the game SDK's channel base class: every method that a channel overrides, doing nothing.
 */
public abstract class IBChannel {
    public void onCreate(Activity activity) {
    }

    public void setChannelListener(IChannelListener listener) {
    }

    public void init(Context context, EasyParams params) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void login() {
    }

    public void pay(EasyOrder order) {
    }

    public void queryProducts() {
    }

    public void querySubStatus() {
    }

    public String getProductInfo() {
        return null;
    }

    public String getAllSubInfo() {
        return null;
    }

    public void reqEntitledStatus() {
    }

    public String queryEntitledStatus() {
        return null;
    }

    public void saveSnapshot(String data) {
    }

    public void loadSnapshot() {
    }

    public void showSnapshot() {
    }

    public void showReviewAlert() {
    }

    public void shareText(String text) {
    }

    public void skipSub() {
    }

    public void startAppStore(String packageName) {
    }
}
