package io.lorrerel.logger;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.nhncorp.nelo2.android.Nelo2LogLevel;
import com.nhncorp.nelo2.android.NeloLog;
import com.nhncorp.nelo2.android.NeloSendMode;

import io.lorrerel.common.LorreRelLog;

/**
 * The LorreRel Logger.
 * Sends log reports of your application through NeloLog.
 *
 */
public class LorreRelLogger {

    /**
     * This function checks if LorreRelLogger is initialized or not.
     *
     * @return {@code true} : Initialized <br/> {@code false} : Uninitialized
     */
    public static boolean isInit() {
        // Initialization state is owned by NeloLog, so every guard in this class reflects whatever
        // NeloLog reports, including an init done outside this class.
        return NeloLog.isInit();
    }

    /**
     * Initialize the LorreRelLogger.<br/>
     * The project id is read from the {@code lorrerel_elsa_projectid} string resource.
     *
     * @param application the {@link Application}
     */
    public static void init(Application application) {
        init(application, false);
    }

    /**
     * Initialize the LorreRelLogger.<br/>
     * The project id is read from the {@code lorrerel_elsa_projectid} string resource.<br/>
     * {@code useBeta} is a boolean value whether to use the beta server.<br/>
     *
     * @param application the {@link Application}
     * @param useBeta define whether to use the beta server.
     */
    public static void init(Application application, boolean useBeta) {
        // A second call is a no-op, so switching between beta and production after the first
        // successful init has no effect in this process.
        if (isInit()) {
            return;
        }

        // Logs the library version string resource to the console before any checks, so it prints
        // even when init later bails out for a missing project id.
        Log.i("version", "LorreRelLogger : " + application.getApplicationContext().getResources().getString(R.string.lorrerel_logger_version));
        // Falls back to "0" when the package info cannot be read, so NeloLog always receives a
        // non-null version on the failure paths.
        String version = null;
        try {
            PackageInfo packageInfo = application.getApplicationContext().getPackageManager().getPackageInfo(application.getApplicationContext().getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "0";
        } catch (Exception e) {
            e.printStackTrace();
            version = "0";
        }
        // An empty resource means the project id was never configured; init returns without
        // calling NeloLog, so isInit stays false and every later call here is silently ignored.
        String projectId = application.getApplicationContext().getResources().getString(R.string.lorrerel_elsa_projectid);

        // Comparing with the literal first keeps this from throwing if the resource lookup yields
        // null.
        if ("".equals(projectId)) {
            LorreRelLog.e("You must set 'lorrerel_elsa_projectid' in build.gradle!");
            return;
        }
        Log.i("LorreRelLogger", "isBeta : " + useBeta);
        // Both branches call NeloLog.init with port 443 and the same project id and version; only
        // the collector host differs between beta and production.
        String host = "";
        if (useBeta) {
            host = "https://beta-elsa-col.ncloud.com/_store";
            NeloLog.init(application, host, 443, projectId, version);
        } else {
            host = "https://elsa-col.ncloud.com/_store";
            NeloLog.init(application, host, 443, projectId, version);
        }
    }

    /**
     * Set user ID of the game.
     * <p/>
     * {@code userId} is a String value specifying the user uid of the game.
     *
     * @param userId User ID to check application specific events.
     */
    public static void setUserId(String userId) {
        // Like every setter and sender below, this drops the call without error until init has
        // succeeded, so values set before init are lost rather than queued.
        if (!isInit()) {
            return;
        }

        NeloLog.setUserID(userId);
    }

    /**
     * Set a type of informations what the log provides.<br/>
     * {@code logType} is a String value specifying the type of the informations to provide.
     *
     * @param logType Type name
     */
    public static void setLogType(String logType) {
        if (!isInit()) {
            return;
        }

        NeloLog.setLogType(logType);
    }

    /**
     * Set a source of informations provided for your log.<br/>
     * {@code logSource} is a String value specifying the name of the source to be appropriate about your log source.
     *
     * @param logSource Source name
     */
    public static void setLogSource(String logSource) {
        if (!isInit()) {
            return;
        }

        NeloLog.setLogSource(logSource);
    }

    /**
     * Sends log report according log level.<br/>
     * Level is set as DEBUG.
     *
     * @param throwable
     * @param logTitle LogTitle
     * @param logBody Log body information
     * @param trackId Identifier to check application specific events
     */
    public static void d(Throwable throwable, String logTitle, String logBody,
                         String trackId) {
        if (!isInit()) {
            return;
        }

        // Each d, i, w, e, fatal and crash overload forwards its arguments unchanged; the trackId
        // variants let events be grouped by an application-chosen identifier.
        NeloLog.debug(throwable, logTitle, logBody, trackId);
    }

    /**
     * Sends log report according log level.<br/>
     * Level is set as DEBUG.
     *
     * @param logTitle LogTitle
     * @param logBody Log body information
     * @param trackId Identifier to check application specific events
     */
    public static void d(String logTitle, String logBody, String trackId) {
        if (!isInit()) {
            return;
        }

        NeloLog.debug(logTitle, logBody, trackId);
    }

    /**
     * Sends log report according log level.<br/>
     * Level is set as DEBUG.
     *
     * @param throwable
     * @param logTitle LogTitle
     * @param logBody Log body information
     */
    public static void d(Throwable throwable, String logTitle, String logBody) {
        if (!isInit()) {
            return;
        }

        NeloLog.debug(throwable, logTitle, logBody);
    }

    /**
     * Sends log report according log level.<br/>
     * Level is set as DEBUG.
     *
     * @param logTitle LogTitle
     * @param logBody Log body information
     */
    public static void d(String logTitle, String logBody) {
        if (!isInit()) {
            return;
        }

        NeloLog.debug(logTitle, logBody);
    }

    /**
     * Sends log report according log level.<br/>
     * Level is set as DEBUG.
     *
     * @param logBody Log body information
     */
    public static void d(String logBody) {
        if (!isInit()) {
            return;
        }

        // The single-argument forms pass an empty title rather than null, so the report carries
        // only the body.
        NeloLog.debug("", logBody);
    }

    /**
     * Sends log report according log level.<br/>
     * Level is set as INFO.
     *
     * @param throwable
     * @param logTitle LogTitle
     * @param logBody Log body information
     * @param trackId Identifier to check application specific events
     */
    public static void i(Throwable throwable, String logTitle, String logBody,
                         String trackId) {
        if (!isInit()) {
            return;
        }

        NeloLog.info(throwable, logTitle, logBody, trackId);
    }

    /**
     * Sends log report according log level.<br/>
     * Level is set as INFO.
     *
     * @param logTitle LogTitle
     * @param logBody Log body information
     * @param trackId Identifier to check application specific events
     */
    public static void i(String logTitle, String logBody, String trackId) {
        if (!isInit()) {
            return;
        }

        NeloLog.info(logTitle, logBody, trackId);
    }

    /**
     * Sends log report according log level.<br/>
     * Level is set as INFO.
     *
     * @param throwable
     * @param logTitle LogTitle
     * @param logBody Log body information
     */
    public static void i(Throwable throwable, String logTitle, String logBody) {
        if (!isInit()) {
            return;
        }

        NeloLog.info(throwable, logTitle, logBody);
    }

    /**
     * Sends log report according log level.<br/>
     * Level is set as INFO.
     *
     * @param logTitle LogTitle
     * @param logBody Log body information
     */
    public static void i(String logTitle, String logBody) {
        if (!isInit()) {
            return;
        }

        NeloLog.info(logTitle, logBody);
    }

    /**
     * Sends log report according log level.<br/>
     * Level is set as INFO.
     *
     * @param logBody Log body information
     */
    public static void i(String logBody) {
        if (!isInit()) {
            return;
        }

        NeloLog.info("", logBody);
    }

    /**
     * Sends log report according log level.<br/>
     * Level is set as Warn.
     *
     * @param throwable
     * @param logTitle LogTitle
     * @param logBody Log body information
     * @param trackId Identifier to check application specific events
     */
    public static void w(Throwable throwable, String logTitle, String logBody,
                         String trackId) {
        if (!isInit()) {
            return;
        }

        NeloLog.warn(throwable, logTitle, logBody, trackId);
    }

    /**
     * Sends log report according log level.<br/>
     * Level is set as Warn.
     *
     * @param logTitle LogTitle
     * @param logBody Log body information
     * @param trackId Identifier to check application specific events
     */
    public static void w(String logTitle, String logBody, String trackId) {
        if (!isInit()) {
            return;
        }

        NeloLog.warn(logTitle, logBody, trackId);
    }

    /**
     * Sends log report according log level.<br/>
     * Level is set as Warn.
     *
     * @param throwable
     * @param logTitle LogTitle
     * @param logBody Log body information
     */
    public static void w(Throwable throwable, String logTitle, String logBody) {
        if (!isInit()) {
            return;
        }

        NeloLog.warn(throwable, logTitle, logBody);
    }

    /**
     * Sends log report according log level.<br/>
     * Level is set as Warn.
     *
     * @param logTitle LogTitle
     * @param logBody Log body information
     */
    public static void w(String logTitle, String logBody) {
        if (!isInit()) {
            return;
        }

        NeloLog.warn(logTitle, logBody);
    }

    /**
     * Sends log report according log level.<br/>
     * Level is set as Warn.
     *
     * @param logBody Log body information
     */
    public static void w(String logBody) {
        if (!isInit()) {
            return;
        }

        NeloLog.warn("", logBody);
    }

    /**
     * Sends log report according log level.<br/>
     * Level is set as Error.
     *
     * @param throwable
     * @param logTitle LogTitle
     * @param logBody Log body information
     * @param trackId Identifier to check application specific events
     */
    public static void e(Throwable throwable, String logTitle, String logBody,
                         String trackId) {
        if (!isInit()) {
            return;
        }

        NeloLog.error(throwable, logTitle, logBody, trackId);
    }

    /**
     * Sends log report according log level.<br/>
     * Level is set as Error.
     *
     * @param logTitle LogTitle
     * @param logBody Log body information
     * @param trackId Identifier to check application specific events
     */
    public static void e(String logTitle, String logBody, String trackId) {
        if (!isInit()) {
            return;
        }

        NeloLog.error(logTitle, logBody, trackId);
    }

    /**
     * Sends log report according log level.<br/>
     * Level is set as Error.
     *
     * @param throwable
     * @param logTitle LogTitle
     * @param logBody Log body information
     */
    public static void e(Throwable throwable, String logTitle, String logBody) {
        if (!isInit()) {
            return;
        }

        NeloLog.error(throwable, logTitle, logBody);
    }

    /**
     * Sends log report according log level.<br/>
     * Level is set as Error.
     *
     * @param logTitle LogTitle
     * @param logBody Log body information
     */
    public static void e(String logTitle, String logBody) {
        if (!isInit()) {
            return;
        }

        NeloLog.error(logTitle, logBody);
    }

    /**
     * Sends log report according log level.<br/>
     * Level is set as Error.
     *
     * @param logBody Log body information
     */
    public static void e(String logBody) {
        if (!isInit()) {
            return;
        }

        NeloLog.error("", logBody);
    }

    /**
     * Sends log report according log level.<br/>
     * Level is set as Fatal.
     *
     * @param throwable
     * @param logTitle LogTitle
     * @param logBody Log body information
     * @param trackId Identifier to check application specific events
     */
    public static void fatal(Throwable throwable, String logTitle,
                             String logBody, String trackId) {
        if (!isInit()) {
            return;
        }

        NeloLog.fatal(throwable, logTitle, logBody, trackId);
    }

    /**
     * Sends log report according log level.<br/>
     * Level is set as Fatal.
     *
     * @param logTitle LogTitle
     * @param logBody Log body information
     * @param trackId Identifier to check application specific events
     */
    public static void fatal(String logTitle, String logBody, String trackId) {
        if (!isInit()) {
            return;
        }

        NeloLog.fatal(logTitle, logBody, trackId);
    }

    /**
     * Sends log report according log level.<br/>
     * Level is set as Fatal.
     *
     * @param throwable
     * @param logTitle LogTitle
     * @param logBody Log body information
     */
    public static void fatal(Throwable throwable, String logTitle,
                             String logBody) {
        if (!isInit()) {
            return;
        }

        NeloLog.fatal(throwable, logTitle, logBody);
    }

    /**
     * Sends log report according log level.<br/>
     * Level is set as Fatal.
     *
     * @param logTitle LogTitle
     * @param logBody Log body information
     */
    public static void fatal(String logTitle, String logBody) {
        if (!isInit()) {
            return;
        }

        NeloLog.fatal(logTitle, logBody);
    }

    /**
     * Sends log report according log level.<br/>
     * Level is set as Fatal.
     *
     * @param logBody Log body information
     */
    public static void fatal(String logBody) {
        if (!isInit()) {
            return;
        }

        NeloLog.fatal("", logBody);
    }

    /**
     * Sends log report according log level.<br/>
     * Level is set as Crash.
     *
     * @param throwable
     * @param logTitle LogTitle
     * @param logBody Log body information
     * @param trackId Identifier to check application specific events
     */
    public static void crash(Throwable throwable, String logTitle,
                             String logBody, String trackId) {
        if (!isInit()) {
            return;
        }

        // Unlike the other levels, crash has no overload without a throwable, so a crash report
        // always needs one.
        NeloLog.crash(throwable, logTitle, logBody, trackId);
    }

    /**
     * Sends log report according log level.<br/>
     * Level is set as Crash.
     *
     * @param throwable
     * @param logTitle LogTitle
     * @param logBody Log body information
     */
    public static void crash(Throwable throwable, String logTitle,
                             String logBody) {
        if (!isInit()) {
            return;
        }

        NeloLog.crash(throwable, logTitle, logBody);
    }

    /**
     * This function checks whether a logging is enabled or not.
     *
     * @return {@code true} : Enabled <br/> {@code false} : Disabled
     */
    public static boolean getEnable() {
        // Reports false before init, which cannot be told apart from logging having been disabled
        // after init.
        if (!isInit()) {
            return false;
        }

        return NeloLog.getNeloEnable();
    }

    /**
     * Enables or disables logging.<br/>
     * {@code enable} define as enable or disable
     *
     * @param enable Status for the logging enable
     */
    public static void setEnable(boolean enable) {
        if (!isInit()) {
            return;
        }

        NeloLog.setNeloEnable(enable);
    }

    /**
     * This function checks a status of whether log is enabled and displayed.
     *
     * @return {@code true} : Enabled <br/> {@code false} : Disabled
     */
    public static boolean getDebug() {
        // Before init this returns false regardless of any earlier setDebug call, because that
        // call was dropped.
        if (!isInit()) {
            return false;
        }

        return NeloLog.getDebug();
    }

    /**
     * Sets whether to display log information in the console.<br/>
     * {@code debug} define either enable or disable.
     *
     * @param debug Status for the log display in the console.
     */
    public static void setDebug(boolean debug) {
        if (!isInit()) {
            return;
        }

        NeloLog.setDebug(debug);
    }

    /**
     * This function obtains the current settings for transmitting log.
     *
     * @return The mode for transmitting log.
     */

    public static NeloSendMode getSendMode() {
        // Returns null before init, so callers must check for null before using the send mode.
        if (!isInit()) {
            return null;
        }

        return NeloLog.getNeloSendMode();
    }

    /**
     * This function sets the transmit mode which sends the log.
     *
     * @param sendMode The transmit mode.
     */
    public static void setSendMode(NeloSendMode sendMode) {
        if (!isInit()) {
            return;
        }

        NeloLog.setNeloSendMode(sendMode);
    }

    /**
     * This function obtains the maximum file size of database for saving the logs.
     *
     * @return size of file
     */
    public static int getMaxFileSize() {
        if (!isInit()) {
            // Minus one is returned only when uninitialized and marks "no value"; it is not a
            // size.
            return -1;
        }

        return NeloLog.getMaxFileSize();
    }

    /**
     * This function sets the maximum size of database for saving the logs.
     *
     * @param size maximum size
     */
    public static void setMaxFileSize(int size) {
        if (!isInit()) {
            return;
        }

        NeloLog.setMaxFileSize(size);
    }

    /**
     * This function obtains the setting values of the log level filtering.
     *
     * @return the log level filtering
     */
    public static Nelo2LogLevel getLogLevelFilter() {
        // Returns null before init, matching getSendMode.
        if (!isInit()) {
            return null;
        }

        return NeloLog.getLogLevelFilter();
    }

    /**
     * This function sets the log level which the log filtering can be used.
     *
     * @param nelo2LogLevel the log level filtering
     */
    public static void setLogLevelFilter(Nelo2LogLevel nelo2LogLevel) {
        if (!isInit()) {
            return;
        }
        NeloLog.setLogLevelFilter(nelo2LogLevel);
    }
}
