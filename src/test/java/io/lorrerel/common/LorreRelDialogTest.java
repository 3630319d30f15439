/*
 * Opens each SDK dialog through the Unity bridge facade SDK and checks what it shows and sends
 * back. It covers web views and their headers, the JavaScript bridge, notices with their one-day
 * rule, app-status alerts, the agree dialog, and the channel login dialog with permission results.
 * setUp starts a GameServer on port 18765 and the Unity activity, then waits until LorreRel is
 * ready and has fetched the ncp project id used in dashboard URLs. Views are found by the numeric
 * ids the dialogs assign and clicked through click, which idles the main looper afterwards.
 * awaitDialog waits for a new latest dialog while the server answers.
 */
package io.lorrerel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.PageIndicatorView;
import com.unity3d.player.UnityPlayer;

import io.lorrerel.channel.LorreRelChannelLoginDialog;
import io.lorrerel.stubs.server.GameServer;
import io.lorrerel.unity.plugin.LorreRelUnityPlayerActivity;
import io.lorrerel.unity.plugin.LorreRelUnityPlugin.SDK;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The dialogs as Unity opens them through the bridge, against the game-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LorreRelDialogTest {

    /**
     * Same host and port as the server started in setUp.
     */
    private static final String API = "http://127.0.0.1:18765";
    private GameServer server;
    private LorreRelUnityPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start(18765, null);
        activity = Robolectric.buildActivity(LorreRelUnityPlayerActivity.class).setup().get();
        // Dashboard links need the ncp project id, which setup fetches after initialize.
        Field ncp = LorreRel.class.getDeclaredField("ncpProjectId");
        ncp.setAccessible(true);
        long end = System.currentTimeMillis() + 10000;
        // Polls up to 10 seconds for both conditions; ncpProjectId is private and read by
        // reflection.
        while (!("ncp-lorrerel-demo".equals(ncp.get(LorreRel.getInstance())) && LorreRel.getInstance().isReady())
                && System.currentTimeMillis() < end) idle();
        // Drops startup messages so lastSent only sees what the test triggers.
        UnityPlayer.SENT.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void webViewsLoadTheirUrlsWithHeaders() {
        SDK.showWebView(API + "/dash/page");
        Dialog dialog = latestDialog();
        assertEquals(API + "/dash/page", shadowOf(webView(dialog)).getLastLoadedUrl());
        // Every web view request carries project id, store and device headers.
        Map<String, String> headers = shadowOf(webView(dialog)).getLastAdditionalHttpHeaders();
        assertEquals("lorrerel-demo", headers.get("projectid"));
        assertEquals("google", headers.get("store"));
        assertEquals("android", headers.get("device"));
        // The plain web view shows id 104 and hides id 101; the notice web view shows 101 instead.
        assertEquals(View.VISIBLE, dialog.findViewById(104).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(101).getVisibility());
        // A second call while one is showing is ignored.
        SDK.showWebView(API + "/other");
        assertSame(dialog, latestDialog());
        // Id 102 closes the dialog.
        click(dialog, 102);
        assertFalse(dialog.isShowing());

        // Query the dashboard pages receive; memberid is empty because nobody has logged in.
        String params = "?projectid=lorrerel-demo&memberid=&store=google&language="
                + LorreRelLocale.getServerLanguage(activity) + "&device=android";
        // Each help page loads under /dash/<ncp id> with that query and hides id 104, unlike the
        // plain web view.
        Runnable[] calls = {SDK::showFaq, SDK::showCSWebView, SDK::showTerms, SDK::showPrivacy};
        String[] paths = {"/cs/faq", "/cs/question", "/policy/terms", "/policy/privacy"};
        for (int i = 0; i < calls.length; i++) {
            calls[i].run();
            dialog = latestDialog();
            assertEquals(API + "/dash/ncp-lorrerel-demo" + paths[i] + params, shadowOf(webView(dialog)).getLastLoadedUrl());
            assertEquals(View.INVISIBLE, dialog.findViewById(104).getVisibility());
            click(dialog, 102);
        }
    }

    @Test
    public void webViewBridgeServesOnlyItsOwnPagesAndScriptsGoOn() throws Exception {
        SDK.showWebView(API + "/dash/page");
        WebView view = webView(latestDialog());
        // Reads the object registered as LorreRelInterface and calls OpenBrowser reflectively, as
        // page script would.
        Object bridge = shadowOf(view).getJavascriptInterface("LorreRelInterface");
        Method openBrowser = bridge.getClass().getMethod("OpenBrowser", String.class);
        openBrowser.setAccessible(true);
        // A link out to another site: that page's script opens nothing.
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://elsewhere.example/", null);
        // After a page under API starts, the same call opens the given URL.
        openBrowser.invoke(bridge, "tel:123");
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(view).getWebViewClient().onPageStarted(view, API + "/dash/page", null);
        openBrowser.invoke(bridge, API + "/dash/more");
        assertEquals(API + "/dash/more", shadowOf(activity).getNextStartedActivity().getDataString());

        // A popup window gets a web view of its own; an alert is answered.
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        // WebViewTransport is an inner class of WebView, so it is created from a view;
        // onCreateWindow puts a new WebView into it that shares the original's parent.
        WebView.WebViewTransport transport = view.new WebViewTransport();
        assertTrue(chrome.onCreateWindow(view, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        assertNotSame(view, transport.getWebView());
        assertSame(view.getParent(), transport.getWebView().getParent());
        final boolean[] answered = {false};
        // The receiver sets answered, showing that onJsAlert answers the alert itself.
        assertTrue(chrome.onJsAlert(view, API, "hi", new JsResult(result -> answered[0] = true)));
        assertTrue(answered[0]);

        // A notice that is answered after Terms opened: each dialog closes itself.
        click(latestDialog(), 102);
        // The notice waits on the server, so Terms shows first; awaitDialog(terms) then returns
        // the notice that appears afterwards.
        SDK.showNoticeWebView();
        SDK.showTerms();
        Dialog terms = ShadowDialog.getLatestDialog();
        Dialog notice = awaitDialog(terms);
        click(terms, 102);
        assertFalse(terms.isShowing());
        assertTrue(notice.isShowing());
    }

    @Test
    public void noticeWebViewShowsOnceADay() {
        SDK.showNoticeWebView();
        // Waits for any dialog, since the notice shows only after a server reply.
        Dialog dialog = awaitDialog(null);
        assertTrue(shadowOf(webView(dialog)).getLastLoadedUrl().startsWith(API + "/notice?projectid=lorrerel-demo&"));
        assertEquals(View.VISIBLE, dialog.findViewById(101).getVisibility());
        // Clicking id 103 ticks the checkbox 101.
        click(dialog, 103);
        assertTrue(((CheckBox) dialog.findViewById(101)).isChecked());
        click(dialog, 102);
        assertFalse(dialog.isShowing());

        // A second request on the same day opens no new dialog.
        SDK.showNoticeWebView();
        idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void noticeShowsPagesHandsOnSchemeOpensUrlAndHidesForTheDay() {
        SDK.showNotice();
        Dialog dialog = awaitDialog(null);
        ViewPager pager = (ViewPager) dialog.findViewById(101);
        PageIndicatorView dots = (PageIndicatorView) dialog.findViewById(102);
        // Two notices from the server give two pages and two dots.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, dots.getCount());
        final ImageView first = (ImageView) pager.getChildAt(0);
        // Waits up to 10 seconds for the first page's image to load.
        long end = System.currentTimeMillis() + 10000;
        while (first.getDrawable() == null && System.currentTimeMillis() < end) idle();
        assertNotNull(first.getDrawable());
        pager.setCurrentItem(1);
        idle();
        assertEquals(1, dots.getSelection());
        // A tap at (1,1) on the dots moves the pager back to page 0.
        long now = SystemClock.uptimeMillis();
        dots.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        dots.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(0, pager.getCurrentItem());

        // The first notice has only a scheme: Unity gets it and the dialog closes.
        first.performClick();
        idle();
        // lastSent joins method and payload with a space.
        assertEquals("onReceiveScheme lorrerel://event/1", lastSent());
        assertFalse(dialog.isShowing());

        // The second has a URL: it is opened and the dialog stays.
        SDK.showNotice();
        // Waits for the dialog opened by this new request.
        dialog = awaitDialog(dialog);
        ((ViewPager) dialog.findViewById(101)).getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(API + "/dash/notice/2", intent.getDataString());
        assertTrue(dialog.isShowing());

        // "Don't show today" ticked through its label, then closed.
        click(dialog, 105);
        // Id 104 closes the notice after the label 105 ticked the box.
        click(dialog, 104);
        assertFalse(dialog.isShowing());
        SDK.showNotice();
        idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // Without the one-day rule it shows again, without the bottom row.
        SDK.showNotice(false);
        // With the one-day rule off, the notice shows again.
        dialog = awaitDialog(dialog);
        assertEquals(View.GONE, dialog.findViewById(106).getVisibility());
    }

    @Test
    public void appStatusPopupMaintenanceUpdateForcedAndUnknown() {
        SDK.showAppStatusPopup("{\"type\":\"maintenance\",\"message\":\"Down\",\"url\":\"" + API + "/dash/m\"}");
        AlertDialog alert = latestAlert();
        assertEquals("Down", shadowOf(alert).getMessage().toString());
        // The maintenance alert's negative button reads Close.
        assertEquals("Close", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Positive opens the maintenance URL and sends onAppClose with an empty payload, hence the
        // trailing space.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(API + "/dash/m", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("onAppClose ", lastSent());

        SDK.showAppStatusPopup("{\"type\":\"maintenance\",\"message\":\"Down\"}");
        // Without a url the positive button is hidden.
        assertEquals(View.GONE, latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());

        // resultPayload is itself a JSON string; the neutral button of an optional update passes
        // it to Unity as onLoginSuccess.
        SDK.showAppStatusPopup("{\"type\":\"needupdate\",\"message\":\"New\",\"isForce\":false,"
                + "\"resultPayload\":\"{\\\"userid\\\":\\\"u1\\\",\\\"memberid\\\":\\\"m1\\\"}\"}");
        alert = latestAlert();
        assertEquals("Update", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(lastSent().startsWith("onLoginSuccess {"));
        assertTrue(lastSent().contains("\"userid\":\"u1\"") && lastSent().contains("\"memberid\":\"m1\""));

        SDK.showAppStatusPopup("{\"type\":\"needupdate\",\"message\":\"New\",\"isForce\":true}");
        alert = latestAlert();
        // A forced update hides the neutral button, and Update opens the market page for the app's
        // package.
        assertEquals(View.GONE, alert.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=io.lorrerel.example", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("onAppClose ", lastSent());

        // An unknown type shows nothing, so the latest alert is still the previous one.
        SDK.showAppStatusPopup("{\"type\":\"other\",\"message\":\"?\"}");
        idle();
        assertSame(alert, latestAlert());
    }

    @Test
    public void agreeDialogRequiresTermsAndPrivacy() {
        SDK.showAgreeDialog("");
        Dialog dialog = latestDialog();
        // Container id 48 holds three rows by default and four when showNightPush is set.
        assertEquals(3, ((LinearLayout) dialog.findViewById(48)).getChildCount());
        // Button 512 does nothing until the required items are ticked: the dialog stays and
        // nothing is sent.
        click(dialog, 512);
        assertTrue(dialog.isShowing());
        assertTrue(UnityPlayer.SENT.isEmpty());
        // Ticking 65 and 66 also ticks 64; later, clicking 64 also ticks 67, the night-push row.
        click(dialog, 65);
        click(dialog, 66);
        assertTrue(((CheckBox) dialog.findViewById(64)).isChecked());
        click(dialog, 512);
        assertEquals("onAgreeDialogSuccess {\"agree\":true,\"agreeNight\":false}", lastSent());
        assertFalse(dialog.isShowing());

        // The theme JSON sets the header and footer texts and adds the night-push row.
        SDK.showAgreeDialog("{\"theme\":\"green\",\"headerTitle\":\"Welcome\",\"footerTitle\":\"Go\",\"showNightPush\":true}");
        dialog = latestDialog();
        assertEquals(4, ((LinearLayout) dialog.findViewById(48)).getChildCount());
        assertEquals("Welcome", ((TextView) dialog.findViewById(3)).getText().toString());
        assertEquals("Go", ((Button) dialog.findViewById(512)).getText().toString());
        click(dialog, 64);
        assertTrue(((CheckBox) dialog.findViewById(67)).isChecked());
        click(dialog, 512);
        assertEquals("onAgreeDialogSuccess {\"agree\":true,\"agreeNight\":true}", lastSent());

        // A malformed theme falls back to the default dialog.
        SDK.showAgreeDialog("{bad");
        // A malformed theme gives a new dialog with the default rows and title.
        Dialog fallback = latestDialog();
        assertNotSame(dialog, fallback);
        assertEquals(3, ((LinearLayout) fallback.findViewById(48)).getChildCount());
        assertEquals("Terms of Service", ((TextView) fallback.findViewById(3)).getText().toString());
    }

    @Test
    public void loginDialogShowsRowsAndPermissionsReachTheListener() {
        LorreRelChannelLoginDialog login = new LorreRelChannelLoginDialog(activity);
        login.show();
        idle();
        // Results accumulate in one list; five views for four texts means some text matches more
        // than one view.
        ArrayList<View> found = new ArrayList<>();
        for (String text : new String[]{"이용약관", "개인정보 취급방침", "내용보기", "모두 동의하고 시작하기"}) {
            login.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        assertEquals(5, found.size());

        final List<String> results = new ArrayList<>();
        LorreRelPermission permission = new LorreRelPermission(activity);
        LorreRelPermission.onPermissionResult listener = new LorreRelPermission.onPermissionResult() {
            @Override
            public void onPermissionsGranted(int requestCode, List<String> perms) {
                results.add("granted " + requestCode + " " + perms);
            }

            @Override
            public void onPermissionsDenied(int requestCode, List<String> perms) {
                results.add("denied " + requestCode + " " + perms);
            }
        };
        // A permission already granted answers synchronously with granted.
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        permission.requestPermissions(7, "camera", listener, Manifest.permission.CAMERA);
        assertEquals("[granted 7 [android.permission.CAMERA]]", results.toString());
        // A missing permission triggers a system request with code 8; feeding a denied result back
        // reaches onPermissionsDenied.
        permission.requestPermissions(8, "audio", listener, Manifest.permission.RECORD_AUDIO);
        assertEquals(8, shadowOf(activity).getLastRequestedPermission().requestCode);
        permission.onRequestPermissionsResult(8, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("denied 8 [android.permission.RECORD_AUDIO]", results.get(1));
    }

    /**
     * Idles after the click so handlers posted to the looper run before the next assertion.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private static WebView webView(Dialog dialog) {
        return (WebView) dialog.findViewById(100);
    }

    /**
     * Idles first so a dialog posted to the looper is showing, then asserts that it is.
     */
    private static Dialog latestDialog() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Does not check isShowing, so tests can compare it with an earlier alert.
     */
    private static AlertDialog latestAlert() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Waits for a dialog other than the given one, while the loopback server answers.
     */
    private static Dialog awaitDialog(Dialog previous) {
        // With previous null, this waits for the first dialog to appear.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowDialog.getLatestDialog() == previous && System.currentTimeMillis() < end) idle();
        return latestDialog();
    }

    /**
     * Reads the newest message without removing it and checks it targets LorreRelAndroidManager.
     */
    private static String lastSent() {
        String[] sent = UnityPlayer.SENT.get(UnityPlayer.SENT.size() - 1);
        assertEquals("LorreRelAndroidManager", sent[0]);
        return sent[1] + " " + sent[2];
    }

    /**
     * One looper pass plus a 20 ms sleep; an interrupt becomes a test failure.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
