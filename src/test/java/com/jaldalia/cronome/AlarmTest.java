/*
 * Checks the alarm path under Robolectric. Timers are written straight into TimerRegistry. Their
 * alarms are then fired, cancelled or restored through the shadow AlarmManager. Results are read
 * back from the saved timer rows, the shadow NotificationManager and the list screen. The helpers
 * here build timers and read list rows, and Screens supplies launching, idling, clock moves and
 * alarm access.
 */
package com.jaldalia.cronome;

import static com.jaldalia.cronome.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jaldalia.cronome.acti_beta.acti_beta;
import com.jaldalia.cronome.alarm.alarmReceiver;
import com.jaldalia.cronome.alarm.unused.serv_boot_alm;
import com.jaldalia.cronome.frag.fg_chrono.fg_chrono;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;

import app.util.DateUtils;
import core.AlarmScheduler;
import core.TimerRegistry;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * The application Robolectric creates for the test; every system service below is looked up
     * from it.
     */
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Returns every notification posted so far, taken from the shadow of the notification manager,
     * so a test can count and inspect them.
     */
    List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Inserts a timer whose id also serves as its title, then updates it so that the alarm time
     * and the mode are set, since insert takes no mode. For example, alarmTime now + 60 000 ms
     * with mode "running" gives a countdown that has not yet ended.
     */
    static void timer(String id, String type, String mode, long alarmTime, int reqCode) {
        TimerRegistry.insert(id, type, id, "", "wgt_aaa", "clock", alarmTime, reqCode);
        TimerRegistry.update(id, type, id, "", "wgt_aaa", "clock", alarmTime, 0, 0, 0, alarmTime, mode);
    }

    /**
     * The list keeps each timer as a map, and this reads the "expand" value of the row that holds
     * the given id; the tests expect "on" or "off".
     */
    static String expanded(fg_chrono list, String id) {
        return (String) ((HashMap<?, ?>) list.timers.get(list.indexOfTimer(id))).get("expand");
    }

    @Test
    public void theEndOfACountdownNotifiesAndTheNotificationOpensItsTimerOnce() throws Exception {
        Screens.wait(3600);
        // Countdown "a" comes from TimerListTest's helper; the count-up "b" schedules nothing,
        // which is why the next line can fire the only alarm and the alarm list is then empty.
        TimerListTest.countdown("a", "Tea");
        TimerRegistry.insert("b", "count_up", "B", "", "wgt_aaa", "clock", DateUtils.nowMillis(), 8);
        // Sends the alarm's PendingIntent directly instead of moving the clock to its trigger
        // time; idle then lets the receiver run.
        alarms().peekNextScheduledAlarm().operation.send();
        idle();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(0, savedTimer("a").getLong("alarm_time"));
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals(0x7f0e001c, notification.getSmallIcon().getResId());
        assertEquals("main-channel", ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(notification.getChannelId()).getName());
        assertEquals("Tea", notification.extras.getString(Notification.EXTRA_TEXT));

        // Launches acti_beta with the intent the notification saved, as a tap on the notification
        // would.
        ActivityController<acti_beta> screen = launch(shadowOf(notification.contentIntent).getSavedIntent());
        fg_chrono list = shown(screen.get());
        Screens.wait(1);
        // The ended timer arrives expanded while the other stays collapsed.
        assertEquals("on", expanded(list, "a"));
        assertEquals("off", expanded(list, "b"));
        // After collapseAll, a pause and resume must not expand "a" again, so the notification's
        // intent is acted on only once.
        list.collapseAll();
        screen.pause().resume();
        Screens.wait(1);
        assertEquals("off", expanded(list, "a"));
    }

    @Test
    public void aCanceledAlarmOnlyClears() {
        // The timer and its alarm share request code 4, which the broadcast below names.
        timer("a", "count_down", "running", DateUtils.nowMillis() + 60_000, 4);
        AlarmScheduler.set(4, DateUtils.nowMillis() + 60_000, "a", "a");
        // With origin "canceled_alarm", the receiver only clears the alarm and the saved
        // alarm_time, and posts no notification.
        app.sendBroadcast(new Intent(app, alarmReceiver.class).putExtra("origin", "canceled_alarm")
                .putExtra("alarm__req_code", 4).putExtra("id_timer", "a"));
        idle();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(0, savedTimer("a").getLong("alarm_time"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void afterABootOrAnExactAlarmGrantOnlyRunningCountdownsAheadGetTheirAlarmsBack() {
        // Of the four timers, only "running" is a running countdown that ends in the future; the
        // others are paused, already ended, or a count-up.
        Screens.wait(3600);
        long ahead = DateUtils.nowMillis() + 60_000;
        timer("running", "count_down", "running", ahead, 1);
        timer("paused", "count_down", "paused", ahead, 2);
        timer("ended", "count_down", "running", DateUtils.nowMillis() - 1000, 3);
        timer("up", "count_up", "running", ahead, 4);

        // Three starts are checked in turn: a boot broadcast, an exact-alarm permission change,
        // and the creation of serv_boot_alm. Each must restore exactly the one alarm.
        for (Runnable start : new Runnable[]{
                () -> app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED")),
                () -> app.sendBroadcast(new Intent(android.app.AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED)),
                () -> Robolectric.buildService(serv_boot_alm.class).create()}) {
            start.run();
            idle();
            assertEquals(1, alarms().getScheduledAlarms().size());
            assertEquals(ahead, alarms().getNextScheduledAlarm().getTriggerAtMs());
            // Cancels the restored alarm by request code 1, so the next start is checked against
            // an empty alarm list.
            AlarmScheduler.cancel(1);
        }
    }
}
