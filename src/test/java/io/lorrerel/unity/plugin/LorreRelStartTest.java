/*
 * Drives LorreRelUnityPlayerActivity under Robolectric against a local GameServer fed a seed JSON,
 * and checks what the SDK sends to Unity through UnityPlayer.SENT. start() reads the bundled
 * /lorrerel-seed.json, optionally replaces one top-level key, and writes the result to a temp file
 * whose path goes to the server. It then builds the activity and pumps the main looper until
 * LorreRel is ready. start() clears SENT before building, so only the latest start's messages
 * count; stop() shuts the server down and empties SENT after each test.
 */
package io.lorrerel.unity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelPurchaseInfo;
import io.lorrerel.common.LorreRelPurchaseListener;
import io.lorrerel.stubs.server.GameServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LorreRelStartTest {
    private GameServer server;

    @After
    public void stop() {
        server.stop();
        UnityPlayer.SENT.clear();
    }

    /** Starts the server on the default seed (one part replaced when key is given), then the activity. */
    private LorreRelUnityPlayerActivity start(String key, String json) throws Exception {
        // The "\\A" delimiter makes Scanner return the whole stream as one token, which is the
        // entire resource text.
        JSONObject seed = new JSONObject(new Scanner(getClass().getResourceAsStream("/lorrerel-seed.json"), "UTF-8")
                .useDelimiter("\\A").next());
        // put replaces the key's whole value; the tests pass single-quoted text with unquoted
        // keys, which org.json's parser accepts.
        if (key != null) seed.put(key, new JSONObject(json));
        File file = File.createTempFile("seed", ".json");
        // The temp file is removed when the JVM exits, not when the test ends.
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(seed.toString().getBytes("UTF-8"));
        }
        server = GameServer.start(18765, file.getPath());
        // Clearing here, before the activity is built, keeps messages from an earlier start in the
        // same test out of the list.
        UnityPlayer.SENT.clear();
        LorreRelUnityPlayerActivity activity = Robolectric.buildActivity(LorreRelUnityPlayerActivity.class).setup().get();
        // Waits up to 400 × 25 ms, about 10 s; it does not fail on timeout, and callers assert
        // readiness where they need it.
        for (int i = 0; i < 400 && !LorreRel.getInstance().isReady(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One more idle runs any main-looper task posted after the loop's last check.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The Unity messages so far, as "object method". */
    private List<String> sent() {
        List<String> list = new ArrayList<>();
        // Each SENT entry is an array of target object, method and payload; the tests read index 2
        // as the JSON payload.
        for (String[] m : UnityPlayer.SENT) list.add(m[0] + " " + m[1]);
        return list;
    }

    @Test
    public void startSetsUpAndForwardsActivityResults() throws Exception {
        LorreRelUnityPlayerActivity activity = start(null, null);
        // The activity built by start() is expected to be the one LorreRelSDK holds.
        assertSame(activity, LorreRelSDK.SDK.m_activity);
        assertTrue(LorreRel.getInstance().isReady());
        // "60" is the max_level the test expects from the unmodified default seed.
        assertEquals("60", LorreRelUnityPlugin.SDK.getConfig("max_level"));
        // A normal start is expected to send Unity nothing.
        assertEquals("[]", sent().toString());

        final List<String> results = new ArrayList<>();
        LorreRel.getInstance().setPurchaseListener(new LorreRelPurchaseListener() {
            public void onSuccess(LorreRelPurchaseInfo info) { results.add("success"); }
            public void onFailure(LorreRelError error) { results.add("failure"); }
            public void onCancel() { results.add("cancel"); }
        });
        activity.onActivityResult(4275, Activity.RESULT_OK, null);
        activity.onActivityResult(1234, Activity.RESULT_OK, null);
        // Only request code 4275 is forwarded to the purchase listener: RESULT_OK with null data
        // there gives onCancel, and 1234 adds nothing, so exactly one entry remains.
        assertEquals("[cancel]", results.toString());
    }

    @Test
    public void maintenanceAndUpdateReachUnity() throws Exception {
        // Replaces the seed's maintenance part with a store entry, a notice URL on the test
        // server's port and one default English message.
        start("maintenance", "{store: {google: '1'}, url: 'http://127.0.0.1:18765/notice',"
                + " message: [{lang: 'en', value: 'Closed for repairs', default: true}]}");
        // Exactly one message is expected, with the method name exactly as the SDK spells it.
        assertEquals("[LorreRelAndroidManager onMainternance]", sent().toString());
        JSONObject status = new JSONObject(UnityPlayer.SENT.get(0)[2]);
        assertEquals("Closed for repairs", status.getString("message"));
        assertEquals("http://127.0.0.1:18765/notice", status.getString("url"));

        // start clears SENT again, so only the update message from this second start remains.
        start("update", "{store_id: '', version: '9.9.9', version_code: '99', is_force: true}");
        assertEquals("[LorreRelAndroidManager onNeedUpdate]", sent().toString());
        status = new JSONObject(UnityPlayer.SENT.get(0)[2]);
        assertEquals("9.9.9", status.getString("updateAppVersion"));
        // org.json's getInt accepts a number or a numeric string, so 99 matches either way the
        // payload holds it.
        assertEquals(99, status.getInt("updateAppVersionCode"));
        assertTrue(status.getBoolean("isForce"));
    }

    @Test
    public void adCallsAsWritten() throws Exception {
        start(null, null);
        // Without the ad modules these calls change and send nothing (a null addAd type would
        // throw only with the module present).
        LorreRelUnityPlugin.SDK.setAdjustData("{\"revenue\": 1}");
        LorreRelUnityPlugin.SDK.addAd(null);
        LorreRelUnityPlugin.SDK.tracking("purchase", "{}");
        LorreRelUnityPlugin.SDK.setSandbox(true);
        assertNull(LorreRelSDK.SDK.adjustDatas);
        assertEquals("[]", sent().toString());
    }
}
