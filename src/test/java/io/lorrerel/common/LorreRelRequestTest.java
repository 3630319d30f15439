/*
 * Tests LorreRel's setup, app-status checks, coupons, guest sign-in and plain REST error handling
 * against a GameServer started on the port of the configured API URL. startAndSetup writes an
 * optional seed JSON to the cache directory, starts the server with it, runs setup with a listener
 * that records update and maintenance answers, and idles until LorreRel is ready or a toast
 * appears. Every listener appends a short string to calls, and await(n) idles until there are
 * exactly n entries, so tests assert answers by index in arrival order. Because LorreRel is a
 * singleton, tests call setup again rather than building new instances.
 */
package io.lorrerel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import io.lorrerel.stubs.server.GameServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LorreRelRequestTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String url = app.getString(R.string.lorrerel_api_url);
    private final int port = Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
    /**
     * Answers from every listener land here in arrival order; startAndSetup clears it.
     */
    private final List<String> calls = new ArrayList<>();
    private GameServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void setupInitializesAndConfigsAreRead() {
        startAndSetup(null);

        assertTrue(LorreRel.getInstance().isReady());
        // Setup persists the API domain in shared preferences under this name and key.
        assertEquals(url, LorreRelSharedPref.get(app, "name_gamepotdevice", "key_domain", ""));
        assertEquals("on", LorreRel.getInstance().getConfig("event_banner"));
        assertEquals("60", LorreRel.getInstance().getConfigs().optString("max_level"));
        // An unknown config key yields an empty string, not null.
        assertEquals("", LorreRel.getInstance().getConfig("missing"));
    }

    @Test
    public void appSignatureMustBeAmongTheHashKeys() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // Replaces the app's signatures with one whose key hash is not among the seed's hash keys.
        info.signatures = new Signature[]{new Signature("0102")};
        shadowOf(app.getPackageManager()).installPackage(info);
        startAndSetup(null);
        // Setup shows this toast and stays not ready; startAndSetup's wait loop ends on the toast.
        assertEquals(app.getString(R.string.initialize_invalid_hash), ShadowToast.getTextOfLatestToast());
        assertFalse(LorreRel.getInstance().isReady());
        checkAppStatus();
        // After a refused signature the status check fails with code 1.
        assertEquals("failure 1", calls.get(calls.size() - 1));

        // A key hash is Base64 of the SHA-1 of the signing certificate.
        JSONObject seed = defaultSeed();
        String key = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(new byte[]{1, 2}));
        // hash_key is a comma-separated list, so appending the computed key makes the signature
        // accepted.
        seed.getJSONObject("project").put("hash_key", seed.getJSONObject("project").getString("hash_key") + "," + key);
        startAndSetup(seed);
        assertTrue(LorreRel.getInstance().isReady());
    }

    @Test
    public void checkAppStatusAnswersSuccessMaintenanceUpdateAndNotReady() throws Exception {
        startAndSetup(null);
        checkAppStatus();
        // Index 0 because startAndSetup cleared calls and setup itself recorded nothing.
        assertEquals("success", calls.get(0));

        // Maintenance in the persisted language; setup's listener hears it during initialize too.
        JSONObject seed = defaultSeed();
        // Setting the google store's maintenance value puts the app under maintenance.
        seed.getJSONObject("maintenance").getJSONObject("store").put("google", "1");
        // The language is set before setup so the maintenance message comes back in it.
        LorreRel.getInstance().setLanguage(java.util.Locale.KOREAN);
        startAndSetup(seed);
        // The setup listener hears maintenance while setup runs, before any explicit check.
        assertEquals("setup maintenance 서버 점검 중입니다.", calls.get(0));
        checkAppStatus();
        assertEquals("maintenance 서버 점검 중입니다.", calls.get(1));

        // Update for every store by version name: the app's version differs from the server's.
        seed = defaultSeed();
        seed.getJSONObject("update").put("store_id", "").put("version", "9.9.9").put("version_code", "next").put("is_force", true);
        startAndSetup(seed);
        // "true true" means the message contains the server's version and the update is forced.
        assertEquals("setup update true true", calls.get(0));
        checkAppStatus();
        assertEquals("update true true", calls.get(1));

        // Without a server initialize fails and the check reports failure 1.
        server.stop();
        // Cleared so tearDown does not stop a stopped server.
        server = null;
        // Setup without a listener; initialize then fails because nothing is listening on the
        // port.
        LorreRel.getInstance().setup(app);
        checkAppStatus();
        // The last entry is read because earlier entries from this test remain in calls.
        assertEquals("failure 1", calls.get(calls.size() - 1));
    }

    @Test
    public void couponSucceedsForSeededCodeAndFailsForUnknownOne() {
        startAndSetup(null);
        guestLogin();

        // The three-argument form also sends userData, which the server records along with the
        // code.
        LorreRel.getInstance().coupon("WELCOME2024", "level10", listener());
        await(1);
        assertEquals("success " + app.getString(R.string.coupon_success), calls.get(0));
        assertEquals("WELCOME2024", server.couponsUsed().get(0).optString("code"));
        assertEquals("level10", server.couponsUsed().get(0).optString("userData"));

        // The two-argument form sends no userData; an unknown code answers 404 and records no use.
        LorreRel.getInstance().coupon("NOPE", listener());
        await(2);
        assertEquals("failure 404", calls.get(1));
        assertEquals(1, server.couponsUsed().size());
    }

    @Test
    public void guestWithUnknownStoredMemberGets406AndANewMember() {
        startAndSetup(null);
        // A stored guest member id that the server does not know.
        LorreRelSharedPref.set(app, "name_gamepotcommon", "key_guestmemberid", "999");

        String memberId = guestLogin();

        // The server rejects the stored id and creates a member, whose new id replaces the stored
        // one.
        assertNotEquals("999", memberId);
        assertEquals(memberId, LorreRelSharedPref.get(app, "name_gamepotcommon", "key_guestmemberid", ""));
        // Only the new member exists; the rejected id created nothing.
        assertEquals(1, server.members().size());
        assertEquals("guest", server.members().get(0).optString("channel"));
        assertTrue(LorreRel.getInstance().isSigned());
    }

    @Test
    public void restFailuresReachListenerOnMainThread() {
        // The server is started without setup, so these requests run without LorreRel being ready.
        server = GameServer.start(port, null);

        // Non-2xx answers: an unknown path, and the licence server, which always refuses.
        new LorreRelRestfulRequest(url, false).get("/nothing", null, listener());
        await(1);
        assertEquals("failure 404", calls.get(0));
        // The licence request goes to the server's /license path.
        new LorreRelLicenseRestfulRequest(url + "/license", "lorrerel-demo", true).get("/config", null, listener());
        await(2);
        assertEquals("failure 403", calls.get(1));

        // I/O failure: nothing listens any more.
        server.stop();
        server = null;
        // With nothing listening, the post fails with I/O error code 3001, still delivered on the
        // main thread as the listener checks.
        new LorreRelRestfulRequest(url, false).post("/log", "{}", listener());
        await(3);
        assertEquals("failure 3001", calls.get(2));
    }

    private void startAndSetup(JSONObject seed) {
        // Cleared first so every test indexes this setup's answers from 0.
        calls.clear();
        String seedFile = null;
        if (seed != null) {
            File file = new File(app.getCacheDir(), "seed.json");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(seed.toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Any write error fails the test at once rather than starting the server without
                // the seed.
                throw new AssertionError(e);
            }
            seedFile = file.getPath();
        }
        // seedFile stays null without a seed, so the server uses its default data.
        server = GameServer.start(port, seedFile);
        LorreRel.getInstance().setup(app, new LorreRelAppStatusListener() {
            @Override
            public void onNeedUpdate(LorreRelAppStatus status) {
                calls.add("setup update " + status.getMessage().contains("9.9.9") + " " + status.isForce());
            }

            @Override
            public void onMainternance(LorreRelAppStatus status) {
                calls.add("setup maintenance " + status.getMessage());
            }
        });
        // Reset so the wait loop stops only on a toast shown by this setup.
        ShadowToast.reset();
        // Waits at most 10 s; ending on a toast lets a failed setup return without waiting out the
        // timeout.
        long end = System.currentTimeMillis() + 10000;
        while (!LorreRel.getInstance().isReady() && ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) idle();
    }

    private String guestLogin() {
        // A one-element array lets the anonymous listener hand the id back.
        final String[] memberId = new String[1];
        // doGuest needs an Activity, so a plain one is built and set up.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LorreRel.getInstance().doGuest(activity, "guest", new LorreRelListener<String>() {
            @Override
            public void onSuccess(String id) {
                memberId[0] = id;
            }

            @Override
            public void onFailure(LorreRelError error) {
                // A failure throws inside the looper's idle call and so fails the test.
                throw new AssertionError(error.toString());
            }
        });
        // Waits at most 10 s; returns null if no member id arrived by then.
        long end = System.currentTimeMillis() + 10000;
        while (memberId[0] == null && System.currentTimeMillis() < end) idle();
        return memberId[0];
    }

    private void checkAppStatus() {
        // The size is read before the call so await waits for exactly one more entry.
        int size = calls.size();
        LorreRel.getInstance().checkAppStatus(new LorreRelAppStatusResultListener() {
            @Override
            public void onNeedUpdate(LorreRelAppStatus status) {
                calls.add("update " + status.getMessage().contains("9.9.9") + " " + status.isForce());
            }

            @Override
            public void onMainternance(LorreRelAppStatus status) {
                calls.add("maintenance " + status.getMessage());
            }

            @Override
            public void onSuccess() {
                calls.add("success");
            }

            @Override
            public void onFailure(LorreRelError error) {
                calls.add("failure " + error.getCode());
            }
        });
        await(size + 1);
    }

    private <T> LorreRelListener<T> listener() {
        return new LorreRelListener<T>() {
            @Override
            public void onSuccess(T result) {
                // Each callback asserts it runs on the main looper's thread; a failed assert
                // surfaces through idle.
                assertTrue(Looper.getMainLooper().isCurrentThread());
                calls.add("success " + result);
            }

            @Override
            public void onFailure(LorreRelError error) {
                assertTrue(Looper.getMainLooper().isCurrentThread());
                calls.add("failure " + error.getCode());
            }
        };
    }

    private void await(int count) {
        long end = System.currentTimeMillis() + 10000;
        while (calls.size() < count && System.currentTimeMillis() < end) idle();
        // Exact equality also fails when more callbacks than expected arrived.
        assertEquals(count, calls.size());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // The sleep gives background request threads time to answer before the next idle.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject defaultSeed() throws Exception {
        try (InputStream in = GameServer.class.getResourceAsStream("/lorrerel-seed.json")) {
            // The "\A" delimiter makes the whole resource one token, so next() reads the full seed
            // file.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }
}
