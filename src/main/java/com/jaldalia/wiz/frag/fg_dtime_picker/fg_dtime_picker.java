/*
 * Date and time picker screen that takes its starting value from a pending "fg_dtime_picker" event
 * and writes the chosen value back into that same event before navigating up. The start comes
 * either as epoch millis or as a comma string of year, 1-based month, day, hour and minute.
 * updatePickers loads the pickers from the stored start and is reused by the refresh button.
 * Changing the date updates a weekday label and a day-difference label. Save stores both forms and
 * marks the event executed.
 */
package com.jaldalia.wiz.frag.fg_dtime_picker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import app.config.Config;
import app.config.EventField;

import app.util.DateUtils;
import app.util.EventDispatcher;
import app.util.LocaleManager;
import app.util.ThemeManager;
import app.util.ValueParser;

import app.data.DbRow;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jaldalia.cronome.R;

import java.util.Calendar;

public class fg_dtime_picker extends Fragment {

    private String argument1;
    private String argument2;
    // With no pending event the pickers show now.
    private String timeType = "millis";
    /**
     * Set when the fragment object is built, so with no pending event the pickers open at that
     * moment.
     */
    private Long timeMillis = DateUtils.nowMillis();
    private String timeCommas = "";

    private View rootView;
    private DatePicker datePicker;
    private TimePicker timePicker;

    private TextView wdayLabel;
    private TextView diffLabel;
    private ImageButton refBtn;

    /**
     * Holds Calendar's DAY_OF_WEEK, 1 for Sunday through 7 for Saturday, and selects the weekday
     * label text.
     */
    public int dayOfWeek;

    private void bindViews() {
        refBtn = rootView.findViewById(R.id.refresh_btn);
        wdayLabel = rootView.findViewById(R.id.wday_label);
        diffLabel = rootView.findViewById(R.id.diff_label);
        datePicker = rootView.findViewById(R.id.date_picker);
        timePicker = rootView.findViewById(R.id.time_picker);

        FloatingActionButton fab = rootView.findViewById(R.id.save_fab);

        fab.setOnClickListener(new SaveClickListener());

        refBtn.setOnClickListener(new RefreshClickListener());

        timePicker.setIs24HourView(true);

        updatePickers();

    }

    private void updatePickers() {
        // Both calls set the earliest selectable date, and the later call's value is the one kept;
        // setMaxDate then caps the latest.
        datePicker.setMinDate(-61826565200000L);
        datePicker.setMinDate(-62167219199000L);
        datePicker.setMaxDate(132526565200000L);

        int year;
        int month;
        int day;
        int hour;
        int minute;

        if (timeType.equals("millis")) {

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(timeMillis);
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);

            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);

        } else {
            // Only the first five fields are read, so a trailing seconds field, as written by
            // Save, is ignored.
            String[] str = timeCommas.split(",");

            year = ValueParser.parseInt(str[0]);
            // The string's month is 1-based, e.g. 3 becomes Calendar month 2, as DatePicker
            // expects 0 to 11.
            month = ValueParser.parseInt(str[1]) - 1;//months 0-11
            day = ValueParser.parseInt(str[2]);

            hour = ValueParser.parseInt(str[3]);
            minute = ValueParser.parseInt(str[4]);

        }

        updateLabels(year, month, day);

        // init sets the date and attaches the listener, so every later date change re-runs
        // updateLabels.
        datePicker.init(year, month, day, new DateChangedListener());

        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            argument1 = getArguments().getString("param1");
            argument2 = getArguments().getString("param2");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fg_dtime_picker, container, false);

        // Looks up the pending event for this screen that is not yet executed; an empty row means
        // none, so the defaults stay.
        DbRow dbevent = EventDispatcher.getEvent("fg_dtime_picker", true, EventField.executed, false);
        if (!dbevent.isEmpty()) {
            // Only "commas" and "millis" change the start value; any other type keeps the
            // defaults, and updatePickers then parses timeCommas.
            timeType = dbevent.getString("time_type");

            if (timeType.equals("commas")) {
                timeCommas = dbevent.getString("time_init");
            }
            if (timeType.equals("millis")) {
                timeMillis = dbevent.getLong("time_init");
            }
        }

        bindViews();
        ThemeManager.applyThemeTree(rootView);

        return rootView;
    }

    public void updateLabels(int year, int month, int day) {

        Calendar c = Calendar.getInstance();
        // Only the date is set, so the time of day stays the current one and the difference is
        // counted from now.
        c.set(year, month, day);
        dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

        //diff now
        Long timeMillisFinal = c.getTimeInMillis();
        // A daysBetween result of -3 gives "( -3 days  )", 2 gives "( +2 days  )", and 0 gives an
        // empty label; the word for days comes from resources.
        long elapsedDays = DateUtils.daysBetween(DateUtils.nowMillis(), timeMillisFinal);

        String diffString = "( " + elapsedDays + " " + Config.appContext.getResources().getString(R.string.days) + "  )";
        if (elapsedDays >= 0) {
            diffString = "( +" + elapsedDays + " " + Config.appContext.getResources().getString(R.string.days) + "  )";
        }
        if (elapsedDays == 0) {
            diffString = "";
        }
        // The text key is "wiz_time__wday_" plus 1 to 7, e.g. "wiz_time__wday_1" for Sunday.
        String wdayName = LocaleManager.getText("wiz_time__wday_" + dayOfWeek);
        wdayLabel.setText(wdayName);
        diffLabel.setText(diffString);
    }

    public class DateChangedListener implements DatePicker.OnDateChangedListener {

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            updateLabels(year, month, day);
        }
    }

    class RefreshClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The start fields are never changed by picking, so refresh puts the pickers back to
            // the value the screen opened with.
            updatePickers();
        }
    }

    class SaveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int day = datePicker.getDayOfMonth();
            int month = datePicker.getMonth();
            int year = datePicker.getYear();

            int hour = timePicker.getCurrentHour();
            int minute = timePicker.getCurrentMinute();
            int second = 0;

            Calendar c = Calendar.getInstance();
            // Seconds are always set to 0, since only hours and minutes can be picked.
            c.set(year, month, day, hour, minute, second);
            long timeMillis = c.getTimeInMillis();

            // Month goes back to 1-based, and a seconds field is added as a sixth value, unlike
            // the five-field start string.
            String timeCommas = year + "," + (month + 1) + "," + day + "," + hour + "," + minute + "," + second;

            // The result is written into the same pending event, keeping the time type it came
            // with and setting executed to true.
            EventDispatcher.getEvent("fg_dtime_picker", true, EventField.executed, false)
                    .putValues("time_type", timeType, "time_millis", timeMillis, "time_commas", timeCommas,
                            EventField.executed, true);

            // Navigating up returns to the screen that posted the event.
            Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigateUp();

        }
    }
}
