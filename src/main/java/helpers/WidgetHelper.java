package helpers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.jaldalia.cronome.R;
import com.jaldalia.cronome.acti_beta.acti_beta;
import com.jaldalia.cronome.widget.prov_widget;

import app.data.DbRow;
import app.util.Database;
import app.util.StringUtils;
import app.util.ThemeManager;
import core.TimerCalc;

/** Draws the home-screen widgets, each from the timer bound to it in table "widget". */
public abstract class WidgetHelper {

    public static void updateAll(Context context, AppWidgetManager manager, int[] ids) {
        for (int id : ids) {
            String idTimer = Database.queryRowWhere("widget", "id_widget", String.valueOf(id)).getString("id_timer");
            DbRow timer = Database.queryRowWhere("timers", "id_timer", idTimer);
            if (timer.isEmpty()) {
                continue;
            }
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
            views.setTextViewText(R.id.widget_title, timer.getString("title"));
            views.setTextViewText(R.id.widget_time, StringUtils.fromHtml(TimerCalc.formatTimer(timer.getString("type"),
                    TimerCalc.startTimeOf(timer), ThemeManager.textColor, ThemeManager.secondTextColor, true)));
            Intent intent = new Intent(context, acti_beta.class).putExtra("flash_this_id", idTimer);
            views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            manager.updateAppWidget(id, views);
        }
    }

    /** Draws every placed widget. */
    public static void refresh(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        updateAll(context, manager, manager.getAppWidgetIds(new ComponentName(context, prov_widget.class)));
    }
}
