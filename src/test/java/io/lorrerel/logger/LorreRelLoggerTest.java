/*
 * Checks under Robolectric that the plugin's SDK.sendLog, setLoggerUserid and characterInfo calls
 * reach NeloLog's REPORTS list or the local GameServer. Each test begins with NeloLog reset and a
 * new server on port 18765. start() then builds the Unity player activity and pumps the main
 * looper until LorreRel reports ready, so any call made before start() meets a logger that has not
 * been initialised. reports() flattens REPORTS into "LEVEL title body" strings, so one
 * assertEquals can check their order and content.
 */
package io.lorrerel.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nhncorp.nelo2.android.NeloLog;

import io.lorrerel.common.LorreRel;
import io.lorrerel.stubs.server.GameServer;
import io.lorrerel.unity.plugin.LorreRelUnityPlayerActivity;
import io.lorrerel.unity.plugin.LorreRelUnityPlugin.SDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LorreRelLoggerTest {

    private GameServer server;

    @Before
    public void setUp() {
        // NeloLog keeps its settings and REPORTS in static fields that outlive a test in the same
        // JVM; reset clears init, userId and the kept reports so no test sees another's.
        NeloLog.reset();
        // No seed file is given here, unlike LorreRelStartTest, which writes one.
        server = GameServer.start(18765, null);
    }

    @After
    public void tearDown() {
        // Stopping frees port 18765 so the next setUp can start a server on it again.
        server.stop();
    }

    @Test
    public void sendLogReportsEachLevel() {
        start();
        // The assertion below expects d, i, w and e to become DEBUG, INFO, WARN and ERROR, in call
        // order.
        for (String level : new String[]{"d", "i", "w", "e"}) {
            SDK.sendLog(level, "tag-" + level, "message " + level);
        }
        assertEquals("[DEBUG tag-d message d, INFO tag-i message i, WARN tag-w message w, ERROR tag-e message e]", reports());
        // Each Report copies NeloLog.projectId when it is created, so the value comes from the
        // init that start() triggered.
        assertEquals("lorrerel-demo", NeloLog.REPORTS.get(0).projectId);
    }

    @Test
    public void sendLogWithEmptyOrUnknownLevelIsRejected() {
        start();
        SDK.sendLog("", "tag", "empty");
        SDK.sendLog("x", "tag", "unknown");
        // "[]" is what an empty list prints, so neither the empty level nor the unknown one may
        // produce any report.
        assertEquals("[]", reports());
    }

    @Test
    public void sendLogBeforeInitSendsNothing() {
        // Before start(), NeloLog.init has not run since reset, so report() returns early and
        // nothing is kept.
        SDK.sendLog("e", "tag", "before init");
        SDK.setLoggerUserid("user-7");
        start();
        SDK.sendLog("e", "tag", "after init");
        assertEquals("[ERROR tag after init]", reports());
        // The user id set before start() is expected not to carry over to reports made after it.
        assertNull(NeloLog.REPORTS.get(0).userId);
    }

    @Test
    public void setLoggerUseridIsCarriedByLaterReports() {
        start();
        SDK.sendLog("i", "tag", "anonymous");
        SDK.setLoggerUserid("user-7");
        SDK.sendLog("w", "tag", "known");
        // Report copies NeloLog.userId at creation, so the earlier report keeps null after the id
        // is set.
        assertNull(NeloLog.REPORTS.get(0).userId);
        assertEquals("user-7", NeloLog.REPORTS.get(1).userId);
    }

    @Test
    public void characterInfoSendsLowerCasedKeysAndRejectsNonObjects() throws Exception {
        start();
        assertFalse(SDK.characterInfo("not json"));
        assertTrue(SDK.characterInfo("{\"Level\":\"10\",\"NickName\":\"Kim\"}"));

        // The log reaches the server asynchronously, so the test polls for up to 10 s and runs
        // main-looper tasks on each pass.
        long end = System.currentTimeMillis() + 10000;
        while (server.logs().isEmpty() && System.currentTimeMillis() < end) idle();
        assertEquals(1, server.logs().size());
        JSONObject log = server.logs().get(0);
        assertEquals("lorrerel-demo", log.getString("project_id"));
        assertEquals("google", log.getString("store"));
        JSONObject character = log.getJSONObject("character");
        // Exactly two keys are expected: "Level" and "NickName" arrive lower-cased as "level" and
        // "nickname", with their values unchanged.
        assertEquals(2, character.length());
        assertEquals("10", character.getString("level"));
        assertEquals("Kim", character.getString("nickname"));
    }

    private void start() {
        // setup() takes the activity through create, start and resume; readiness can depend on
        // main-looper posts, so the loop below idles until ready or until 10 s have passed.
        Robolectric.buildActivity(LorreRelUnityPlayerActivity.class).setup();
        long end = System.currentTimeMillis() + 10000;
        while (!LorreRel.getInstance().isReady() && System.currentTimeMillis() < end) idle();
        // Fails the test clearly when readiness never came within the wait.
        assertTrue(LorreRel.getInstance().isReady());
    }

    private static String reports() {
        List<String> list = new ArrayList<>();
        for (NeloLog.Report report : NeloLog.REPORTS) {
            list.add(report.level + " " + report.title + " " + report.body);
        }
        return list.toString();
    }

    private static void idle() {
        // Runs the tasks already posted to the main looper, which Robolectric does not run on its
        // own; the sleep then gives other threads time to post more.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
        }
    }
}
