package com.google.android.gms.games;

import android.app.Activity;

/**
 * Stand-in for Play Games Services (play-services-games-v2, not served): hands out the stand-in clients.
 */
public final class PlayGames {
    private PlayGames() {
    }

    /**
     * The activity is ignored in this stub, while the real clients are bound to it.
     */
    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity) {
        return new SnapshotsClient();
    }
}
