/*
 * Stand-in for the NELO2 log SDK's com.nhncorp.nelo2.android.NeloLog: not the real library (it is
 * not served). Only the members LorreRelLogger calls. The collector host given to init is not
 * contacted: a report is accepted only after init, while enabled and at or above the level
 * filter, then printed to logcat under the tag "NeloLog" and kept in REPORTS.
 */
package com.nhncorp.nelo2.android;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NeloLog {
    private static final String TAG = "NeloLog";

    /**
     * One accepted report with what it carries.
     */
    public static class Report {
        public final Nelo2LogLevel level;
        public final String title, body, trackId, userId, logType, logSource, projectId, version;
        public final Throwable throwable;

        Report(Nelo2LogLevel level, Throwable throwable, String title, String body, String trackId) {
            this.level = level;
            this.throwable = throwable;
            this.title = title;
            this.body = body;
            this.trackId = trackId;
            this.userId = NeloLog.userId;
            this.logType = NeloLog.logType;
            this.logSource = NeloLog.logSource;
            this.projectId = NeloLog.projectId;
            this.version = NeloLog.version;
        }

        @Override
        public String toString() {
            return "[" + level + "] " + title + ": " + body + " (trackId=" + trackId + ", userId=" + userId
                    + ", type=" + logType + ", source=" + logSource + ", project=" + projectId + ", version=" + version + ")";
        }
    }

    /**
     * Every accepted report in order; a test may read and clear it.
     */
    public static final List<Report> REPORTS = Collections.synchronizedList(new ArrayList<Report>());

    private static boolean init, enable, debug;
    private static String projectId, version, userId, logType, logSource;
    private static NeloSendMode sendMode;
    private static int maxFileSize;
    private static Nelo2LogLevel levelFilter;

    static {
        reset();
    }

    /**
     * Stand-in only: back to the state before init (settings and kept reports dropped), as in a
     * new process.
     */
    public static synchronized void reset() {
        init = false;
        enable = true;
        debug = false;
        projectId = version = userId = logType = logSource = null;
        sendMode = NeloSendMode.ALL;
        maxFileSize = 1024 * 1024;
        levelFilter = Nelo2LogLevel.DEBUG;
        REPORTS.clear();
    }

    /**
     * The application argument goes unused in this stub, while the NELO2 SDK uses it to set up its
     * reporting.
     */
    public static synchronized void init(Application application, String host, int port, String projectId, String version) {
        NeloLog.projectId = projectId;
        NeloLog.version = version;
        init = true;
        Log.i(TAG, "init " + projectId + " " + version + ": reports for " + host + ":" + port + " stay in logcat");
    }

    public static synchronized boolean isInit() {
        return init;
    }

    public static synchronized void setUserID(String userId) {
        NeloLog.userId = userId;
    }

    public static synchronized void setLogType(String logType) {
        NeloLog.logType = logType;
    }

    public static synchronized void setLogSource(String logSource) {
        NeloLog.logSource = logSource;
    }

    public static synchronized boolean getNeloEnable() {
        return enable;
    }

    public static synchronized void setNeloEnable(boolean enable) {
        NeloLog.enable = enable;
    }

    public static synchronized boolean getDebug() {
        return debug;
    }

    public static synchronized void setDebug(boolean debug) {
        NeloLog.debug = debug;
    }

    public static synchronized NeloSendMode getNeloSendMode() {
        return sendMode;
    }

    public static synchronized void setNeloSendMode(NeloSendMode sendMode) {
        NeloLog.sendMode = sendMode;
    }

    public static synchronized int getMaxFileSize() {
        return maxFileSize;
    }

    public static synchronized void setMaxFileSize(int size) {
        maxFileSize = size;
    }

    public static synchronized Nelo2LogLevel getLogLevelFilter() {
        return levelFilter;
    }

    public static synchronized void setLogLevelFilter(Nelo2LogLevel level) {
        levelFilter = level;
    }

    private static synchronized void report(Nelo2LogLevel level, Throwable throwable, String title, String body, String trackId) {
        if (!init || !enable || (levelFilter != null && level.compareTo(levelFilter) < 0)) {
            return;
        }
        Report report = new Report(level, throwable, title, body, trackId);
        REPORTS.add(report);
        int priority = level == Nelo2LogLevel.DEBUG ? Log.DEBUG : level == Nelo2LogLevel.INFO ? Log.INFO
                : level == Nelo2LogLevel.WARN ? Log.WARN : level == Nelo2LogLevel.ERROR ? Log.ERROR : Log.ASSERT;
        Log.println(priority, TAG, report + (throwable != null ? "\n" + Log.getStackTraceString(throwable) : ""));
    }

    public static void debug(Throwable throwable, String title, String body, String trackId) {
        report(Nelo2LogLevel.DEBUG, throwable, title, body, trackId);
    }

    public static void debug(String title, String body, String trackId) {
        report(Nelo2LogLevel.DEBUG, null, title, body, trackId);
    }

    public static void debug(Throwable throwable, String title, String body) {
        report(Nelo2LogLevel.DEBUG, throwable, title, body, null);
    }

    public static void debug(String title, String body) {
        report(Nelo2LogLevel.DEBUG, null, title, body, null);
    }

    public static void info(Throwable throwable, String title, String body, String trackId) {
        report(Nelo2LogLevel.INFO, throwable, title, body, trackId);
    }

    public static void info(String title, String body, String trackId) {
        report(Nelo2LogLevel.INFO, null, title, body, trackId);
    }

    public static void info(Throwable throwable, String title, String body) {
        report(Nelo2LogLevel.INFO, throwable, title, body, null);
    }

    public static void info(String title, String body) {
        report(Nelo2LogLevel.INFO, null, title, body, null);
    }

    public static void warn(Throwable throwable, String title, String body, String trackId) {
        report(Nelo2LogLevel.WARN, throwable, title, body, trackId);
    }

    public static void warn(String title, String body, String trackId) {
        report(Nelo2LogLevel.WARN, null, title, body, trackId);
    }

    public static void warn(Throwable throwable, String title, String body) {
        report(Nelo2LogLevel.WARN, throwable, title, body, null);
    }

    public static void warn(String title, String body) {
        report(Nelo2LogLevel.WARN, null, title, body, null);
    }

    public static void error(Throwable throwable, String title, String body, String trackId) {
        report(Nelo2LogLevel.ERROR, throwable, title, body, trackId);
    }

    public static void error(String title, String body, String trackId) {
        report(Nelo2LogLevel.ERROR, null, title, body, trackId);
    }

    public static void error(Throwable throwable, String title, String body) {
        report(Nelo2LogLevel.ERROR, throwable, title, body, null);
    }

    public static void error(String title, String body) {
        report(Nelo2LogLevel.ERROR, null, title, body, null);
    }

    public static void fatal(Throwable throwable, String title, String body, String trackId) {
        report(Nelo2LogLevel.FATAL, throwable, title, body, trackId);
    }

    public static void fatal(String title, String body, String trackId) {
        report(Nelo2LogLevel.FATAL, null, title, body, trackId);
    }

    public static void fatal(Throwable throwable, String title, String body) {
        report(Nelo2LogLevel.FATAL, throwable, title, body, null);
    }

    public static void fatal(String title, String body) {
        report(Nelo2LogLevel.FATAL, null, title, body, null);
    }

    /**
     * A crash is reported at the highest level; LorreRelLogger always passes its throwable.
     */
    public static void crash(Throwable throwable, String title, String body, String trackId) {
        report(Nelo2LogLevel.FATAL, throwable, title, body, trackId);
    }

    public static void crash(Throwable throwable, String title, String body) {
        report(Nelo2LogLevel.FATAL, throwable, title, body, null);
    }
}
