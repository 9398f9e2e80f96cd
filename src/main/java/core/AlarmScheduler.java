package core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jaldalia.cronome.alarm.alarmReceiver;

import app.config.Config;
import app.data.DbRow;
import app.util.DateUtils;
import app.util.Database;

/** The timers' alarms: each request code is one alarm that reaches alarmReceiver. */
public abstract class AlarmScheduler {

    public static void set(int reqCode, long time, String idTimer, String title) {
        Intent intent = new Intent(Config.appContext, alarmReceiver.class);
        intent.putExtra("alarm__req_code", reqCode);
        intent.putExtra("id_timer", idTimer);
        intent.putExtra("alarm_time", time);
        intent.putExtra("title", title);
        alarmManager().setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pending(reqCode, intent));
    }

    public static void cancel(int reqCode) {
        alarmManager().cancel(pending(reqCode, new Intent(Config.appContext, alarmReceiver.class)));
    }

    /** Sets again the alarm of every running countdown whose alarm time lies ahead. */
    public static void rescheduleAll() {
        long now = DateUtils.nowMillis();
        for (DbRow timer : Database.queryRows("select * from timers where mode='running' and type='count_down'")) {
            long alarmTime = timer.getLong("alarm_time");
            if (alarmTime > now) {
                set(timer.getInt("alarm__req_code"), alarmTime, timer.getString("id_timer"), timer.getString("title"));
            }
        }
    }

    private static PendingIntent pending(int reqCode, Intent intent) {
        return PendingIntent.getBroadcast(Config.appContext, reqCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static AlarmManager alarmManager() {
        return (AlarmManager) Config.appContext.getSystemService(Context.ALARM_SERVICE);
    }
}
