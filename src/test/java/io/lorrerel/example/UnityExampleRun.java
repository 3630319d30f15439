package io.lorrerel.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.games.GamesSignInClient;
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
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does Unity's part and no more: starts the game-server stand-in (seed: -Dexample.seed=file, else
 * its default), starts the plugin's activity, then calls the LorreRelUnityPlugin.SDK methods named
 * in -Dexample.args by name, as Unity's CallStatic does, waits for the callbacks and prints every
 * return value (UnitySendMessage prints itself).
 * Calls are separated by ';'. An argument is a word, '...' or "..." (text with spaces, '' for
 * empty) or a JSON object/array; a listener parameter takes any word (e.g. -) and prints its calls.
 * Example: mvn -q test -Dtest=UnityExampleRun -Dexample.args="login GUEST ; getLastLoginType"
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExampleRun {
    private static int listenerCalls;

    @Test
    public void run() throws Exception {
        GameServer server = GameServer.start(18765, System.getProperty("example.seed"));
        // The Play store stand-in sells the default seed's Google items (it answers every purchase
        // unpaid); the Play Games stand-in signs in this player.
        BillingClient.setCatalogue(new BillingClient.Product("lorrerel_gem_100", "100 Gems", "", "₩1,200", 1200000000L, "KRW"),
                new BillingClient.Product("lorrerel_gem_550", "550 Gems", "", "₩5,900", 5900000000L, "KRW"));
        GamesSignInClient.setPlayer("player-1", "Player One");
        try {
            Robolectric.buildActivity(LorreRelUnityPlayerActivity.class).setup();
            long end = System.currentTimeMillis() + 10000;
            while (!LorreRel.getInstance().isReady() && System.currentTimeMillis() < end) {
                idle(50);
            }
            idle(500);
            for (List<String> call : parse(System.getProperty("example.args", ""))) {
                call(call.get(0), call.subList(1, call.size()));
            }
        } finally {
            server.stop();
        }
    }

    private static void call(String name, List<String> args) throws Exception {
        System.out.println("> " + name + " " + args);
        Method method = null;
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
        int before = UnityPlayer.SENT.size() + listenerCalls;
        try {
            Object result = method.invoke(null, values);
            if (method.getReturnType() != void.class) {
                System.out.println("= " + result);
            }
        } catch (InvocationTargetException e) {
            System.out.println("threw " + e.getCause());
        }
        // Waits for callbacks: at most 5 s (0.5 s after a return value), and 1 s after the last one.
        long deadline = System.currentTimeMillis() + (method.getReturnType() != void.class ? 500 : 5000);
        int seen = before;
        while (System.currentTimeMillis() < deadline) {
            idle(50);
            if (UnityPlayer.SENT.size() + listenerCalls != seen) {
                seen = UnityPlayer.SENT.size() + listenerCalls;
                deadline = System.currentTimeMillis() + 1000;
            }
        }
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
        if (type.isEnum()) return Enum.valueOf((Class) type, arg);
        if (type.isInterface()) {
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method m, Object[] a) {
                    if (m.getDeclaringClass() == Object.class) {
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
        return arg;
    }

    private static String show(Object o) {
        try {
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
            if (c == ';') {
                if (!current.isEmpty()) calls.add(current);
                current = new ArrayList<>();
            } else if (c == '\'' || c == '"') {
                j = s.indexOf(c, i + 1);
                if (j < 0) j = s.length();
                current.add(s.substring(i + 1, j++));
            } else if (c == '{' || c == '[') {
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
                current.add(s.substring(i, Math.min(++j, s.length())));
            } else if (!Character.isWhitespace(c)) {
                while (j < s.length() && !Character.isWhitespace(s.charAt(j)) && s.charAt(j) != ';') j++;
                current.add(s.substring(i, j));
            }
            i = j;
        }
        if (!current.isEmpty()) calls.add(current);
        return calls;
    }
}
