package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play Games players: one local player, once signed in.
 */
public class PlayersClient {
    public Task<Player> getCurrentPlayer() {
        if (!GamesSignInClient.signedIn) {
            return Tasks.forException(new IllegalStateException("Sign-in required"));
        }
        // Gives a fixed player here, while the real client returns the signed-in account's own
        // player.
        return Tasks.forResult(new Player("g01234567890", "Local Player"));
    }
}
