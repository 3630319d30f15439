package io.lorrerel.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.Locale;

public class LorreRelUtils {

    /**
     * Returns its argument so it can be used inline. Null throws a NullPointerException with no
     * message.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * The string in the language that setLanguage persisted, or in the device language when none
     * was set.
     */
    public static String getStringByRes(Context context, int resId) {
        Locale locale = LorreRelLocale.getPersistedData(context, Locale.getDefault());
        // This works on a copy, so the context's own resources keep their locale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // A new configuration context is built on every call.
        return context.createConfigurationContext(configuration).getResources().getString(resId);
    }

    /**
     * Same as getStringByRes(Context, int) with LorreRel's application context, so LorreRel must
     * be set up.
     */
    public static String getStringByRes(int resId) {
        return getStringByRes(LorreRel.getInstance().getApplicationContext(), resId);
    }

    public static boolean isConnectivity(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, this reports offline rather than throwing.
        if (connectivityManager == null) return false;

        // null means there is no active network, which also reads as offline.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * A global GraphQL id is Base64 of "Type:id", e.g. "TWVtYmVyOjEyMw==" for "Member:123". Returns
     * the part after the first ':' ("123"); a value that is not such an id is returned unchanged.
     */
    public static String getGraphQLId(String globalId) {
        if (globalId == null) return null;
        try {
            // Text that is not valid Base64 throws IllegalArgumentException here. The catch then
            // returns the input unchanged.
            String decoded = new String(Base64.decode(globalId, Base64.DEFAULT), "UTF-8");
            int index = decoded.indexOf(':');
            // index > 0 needs at least one character before the ':'. Any input that decodes to
            // such text is taken as a global id, while "MTIz", which decodes to "123" with no ':',
            // comes back as "MTIz".
            if (index > 0) return decoded.substring(index + 1);
        } catch (Exception e) {
            LorreRelLog.w("not a global id - " + globalId);
        }
        return globalId;
    }

    public static boolean hasClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Guard for @UiThread APIs: throws when called off the main thread.
     */
    public static void runningOnUiThread() {
        // A thread without a looper has a null myLooper, so it throws as well.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("This API must be called on the UI thread.");
        }
    }

    /**
     * The app's key hash: Base64 of the SHA-1 of its first signing certificate, as the dashboard
     * lists hash keys. "" when the app has no readable signature.
     */
    @SuppressWarnings("deprecation")
    public static String getApplicationSignature(Context context) {
        try {
            // GET_SIGNATURES is deprecated, hence the suppressed warning.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (packageInfo == null || packageInfo.signatures == null) return "";
            for (Signature signature : packageInfo.signatures) {
                if (signature == null) continue;
                // "SHA" selects SHA-1 in the standard Java providers.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Only the first non-null signature is used. DEFAULT ends the text with a newline:
                // 20 digest bytes give 28 Base64 characters plus "\n".
                return Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (Exception e) {
            LorreRelLog.w("application signature is not readable - " + e);
        }
        return "";
    }

    /**
     * Query string that web view URLs append, starting with '?'.
     */
    public static String getWebviewParams(String projectId, String store) {
        LorreRel lorreRel = LorreRel.getInstance();
        // Each value is percent-encoded, e.g. a project id "a b" is sent as "a%20b".
        return "?projectid=" + Uri.encode(projectId) +
                "&memberid=" + Uri.encode(lorreRel.getMemberId()) +
                "&store=" + Uri.encode(store) +
                "&language=" + Uri.encode(LorreRelLocale.getServerLanguage(lorreRel.getApplicationContext())) +
                "&device=android";
    }

    /**
     * Id of a resource given as "@type/name" or "name", looked up in the package; 0 when missing.
     */
    public static int getResourceId(Context context, String name, String type, String packageName) {
        // name must not be null. "@drawable/icon" and "icon" both give "icon"; the type inside
        // name is dropped and the type argument is used instead.
        String entry = name;
        if (entry.startsWith("@")) entry = entry.substring(1);
        int slash = entry.indexOf('/');
        if (slash >= 0) entry = entry.substring(slash + 1);
        // getIdentifier returns 0 when nothing matches.
        return context.getResources().getIdentifier(entry, type, packageName);
    }

    public static String encode(byte[] input, int flags) {
        // flags are android.util.Base64 flags; DEFAULT wraps lines and adds a trailing newline,
        // while NO_WRAP does neither.
        return Base64.encodeToString(input, flags);
    }
}
