/*
 * Checks the home-screen widget from placement to refresh. acti_config_wid takes a widget id and
 * starts the list activity for a result, with starter widget_new. A tap on a row there writes the
 * widget-to-timer binding into the widget table, returns RESULT_OK with appWidgetId and finishes.
 * The configuration activity then passes that result on. prov_widget draws the bound timer's title
 * and elapsed time and opens the app on a tap. While widgets exist, a repeating 60 s alarm runs
 * serv_widget to redraw them; bind writes a binding straight to the table, skipping configuration.
 */
package com.jaldalia.cronome;

import static com.jaldalia.cronome.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import com.jaldalia.cronome.acti_beta.acti_beta;
import com.jaldalia.cronome.frag.fg_chrono.fg_chrono;
import com.jaldalia.cronome.widget.acti_config_wid;
import com.jaldalia.cronome.widget.prov_widget;
import com.jaldalia.cronome.widget.serv_widget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDisplay;

import app.util.Database;
import app.util.DateUtils;
import core.TimerRegistry;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * These are instance fields: JUnit builds a new test object for each test, so each test takes
     * them fresh from its own application.
     */
    final Context app = RuntimeEnvironment.getApplication();
    final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    String shownText(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    /**
     * Inserts a binding row directly; Database.joinEscaped builds the VALUES list from the widget
     * id and timer id.
     */
    static void bind(int widgetId, String timerId) {
        Database.execute("INSERT INTO widget (id_widget, id_timer) VALUES (" + Database.joinEscaped(widgetId, timerId) + ")");
    }

    @Test
    public void placingAWidgetPicksATimerAndBindsItOnce() {
        int widget = widgets.createWidget(prov_widget.class, R.layout.widget);
        Intent configure = new Intent(app, acti_config_wid.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
        ActivityController<acti_config_wid> config = Robolectric.buildActivity(acti_config_wid.class, configure).setup();
        // The configuration activity starts the list for a result as soon as it is set up.
        Intent pick = shadowOf(config.get()).getNextStartedActivityForResult().intent;
        assertEquals("widget_new", pick.getStringExtra("starter"));

        // Launching with that same intent opens the list in pick mode, with the helper banner
        // shown and its text animated.
        ActivityController<acti_beta> screen = launch(pick);
        fg_chrono list = shown(screen.get());
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.helper).getVisibility());
        assertNotNull(list.getView().findViewById(R.id.helpText).getAnimation());
        // No timer is seeded in this test, yet one is listed, and its title starts with Timer, as
        // the widget title check below shows.
        assertEquals(1, list.timers.size());
        tapRow(list, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        assertEquals(widget, shadowOf(screen.get()).getResultIntent().getIntExtra("appWidgetId", 0));
        assertTrue(screen.get().isFinishing());
        String timerId = list.timers.isEmpty() ? "" : (String) ((java.util.Map<?, ?>) list.timers.get(0)).get("id_timer");
        assertEquals(timerId, Database.queryRowWhere("widget", "id_widget", String.valueOf(widget)).getString("id_timer"));
        assertTrue(shownText(widget, R.id.widget_title).startsWith("Timer "));

        // A second timer b is added, and picking row 0 again must rebind the same widget to b. The
        // widget table keeps one row rather than gaining a second, and row 0 being b means the
        // newer timer is listed first.
        TimerRegistry.insert("b", "count_up", "B", "", "wgt_aaa", "clock", DateUtils.nowMillis(), 3);
        tapRow(shown(launch(pick).get()), 0);
        assertEquals(1, Database.queryRows("select * from widget").size());
        assertEquals("b", Database.queryRowWhere("widget", "id_widget", String.valueOf(widget)).getString("id_timer"));

        // Handing the pick result back makes the configuration finish with RESULT_OK too.
        shadowOf(config.get()).receiveResult(pick, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(config.get()).getResultCode());
        assertTrue(config.get().isFinishing());
    }

    @Test
    public void startedWithoutAWidgetIdTheConfigurationJustCloses() {
        // Without EXTRA_APPWIDGET_ID, the configuration finishes and starts no list.
        acti_config_wid config = Robolectric.buildActivity(acti_config_wid.class).setup().get();
        assertTrue(config.isFinishing());
        assertNull(shadowOf(config).getNextStartedActivity());
    }

    @Test
    public void theWidgetShowsItsTimerAndATapOpensTheAppOnIt() {
        Screens.wait(90);
        // The timer started 65,000 ms ago, so 65 s shows as 00:01:05 in hours, minutes and
        // seconds.
        TimerRegistry.insert("a", "count_up", "Walk", "", "wgt_aaa", "clock", DateUtils.nowMillis() - 65_000, 3);
        int widget = widgets.createWidget(prov_widget.class, R.layout.widget);
        bind(widget, "a");
        // An update broadcast naming just this widget id makes prov_widget draw it.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, prov_widget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widget}));
        idle();
        assertEquals("Walk", shownText(widget, R.id.widget_title));
        assertEquals("00:01:05", shownText(widget, R.id.widget_time));

        // A tap opens acti_beta with flash_this_id naming the bound timer.
        widgets.getViewFor(widget).findViewById(R.id.widget_root).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(acti_beta.class.getName(), opened.getComponent().getClassName());
        assertEquals("a", opened.getStringExtra("flash_this_id"));
    }

    @Test
    public void theMinuteAlarmRunsWhileWidgetsAreThereAndRedrawsOnlyWithADisplayOn() {
        // Enabling the provider schedules a repeating 60,000 ms alarm that starts serv_widget.
        new prov_widget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        ShadowAlarmManager.ScheduledAlarm minute = alarms().peekNextScheduledAlarm();
        assertEquals(60_000, minute.getIntervalMs());
        assertEquals(serv_widget.class.getName(), shadowOf(minute.operation).getSavedIntent().getComponent().getClassName());

        TimerRegistry.insert("a", "count_up", "Walk", "", "wgt_aaa", "clock", DateUtils.nowMillis(), 3);
        int widget = widgets.createWidget(prov_widget.class, R.layout.widget);
        bind(widget, "a");
        Screens.wait(120);
        Robolectric.buildService(serv_widget.class).create().startCommand(0, 1);
        assertEquals("00:02:00", shownText(widget, R.id.widget_time));
        // With the display off, another minute passes and the service runs again. The text stays
        // 00:02:00 rather than 00:03:00, since no redraw happens with the display off.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_OFF);
        Screens.wait(60);
        Robolectric.buildService(serv_widget.class).create().startCommand(0, 1);
        assertEquals("00:02:00", shownText(widget, R.id.widget_time));

        // Disabling the provider, which Android sends when the last widget is removed, cancels the
        // minute alarm.
        new prov_widget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
