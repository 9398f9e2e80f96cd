/*
 * Widget provider that keeps a repeating one-minute alarm starting serv_widget while widgets
 * exist. onEnabled and onUpdate schedule the alarm, onUpdate also redraws the given widgets
 * through WidgetHelper, and onDisabled cancels it once the last widget goes. cancelAlarm and
 * scheduleAlarm build equal PendingIntents with request code 0 and the same target, so a cancel
 * matches whatever alarm was scheduled.
 */
package com.jaldalia.cronome.widget;

import helpers.WidgetHelper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

public class prov_widget extends AppWidgetProvider {

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        //physical resize in homescreen
    }

    //launched when the usr deletes the widget
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

        cancelAlarm(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        scheduleAlarm(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        WidgetHelper.updateAll(context, appWidgetManager, appWidgetIds);
        // Scheduling again replaces the existing alarm, so each update restarts the one-minute
        // period from now.
        scheduleAlarm(context);
    }

    protected static void cancelAlarm(Context context) {
        Intent intent = new Intent(context, serv_widget.class);
        // FLAG_CANCEL_CURRENT plus an intent equal to the scheduled one lets AlarmManager find and
        // drop the existing alarm.
        PendingIntent pending = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pending);
    }

    public static void scheduleAlarm(Context context) {
        Intent intent = new Intent(context, serv_widget.class);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this service, so only one
        // repeating alarm exists.
        PendingIntent pending = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // repeat every minute, starting one minute from now
        alarm.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 60000, 60000, pending);

    }

}
