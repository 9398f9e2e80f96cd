package core;

import app.data.DbRow;
import app.util.DateUtils;

import java.util.Calendar;
import java.util.Locale;

/** The time a timer shows and the moments it counts from. */
public abstract class TimerCalc {

    /**
     * HTML of the time shown: for "count_down" the time left until time, otherwise the time
     * elapsed since it; days and seconds in secondTextColor, hours and minutes in textColor.
     */
    public static String formatTimer(String type, long time, int textColor, int secondTextColor, boolean showSeconds) {
        long span = type.equals("count_down") ? time - DateUtils.nowMillis() : DateUtils.nowMillis() - time;
        long seconds = Math.abs(span) / 1000;
        String html = font(textColor, String.format(Locale.ROOT, "%02d:%02d", seconds / 3600 % 24, seconds / 60 % 60));
        if (showSeconds) {
            html += font(secondTextColor, String.format(Locale.ROOT, ":%02d", seconds % 60));
        }
        if (seconds >= 86400) {
            html = font(secondTextColor, seconds / 86400 + "d ") + html;
        }
        return (span < 0 ? "-" : "") + html;
    }

    private static String font(int color, String text) {
        return String.format("<font color=\"#%06X\">%s</font>", color & 0xffffff, text);
    }

    /** time plus months, days, hours, weeks, minutes and seconds. */
    public static long offsetTime(long time, int months, int days, int hours, int weeks, int minutes, int seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.MONTH, months);
        calendar.add(Calendar.DAY_OF_MONTH, days + weeks * 7);
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        calendar.add(Calendar.MINUTE, minutes);
        calendar.add(Calendar.SECOND, seconds);
        return calendar.getTimeInMillis();
    }

    /** The stored start a timer row counts from: its start shifted by the paused spans. */
    public static long startTimeOf(DbRow timer) {
        return timer.getLong("time_start") + timer.getLong("time_pabox");
    }
}
