package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play Games sign-in: not signed in until signIn(), which always succeeds.
 */
public class GamesSignInClient {
    static boolean signedIn;

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(signedIn));
    }

    /**
     * Always succeeds here without any sign-in screen, while the real signIn can end
     * unauthenticated.
     */
    public Task<AuthenticationResult> signIn() {
        signedIn = true;
        return isAuthenticated();
    }
}
