/*
 * Drives the timer list screen under Robolectric. Each test seeds timers through TimerRegistry and
 * AlarmScheduler or taps the add button, then opens acti_beta with the Screens helpers and acts on
 * rows and their cards. It then checks the fragment's rows, the saved database row and the
 * scheduled alarms. Rows are addressed by position in the fragment's timers list, whose maps carry
 * the keys the asserts read (type, mode, title, expand, timer). Dialog steps have a fixed order:
 * the card button opens the confirm dialog, and only then can answer click one of its buttons.
 */
package com.jaldalia.cronome;

import static com.jaldalia.cronome.Screens.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.jaldalia.cronome.acti_beta.acti_beta;
import com.jaldalia.cronome.classes.globo;
import com.jaldalia.cronome.frag.fg_chrono.fg_chrono;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import app.util.Database;
import app.util.DateUtils;
import app.util.EventDispatcher;
import core.AlarmScheduler;
import core.TimerRegistry;

/**
 * Robolectric supplies the shadows these tests read back: the latest dialog, the latest toast and
 * the scheduled alarms.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerListTest {

    /** A running countdown ending in an hour, with its alarm, as the quick countdown makes it. */
    static long countdown(String id, String title) {
        // 3,600,000 ms is one hour. The end is returned so that the pause test can expect the
        // alarm to move from it by the paused 60,000 ms.
        long end = DateUtils.nowMillis() + 3600_000;
        // The same 7 goes to AlarmScheduler.set below, so the row and its alarm carry one value.
        // For a countdown, time_start holds its end moment, as the reset test expects.
        TimerRegistry.insert(id, "count_down", title, "some details", "wgt_aaa", "work", end, 7);
        // The 600,000 ms here is the full period that a confirmed reset adds to the current time.
        TimerRegistry.update(id, "count_down", title, "some details", "wgt_aaa", "work", end, 0, 0, 600_000, end, "running");
        AlarmScheduler.set(7, end, id, title);
        return end;
    }

    /**
     * The row is cast to HashMap, so a position past the end or a row of another type throws
     * instead of failing an assertion.
     */
    static Map<?, ?> timer(fg_chrono list, int position) {
        return (HashMap<?, ?>) list.timers.get(position);
    }

    /**
     * Clicks a button on the most recently shown dialog, so call it only right after the action
     * that opened that dialog; button is a DialogInterface.BUTTON_ constant.
     */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void firstStartMakesTheDatabaseAndSavedTimersAreListedAfterARestart() {
        // These are checked before any screen is launched, so application start-up alone must
        // create the database and its timers table.
        assertTrue(Database.databaseExists());
        assertTrue(Database.tableExists("timers"));
        ActivityController<acti_beta> screen = launch();
        fg_chrono list = shown(screen.get());
        assertEquals(0, list.timers.size());
        list.getView().findViewById(R.id.new_ev_fab).performClick();
        screen.pause().stop().destroy();
        assertFalse(EventDispatcher.isRegistered(list));

        // Closing the database and running the application's onCreate again stands in for a
        // restart. The timer made by the add button must be read back from storage into
        // TimerRegistry and into a fresh list.
        Database.closeDatabase();
        ((globo) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals(1, TimerRegistry.timers.size());
        assertEquals(1, ((fg_chrono) shown(launch().get())).timers.size());
    }

    @Test
    public void addMakesARunningCountUpWithATitleAndSavesIt() {
        fg_chrono list = shown(launch().get());
        list.getView().findViewById(R.id.new_ev_fab).performClick();
        Map<?, ?> timer = timer(list, 0);
        assertEquals("count_up", timer.get("type"));
        assertEquals("running", timer.get("mode"));
        assertTrue(((String) timer.get("title")).startsWith("Timer "));
        assertEquals(timer.get("title"), savedTimer((String) timer.get("id_timer")).getString("title"));
        assertEquals(1, list.timerList.getCount());
    }

    @Test
    public void visibleRowsTickWhileShownAndAPausedTimerStandsStill() {
        ActivityController<acti_beta> screen = launch();
        acti_beta activity = screen.get();
        fg_chrono list = shown(activity);
        list.getView().findViewById(R.id.new_ev_fab).performClick();
        // The timer entry is display text in which the seconds are followed by '<', so three
        // seconds after adding it reads ':03<'.
        Object before = timer(list, 0).get("timer");
        Screens.wait(3);
        Object ticked = timer(list, 0).get("timer");
        assertNotEquals(before, ticked);
        assertTrue(ticked.toString().contains(":03<"));

        // The observer is registered after this pause and resume, so only redraws after resuming
        // count. There must be exactly one per second, so a second notify in a tick fails at once.
        screen.pause().resume();
        int[] redraws = {0};
        list.adapter.registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        for (int second = 1; second <= 3; second++) {
            Screens.wait(1);
            assertEquals(second, redraws[0]);
        }

        // The first toggle pauses the running row. The value read two seconds later must then hold
        // for the next three.
        list.toggleRunning(0);
        Screens.wait(2);
        Object paused = timer(list, 0).get("timer");
        Screens.wait(3);
        assertEquals(paused, timer(list, 0).get("timer"));

        list.toggleRunning(0);
        // The row is toggled back to running, then settings is opened. With the list no longer
        // shown, its row text must stand still.
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_settings));
        idle();
        Object left = timer(list, 0).get("timer");
        Screens.wait(3);
        assertEquals(left, timer(list, 0).get("timer"));
    }

    @Test
    public void tapOpensOneCardAtATimeAndTappingTheOpenRowClosesIt() {
        countdown("a", "A");
        countdown("b", "B");
        fg_chrono list = shown(launch().get());
        tapRow(list, 0);
        View card = row(list, 0).findViewById(R.id.list_item_card_layout);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("some details", ((android.widget.TextView) row(list, 0).findViewById(R.id.txt_view_details)).getText().toString());
        Screens.wait(1);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.txt_view_stamps).getVisibility());

        // Opening row 1 closes row 0. The open state lives in each row's expand entry as the
        // strings on and off.
        tapRow(list, 1);
        assertEquals("off", timer(list, 0).get("expand"));
        assertEquals("on", timer(list, 1).get("expand"));
        tapRow(list, 1);
        assertEquals("off", timer(list, 1).get("expand"));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.list_item_card_layout).getVisibility());
    }

    @Test
    public void pauseKeepsThePauseOutOfTheCountAndResumeSetsTheAlarmAgain() {
        long end = countdown("a", "A");
        fg_chrono list = shown(launch().get());
        tapRow(list, 0);
        tapCardButton(list, 0, R.id.list_item_card_pause);
        assertEquals("paused", savedTimer("a").getString("mode"));
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        Screens.wait(60);
        tapCardButton(list, 0, R.id.list_item_card_pause);
        assertEquals("running", savedTimer("a").getString("mode"));
        // After a 60 s pause, time_pabox holds about 60,000 ms and the alarm moves from end to end
        // + 60,000. Both checks allow 1,000 ms either way.
        assertEquals(60_000, savedTimer("a").getLong("time_pabox"), 1000);
        assertEquals(end + 60_000, alarms().getNextScheduledAlarm().getTriggerAtMs(), 1000);
    }

    @Test
    public void resetAsksFirstAndStartsACountdownAFullPeriodAhead() {
        countdown("a", "A");
        fg_chrono list = shown(launch().get());
        long start = savedTimer("a").getLong("time_start");
        tapRow(list, 0);
        tapCardButton(list, 0, R.id.list_item_card_reset);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(start, savedTimer("a").getLong("time_start"));

        Screens.wait(5);
        tapCardButton(list, 0, R.id.list_item_card_reset);
        // The time is read before confirming, and the checks are exact. At now = T, the row's
        // time_start and the alarm must both be T + 600,000, the period countdown stored.
        long now = DateUtils.nowMillis();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(now + 600_000, savedTimer("a").getLong("time_start"));
        assertEquals(now + 600_000, alarms().getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheTimerAndItsAlarm() {
        countdown("a", "A");
        fg_chrono list = shown(launch().get());
        tapRow(list, 0);
        tapCardButton(list, 0, R.id.list_item_card_delete);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, list.timers.size());

        tapCardButton(list, 0, R.id.list_item_card_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.timers.size());
        assertTrue(savedTimer("a").isEmpty());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void aQuickCountdownMakesARunningCountdownWithItsAlarm() {
        // A plain count-up with no alarm; the quick countdown must turn it into a running
        // countdown.
        TimerRegistry.insert("a", "count_up", "A", "", "wgt_aaa", "clock", DateUtils.nowMillis(), 9);
        fg_chrono list = shown(launch().get());
        tapRow(list, 0);
        tapCardButton(list, 0, R.id.list_item_card_cdown);
        ListView menu = popupList();
        assertEquals(8, menu.getAdapter().getCount());
        // The quick countdown menu has 8 choices, and the first is five minutes, 300,000 ms. The
        // exact checks below need the click to use this same time.
        long fiveMinutesAhead = DateUtils.nowMillis() + 300_000;
        menu.performItemClick(null, 0, 0);
        idle();

        assertEquals("count_down", savedTimer("a").getString("type"));
        assertEquals("running", savedTimer("a").getString("mode"));
        assertEquals(fiveMinutesAhead, savedTimer("a").getLong("alarm_time"));
        assertEquals(fiveMinutesAhead, alarms().getNextScheduledAlarm().getTriggerAtMs());
        assertEquals("Countdown set\n5 minutes", ShadowToast.getTextOfLatestToast());
        assertEquals(300_000, savedTimer("a").getLong("period"));
    }
}
