package io.lorrerel.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import github.nisrulz.easydeviceinfo.ads.EasyAdsMod;

/**
 * Device and app facts sent to the server at sign-in and with third-party payments.
 */
public class LorreRelDeviceInfo {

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
            // getSystemService can answer null, which counts as no connection.
            NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnected()) return "none";
            // getType and the TYPE_ constants are deprecated from Android 9 but still describe the
            // active network.
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";
                case ConnectivityManager.TYPE_MOBILE:
                    return "mobile";
                default:
                    // Other types come from getTypeName, e.g. ETHERNET gives "ethernet".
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
        // versionCode is the deprecated int form of the version code.
        return packageInfo == null ? "" : String.valueOf(packageInfo.versionCode);
    }

    /**
     * Null when the lookup fails. Both version getters then answer "".
     */
    private PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            LorreRelLog.w("package info is not readable - " + e);
            return null;
        }
    }

    /**
     * Answers with the advertising id from the served easydeviceinfo-ads library, or with an empty
     * id on the main thread when no ad-id provider (Google Play services) is installed.
     */
    public void getAdid(final EasyAdsMod.AdIdentifierCallback callback) {
        // The empty answer is posted instead of being called directly, so the callback never runs
        // before getAdid returns.
        if (!hasAdIdProvider()) {
            LorreRelLog.w("no ad id provider. adid is empty.");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess("", false);
                }
            });
            return;
        }
        new EasyAdsMod(context).getAndroidAdId(callback);
    }

    /**
     * True only when the Google Play services package is installed. Only NameNotFoundException is
     * caught here.
     */
    private boolean hasAdIdProvider() {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
