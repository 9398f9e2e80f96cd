/*
 * Static helpers the screen tests share. They launch acti_beta and run its main looper, find the
 * fragment the navigation host shows, and move Robolectric's clock. They also work list rows and
 * popups and read back saved timers and scheduled alarms. Most actions end with idle, so that
 * posted work, navigation included, has run before the test looks.
 */
package com.jaldalia.cronome;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.jaldalia.cronome.acti_beta.acti_beta;
import com.jaldalia.cronome.frag.fg_chrono.fg_chrono;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import app.data.DbRow;
import app.util.Database;

/** Drives the app's screens in tests, as a user would. */
public final class Screens {

    public static ActivityController<acti_beta> launch(Intent intent) {
        // setup takes the activity through create, start, post-create and resume and makes it
        // visible; idle then runs what those steps posted.
        ActivityController<acti_beta> controller = Robolectric.buildActivity(acti_beta.class, intent).setup();
        idle();
        return controller;
    }

    public static ActivityController<acti_beta> launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), acti_beta.class));
    }

    /** The screen the navigation host shows. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(acti_beta activity) {
        // Screens are child fragments of the NavHostFragment, and its primary navigation fragment
        // is the current destination. The cast is unchecked, so a caller asking for the wrong type
        // gets a ClassCastException at its own assignment.
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return (T) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    public static void idle() {
        // Runs every task due now on the main looper without moving the clock.
        ShadowLooper.idleMainLooper();
    }

    /** Sets the app's clock (Robolectric's) to the real time, which java.util.Calendar reads. */
    public static void realClock() {
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** Lets time pass on the UI thread (the clock follows). */
    public static void wait(int seconds) {
        // Unlike idle, moves the clock forward by the given seconds and runs the tasks that fall
        // due in that span.
        ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
    }

    public static void tapRow(fg_chrono list, int position) {
        // Goes through the list's item click listener, as a tap on the row would.
        shadowOf(list.timerList).performItemClick(position);
        idle();
    }

    /** The row's view as the list draws it now. */
    public static View row(fg_chrono list, int position) {
        ListView view = list.timerList;
        // A list that is not in a window has no size and no child views. Measuring and laying it
        // out at 720 by 1280 px creates the visible children. Children are indexed from the first
        // visible position, so a position off screen gives null.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        return view.getChildAt(position - view.getFirstVisiblePosition());
    }

    public static void tapCardButton(fg_chrono list, int position, int buttonId) {
        row(list, position).findViewById(buttonId).performClick();
        idle();
    }

    /** The list of the popup menu shown last. */
    public static ListView popupList() {
        // Reads WindowManagerGlobal's private mViews list by reflection; its last entry is the
        // newest window, the popup.
        java.util.List<View> windows = org.robolectric.util.ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
        return find(windows.get(windows.size() - 1), ListView.class);
    }

    /**
     * Depth-first search: returns the view itself if it matches, otherwise the first match among
     * its children in order, or null.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static DbRow savedTimer(String id) {
        // The row of the "timers" table whose id_timer equals id.
        return Database.queryRowWhere("timers", "id_timer", id);
    }

    public static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private Screens() {
    }
}
