/*
 * Shows the stored timers as a list, where each row is a string-keyed HashMap in `timers` that is
 * loaded from the `timers` table and drawn by TimerListAdapter. Row actions go through
 * onTimerAction to edit, delete, reset, pause/resume and countdown presets. Each change updates
 * the in-memory map, persists through TimerRegistry, and sets or cancels the row's alarm with
 * AlarmScheduler under its alarm__req_code. onCreateView builds the list, then handles the launch
 * intent (including widget configuration mode) and applies a pending editor result. onResume
 * replaces the ProtoTask and checks for a timer to flash; the static flashTimerId and tabIndex and
 * globo.sharedText are state shared with the rest of the app.
 */
package com.jaldalia.cronome.frag.fg_chrono;

import core.AlarmScheduler;
import core.AppInitializer;
import core.NameGenerator;
import core.TimerCalc;
import core.TimerRegistry;
import helpers.WidgetHelper;

import tasks.ProtoTask;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jaldalia.cronome.R;
import com.jaldalia.cronome.acti_beta.acti_beta;
import com.jaldalia.cronome.classes.globo;
import com.jaldalia.cronome.widget.prov_widget;

import app.config.EventField;

import app.util.AdManager;
import app.util.AppUi;
import app.util.AppUtils;
import app.util.Database;
import app.util.DateUtils;
import app.util.DrawableUtil;
import app.util.EventDispatcher;
import app.util.ListUtils;
import app.util.LocaleManager;
import app.util.ThemeManager;
import app.util.ViewUtils;

import app.data.DbRow;
import app.data.DbRowList;
import app.data.EventReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class fg_chrono
extends Fragment
implements EventReceiver {

    private String firstArg;
    private String secondArg;
    private LinearLayout hintLayout;
    private View rootView;
    private TextView hintText;
    /**
     * Defaults to "launch" and is replaced by the intent's "starter" extra; the value "widget_new"
     * makes an item click bind the timer to a widget instead of expanding it.
     */
    public String starter = "";
    public int selectedIndex = 0;

    /**
     * Read from the intent's "appWidgetId" extra, or 0 when absent; used as the id_widget key when
     * a timer is bound to a widget.
     */
    public int widgetId;

    public ListView timerList;

    /**
     * Eight labels built by buildMenuLabels; a label's index is also its popup menu item id and
     * the option number in applyCountdownChoice, so the three must stay in the same order.
     */
    public List menuLabels;

    public TimerListAdapter adapter;

    /**
     * Each element is a HashMap holding id_timer, type, time_start, time_pabox, time_pause,
     * period, alarm_time, alarm__req_code, title, details, icon, theme, mode, expand, extras and
     * the formatted "timer". applyFilter reassigns this field to a newly sorted list.
     */
    public ArrayList timers = new ArrayList<HashMap<String, String>>();

    public String searchText;

    /**
     * Id taken from the intent's "flash_this_id" extra; null when the extra is absent.
     */
    public static String flashTimerId;

    /**
     * Picks a key from keyResPairs at index tabIndex * 2, so only values 0 to 2 stay inside the
     * array.
     */
    public static int tabIndex;
    
    public ProtoTask protoTask;

    /**
     * Alternating pairs: even indices hold a map key, odd indices hold the number paired with it.
     */
    public static final Object[] keyResPairs = {
        "title", 2131886355,
                "icon", 2131886248,
                "time_start_str", 2131886353
    };

    /**
     * Acts only on a queued "fg_edit" event whose executed flag is true. A missing position falls
     * back to 0 and a missing time_start falls back to 0.
     */
    private void applyEditResult() {
        DbRow ev = EventDispatcher.peekEvent(new Object[]{"fg_edit", true, EventField.executed, true});
        if (ev == null || ev.isEmpty()) return;

        int position = ev.getIntOrDefault("position", 0);
        String title = ev.getString("title");
        String details = ev.getString("details");
        String icon = ev.getString("icon");
        Long time = ev.getLongOrDefault("time_start", 0L);
        String start_mode = ev.getString("start_mode");
        String theme = ev.getString("theme");


        updateTimer(position, title, theme, icon, details, time, start_mode);
        // applied once: the list shown anew later must not apply it again
        EventDispatcher.eventQueue.remove(ev);
        AdManager.showInterstitialIfDue(getHostActivity());
    }

    /**
     * Turns a chosen preset into a countdown ending at now plus the chosen span. The item id
     * selects which offset slot gets a value; for example, option 1 puts 30 in the fifth slot,
     * matching the "30 minutes" label. Any id from 0 to 7 sets time_trigger; any other id leaves
     * it at 0.
     */
    private boolean applyCountdownChoice(int position, MenuItem item) {

        int option = item.getItemId();

        HashMap<String, Object> m_timer = (HashMap) timers.get(position);

        String id_timer = (String) m_timer.get("id_timer");
        String title = (String) m_timer.get("title");
        String details = (String) m_timer.get("details");
        String theme = (String) m_timer.get("theme");
        String icon = (String) m_timer.get("icon");


        Long timeStop = DateUtils.nowMillis();
        Long timeStart = 0l;
        Integer req_code = (Integer) m_timer.get("alarm__req_code");

        Long time_trigger = 0l;

        if (option == 0) {
            time_trigger = TimerCalc.offsetTime(timeStop,
                                      0, 0, 0, 0,
                                      5, 0);
        }

        if (option == 1) {
            time_trigger = TimerCalc.offsetTime(timeStop, 0, 0, 0, 0, 30, 0);
        }

        if (option == 2) {
            time_trigger = TimerCalc.offsetTime(timeStop,
                                      0, 0, 1, 0,
                                      0, 0);
        }

        if (option == 3) {
            time_trigger = TimerCalc.offsetTime(timeStop,
                                      0, 0, 7, 0,
                                      0, 0);
        }

        if (option == 4) {
            time_trigger = TimerCalc.offsetTime(timeStop,
                                      0, 1, 0, 0,
                                      0, 0);
        }

        if (option == 5) {
            time_trigger = TimerCalc.offsetTime(timeStop,
                                      0, 3, 0, 0,
                                      0, 0);
        }

        if (option == 6) {
            time_trigger = TimerCalc.offsetTime(timeStop,
                                      0, 6, 0, 0,
                                      0, 0);
        }

        if (option == 7) {
            time_trigger = TimerCalc.offsetTime(timeStop,
                                      1, 0, 0, 0,
                                      0, 0);
        }


        // The trigger is stored both as the start and as the alarm time. The pause and offset
        // fields are written as 0, the period as the chosen span, which a reset starts again.
        TimerRegistry.update(id_timer, "count_down",
                      title, details, theme, icon,
                      time_trigger, timeStart, timeStart, time_trigger - timeStop,
                      time_trigger, "running");

        // The alarm is keyed by the row's request code, so a later set or cancel with the same
        // code acts on this alarm.
        AlarmScheduler.set(req_code, time_trigger, id_timer, title);


        AppUtils.updateWidgets(getHostActivity(), prov_widget.class);

        AppUi.showToast(getHostActivity(), LocaleManager.getString(R.string.countdown_set) + "\n" + menuLabels.get(option));

        // The edited row is not patched in memory; reloadTimers rebuilds every map from the
        // database, so the new type and times come from the stored row.
        collapseAll();
        reloadTimers();

        return true;
    }

    /**
     * Only the positive button deletes; any other button leaves the timer as it is.
     */
    private void confirmDelete(int position, DialogInterface dialog, int id) {
        if (id == DialogInterface.BUTTON_POSITIVE) {
            deleteTimer(position);
        }
    }

    /**
     * Posted with a delay from checkFlashIntent, so by then flashTimerId holds the id read from
     * the intent.
     */
    private void selectFlashedTimer() {
        selectTimerById(flashTimerId);

    }

    private void confirmReset(int position, DialogInterface dialog, int id) {
        if (id == DialogInterface.BUTTON_POSITIVE) {
            resetTimer(position);
        }
    }

    /**
     * For each row currently on screen, recomputes the shown value as time_start + time_pabox,
     * plus the time spent in the current pause. Rows off screen keep their old strings until
     * scrolled into view.
     */
    public void refreshVisibleTimers() {

        if (timers == null) {
            return;
        }

        if (timers.isEmpty()) {
            return;
        }

        int firstVisible = timerList.getFirstVisiblePosition();
        int lastVisible = timerList.getLastVisiblePosition();

        // The list is locked while its visible rows are rewritten.
        synchronized (timers) {
            for (int pos = firstVisible; pos <= lastVisible; pos++) {
                // The visible range can run past the end of the list, for example right after a
                // deletion, so the loop stops at the last element.
                if (pos > timers.size() - 1) break;

                HashMap<String, Object> m_timer = (HashMap) timers.get(pos);

                String expand = (String) m_timer.get("expand");
                String type = (String) m_timer.get("type");

                Long time_start = (Long) m_timer.get("time_start");
                Long time_pabox = (Long) m_timer.get("time_pabox");
                Long time_pause = (Long) m_timer.get("time_pause");

                String mode = (String) m_timer.get("mode");

                int widgetTextColor = ThemeManager.textColor;
                int widget2ndTextColor = ThemeManager.secondTextColor;

                Long time_now = DateUtils.nowMillis();

                // while paused, the time since the pause is added as well
                Long pausedFor = 0l;
                if (mode.equals("paused")) {
                    pausedFor = time_now - time_pause;
                }

                // Example: start 1000, pabox 200, paused at 1500 with now 1800 gives pausedFor 300
                // and diff 1500; a running row with the same values gives 1200.
                Long diff = time_start + time_pabox + pausedFor;

                //ora si aggiornano solo gli elementi visibili
                if (type.equals("count_down")) {
                    if (expand.equals("on"))
                        m_timer.put("extras", DateUtils.formatDateTime(diff, "    "));
                } else {
                    if (expand.equals("on")) m_timer.put("extras", "");
                }

                m_timer.put("timer",TimerCalc.formatTimer(type,diff,widgetTextColor,widget2ndTextColor,true));
            }
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are optional; without them, both fields stay null.
        if (getArguments() != null) {
            firstArg = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }

        // Registered here so this fragment receives dispatched events through onEvent, which
        // currently ignores them, until onDestroy unregisters it.
        EventDispatcher.register(this);
    }

    @Override
    public void onDestroy() {
        EventDispatcher.unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Passing false uses the container only for layout parameters; the fragment manager
        // attaches the returned view.
        rootView = inflater.inflate(R.layout.fg_chrono, container, false);

                hintText = rootView.findViewById(R.id.helpText);
                hintLayout = rootView.findViewById(R.id.helper);

                timerList = rootView.findViewById(R.id.listTimers);

                timerList.setOnItemClickListener(new ItemClickListener());
                timerList.setOnItemLongClickListener(new ItemLongClickListener());


                FloatingActionButton addButton = rootView.findViewById(R.id.new_ev_fab);
                addButton.setOnClickListener(new AddClickListener());

                initViews();

                // Example: tabIndex 1 reads index 2, which holds the key "icon".
                setSearchText((String) keyResPairs[(tabIndex * 2)]);
                // Needs timerList to be assigned above, because reloadTimers sets the new adapter
                // on it.
                reloadTimers();

                // Runs after reloadTimers because it checks timers.isEmpty() and may call
                // addNewTimer, which needs the adapter.
                handleLaunchIntent();

        // Applied after all child views exist so the theme reaches every one of them.
        ThemeManager.applyThemeRecursive((ViewGroup) rootView);

        // Runs last so that the adapter and the loaded rows exist, since updateTimer indexes
        // timers by the event's position and notifies the adapter.
        applyEditResult();
        return rootView;
    }

    @Override
    public void onDestroyView() {

        // Widgets are refreshed on leaving the screen so they show any changes made here.
        AppUtils.updateWidgets(getHostActivity(), prov_widget.class);
        
        protoTask.cancel();

        super.onDestroyView();

    }

    @Override
    public void onEvent(DbRow ev) {
    }

    @Override
    public void onResume() {
        super.onResume();

        // Captured before reloadTimers, because reloadTimers clears globo.sharedText.
        String sharedId = globo.sharedText;
        if (!sharedId.isEmpty()) {
            reloadTimers();
            selectTimerById(sharedId);

        }

        // A new task is created and started on every resume, once the previous one is cancelled.
        // onDestroyView cancels whichever one is current.
        if (protoTask != null) protoTask.cancel();
        protoTask = new ProtoTask();
        protoTask.init(getHostActivity(),this, true, "task_proto");
        protoTask.start();

        // Runs on every resume, so a flash id in the intent is seen even when the view already
        // exists.
        checkFlashIntent();

    }

    /**
     * The host must be an acti_beta; any other activity makes this cast throw.
     */
    acti_beta getHostActivity() {
        return (acti_beta) getActivity();
    }


    /**
     * Creates a running count_up timer that starts now, with a random request code from 0 to
     * 99999, and adds it both to the list and to the registry. A code of 0 makes updateTimer and
     * resetTimer skip alarms for that row.
     */
    public void addNewTimer() {

        String title = NameGenerator.generate();

        String icon = "clock";
        String theme = AppInitializer.Defaults.themes[0];

        UUID timer_id = UUID.randomUUID();
        int req_code = (int) (Math.random() * 100000);
        Long timeStart = DateUtils.nowMillis();
        String timeStart_str = timeStart.toString();

        int widgetTextColor = ThemeManager.textColor;
        int widget2ndTextColor = ThemeManager.secondTextColor;

        HashMap<String, Object> m_timer = new HashMap<>();

        m_timer.put("id_timer", timer_id.toString());
        m_timer.put("period", 0l);
        m_timer.put("time_start", timeStart);
        m_timer.put("time_start_str", timeStart_str);

        m_timer.put("time_pabox", 0l);
        m_timer.put("time_pause", 0l);
        m_timer.put("alarm_time", 0l);

        m_timer.put("alarm__req_code", req_code);
        m_timer.put("title", title);

        m_timer.put("extras", "");
        m_timer.put("details", "");
        m_timer.put("icon", icon);
        m_timer.put("theme", theme);

        m_timer.put("timer", TimerCalc.formatTimer("count_up", timeStart, widgetTextColor, widget2ndTextColor, true));

        m_timer.put("mode", "running");
        m_timer.put("expand", "off");

        m_timer.put("type", "count_up");


        timers.add(m_timer);

        adapter.notifyDataSetChanged();

        TimerRegistry.insert(timer_id.toString(), "count_up", title,
                                          "", theme, icon, timeStart, req_code);

        // Sorting can move the new row, so its position is looked up by id afterwards instead of
        // being taken as the last index.
        applyFilter(searchText);
        adapter.notifyDataSetChanged();


        int newpos = indexOfTimer(timer_id.toString());
        ViewUtils.scrollToPosition(timerList, newpos, 300);
    }

    /**
     * Rebuilds the list from every stored timer: it reschedules all alarms, rebuilds the menu
     * labels, reloads the maps, sorts them and formats the visible rows, then installs a new
     * adapter.
     */
    public void reloadTimers() {

        globo.sharedText = "";

        String query = "select * from timers " +
                " order by title,type";

        DbRowList  cursor = Database.queryRows(query);

        AlarmScheduler.rescheduleAll();
        // Must run before the countdown popup is used, since showCountdownMenu reads eight entries
        // from menuLabels.
        buildMenuLabels();

        loadTimersFromCursor(cursor);


        applyFilter(searchText);

        refreshVisibleTimers();


        // A new adapter is created over the list applyFilter just assigned, because applyFilter
        // replaced the earlier list.
        adapter = new TimerListAdapter(this, timers);

        timerList.setAdapter(adapter);

    }

    /**
     * Applies editor values to the row at position. Example: now 10000 and time 16000 give period
     * 6000; unless start_mode is "dont_change_time", start becomes 16000 with pabox 0, and the
     * trigger of 16000 is after now, so an alarm is set and the type becomes count_down. With time
     * 4000 the trigger is already past, so the alarm is cancelled, -1 is stored and the type stays
     * count_up.
     */
    public void updateTimer(int position, String title, String theme, String icon, String details, Long time, String start_mode) {

        HashMap<String, Object> m_timer = (HashMap) timers.get(position);

        m_timer.put("title", title);
        m_timer.put("details", details);
        m_timer.put("icon", icon);
        m_timer.put("theme", theme);


        String id_timer = (String) m_timer.get("id_timer");
        Long time_start = (Long) m_timer.get("time_start");
        Long time_pause = (Long) m_timer.get("time_pause");
        Long time_pabox = (Long) m_timer.get("time_pabox");
        Integer req_code = (Integer) m_timer.get("alarm__req_code");
        String mode = (String) m_timer.get("mode");

        Long time_now = DateUtils.nowMillis();
        Long newStartTime = time;
        Long period = Math.abs(time_now - newStartTime);
        boolean setAlarm = true;
        String type = "count_up";


        if (req_code == 0) setAlarm = false; //se il req_code e' 0 non setto l'allarme

        // A paused timer gets no alarm, since its end keeps moving until it resumes.
        if (mode.equals("paused")) setAlarm = false;


        if (!start_mode.equals("dont_change_time")) {
            //ora imposto il tempo di partenza:
            time_pabox = 0l; //azzero la pila degli addizionali
            time_start = newStartTime;
            m_timer.put("time_start", newStartTime);
            // The pause time is reset to now as well, so a later resume measures its pause from
            // this edit.
            m_timer.put("time_pause", time_now);
            m_timer.put("time_pabox", time_pabox);
            m_timer.put("period", period);
            time_pause = time_now;

        }

        Long updated_time_trigger = time_start + time_pabox;

        //se il nuovo tempo e' piu vecchio della situazione attuale, allora non attivo l'allarme
        if (updated_time_trigger <= time_now) setAlarm = false;

        if (setAlarm)
            AlarmScheduler.set(req_code, updated_time_trigger, id_timer, title);
        else {
            AlarmScheduler.cancel(req_code);
            // -1 is what gets stored as the alarm time when no alarm is active.
            updated_time_trigger = -1L;
        }

        // The type follows only whether an alarm was set, so editing can turn a countdown back
        // into a count_up.
        if (setAlarm) type = "count_down";

        m_timer.put("type", type);


        TimerRegistry.update(id_timer, type, title, details,
                      theme, icon, newStartTime, time_pause, time_pabox, period,
                      updated_time_trigger, mode);

        applyFilter(searchText);

        adapter.notifyDataSetChanged();
        ViewUtils.scrollToPosition(timerList, position, 300);

    }

    /**
     * Marks every row collapsed; the adapter only shows it after the next notify.
     */
    public void collapseAll() {

        for (int e = 0; e <= timers.size() - 1; e++) {
            HashMap<String, Object> m_timer = (HashMap) timers.get(e);
            m_timer.put("expand", "off");
        }

    }


    /**
     * Item ids 0 to 7 equal the label indexes, which applyCountdownChoice uses both to pick the
     * span and to build the toast text.
     */
    public void showCountdownMenu(final int pos, View view) {
        PopupMenu popupMenu = new PopupMenu(getHostActivity(), view);

        popupMenu.getMenu().add(Menu.NONE, 0, 0, (CharSequence) menuLabels.get(0));
        popupMenu.getMenu().add(Menu.NONE, 1, 0, (CharSequence) menuLabels.get(1));
        popupMenu.getMenu().add(Menu.NONE, 2, 0, (CharSequence) menuLabels.get(2));
        popupMenu.getMenu().add(Menu.NONE, 3, 0, (CharSequence) menuLabels.get(3));
        popupMenu.getMenu().add(Menu.NONE, 4, 0, (CharSequence) menuLabels.get(4));
        popupMenu.getMenu().add(Menu.NONE, 5, 0, (CharSequence) menuLabels.get(5));
        popupMenu.getMenu().add(Menu.NONE, 6, 0, (CharSequence) menuLabels.get(6));
        popupMenu.getMenu().add(Menu.NONE, 7, 0, (CharSequence) menuLabels.get(7));

        popupMenu.setOnMenuItemClickListener(item -> applyCountdownChoice(pos, item));
        popupMenu.show();

    }


    /**
     * Replaces the current contents of timers with one map per cursor row, all collapsed and with
     * empty extras. The "timer" string is formatted from time_start only; refreshVisibleTimers
     * later adds the offsets for rows on screen.
     */
    public void loadTimersFromCursor(DbRowList cursor) {
        timers.clear();
        for (int e = 0; e <= cursor.size() - 1; e++) {

            DbRow record = cursor.getRow(e);

            String mode = record.getString("mode");
            String type = record.getString("type");
            Long time_start = record.getLong("time_start");
            String time_start_str = time_start.toString();
            Long time_pabox = record.getLong("time_pabox");
            Long time_pause = record.getLong("time_pause");
            Long period = record.getLong("period");
            Long time_trigger = record.getLong("alarm_time");
            int req_code = record.getInt("alarm__req_code");
            String id_timer = record.getString("id_timer");
            String title = record.getString("title");
            String details = record.getString("details");
            String icon = record.getString("icon");
            String theme = record.getString("theme");

            // Rows stored with an empty theme get "wgt_aaa".
            if (theme.isEmpty()) theme = "wgt_aaa";

            int widgetTextColor = ThemeManager.textColor;
            int widget2ndTextColor = ThemeManager.secondTextColor;

            String title_sym = "";
            // Paused rows carry a marker character in title_sym; other rows get an empty string.
            if (mode.equals("paused"))
                title_sym = Character.toString((char) 2744);

            //creo la mappa contenente tutte le informazioni
            HashMap<String, Object> m_timer = new HashMap<>();

            m_timer.put("id_timer", id_timer);
            m_timer.put("type", type);
            m_timer.put("time_start", time_start);
            m_timer.put("time_start_str", time_start_str);
            m_timer.put("time_pabox", time_pabox);
            m_timer.put("time_pause", time_pause);
            m_timer.put("period", period);
            m_timer.put("alarm_time", time_trigger);
            m_timer.put("alarm__req_code", req_code);

            m_timer.put("title", title);
            m_timer.put("details", details);
            m_timer.put("extras", "");
            m_timer.put("icon", icon);
            m_timer.put("theme", theme);

            m_timer.put("timer", TimerCalc.formatTimer(type, time_start, widgetTextColor, widget2ndTextColor, true));

            m_timer.put("mode", mode);
            m_timer.put("title_sym", title_sym);

            m_timer.put("expand", "off");


            timers.add(m_timer);


        }

    }


    /**
     * The alarm is cancelled before the row is removed, because its request code is read from the
     * map being removed.
     */
    public void deleteTimer(int pos) {

        HashMap<String, Object> m_timer = (HashMap) timers.get(pos);

        String id_timer = (String) m_timer.get("id_timer");
        Integer req_code = (Integer) m_timer.get("alarm__req_code");

        AlarmScheduler.cancel(req_code);

        timers.remove(pos);
        TimerRegistry.delete(id_timer);

        adapter.notifyDataSetChanged();
    }

    public void showDeleteDialog(final int position) {
        AppUi.showResDialog(getHostActivity(), DrawableUtil.getResString(R.string.delete_question), R.string.delete, R.string.cancel,
                                          (dialog, id) -> confirmDelete(position, dialog, id));
    }


    public void initViews() {
    }


    /**
     * Queues an "fg_edit" event with executed set to false and navigates to the editor.
     * applyEditResult only picks up an "fg_edit" event whose executed flag is true.
     */
    public void openEditor(int pos) {

        String id_timer = (String) ((HashMap) (timers.get(pos))).get("id_timer");


        EventDispatcher.flush(new Object[]{
                   "fg_edit", true,
                   "fg_chrono edit", true,
                   "position", pos,
                   "id_timer", id_timer,
                   EventField.executed, false
        });

        Navigation.findNavController(getHostActivity(), R.id.nav_host_fragment).navigate(R.id.to_fg_edit);

    }

    fg_chrono getSelf() {
        return this;
    }

    /**
     * Scans the whole list, so with duplicate ids the last match is returned; returns -1 when no
     * row matches.
     */
    public int indexOfTimer(String id_timer_to_find) {

        int index = -1;

        for (int e = 0; e <= timers.size() - 1; e++) {
            HashMap<String, Object> m_timer = (HashMap) timers.get(e);

            String this_id = (String) m_timer.get("id_timer");

            if (this_id.equals(id_timer_to_find))
                index = e;

        }

        return index;
    }

    /**
     * Does nothing for a null id or an id not in the list; otherwise it selects, expands only that
     * row, and scrolls to it.
     */
    public void selectTimerById(String uid) {

        if(uid==null) return;

        int pos = ListUtils.indexOfValue(timers, "id_timer", uid);

        if (pos == -1) return;

        timerList.setSelection(pos);
        expandOnly(pos);

        refreshList();

        ViewUtils.scrollToPosition(timerList, pos, 300);
    }


    /**
     * The extra is removed after reading, so a later resume with the same intent does not flash
     * the timer again.
     */
    public void checkFlashIntent() {

        flashTimerId = "";

        Intent receivedIntent = getHostActivity().getIntent();

        flashTimerId = receivedIntent.getStringExtra("flash_this_id");

        //rimuove l'extra già letto
        receivedIntent.removeExtra("flash_this_id");

        if (null == flashTimerId) return;

        // The 1000 ms delay is there so the selection runs after the list has been laid out again;
        // the Handler posts to the looper of the calling thread.
        new Handler().postDelayed(() -> selectFlashedTimer(), 1000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The label order must match the options in applyCountdownChoice, since index i of this list
     * is shown for option i.
     */
    void buildMenuLabels(){
        String minutes = LocaleManager.getString(R.string.minutes);
        String seconds = LocaleManager.getString(R.string.seconds);
        String hours = LocaleManager.getString(R.string.hours);
        String days = LocaleManager.getString(R.string.days);
        String months = LocaleManager.getString(R.string.months);

        this.menuLabels = Arrays.asList(
            "5 " + minutes,
            "30 " + minutes,
            "1 " + hours,
            "7 " + hours,
            "1 " + days,
            "3 " + days,
            "6 " + days,
            "1 " + months
        );
    }


    /**
     * Each action string maps to one handler; an unknown action does nothing.
     */
    public void onTimerAction(String action, int pos, View view) {
        if (action.equals("edit")) openEditor(pos);
        if (action.equals("delete")) showDeleteDialog(pos);
        if (action.equals("reset")) showResetDialog(pos);
        if (action.equals("mode")) toggleRunning(pos);
        if (action.equals("cdown")) showCountdownMenu(pos, view);

    }

    /**
     * Collapses every row, then expands only the row at pos, so at most one row is open at a time.
     */
    public void expandOnly(int pos) {
        for (int e = 0; e <= timers.size() - 1; e++) {
            HashMap<String, Object> m_timer = (HashMap) timers.get(e);
            m_timer.put("expand", "off");
        }

        HashMap<String, Object> m_timer = (HashMap) timers.get(pos);
        m_timer.put("expand", "on");

    }

    /**
     * Running to paused: stores now as time_pause and cancels the alarm. Paused to running: adds
     * the length of the pause to time_pabox. Example: start 20000, pabox 0, paused at 12000,
     * resumed at 15000 gives pabox 3000 and a trigger of 23000, which is after now, so the alarm
     * is set again.
     */
    public void toggleRunning(int pos) {
        HashMap<String, Object> m_timer = (HashMap) timers.get(pos);

        Integer req_code = (Integer) m_timer.get("alarm__req_code");

        String id_timer = (String) m_timer.get("id_timer");
        Long time_start = (Long) m_timer.get("time_start");
        Long time_pabox = (Long) m_timer.get("time_pabox");
        Long time_pause = (Long) m_timer.get("time_pause");
        String title = (String) m_timer.get("title");


        String mode = (String) m_timer.get("mode");

        if (mode.equals("running")) {
            Long time_now = DateUtils.nowMillis();

            m_timer.put("mode", "paused");
            m_timer.put("time_pause", time_now);

            adapter.notifyDataSetChanged();

            TimerRegistry.pause(id_timer, time_now);

            AlarmScheduler.cancel(req_code);
            TimerRegistry.clearAlarmTime(id_timer);

        } else {
            Long time_now = DateUtils.nowMillis();

            // the paused interval is added to the accumulated offset
            Long new_pabox = (time_now - time_pause) + (time_pabox);
            Long new_update_time_trigger = time_start + new_pabox;

            m_timer.put("mode", "running");
            m_timer.put("time_pabox", new_pabox);

            adapter.notifyDataSetChanged();

            TimerRegistry.resume(id_timer, time_now);

            // If a past trigger falls due during the pause, no new alarm is set.
            if ((new_update_time_trigger) > time_now) {
                TimerRegistry.setAlarmTime(id_timer, new_update_time_trigger);
                AlarmScheduler.set(req_code, new_update_time_trigger, id_timer, title);

            }
        }

        refreshList();


    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces timers with the list sorted by title and then by type. search_text is only stored
     * and does not affect the result.
     */
    public void applyFilter(String search_text) {

        this.searchText = search_text;

        this.timers = ListUtils.sortByKey(timers, "title", false);
        this.timers = ListUtils.sortByKey(timers, "type", false);
    }

    /**
     * A count_down restarts its full period from now; example: a period of 1800000 gives a new
     * start of now + 1800000 and an alarm at that time. A count_up restarts at now, which fails
     * the future-time test, so it gets no alarm.
     */
    public void resetTimer(int pos) {

        HashMap<String, Object> m_timer = (HashMap) timers.get(pos);

        String id_timer = (String) m_timer.get("id_timer");
        
        String type = (String) m_timer.get("type");
        boolean isFilledCountdown = (type.equals("count_down"));

        Long time_new_start;

        Long time_now = DateUtils.nowMillis();

        if (isFilledCountdown) {
            Long period = (Long) m_timer.get("period");
            time_new_start = time_now + period;
        } else time_new_start = time_now;

        TimerRegistry.restart(id_timer, time_new_start);

        Integer req_code = (Integer) m_timer.get("alarm__req_code");

        m_timer.put("time_start", time_new_start);

        m_timer.put("time_pause", time_new_start);
        m_timer.put("time_pabox", 0l);

        // Any existing alarm is cleared first, so the row ends with either exactly the new alarm
        // or none.
        AlarmScheduler.cancel(req_code);

        TimerRegistry.clearAlarmTime(id_timer);


        String mode = (String) m_timer.get("mode");

        String title = (String) m_timer.get("title");

        boolean setAlarm = true;
        if ((req_code == 0)||(mode.equals("paused")) || (time_new_start <= time_now)) setAlarm = false;

        if (setAlarm) {
            AlarmScheduler.set(req_code, time_new_start, id_timer, title);
        } else AlarmScheduler.cancel(req_code);

        adapter.notifyDataSetChanged();
    }


    public void showResetDialog(final int position) {
        AppUi.showResDialog(getHostActivity(), DrawableUtil.getResString(R.string.reset_question),
                                               R.string.reset, R.string.cancel,
                                               (dialog, id) -> confirmReset(position, dialog, id) 
        );
    }


    /**
     * The local starter hides the field: an extra from the intent overwrites the field, and
     * without one the local copy takes the field's value of "launch".
     */
    public void handleLaunchIntent() {
        starter = "launch";

        Intent intent = getHostActivity().getIntent();

        String starter = intent.getStringExtra("starter"); //guardo cosa me lo ha lanciato


        if (starter != null) this.starter = starter;
        else starter = this.starter;

        widgetId = intent.getIntExtra("appWidgetId", 0);
        if (starter.equals("widget_new")) {

            // When a widget is being configured and no timers exist, one is created so there is a
            // row to choose.
            if (timers.isEmpty()) addNewTimer();
            hintLayout.setVisibility(LinearLayout.VISIBLE);
            Animation animX = AnimationUtils.loadAnimation(getHostActivity().getApplicationContext(), R.anim.blink);
            hintText.startAnimation(animX);

        } else {
            hintLayout.setVisibility(LinearLayout.GONE);
        }
    }

    public void setSearchText(String string) {
        searchText = string;
    }


    /**
     * In widget configuration mode, a click saves the clicked timer's id against the widget,
     * returns RESULT_OK with the widget id, and closes the activity. Otherwise, a click toggles
     * the row's expansion.
     */
    class  ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(@SuppressWarnings("rawtypes") AdapterView parent, @SuppressWarnings("unused") View view, int position, @SuppressWarnings("unused") long id) {


            String expand;

            HashMap<String, Object> m_timer = (HashMap) timers.get(position);

            // launched to configure a new widget: bind the clicked timer to it
            if (getSelf().starter.equals("widget_new")) {
                
                int widget_id = getSelf().widgetId;
                String id_timer = (String) m_timer.get("id_timer");

                String sql = "SELECT * FROM widget WHERE id_widget='" + widget_id + "' ";

                // The widget row is updated if it exists and inserted otherwise, so each widget id
                // keeps one timer binding.
                boolean record_found = Database.hasRows(sql);

                if (record_found) 
                    Database.execute("UPDATE 'widget' SET id_timer='" + id_timer + "'   WHERE id_widget='" + widget_id + "'  ");
                
                if (!record_found) 
                    Database.execute("INSERT INTO 'widget' (id_widget , id_timer ) VALUES (" + Database.joinEscaped(widget_id,id_timer) + ")");

                Intent resultValue = new Intent();
                resultValue.putExtra("appWidgetId", widget_id);
                acti_beta hostActivity = getHostActivity();

                // The result carries appWidgetId; the host uses it to finish configuring the
                // widget.
                hostActivity.setResult(Activity.RESULT_OK, resultValue);
                hostActivity.finish();

                WidgetHelper.refresh(hostActivity);


            } else {

                expand = (String) m_timer.get("expand");


                // Tapping an open row closes only that row; tapping a closed row opens it and
                // closes all the others.
                if (expand.equals("on")) m_timer.put("expand", "off");
                else expandOnly(position);

                refreshList();

                ViewUtils.scrollToPosition(timerList, position, 300);
            }
        }
    }

    class  ItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(@SuppressWarnings("rawtypes") AdapterView parent, @SuppressWarnings("unused") View view, int position, @SuppressWarnings("unused") long id) {

            // Returning true consumes the long press, so no item click follows it.
            openEditor(position);


            return true;
        }
    }

    class AddClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            addNewTimer();
        }
    }

}
