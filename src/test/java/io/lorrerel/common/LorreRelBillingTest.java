/*
 * Exercises purchasing through the Google BillingClient, third-party web payment,
 * LorreRelBillingOnestore and LorreRelBillingGalaxystore, against a local GameServer and product
 * catalogues set on the billing client classes. start seeds the Google catalogue, starts the
 * server and host activity and waits for readiness. login then waits until the purchase detail
 * list has loaded before any purchase is made. unity reads UnityPlayer.SENT oldest first, so
 * messages are checked in the order they were sent, and recorded purchases are read from
 * server.purchases(). Third-payment tests build LorreRelThirdPayActivity from the captured intent,
 * call its page's JavaScript interface by reflection and hand the result back to the host.
 */
package io.lorrerel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.onestore.iap.api.PurchaseClient;
import com.samsung.android.sdk.iap.lib.IapHelper;
import com.unity3d.player.UnityPlayer;

import io.lorrerel.stubs.server.GameServer;
import io.lorrerel.unity.plugin.LorreRelUnityPlayerActivity;
import io.lorrerel.unity.plugin.LorreRelUnityPlugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LorreRelBillingTest {

    private GameServer server;
    /**
     * The Unity activity that starts the pay activity and receives its result.
     */
    private Activity host;

    @Before
    public void start() {
        // Cleared before setup, not after, and unity() then reads from the oldest message.
        UnityPlayer.SENT.clear();
        // Priced 1200000000 micros: divided by 1000000 that is 1200, which the success payload
        // reports as price 1200 KRW.
        BillingClient.setCatalogue(new BillingClient.Product("lorrerel_gem_100", "100 Gems", "gems", "₩1,200", 1200000000L, "KRW"));
        server = GameServer.start(18765, null);
        host = Robolectric.buildActivity(LorreRelUnityPlayerActivity.class).setup().get();
        // waitFor returns silently on timeout; the first Unity read fails instead.
        waitFor(() -> LorreRel.getInstance().isReady());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void storePurchaseIsCancelledUnlessPaidAndPaidOneIsRecorded() throws Exception {
        login();
        JSONObject item = new JSONArray(LorreRelUnityPlugin.SDK.getPurchaseItems()).getJSONObject(0);
        assertEquals("lorrerel_gem_100 ₩1,200 1200000000", item.getString("productId") + " " + item.getString("price") + " " + item.getString("price_amount_micros"));

        // No payNext was called before this purchase, and it ends in onPurchaseCancel with an
        // empty payload.
        LorreRelUnityPlugin.SDK.purchase("lorrerel_gem_100", "u1");
        assertEquals("", unity("onPurchaseCancel"));

        // payNext lets the following purchase be paid.
        BillingClient.payNext();
        LorreRelUnityPlugin.SDK.purchase("lorrerel_gem_100", "u2");
        JSONObject info = new JSONObject(unity("onPurchaseSuccess"));
        assertEquals("lorrerel_gem_100 u2 1200 KRW 100 Gems", info.getString("productId") + " " + info.getString("uniqueId") + " "
                + info.getString("price") + " " + info.getString("currency") + " " + info.getString("productName"));
        // Exactly one purchase is recorded, typed google with the orderId Unity saw, and nothing
        // is left pending in queryPurchases afterwards.
        JSONObject recorded = server.purchases().get(0);
        assertEquals(1, server.purchases().size());
        assertEquals("google " + info.getString("orderId"), recorded.getString("paymentType") + " " + recorded.getString("orderId"));
        assertTrue(new BillingClient(host, null).queryPurchases().isEmpty());
    }

    @Test
    public void purchaseGateFailsWhenNotSignedInOrProductEmptyOrUnknown() throws Exception {
        // Before login the gate answers code 4.
        LorreRelUnityPlugin.SDK.purchase("lorrerel_gem_100", "");
        assertEquals(4, new JSONObject(unity("onPurchaseFailure")).getInt("code"));

        login();
        // An empty product id gives 5001; an id absent from the Google list, here a ONE store
        // product, gives 5002.
        LorreRelUnityPlugin.SDK.purchase("", "");
        assertEquals(5001, new JSONObject(unity("onPurchaseFailure")).getInt("code"));
        LorreRelUnityPlugin.SDK.purchase("lorrerel_one_gem_100", "");
        assertEquals(5002, new JSONObject(unity("onPurchaseFailure")).getInt("code"));
    }

    @Test
    public void thirdPaymentsSucceedFailAndCloseThroughPayActivity() throws Exception {
        String memberId = login();
        // Third-payment items load separately from the store list, so they are waited for too;
        // three are expected.
        waitFor(() -> LorreRel.getInstance().getPurchaseThirdPaymentsDetailList() != null);
        assertEquals(3, new JSONArray(LorreRelUnityPlugin.SDK.getPurchaseThirdPaymentsItems()).length());

        // Success: the test's own purchase data, handed to the page's interface, comes back as extras.
        ShadowActivity.IntentForResult started = startPay();
        String url = started.intent.getStringExtra("url");
        // The pay URL carries project, platform, member, product, store and unique id as query
        // parameters.
        assertTrue(url, url.startsWith("http://127.0.0.1:18765/dash/ncp-lorrerel-demo/pay?projectid=lorrerel-demo&platform=android&memberid=" + memberId + "&"));
        assertTrue(url, url.contains("&productid=lorrerel_gem_100&storeid=google&") && url.contains("&uniqueid=u3&"));
        // Builds the pay activity from the captured intent, as the system would.
        Activity pay = Robolectric.buildActivity(LorreRelThirdPayActivity.class, started.intent).setup().get();
        // The pay page's WebView is the first child of the content view.
        WebView webView = (WebView) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The page's gamepotorderid reaches Unity as lorrerelOrderId.
        finishPay(started, pay, "onSuccess", "{\"productid\":\"lorrerel_gem_100\",\"uniqueid\":\"u3\",\"price\":\"1200\",\"gamepotorderid\":\"TP-1\"}");
        JSONObject info = new JSONObject(unity("onPurchaseSuccess"));
        assertEquals("lorrerel_gem_100 u3 1200 TP-1",
                info.getString("productId") + " " + info.getString("uniqueId") + " " + info.getString("price") + " " + info.getString("lorrerelOrderId"));

        // Failure with the page's code, then closing by the page and by the back key.
        started = startPay();
        finishPay(started, Robolectric.buildActivity(LorreRelThirdPayActivity.class, started.intent).setup().get(), "onFailure", 5003, "payment declined");
        // The page's failure code and message pass through unchanged.
        assertEquals("{\"code\":5003,\"message\":\"payment declined\"}", new JSONObject(unity("onPurchaseFailure")).toString());
        started = startPay();
        // Closing by the page and by the back key both end in onPurchaseCancel.
        finishPay(started, Robolectric.buildActivity(LorreRelThirdPayActivity.class, started.intent).setup().get(), "onClose");
        assertEquals("", unity("onPurchaseCancel"));
        started = startPay();
        pay = Robolectric.buildActivity(LorreRelThirdPayActivity.class, started.intent).setup().get();
        pay.onBackPressed();
        shadowOf(host).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals("", unity("onPurchaseCancel"));
    }

    @Test
    public void onestoreAndGalaxyBackendsRecordPaidPurchases() throws Exception {
        login();
        // Collects listener callbacks in arrival order for the final comparison.
        final List<String> calls = new ArrayList<>();
        LorreRelPurchaseListener listener = new LorreRelPurchaseListener() {
            @Override
            public void onSuccess(LorreRelPurchaseInfo info) {
                calls.add(info.getProductId() + " " + info.getUniqueId() + " " + info.getPrice() + " " + info.getCurrency());
            }

            @Override
            public void onFailure(LorreRelError error) {
                calls.add("failure " + error.getCode());
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        };

        PurchaseClient.setCatalogue(new PurchaseClient.ProductDetail("lorrerel_one_gem_100", "100 Gems", "1200"));
        // The ONE store price "1200" comes back with currency KRW in the details.
        LorreRelBillingInterface one = new LorreRelBillingOnestore(host, "key", listener);
        idle();
        assertEquals("lorrerel_one_gem_100 1200 KRW", one.getDetails().get(0).getProductId() + " " + one.getDetails().get(0).getPrice() + " " + one.getDetails().get(0).getPrice_currency_code());
        // The first purchase, made without payNext, becomes the "cancel" entry; the second is
        // paid.
        one.purchase("lorrerel_one_gem_100", "o1", "", "", "", "");
        await(calls, 1);
        PurchaseClient.payNext();
        one.purchase("lorrerel_one_gem_100", "o2", "", "", "", "");
        await(calls, 2);

        IapHelper.setCatalogue(new IapHelper.Product("lorrerel_galaxy_gem_100", "100 Gems", 1200, "₩1,200", "KRW"));
        // The Galaxy backend gets its own GraphQL request to the local server for recording.
        final LorreRelBillingInterface galaxy = new LorreRelBillingGalaxystore(host, "lorrerel-demo", LorreRelStoreType.GALAXY,
                new LorreRelGraphQLRequest("http://127.0.0.1:18765"), listener);
        // Galaxy details load asynchronously and must be present before purchasing.
        waitFor(() -> !galaxy.getDetails().isEmpty());
        IapHelper.payNext();
        galaxy.purchase("lorrerel_galaxy_gem_100", "g1", "", "", "", "");
        await(calls, 3);

        assertEquals("[cancel, lorrerel_one_gem_100 o2 1200 KRW, lorrerel_galaxy_gem_100 g1 1200 KRW]", calls.toString());
        // Only paid purchases are recorded, in order: one, then galaxy.
        assertEquals("one galaxy", server.purchases().get(0).getString("paymentType") + " " + server.purchases().get(1).getString("paymentType"));
    }

    private String login() throws Exception {
        LorreRelUnityPlugin.SDK.login("GUEST");
        String memberId = new JSONObject(unity("onLoginSuccess")).getString("memberid");
        // Waits for a non-empty Google detail list, since the purchase tests need the product
        // there.
        waitFor(() -> LorreRel.getInstance().getPurchaseDetailList() != null && !LorreRel.getInstance().getPurchaseDetailList().isEmpty());
        return memberId;
    }

    /**
     * Requests a third-party payment and returns the start-for-result the host made, after waiting
     * for it and checking its request code.
     */
    private ShadowActivity.IntentForResult startPay() {
        LorreRelUnityPlugin.SDK.purchaseThirdPayments("lorrerel_gem_100", "u3");
        waitFor(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(4275, started.requestCode);
        return started;
    }

    /**
     * Calls the pay page's JavaScript interface as a pay page would, then hands the pay activity's
     * result to the host activity.
     */
    private void finishPay(ShadowActivity.IntentForResult started, Activity pay, String name, Object... args) throws Exception {
        Object bridge = shadowOf((WebView) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0)).getJavascriptInterface("LorreRelPay");
        // Invokes every public method named name with args as given; for example onFailure gets
        // (5003, "payment declined").
        for (Method method : bridge.getClass().getMethods())
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                method.invoke(bridge, args);
            }
        // Each page call must finish the pay activity.
        assertTrue(pay.isFinishing());
        // Hands the pay result to the host through onActivityResult; the Unity message is read
        // after this.
        shadowOf(host).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
    }

    /**
     * Waits for the next Unity message and returns its payload after checking its name.
     */
    private static String unity(String method) {
        waitFor(() -> !UnityPlayer.SENT.isEmpty());
        // Takes the oldest message, so messages must arrive in the asserted order.
        String[] sent = UnityPlayer.SENT.remove(0);
        assertEquals(method, sent[1]);
        return sent[2];
    }

    /**
     * Waits for at least count calls, then asserts equality, so an extra callback also fails.
     */
    private static void await(List<String> calls, int count) {
        waitFor(() -> calls.size() >= count);
        assertEquals(count, calls.size());
    }

    /**
     * Polls for up to 10 seconds, idling about 20 ms per round; on timeout it returns and leaves
     * the failure to the next assertion.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // An interrupt turns into a test failure.
            throw new AssertionError(e);
        }
    }
}
