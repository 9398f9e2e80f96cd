/*
 * Drives the timer editor fg_edit and the date picker fg_dtime_picker from the timer list, as a
 * user would. A long press on a list row opens the editor, typed text and taps change its fields,
 * and saving writes the timer to the database and the alarm manager. withTimers seeds two count-up
 * timers and launches the main activity. openEditor, type, tap and text then act on whichever
 * fragment is shown. Results are read back from the saved rows and the shadow alarm manager,
 * because save replaces the editor with the list.
 */
package com.jaldalia.cronome;

import static com.jaldalia.cronome.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaldalia.cronome.acti_beta.acti_beta;
import com.jaldalia.cronome.frag.fg_chrono.fg_chrono;
import com.jaldalia.cronome.frag.fg_edit.fg_edit;
import com.jaldalia.wiz.frag.fg_dtime_picker.fg_dtime_picker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import app.util.DateUtils;
import core.TimerRegistry;

@RunWith(RobolectricTestRunner.class)
public class EditTest {

    /**
     * One hour in milliseconds, the unit the timer times are stored in.
     */
    static final long HOUR = 3600_000;

    /**
     * Calls the list's long-click listener for the row at position, with a null row view. It then
     * idles so the navigation to the editor has finished before the new primary fragment is
     * returned.
     */
    static fg_edit openEditor(acti_beta activity, int position) {
        fg_chrono list = shown(activity);
        list.timerList.getOnItemLongClickListener().onItemLongClick(list.timerList, null, position, 0);
        idle();
        return shown(activity);
    }

    /**
     * Reads the text of any TextView on the editor, edit fields included, by its id.
     */
    static String text(fg_edit edit, int id) {
        return ((TextView) edit.getView().findViewById(id)).getText().toString();
    }

    /**
     * Sets the text without idling, so any looper work the change posts is left to the caller; the
     * header check after typing a title runs with no idle.
     */
    static void type(fg_edit edit, int id, String text) {
        ((TextView) edit.getView().findViewById(id)).setText(text);
    }

    /**
     * Clicks the view and idles, so navigation or a dialog started by the click has taken place
     * before the test looks.
     */
    static void tap(fg_edit edit, int id) {
        edit.getView().findViewById(id).performClick();
        idle();
    }

    /** Two count-up timers, A and B, started an hour ago. */
    static ActivityController<acti_beta> withTimers() {
        // Matches the clock to real time, so the times stored here and the Calendar dates the
        // picker test compares against agree.
        realClock();
        long now = DateUtils.nowMillis();
        // Row 0 is A in category "work" and row 1 is B in "clock"; both started an hour ago, with
        // request codes 5 and 6.
        TimerRegistry.insert("a", "count_up", "A", "first", "wgt_aaa", "work", now - HOUR, 5);
        TimerRegistry.insert("b", "count_up", "B", "second", "wgt_aaa", "clock", now - HOUR, 6);
        return launch();
    }

    /**
     * The full English weekday name, in the form the picker's wday_label is compared with.
     */
    static String weekday(Calendar day) {
        return day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, java.util.Locale.ENGLISH);
    }

    /**
     * Returns the resource id the editor's icon drawable was created from, so it can be compared
     * with R.mipmap values.
     */
    static int iconShown(fg_edit edit) {
        return shadowOf(((ImageView) edit.getView().findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheTimerAndFollowsTitleAndIcon() {
        acti_beta activity = withTimers().get();
        fg_edit edit = openEditor(activity, 0);
        assertEquals("A", text(edit, R.id.et_title));
        assertEquals("first", text(edit, R.id.et_details));
        SeekBar icons = edit.getView().findViewById(R.id.sb_icon);
        // Progress 1 goes with A's "work" category; progress 3 below selects "sport".
        assertEquals(1, icons.getProgress());
        assertEquals(R.mipmap.categ_work, iconShown(edit));

        // The header tv_title follows the title field as it changes.
        type(edit, R.id.et_title, "Tea");
        assertEquals("Tea", text(edit, R.id.tv_title));
        icons.setProgress(3);
        assertEquals("sport", edit.icon);
        assertEquals(R.mipmap.categ_sport, iconShown(edit));

        // Back returns to the list, so the next openEditor can long-press row 1 and B shows its
        // own "clock" icon.
        activity.onBackPressed();
        idle();
        assertEquals(R.mipmap.categ_clock, iconShown(openEditor(activity, 1)));
    }

    @Test
    public void eachStartModeShowsItsPanelAndCountdownsShowAsCountdowns() {
        fg_edit edit = openEditor(withTimers().get(), 0);
        View dates = edit.getView().findViewById(R.id.ll_dates);
        View durations = edit.getView().findViewById(R.id.ll_durations);
        View countdownIcon = edit.getView().findViewById(R.id.iv_time);
        // mode, then the visibility of the date panel, the duration panel and the countdown icon
        int[][] modes = {
                {R.id.rb_crono_date, View.VISIBLE, View.GONE, View.INVISIBLE},
                {R.id.rb_crono_dura, View.GONE, View.VISIBLE, View.INVISIBLE},
                {R.id.rb_cntdown_date, View.VISIBLE, View.GONE, View.VISIBLE},
                {R.id.rb_cntdown_dura, View.GONE, View.VISIBLE, View.VISIBLE},
                {R.id.rb_dont_change_time, View.GONE, View.GONE, View.INVISIBLE}};
        // Taps each mode's radio button and compares the three visibilities; the last mode hides
        // both panels.
        for (int[] mode : modes) {
            tap(edit, mode[0]);
            assertEquals(mode[1], dates.getVisibility());
            assertEquals(mode[2], durations.getVisibility());
            assertEquals(mode[3], countdownIcon.getVisibility());
        }
    }

    @Test
    public void thePickerShowsTheWeekdayAndDayDifferenceAndItsDateReachesTheEditor() {
        acti_beta activity = withTimers().get();
        fg_edit edit = openEditor(activity, 0);
        // Opens the date selector from the count-up-by-date mode.
        tap(edit, R.id.rb_crono_date);
        tap(edit, R.id.bt_date_selector);
        fg_dtime_picker picker = shown(activity);
        TextView weekday = picker.getView().findViewById(R.id.wday_label);
        TextView difference = picker.getView().findViewById(R.id.diff_label);
        DatePicker date = picker.getView().findViewById(R.id.date_picker);
        Calendar day = Calendar.getInstance();
        // The picker opens on today, with an empty difference text.
        assertEquals(weekday(day), weekday.getText().toString());
        assertEquals("", difference.getText().toString());

        // Keeps today's day of month to check that refresh goes back to it.
        int today = day.get(Calendar.DAY_OF_MONTH);
        day.add(Calendar.DAY_OF_MONTH, 3);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        assertEquals(weekday(day), weekday.getText().toString());
        // Three days ahead reads "( +3 days  )", spacing included.
        assertEquals("( +3 days  )", difference.getText().toString());
        picker.getView().findViewById(R.id.refresh_btn).performClick();
        // refresh_btn puts the picker back on today.
        assertEquals(today, date.getDayOfMonth());

        // The Calendar is still at today + 3, so −5 lands two days before today, shown as "( -2
        // days  )".
        day.add(Calendar.DAY_OF_MONTH, -5);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        assertEquals("( -2 days  )", difference.getText().toString());
        // save_fab hands the date back to the editor. tv_date begins with day / month / year, and
        // the month is written 1-based because Calendar counts months from 0.
        picker.getView().findViewById(R.id.save_fab).performClick();
        idle();
        edit = shown(activity);
        String picked = day.get(Calendar.DAY_OF_MONTH) + " / " + (day.get(Calendar.MONTH) + 1) + " / " + day.get(Calendar.YEAR);
        assertTrue(text(edit, R.id.tv_date).startsWith(picked));

        // shown again with no pending request, as after its saved state is restored: it shows today
        androidx.navigation.Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.fg_dtime_picker);
        idle();
        picker = shown(activity);
        assertEquals(weekday(Calendar.getInstance()), ((TextView) picker.getView().findViewById(R.id.wday_label)).getText().toString());
    }

    @Test
    public void saveGivesATitleRefusesAPastCountdownAndAppliesTheEditInTheList() {
        acti_beta activity = withTimers().get();
        fg_edit edit = openEditor(activity, 0);
        // With an empty title and countdown-by-date but no future date picked, save must show the
        // refusal dialog, keep the editor shown and leave the saved title "A".
        type(edit, R.id.et_title, "");
        tap(edit, R.id.rb_cntdown_date);
        tap(edit, R.id.bt_save);
        assertEquals("Select a future date", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertSame(edit, shown(activity));
        assertEquals("A", savedTimer("a").getString("title"));

        // A 2-hour countdown by duration is then saved. The empty title becomes one starting
        // "Timer ", the timer becomes a running countdown that ends at now + 7 200 000 ms, and its
        // alarm is set for that time.
        tap(edit, R.id.rb_cntdown_dura);
        type(edit, R.id.et_hour, "2");
        // now is read before the save; the exact equality holds because idling runs tasks without
        // moving the clock.
        long now = DateUtils.nowMillis();
        tap(edit, R.id.bt_save);
        fg_chrono list = shown(activity);
        assertTrue(savedTimer("a").getString("title").startsWith("Timer "));
        assertEquals("count_down", savedTimer("a").getString("type"));
        assertEquals("running", savedTimer("a").getString("mode"));
        assertEquals(now + 2 * HOUR, savedTimer("a").getLong("time_start"));
        assertEquals(now + 2 * HOUR, alarms().getNextScheduledAlarm().getTriggerAtMs());
        // Both timers are still listed after the edit.
        assertEquals(list.timers.size(), 2);
    }

    @Test
    public void eachEditLandsOnItsOwnTimerAndIsAppliedOnce() {
        ActivityController<acti_beta> screen = withTimers();
        fg_edit edit = openEditor(screen.get(), 0);
        // Count-up by a 3-hour duration moves the start back to now − 10 800 000 ms, and the type
        // stays count_up.
        tap(edit, R.id.rb_crono_dura);
        type(edit, R.id.et_hour, "3");
        type(edit, R.id.et_title, "A2");
        long threeHoursAgo = DateUtils.nowMillis() - 3 * HOUR;
        tap(edit, R.id.bt_save);
        assertEquals(threeHoursAgo, savedTimer("a").getLong("time_start"));
        assertEquals("count_up", savedTimer("a").getString("type"));

        // The second editor opens on row 1 and must show B, not A's values.
        edit = openEditor(screen.get(), 1);
        assertEquals("B", text(edit, R.id.et_title));
        type(edit, R.id.et_title, "B2");
        tap(edit, R.id.bt_save);
        // Each save wrote only its own timer.
        assertEquals("A2", savedTimer("a").getString("title"));
        assertEquals("B2", savedTimer("b").getString("title"));

        // B is changed directly in the registry. A visit to settings, back and a recreate must not
        // apply an earlier edit again, neither B2 over B3 nor a new start for A.
        TimerRegistry.update("b", "count_up", "B3", "", "wgt_aaa", "clock", 0, 0, 0, 0, 0, "running");
        screen.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        idle();
        screen.get().onBackPressed();
        idle();
        screen.recreate();
        idle();
        assertEquals("B3", savedTimer("b").getString("title"));
        assertEquals(threeHoursAgo, savedTimer("a").getLong("time_start"));
    }
}
