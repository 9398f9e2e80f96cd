package core;

import app.data.DbRowList;
import app.util.Database;

/** The saved timers: table "timers" of the app's database. */
public abstract class TimerRegistry {

    /** The timers as last loaded. */
    public static DbRowList timers = new DbRowList();

    /** Loads the saved timers; the database must be open. */
    public static void load() {
        timers = Database.queryRows("select * from timers order by title,type");
    }

    /** A new running timer, without alarm. */
    public static void insert(String id, String type, String title, String details, String theme, String icon, long timeStart, int reqCode) {
        write("insert into timers (id_timer, type, title, details, theme, icon, mode, time_start, time_pause,"
                + " time_pabox, period, alarm_time, alarm__req_code) values (?, ?, ?, ?, ?, ?, 'running', ?, 0, 0, 0, 0, ?)",
                id, type, title, details, theme, icon, timeStart, reqCode);
    }

    public static void update(String id, String type, String title, String details, String theme, String icon, long timeStart,
                              long timePause, long timePabox, long period, long alarmTime, String mode) {
        write("update timers set type=?, title=?, details=?, theme=?, icon=?, time_start=?, time_pause=?, time_pabox=?,"
                + " period=?, alarm_time=?, mode=? where id_timer=?",
                type, title, details, theme, icon, timeStart, timePause, timePabox, period, alarmTime, mode, id);
    }

    public static void delete(String id) {
        write("delete from timers where id_timer=?", id);
    }

    public static void pause(String id, long now) {
        write("update timers set mode='paused', time_pause=? where id_timer=?", now, id);
    }

    /** Running again: the span since the pause is added to time_pabox. */
    public static void resume(String id, long now) {
        write("update timers set mode='running', time_pabox=time_pabox+(?-time_pause) where id_timer=?", now, id);
    }

    /** Starts again from newStart, with no paused span. */
    public static void restart(String id, long newStart) {
        write("update timers set time_start=?, time_pause=?, time_pabox=0 where id_timer=?", newStart, newStart, id);
    }

    public static void setAlarmTime(String id, long alarmTime) {
        write("update timers set alarm_time=? where id_timer=?", alarmTime, id);
    }

    public static void clearAlarmTime(String id) {
        setAlarmTime(id, 0);
    }

    private static void write(String sql, Object... values) {
        Database.database.execSQL(sql, values);
    }
}
