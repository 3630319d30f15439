/*
 * Stand-in for Google Play Games' GamesSignInClient: not the real library. signIn signs in one fixed
 * local test player (no account, no UI, no sign-in service); the server access token is made up here.
 */
package com.google.android.gms.games;

public class GamesSignInClient {
    static final GamesSignInClient INSTANCE = new GamesSignInClient();

    private static final Player TEST_PLAYER = new Player("local-test-player-1", "Test Player");
    private static final String TEST_TOKEN = "local-test-token-1";

    private volatile boolean authenticated;

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void signIn(PlayGames.Callback<Player> callback) {
        authenticated = true;
        PlayGames.answer(callback, TEST_PLAYER, null);
    }

    public void requestServerSideAccess(PlayGames.Callback<String> callback) {
        PlayGames.answer(callback, TEST_TOKEN, PlayGames.notSignedIn());
    }

    public void signOut(PlayGames.Callback<Void> callback) {
        authenticated = false;
        PlayGames.answer(callback, null, null);
    }
}
