/*
 * Starts the GameServer and the plugin activity, then replays SDK calls given on the command line
 * and prints what each call caused. run fills each store library's catalogue from the server's
 * items, sets a Play Games player, waits for LorreRel to be ready and passes each parsed call to
 * call(). call finds a static SDK method by name and arity, converts the text arguments, invokes
 * the method, then idles while counting Unity messages plus listener-proxy calls to decide when
 * callbacks have stopped. The static listenerCalls counter is shared between the proxies made in
 * convert and that wait loop in call.
 */
package io.lorrerel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.games.GamesSignInClient;
import com.onestore.iap.api.PurchaseClient;
import com.samsung.android.sdk.iap.lib.IapHelper;
import com.unity3d.player.UnityPlayer;

import io.lorrerel.common.LorreRel;
import io.lorrerel.stubs.server.GameServer;
import io.lorrerel.unity.plugin.LorreRelUnityPlayerActivity;
import io.lorrerel.unity.plugin.LorreRelUnityPlugin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does Unity's part and no more: starts the game-server stand-in (seed: -Dexample.seed=file, else
 * its default), starts the plugin's activity, then calls the LorreRelUnityPlugin.SDK methods named
 * in -Dexample.args by name, as Unity's CallStatic does, waits for the callbacks and prints every
 * return value (UnitySendMessage prints itself), each dialog that the call left showing and each
 * activity that it started.
 * Calls are separated by ';'. An argument is a word, '...' or "..." (text with spaces, '' for
 * empty) or a JSON object/array; a listener parameter takes any word (e.g. -) and prints its calls.
 * Example: mvn -q test -Dtest=UnityExampleRun -Dexample.args="login GUEST ; getLastLoginType"
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExampleRun {
    /**
     * Increased by every listener-proxy call except Object methods; added to SENT's size to detect
     * new callbacks.
     */
    private static int listenerCalls;

    @Test
    public void run() throws Exception {
        // The seed property may be absent, in which case null makes the server use its default
        // data.
        GameServer server = GameServer.start(18765, System.getProperty("example.seed"));
        // Catalogues are set before the activity starts so the stores know the items from the
        // first request.
        sellSeedItems(server);
        // The Play Games stand-in signs in this player.
        GamesSignInClient.setPlayer("player-1", "Player One");
        try {
            Robolectric.buildActivity(LorreRelUnityPlayerActivity.class).setup();
            long end = System.currentTimeMillis() + 10000;
            while (!LorreRel.getInstance().isReady() && System.currentTimeMillis() < end) {
                idle(50);
            }
            // An extra half second lets callbacks from startup finish before the first call.
            idle(500);
            for (List<String> call : parse(System.getProperty("example.args", ""))) {
                // The first token is the method name and the rest are its arguments.
                call(call.get(0), call.subList(1, call.size()));
            }
        } finally {
            server.stop();
        }
    }

    private static void call(String name, List<String> args) throws Exception {
        System.out.println("> " + name + " " + args);
        Method method = null;
        // getMethods includes inherited public methods; when several static overloads share a name
        // and arity, the last one seen wins.
        for (Method m : LorreRelUnityPlugin.SDK.class.getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) && m.getName().equals(name)
                    && m.getParameterTypes().length == args.size()) {
                method = m;
            }
        }
        if (method == null) {
            System.out.println("no method " + name + " with " + args.size() + " arguments");
            return;
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        try {
            for (int i = 0; i < types.length; i++) {
                values[i] = convert(args.get(i), types[i]);
            }
        } catch (IllegalArgumentException e) {
            System.out.println("bad argument: " + e.getMessage());
            return;
        }
        // Dialogs already showing are remembered so only those opened by this call are printed.
        List<Dialog> showing = showing();
        int before = UnityPlayer.SENT.size() + listenerCalls;
        try {
            Object result = method.invoke(null, values);
            if (method.getReturnType() != void.class) {
                System.out.println("= " + result);
            }
        } catch (InvocationTargetException e) {
            // The SDK method's own exception is unwrapped and printed; the run goes on to the next
            // call.
            System.out.println("threw " + e.getCause());
        }
        // Waits for callbacks: at most 5 s (0.5 s after a return value), and 1 s after the last one.
        long deadline = System.currentTimeMillis() + (method.getReturnType() != void.class ? 500 : 5000);
        int seen = before;
        while (System.currentTimeMillis() < deadline) {
            idle(50);
            if (UnityPlayer.SENT.size() + listenerCalls != seen) {
                seen = UnityPlayer.SENT.size() + listenerCalls;
                // Each new callback moves the deadline one second past it.
                deadline = System.currentTimeMillis() + 1000;
            }
        }
        for (Dialog dialog : showing()) {
            if (!showing.contains(dialog)) {
                // A dialog containing a WebView also prints the last URL it loaded.
                WebView web = webView(dialog.getWindow().getDecorView());
                System.out.println("Dialog(" + dialog.getClass().getName() + (web == null ? "" : ", " + shadowOf(web).getLastLoadedUrl()) + ")");
            }
        }
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // The URL comes from the intent's data, else from its "url" extra.
            String data = intent.getData() != null ? intent.getDataString() : intent.getStringExtra("url");
            // An explicit intent prints its target class, an implicit one its action.
            System.out.println("startActivity(" + (intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction())
                    + (data == null ? "" : ", " + data) + ")");
        }
    }

    /**
     * Each store stand-in sells the seed's items of its store at their first price. Every purchase
     * stays unpaid: nothing here calls payNext().
     */
    private static void sellSeedItems(GameServer server) throws Exception {
        List<BillingClient.Product> google = new ArrayList<>();
        List<PurchaseClient.ProductDetail> one = new ArrayList<>();
        List<IapHelper.Product> galaxy = new ArrayList<>();
        for (String store : new String[]{"google", "one", "galaxy"}) {
            for (JSONObject item : server.items(store)) {
                String id = item.optString("store_item_id"), name = item.optString("name");
                // Only the first entry of an item's prices is used.
                JSONObject price = item.getJSONArray("prices").getJSONObject(0);
                if (store.equals("google")) {
                    google.add(new BillingClient.Product(id, name, "", price.optString("printPrice"),
                            Math.round(price.optDouble("price") * 1000000), price.optString("currency")));
                } else if (store.equals("one")) {
                    one.add(new PurchaseClient.ProductDetail(id, name, price.optString("price")));
                } else {
                    galaxy.add(new IapHelper.Product(id, name, price.optDouble("price"), price.optString("printPrice"), price.optString("currency")));
                }
            }
        }
        BillingClient.setCatalogue(google.toArray(new BillingClient.Product[0]));
        PurchaseClient.setCatalogue(one.toArray(new PurchaseClient.ProductDetail[0]));
        IapHelper.setCatalogue(galaxy.toArray(new IapHelper.Product[0]));
    }

    private static List<Dialog> showing() {
        List<Dialog> dialogs = new ArrayList<>();
        // ShadowDialog lists every dialog ever shown, so dismissed ones are filtered out by
        // isShowing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) dialogs.add(dialog);
        }
        return dialogs;
    }

    private static WebView webView(View view) {
        // A depth-first search that returns the first WebView found, or null if the tree has none.
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView web = webView(((ViewGroup) view).getChildAt(i));
            if (web != null) return web;
        }
        return null;
    }

    private static void idle(long sleepMs) throws InterruptedException {
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException | LinkageError e) {
            System.out.println("threw " + e);
        }
        Thread.sleep(sleepMs);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(String arg, Class<?> type) {
        if (type == int.class) return Integer.parseInt(arg);
        if (type == long.class) return Long.parseLong(arg);
        if (type == boolean.class) return Boolean.parseBoolean(arg);
        // An enum argument must be the constant's exact name.
        if (type.isEnum()) return Enum.valueOf((Class) type, arg);
        // An interface parameter gets a proxy that prints every call made on it, whatever the
        // argument text was.
        if (type.isInterface()) {
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method m, Object[] a) {
                    if (m.getDeclaringClass() == Object.class) {
                        // Object's methods are answered locally: equals by identity, hashCode 0,
                        // toString "listener".
                        return m.getName().equals("equals") ? proxy == a[0]
                                : m.getName().equals("hashCode") ? (Object) 0 : "listener";
                    }
                    listenerCalls++;
                    List<String> shown = new ArrayList<>();
                    for (Object o : a == null ? new Object[0] : a) {
                        shown.add(show(o));
                    }
                    System.out.println("listener." + m.getName() + shown);
                    return null;
                }
            });
        }
        // Any other parameter type takes the text as it is.
        return arg;
    }

    private static String show(Object o) {
        try {
            // Prefers an object's toJSONString method; a null argument throws NullPointerException
            // here, which falls back to "null".
            return String.valueOf(o.getClass().getMethod("toJSONString").invoke(o));
        } catch (Exception e) {
            return String.valueOf(o);
        }
    }

    static List<List<String>> parse(String s) {
        List<List<String>> calls = new ArrayList<>();
        List<String> current = new ArrayList<>();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int j = i + 1;
            // A ';' closes the current call; empty calls are dropped, so "a ;; b" gives two calls.
            if (c == ';') {
                if (!current.isEmpty()) calls.add(current);
                current = new ArrayList<>();
            } else if (c == '\'' || c == '"') {
                // A quoted argument runs to the next identical quote without escapes; an unclosed
                // one runs to the end of the input.
                j = s.indexOf(c, i + 1);
                if (j < 0) j = s.length();
                // The j++ steps past the closing quote; '' yields an empty argument.
                current.add(s.substring(i + 1, j++));
            } else if (c == '{' || c == '[') {
                // Bracket depth is counted outside JSON strings, and a backslash inside a string
                // skips the next character, so "{\"a\":\"}\"}" stays one argument.
                int depth = 0;
                boolean inString = false;
                for (j = i; j < s.length(); j++) {
                    char d = s.charAt(j);
                    if (inString) {
                        if (d == '\\') j++;
                        else if (d == '"') inString = false;
                    } else if (d == '"') {
                        inString = true;
                    } else if (d == '{' || d == '[') {
                        depth++;
                    } else if ((d == '}' || d == ']') && --depth == 0) {
                        break;
                    }
                }
                // Math.min caps an unbalanced object at the end of the input.
                current.add(s.substring(i, Math.min(++j, s.length())));
            } else if (!Character.isWhitespace(c)) {
                while (j < s.length() && !Character.isWhitespace(s.charAt(j)) && s.charAt(j) != ';') j++;
                // A word ends at whitespace or ';', so "login GUEST ; getLastLoginType" gives
                // [[login, GUEST], [getLastLoginType]].
                current.add(s.substring(i, j));
            }
            // Whitespace between tokens is passed over one character at a time.
            i = j;
        }
        if (!current.isEmpty()) calls.add(current);
        return calls;
    }
}
