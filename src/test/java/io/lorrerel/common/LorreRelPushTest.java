/*
 * Tests the push part of the Unity plugin's SDK under Robolectric: the three push flags (enable,
 * night, ad) and how getPushStatus reports them, Firebase topic subscriptions once a push token
 * exists, and local notifications scheduled through AlarmManager. Each test gets a freshly started
 * GameServer and the plugin activity. SDK results come back as messages recorded in
 * UnityPlayer.SENT, which await() drains one callback at a time while idling the main looper.
 * setUp clears SENT after the activity is built, so no earlier message can satisfy a later wait.
 */
package io.lorrerel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.player.UnityPlayer;

import io.lorrerel.stubs.server.GameServer;
import io.lorrerel.unity.plugin.LorreRelUnityPlayerActivity;
import io.lorrerel.unity.plugin.LorreRelUnityPlugin.SDK;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LorreRelPushTest {

    private GameServer server;
    private LorreRelUnityPlayerActivity activity;

    @Before
    public void setUp() {
        // The null seed path makes the server use its default data; it is started before the
        // activity is built.
        server = GameServer.start(18765, null);
        activity = Robolectric.buildActivity(LorreRelUnityPlayerActivity.class).setup().get();
        UnityPlayer.SENT.clear();
    }

    @After
    public void tearDown() {
        // server stays null if start threw, so there is nothing to stop.
        if (server != null) server.stop();
    }

    /** Idles the main looper until Unity hears the callback; returns its message. */
    private String await(String callback) throws InterruptedException {
        // Polls at most 500 times with a 10 ms sleep each, so it gives up after roughly five
        // seconds plus the time spent idling.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each SENT entry holds the callback name at index 1 and the message at index 2; the
            // scan and removal run under the list's monitor.
            synchronized (UnityPlayer.SENT) {
                for (String[] sent : UnityPlayer.SENT)
                    if (sent[1].equals(callback)) {
                        // Removing the match means a second wait for the same callback needs a new
                        // message; removing inside the for-each does not disturb the iteration
                        // because the method returns at once.
                        UnityPlayer.SENT.remove(sent);
                        return sent[2];
                    }
            }
            Thread.sleep(10);
        }
        // The count of leftover messages helps show whether anything arrived at all.
        throw new AssertionError("no " + callback + " in " + UnityPlayer.SENT.size() + " messages");
    }

    private void assertStatus(boolean enable, boolean night, boolean ad) throws Exception {
        JSONObject status = new JSONObject(SDK.getPushStatus());
        // All three flags are compared as one string, e.g. "true false true", so a failure shows
        // every flag at once.
        assertEquals(enable + " " + night + " " + ad, status.getBoolean("enable") + " " + status.getBoolean("night") + " " + status.getBoolean("ad"));
    }

    @Test
    public void withoutPushTokenFlagsAreKeptAndReported() throws Exception {
        // No sign-in happened, so there is no push token; the call still answers
        // onPushStatusSuccess and the flags read back as set.
        SDK.setPushStatus(true, false, true);
        await("onPushStatusSuccess");
        assertStatus(true, false, true);
        // Each single setter keeps the other two flags.
        SDK.setPush(false);
        await("onPushSuccess");
        assertStatus(false, false, true);
        SDK.setPushNightStatus(true);
        await("onPushNightSuccess");
        assertStatus(false, true, true);
        SDK.setPushAdStatus(false);
        await("onPushAdSuccess");
        assertStatus(false, true, false);
    }

    @Test
    public void withPushTokenTopicsFollowFlagsAndServerAnswerSetsThem() throws Exception {
        // A guest sign-in creates a member on the server, which later receives the push token and
        // flags.
        SDK.login("GUEST");
        await("onLoginSuccess");
        // No Firebase app is configured here, so sign-in leaves the token empty; give it one.
        Field field = LorreRel.class.getDeclaredField("setting");
        field.setAccessible(true);
        ((LorreRelSetting) field.get(LorreRel.getInstance())).setPushToken("fcm-token");
        assertStatus(true, false, false); // a new member's flags, from the sign-in answer

        SDK.setPushStatus(true, true, true);
        assertStatus(true, false, false); // unchanged until the server answers
        await("onPushStatusSuccess");
        assertStatus(true, true, true);
        // With push and night on, the subscription holds two push topics and two night topics; the
        // ad flag adds no topic.
        assertEquals(new HashSet<>(Arrays.asList("androidpush", "push", "androidnightpush", "nightpush")), FirebaseMessaging.getInstance().getSubscribedTopics());
        // The newest member is the one just signed in; the server stored the token together with
        // all three flags.
        JSONObject member = server.members().get(server.members().size() - 1);
        assertEquals("fcm-token true true true", member.get("push_token") + " " + member.get("push") + " " + member.get("night") + " " + member.get("ad"));

        SDK.setPushNightStatus(false);
        await("onPushNightSuccess");
        // Turning night off drops only the two night topics and keeps the push topics.
        assertEquals(new HashSet<>(Arrays.asList("androidpush", "push")), FirebaseMessaging.getInstance().getSubscribedTopics());
        // Turning push off leaves every topic, whatever the night flag is.
        SDK.setPushStatus(false, true, false);
        await("onPushStatusSuccess");
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().isEmpty());
        assertStatus(false, true, false);
    }

    private static String date(long fromNow) {
        // Builds the text form that sendLocalPush parses; date(3600000) is one hour from now, and
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + fromNow));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void sendLocalPushSetsAlarmThatPostsTheNotification() {
        int id = SDK.sendLocalPush(date(3600000), "Energy full", "Come back and play");
        assertNotEquals(-1, id);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The trigger time is measured against elapsedRealtime with a 5000 ms tolerance, so the
        // alarm must be about 3600000 ms ahead on that clock.
        assertEquals(3600000, alarm.getTriggerAtMs() - android.os.SystemClock.elapsedRealtime(), 5000);

        // Firing the alarm and idling the looper runs the receiver, which posts a notification
        // under the id that sendLocalPush returned.
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        assertEquals("Energy full", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back and play", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(io.fenrovik.resources.R.drawable.ic_stat_lorrerel_small, notification.getSmallIcon().getResId());
    }

    @Test
    public void cancelLocalPushRemovesTheAlarm() {
        int first = SDK.sendLocalPush(date(60000), "a", "a");
        int second = SDK.sendLocalPush(date(120000), "b", "b");
        assertNotEquals(first, second);
        assertTrue(SDK.cancelLocalPush(first));
        assertEquals(1, alarms().getScheduledAlarms().size());
        // The alarm's PendingIntent request code equals the returned id, which is what ties a
        // cancel to its alarm.
        assertEquals(second, shadowOf(alarms().getScheduledAlarms().get(0).operation).getRequestCode());
        // The result of the second cancel is not checked; only the empty alarm queue is.
        SDK.cancelLocalPush(second);
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void unreadableOrPastDateSchedulesNothing() {
        // Text that fails to parse and a time one minute in the past both return -1.
        assertEquals(-1, SDK.sendLocalPush("tomorrow", "t", "m"));
        assertEquals(-1, SDK.sendLocalPush(date(-60000), "t", "m"));
        assertNull(alarms().peekNextScheduledAlarm());
    }
}
