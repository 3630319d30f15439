/*
 * Checks language selection, store-name lookup and config defaults without a server. setUp calls
 * LorreRel.setup with the application, creates a plain Activity and stores it by reflection in
 * LorreRelSDK.SDK's static m_activity. Language set through the bridge changes both getLanguage
 * and the strings LorreRelUtils returns.
 */
package io.lorrerel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;

import com.unity3d.player.UnityPlayer;

import io.lorrerel.unity.plugin.LorreRelSDK;
import io.lorrerel.unity.plugin.LorreRelUnityPlugin;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LorreRelCoreTest {

    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LorreRel.getInstance().setup(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // m_activity is static, so it is set on null.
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

        // Given a Locale, getLanguage reports language and country ("ko-KR"), while the server
        // language keeps only "ko".
        LorreRel.getInstance().setLanguage(java.util.Locale.KOREA);
        assertEquals("ko-KR", LorreRel.getInstance().getLanguage());
        assertEquals("ko", LorreRelLocale.getServerLanguage(app));
    }

    @Test
    public void storeLookupIgnoresCaseAndFallsBackToNone() {
        assertEquals(LorreRelStoreType.GOOGLE, LorreRelStoreType.findByName("google"));
        assertEquals(LorreRelStoreType.GALAXY, LorreRelStoreType.findByName("GALAXY"));
        // Unknown names and null both map to NONE.
        assertEquals(LorreRelStoreType.NONE, LorreRelStoreType.findByName("apple"));
        assertEquals(LorreRelStoreType.NONE, LorreRelStoreType.findByName(null));
    }

    @Test
    public void configDefaultsBeforeInitialize() {
        // Empty, null and unknown keys all read as an empty string before initialize, and
        // getConfigs is already non-null.
        assertEquals("", LorreRelUnityPlugin.SDK.getConfig(""));
        assertEquals("", LorreRelUnityPlugin.SDK.getConfig(null));
        assertEquals("", LorreRelUnityPlugin.SDK.getConfig("missing"));
        assertNotNull(LorreRel.getInstance().getConfigs());
    }
}
