package io.lorrerel.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

import github.nisrulz.easydeviceinfo.ads.EasyAdsMod;

/**
 * Device and app facts sent to the server at sign-in and with third-party payments.
 */
public class LorreRelDeviceInfo {

    /**
     * How long getAdid waits for the ad-id provider. EasyAdsMod never calls back when the provider
     * fails (e.g. Play services unavailable), and the payment flow waits for the answer.
     */
    private static final long ADID_TIMEOUT_MS = 5000;

    private final Context context;

    public LorreRelDeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * "wifi", "mobile", another lower-case type name, or "none" without a connection.
     */
    @SuppressWarnings("deprecation")
    public String getNetworkType() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnected()) return "none";
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";
                case ConnectivityManager.TYPE_MOBILE:
                    return "mobile";
                default:
                    return networkInfo.getTypeName().toLowerCase();
            }
        } catch (Exception e) {
            LorreRelLog.w("network type is not readable - " + e);
            return "unknown";
        }
    }

    public String getDeviceOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    /**
     * versionName of the installed app, "" when unknown.
     */
    public String getAppVersion() {
        PackageInfo packageInfo = getPackageInfo();
        return packageInfo == null || packageInfo.versionName == null ? "" : packageInfo.versionName;
    }

    /**
     * versionCode of the installed app as text, "" when unknown.
     */
    @SuppressWarnings("deprecation")
    public String getAppVersionCode() {
        PackageInfo packageInfo = getPackageInfo();
        return packageInfo == null ? "" : String.valueOf(packageInfo.versionCode);
    }

    private PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            LorreRelLog.w("package info is not readable - " + e);
            return null;
        }
    }

    /**
     * Answers exactly once, on the main thread, with the advertising id from the served
     * easydeviceinfo-ads library. Without an ad-id provider (Google Play services), or when it does
     * not answer in time, the answer is an empty id.
     */
    public void getAdid(final EasyAdsMod.AdIdentifierCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final AtomicBoolean answered = new AtomicBoolean(false);
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (answered.compareAndSet(false, true)) {
                    LorreRelLog.w("no ad id was given. adid is empty.");
                    callback.onSuccess("", false);
                }
            }
        };

        if (!hasAdIdProvider()) {
            LorreRelLog.w("no ad id provider. adid is empty.");
            handler.post(timeout);
            return;
        }

        handler.postDelayed(timeout, ADID_TIMEOUT_MS);
        try {
            new EasyAdsMod(context).getAndroidAdId(new EasyAdsMod.AdIdentifierCallback() {
                @Override
                public void onSuccess(final String adid, final boolean isLat) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (answered.compareAndSet(false, true)) {
                                handler.removeCallbacks(timeout);
                                callback.onSuccess(adid, isLat);
                            }
                        }
                    });
                }
            });
        } catch (Throwable e) {
            LorreRelLog.e("getAdid error", e);
            handler.removeCallbacks(timeout);
            handler.post(timeout);
        }
    }

    private boolean hasAdIdProvider() {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
