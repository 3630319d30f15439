/*
 * Stand-in for Google Play Games' GamesSignInClient: not the real library. signIn signs in the one
 * player that the caller set with setPlayer (no account, no UI, no sign-in service) and fails while
 * none is set; requestServerSideAccess makes a new one-time code for the signed-in player.
 */
package com.google.android.gms.games;

import java.util.UUID;

public class GamesSignInClient {
    static final GamesSignInClient INSTANCE = new GamesSignInClient();

    private static volatile Player player;

    private volatile boolean authenticated;

    /** The player that signIn signs in. */
    public static void setPlayer(String playerId, String displayName) {
        player = new Player(playerId, displayName);
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void signIn(PlayGames.Callback<Player> callback) {
        Player signedIn = player;
        authenticated = signedIn != null;
        PlayGames.answer(callback, signedIn, signedIn == null ? new IllegalStateException("no player on this device") : null);
    }

    public void requestServerSideAccess(PlayGames.Callback<String> callback) {
        PlayGames.answer(callback, UUID.randomUUID().toString(), PlayGames.notSignedIn());
    }

    public void signOut(PlayGames.Callback<Void> callback) {
        authenticated = false;
        PlayGames.answer(callback, null, null);
    }
}
