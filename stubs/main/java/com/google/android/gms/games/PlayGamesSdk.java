package com.google.android.gms.games;

import android.content.Context;

/**
 * Stand-in for Play Games Services (play-services-games-v2, not served): nothing to set up.
 */
public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    /**
     * Does nothing here, while the real initialize sets up the Play Games Services SDK.
     */
    public static void initialize(Context context) {
    }
}
