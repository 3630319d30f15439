/*
 * Drives login, logout, member deletion, channel linking and Play Games features through the Unity
 * bridge facade SDK, and checks the callbacks Unity would receive. Each test starts a GameServer
 * on port 18765 and a LorreRelUnityPlayerActivity, waits for LorreRel to report ready, then makes
 * SDK calls and reads the results from UnityPlayer.SENT. await removes the first matching
 * callback, so later waits only see newer messages. success and failureCode parse the payload on
 * top of await. Results arrive asynchronously, so every wait alternates main-looper idling with
 * short sleeps.
 */
package io.lorrerel.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.unity3d.player.UnityPlayer;

import io.lorrerel.common.LinkingsQuery;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelGraphQLRequest;
import io.lorrerel.common.LorreRelNetworkListener;
import io.lorrerel.stubs.server.GameServer;
import io.lorrerel.unity.plugin.LorreRelUnityPlayerActivity;
import io.lorrerel.unity.plugin.LorreRelUnityPlugin.SDK;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Login channels run through the Unity bridge against the game-server and Play Games stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class LorreRelChannelTest {

    /**
     * Replaced each time start runs; tearDown stops whichever instance is current.
     */
    private GameServer server;
    /**
     * Host activity, used to reach the Play Games clients and to read the intents it starts.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Every Google Play sign-in in these tests returns this player, which is why the Play
        // Games test expects userid "player-1".
        GamesSignInClient.setPlayer("player-1", "Player One");
        // No seed file here; the maintenance test calls start again with its own file.
        start(null);
    }

    @After
    public void tearDown() {
        // Frees the fixed port so the next test's server can bind it.
        server.stop();
    }

    /**
     * Brings up the server and the Unity activity, then polls LorreRel.isReady every 20 ms. A
     * timeout does not fail here; the later awaits fail instead.
     */
    private void start(String seed) throws Exception {
        server = GameServer.start(18765, seed);
        activity = Robolectric.buildActivity(LorreRelUnityPlayerActivity.class).setup().get();
        // Ten-second ceiling on the readiness wait.
        long end = System.currentTimeMillis() + 10000;
        while (!LorreRel.getInstance().isReady() && System.currentTimeMillis() < end) idle(20);
        // Extra settling time so callbacks that trail setup land before SENT is cleared.
        idle(200);
        // Drops startup messages so await only matches what the test itself triggers.
        UnityPlayer.SENT.clear();
    }

    /**
     * Runs queued main-looper tasks, sleeps so background work can post more, then runs those too;
     * without the second idle, results posted during the sleep would wait for the next round.
     */
    private static void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the first Unity callback whose name starts with prefix; returns {name, message}. */
    private static String[] await(String prefix) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Holds the list's monitor for the whole scan and removal.
            synchronized (UnityPlayer.SENT) {
                for (String[] sent : UnityPlayer.SENT) {
                    if (sent[1].startsWith(prefix)) {
                        // The removal inside the for-each is followed straight by return, so
                        // iteration never continues over a changed list.
                        UnityPlayer.SENT.remove(sent);
                        // Keeps the method name and payload; index 0, the target object name, is
                        // dropped.
                        return new String[]{sent[1], sent[2]};
                    }
                }
            }
            idle(20);
        }
        // Ten seconds without a matching callback fails the test.
        throw new AssertionError("no " + prefix + " callback");
    }

    /**
     * Matching is by prefix, so an onLoginFailure is also taken here and becomes an assertion
     * failure whose message is its payload. An empty payload yields null rather than a parse
     * error.
     */
    private static JSONObject success(String prefix) throws Exception {
        String[] sent = await(prefix);
        assertEquals(sent[1], prefix + "Success", sent[0]);
        return sent[1].isEmpty() ? null : new JSONObject(sent[1]);
    }

    /**
     * Returns the payload's code field; for example a payload {"code":500,...} gives 500, as in
     * the list-refresh test.
     */
    private static int failureCode(String prefix) throws Exception {
        String[] sent = await(prefix);
        assertEquals(sent[1], prefix + "Failure", sent[0]);
        return new JSONObject(sent[1]).getInt("code");
    }

    /**
     * Checks that the member id in the callback equals LorreRel's own, and returns it so tests can
     * compare members across sessions.
     */
    private static String login(String channel) throws Exception {
        SDK.login(channel);
        JSONObject user = success("onLogin");
        assertEquals(LorreRel.getInstance().getMemberId(), user.getString("memberid"));
        return user.getString("memberid");
    }

    @Test
    public void guestLoginKeepsItsMemberAcrossLogout() throws Exception {
        // Before any login the last login type reads NONE.
        assertEquals("NONE", SDK.getLastLoginType());
        String member = login("GUEST");
        assertEquals("GUEST", SDK.getLastLoginType());

        SDK.logout();
        success("onLogout");
        // Logout resets both the last login type and the signed state.
        assertEquals("NONE", SDK.getLastLoginType());
        assertFalse(LorreRel.getInstance().isSigned());

        // The device's guest comes back as the same member, and the server still holds exactly one
        // member.
        assertEquals(member, login("GUEST"));
        assertEquals(1, server.members().size());
    }

    @Test
    public void googlePlayLoginLinksThePlayerToOneMember() throws Exception {
        SDK.login("GOOGLEPLAY");
        JSONObject user = success("onLogin");
        assertEquals("player-1", user.getString("userid"));
        assertEquals("GOOGLEPLAY", SDK.getLastLoginType());
        // Gives state updated after the login callback 300 ms to settle before isLinked reads it.
        idle(300);
        assertTrue(SDK.isLinked("GOOGLEPLAY"));

        SDK.logout();
        success("onLogout");
        // Logout also signs the player out of Play Games.
        assertFalse(PlayGames.getGamesSignInClient(activity).isAuthenticated());
        // Signing the same player in again maps to the same member, still the only one on the
        // server.
        assertEquals(user.getString("memberid"), login("GOOGLEPLAY"));
        assertEquals(1, server.members().size());
    }

    @Test
    public void channelWithoutModuleAnswers2001() throws Exception {
        // A channel with no module fails with CODE_AUTH_CHANNEL_IS_NOT_SETTING and leaves no login
        // type recorded.
        SDK.login("FACEBOOK");
        assertEquals(LorreRelChannelError.CODE_AUTH_CHANNEL_IS_NOT_SETTING, failureCode("onLogin"));
        assertEquals("NONE", SDK.getLastLoginType());
    }

    @Test
    public void deleteMemberMakesTheNextGuestANewMember() throws Exception {
        String member = login("GUEST");
        // After deletion the next guest login is given a different member id.
        SDK.deleteMember();
        success("onDeleteMember");
        assertEquals("NONE", SDK.getLastLoginType());
        assertNotEquals(member, login("GUEST"));
    }

    @Test
    public void linkingFromGuestAndItsRules() throws Exception {
        // Linking before any login fails with the local-user error.
        SDK.createLinking("GOOGLEPLAY");
        assertEquals(LorreRelChannelError.CODE_AUTH_LOCALUSER_UNKNOWN_ERROR, failureCode("onCreateLinking"));

        String guest = login("GUEST");
        // NAVER is rejected as not set, while GOOGLEPLAY links to the guest's own member.
        SDK.createLinking("NAVER");
        assertEquals(LorreRelChannelError.CODE_AUTH_CHANNEL_IS_NOT_SETTING, failureCode("onCreateLinking"));
        SDK.createLinking("GOOGLEPLAY");
        assertEquals(guest, success("onCreateLinking").getString("memberid"));
        assertTrue(SDK.isLinked("GOOGLEPLAY"));
        assertFalse(SDK.isLinked("NAVER"));
        assertEquals("[\"GOOGLEPLAY\"]", SDK.getLinkedList());

        // The linked player now signs in to the guest's member; it can neither link nor unlink itself.
        SDK.logout();
        success("onLogout");
        // The Play Games login now resolves to the guest's member because of the link.
        assertEquals(guest, login("GOOGLEPLAY"));
        idle(300);
        SDK.createLinking("GOOGLEPLAY");
        assertEquals(LorreRelChannelError.CODE_AUTH_LINKING_ONLY_GUEST, failureCode("onCreateLinking"));
        SDK.deleteLinking("GOOGLEPLAY");
        assertEquals(LorreRelChannelError.CODE_AUTH_UNLINKING_INVALID_CHANNELTYPE, failureCode("onDeleteLinking"));

        SDK.logout();
        success("onLogout");
        assertEquals(guest, login("GUEST"));
        idle(300);
        // Unlinking the GUEST channel is refused; unlinking GOOGLEPLAY from the guest succeeds and
        // empties the list.
        SDK.deleteLinking("GUEST");
        assertEquals(LorreRelChannelError.CODE_AUTH_UNLINKING_ONLY_SOCIAL, failureCode("onDeleteLinking"));
        SDK.deleteLinking("GOOGLEPLAY");
        success("onDeleteLinking");
        assertFalse(SDK.isLinked("GOOGLEPLAY"));
        assertEquals("[]", SDK.getLinkedList());
    }

    @Test
    public void linkingAnswersWhenTheListRefreshFails() throws Exception {
        login("GUEST");
        SDK.createLinking("GOOGLEPLAY");
        success("onCreateLinking");
        // Swaps LorreRel's private graphQLRequest for one whose linkings query always fails with
        // 500, keeping the real API URL for every other call.
        Field field = LorreRel.class.getDeclaredField("graphQLRequest");
        field.setAccessible(true);
        field.set(LorreRel.getInstance(), new LorreRelGraphQLRequest(activity.getString(io.lorrerel.common.R.string.lorrerel_api_url)) {
            // Only linkings is overridden; the failure is reported synchronously to the listener.
            @Override
            public void linkings(LorreRelNetworkListener<LinkingsQuery.Data> l) {
                l.onFailure(new LorreRelError(500, "linkings unavailable"));
            }
        });
        // Both unlink and link surface the 500 from the failing list refresh as their failure
        // code.
        SDK.deleteLinking("GOOGLEPLAY");
        assertEquals(500, failureCode("onDeleteLinking"));
        SDK.createLinking("GOOGLEPLAY");
        assertEquals(500, failureCode("onCreateLinking"));
    }

    @Test
    public void achievementsAndLeaderboardsGoToPlayGames() throws Exception {
        login("GOOGLEPLAY");
        SDK.unlockAchievement("ach_first");
        // Increments of 2 and 3 add up to currentSteps 5 in the loaded list below.
        SDK.incrementAchievement("ach_steps", "2");
        SDK.incrementAchievement("ach_steps", "3");
        // The best score stays 1500; the later 900 does not lower it.
        SDK.submitScoreLeaderboard("lb_score", "1500");
        SDK.submitScoreLeaderboard("lb_score", "900");
        assertEquals(Long.valueOf(1500), PlayGames.getLeaderboardsClient(activity).getBestScore("lb_score"));

        SDK.loadAchievement();
        String[] sent = await("onLoadAchievement");
        assertEquals("onLoadAchievementSuccess", sent[0]);
        assertEquals("[{\"id\":\"ach_first\",\"unlocked\":true,\"currentSteps\":0},{\"id\":\"ach_steps\",\"unlocked\":false,\"currentSteps\":5}]", sent[1]);

        SDK.showAchievement();
        idle(50);
        // Each show call starts a Play Games intent with this action.
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(activity).getNextStartedActivity().getAction());
        SDK.showLeaderboard();
        idle(50);
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", shadowOf(activity).getNextStartedActivity().getAction());

        SDK.logout();
        success("onLogout");
        // After logout, loading achievements fails with CODE_AUTH_ACHEIVEMENT_ERROR.
        SDK.loadAchievement();
        assertEquals(LorreRelChannelError.CODE_AUTH_ACHEIVEMENT_ERROR, failureCode("onLoadAchievement"));
    }

    @Test
    public void loginReportsMaintenanceOrUpdateInsteadOfSuccess() throws Exception {
        JSONObject seed;
        // The \A delimiter makes next() return the whole stream as one string.
        try (InputStream in = GameServer.class.getResourceAsStream("/lorrerel-seed.json")) {
            seed = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        File file = File.createTempFile("seed", ".json");
        // One temp file is rewritten and reused for both server runs.
        file.deleteOnExit();

        // With maintenance on for the google store, login answers onMainternance.
        seed.getJSONObject("maintenance").getJSONObject("store").put("google", "1");
        Files.write(file.toPath(), seed.toString().getBytes("UTF-8"));
        // start replaces the server and activity so the rewritten seed is read.
        start(file.getPath());
        SDK.login("GUEST");
        // await("on") takes the very first callback of any kind, so this also shows no success
        // came before it.
        assertEquals("onMainternance", await("on")[0]);

        seed.getJSONObject("maintenance").getJSONObject("store").put("google", "0");
        // With maintenance off and an update entry added, login answers onNeedUpdate instead of
        // success.
        seed.put("update", new JSONObject().put("store_id", "").put("version", "9.0.0").put("version_code", "999").put("is_force", false));
        Files.write(file.toPath(), seed.toString().getBytes("UTF-8"));
        start(file.getPath());
        SDK.login("GUEST");
        String[] sent = await("on");
        assertEquals("onNeedUpdate", sent[0]);
        // resultPayload is a JSON string inside the JSON message, hence the nested parse; it
        // carries the user that did sign in.
        JSONObject user = new JSONObject(new JSONObject(sent[1]).getString("resultPayload"));
        assertEquals(LorreRel.getInstance().getMemberId(), user.getString("memberid"));
    }
}
