package io.lorrerel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import com.unity3d.player.UnityPlayer;

import io.lorrerel.channel.LorreRelUserInfo;
import io.lorrerel.unity.plugin.LorreRelSDK;
import io.lorrerel.unity.plugin.LorreRelUnityPlugin;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LorreRelCoreTest {

    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LorreRel.getInstance().setup(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Field field = LorreRelSDK.SDK.class.getDeclaredField("m_activity");
        field.setAccessible(true);
        field.set(null, activity);
        UnityPlayer.SENT.clear();
    }

    @Test
    public void languageThroughBridgeDrivesStrings() {
        LorreRelUnityPlugin.SDK.setLanguage(1); // LOCALE_ENGLISH
        assertEquals("en", LorreRelUnityPlugin.SDK.getLanguage());
        assertEquals(app.getString(R.string.common_check_network), LorreRelUtils.getStringByRes(R.string.common_check_network));

        // Any other value selects Korean; the choice is persisted and read by both overloads.
        LorreRelUnityPlugin.SDK.setLanguage(7);
        assertEquals("ko", LorreRelUnityPlugin.SDK.getLanguage());
        assertEquals("네트워크 연결을 확인해 주세요.", LorreRelUtils.getStringByRes(app, R.string.common_check_network));
        assertEquals("쿠폰이 사용되었습니다.", LorreRelUtils.getStringByRes(R.string.coupon_success));

        LorreRel.getInstance().setLanguage(java.util.Locale.KOREA);
        assertEquals("ko-KR", LorreRel.getInstance().getLanguage());
        assertEquals("ko", LorreRelLocale.getServerLanguage(app));
    }

    @Test
    public void storeLookupIgnoresCaseAndFallsBackToNone() {
        assertEquals(LorreRelStoreType.GOOGLE, LorreRelStoreType.findByName("google"));
        assertEquals(LorreRelStoreType.ONE, LorreRelStoreType.findByName("one"));
        assertEquals(LorreRelStoreType.GALAXY, LorreRelStoreType.findByName("GALAXY"));
        assertEquals(LorreRelStoreType.NONE, LorreRelStoreType.findByName("apple"));
        assertEquals(LorreRelStoreType.NONE, LorreRelStoreType.findByName(""));
        assertEquals(LorreRelStoreType.NONE, LorreRelStoreType.findByName(null));
    }

    @Test
    public void preferencesRoundTripPerFile() {
        LorreRelSharedPref.set(app, "name_a", "key_s", "v");
        LorreRelSharedPref.set(app, "name_a", "key_b", true);
        LorreRelSharedPref.set(app, "name_a", "key_l", 19000L);
        LorreRelSharedPref.set(app, "name_b", "key_s", "other");
        assertEquals("v", LorreRelSharedPref.get(app, "name_a", "key_s", ""));
        assertTrue(LorreRelSharedPref.get(app, "name_a", "key_b", false));
        assertEquals(19000L, LorreRelSharedPref.get(app, "name_a", "key_l", 0L));

        LorreRelSharedPref.remove(app, "name_a", "key_s");
        assertEquals("d", LorreRelSharedPref.get(app, "name_a", "key_s", "d"));
        assertTrue(LorreRelSharedPref.get(app, "name_a", "key_b", false));

        LorreRelSharedPref.clear(app, "name_a");
        assertEquals(0L, LorreRelSharedPref.get(app, "name_a", "key_l", 0L));
        assertEquals("other", LorreRelSharedPref.get(app, "name_b", "key_s", ""));
    }

    @Test
    public void graphQLIdIsTheBareId() {
        String global = Base64.encodeToString("Member:5f1c:2".getBytes(), Base64.NO_WRAP);
        assertEquals("5f1c:2", LorreRelUtils.getGraphQLId(global));
    }

    @Test
    public void updateStatusJsonReadBackByBridgeShowsPopupAndResumesLogin() throws Exception {
        LorreRelUserInfo user = new LorreRelUserInfo("uid", "name", "", "", "tok");
        user.setMemberid("m1");
        LorreRelAppStatus status = new LorreRelAppStatus("please update", "1.0", "1.1", 10, 11, false);
        status.setResultPayload(user.toJSONString());
        JSONObject json = new JSONObject(status.toJSONString());
        assertEquals("needupdate", json.getString("type"));

        LorreRelUnityPlugin.SDK.showAppStatusPopup(status.toJSONString());
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("please update", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String[] sent = UnityPlayer.SENT.get(UnityPlayer.SENT.size() - 1);
        assertEquals("onLoginSuccess", sent[1]);
        assertEquals(user.toJSONString(), sent[2]);
    }

    @Test
    public void maintenanceStatusJsonReadBackByBridge() throws Exception {
        LorreRelAppStatus status = new LorreRelAppStatus("closed", "http://127.0.0.1:18765/m");
        assertEquals("maintenance", new JSONObject(status.toJSONString()).getString("type"));

        LorreRelUnityPlugin.SDK.showAppStatusPopup(status.toJSONString());
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("closed", shadowOf(dialog).getMessage().toString());
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onAppClose", UnityPlayer.SENT.get(UnityPlayer.SENT.size() - 1)[1]);
    }

    @Test
    public void configDefaultsBeforeInitialize() {
        assertEquals("", LorreRelUnityPlugin.SDK.getConfig(""));
        assertEquals("", LorreRelUnityPlugin.SDK.getConfig(null));
        assertEquals("", LorreRelUnityPlugin.SDK.getConfig("missing"));
        assertNotNull(LorreRel.getInstance().getConfigs());
    }
}
