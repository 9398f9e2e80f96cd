/*
 * Edits one stored timer: creation reads the pending "fg_edit" event for the timer id and list
 * position, loads that timer's database row and copies its title, details, icon, theme and start
 * time into fields. The view shows these values with a live title preview and a summary line, and
 * a radio group picks a start mode that shows either the date inputs or the duration inputs.
 * Picking a date goes through a separate picker screen via an "fg_dtime_picker" event, whose
 * result is read back when this view is built again. Saving derives a start time from the mode and
 * writes everything back into the "fg_edit" event, marked executed.
 */
package com.jaldalia.cronome.frag.fg_edit;

import core.AppInitializer;
import core.NameGenerator;
import core.TimerCalc;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.jaldalia.cronome.R;
import com.jaldalia.cronome.widget.prov_widget;

import app.config.EventField;

import app.data.DbRow;

import app.util.AppUi;
import app.util.AppUtils;
import app.util.DateUtils;
import app.util.Database;
import app.util.DrawableUtil;
import app.util.EventDispatcher;
import app.util.LocaleManager;
import app.util.StringUtils;
import app.util.ThemeManager;
import app.util.ValueParser;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;

public class fg_edit extends Fragment {
  private RadioGroup startModeGroup;
  public String timerId;
  public int position;
  private DbRow timerRow;
  private String argument1;
  private String argument2;
  private View rootView;
  private Button timePickerButton;
  private TextView timeView;
  private TextView dateView;
  private TextView titleView;
  FrameLayout contentFrame;
  private TextView summaryView;
  private LinearLayout durationLayout;
  private LinearLayout timeOptionsLayout;
  private LinearLayout dateLayout;
  private String theme = "wgt_aaa";
  public String title = "";
  public String details;
  public String icon = "clock";
  /**
   * One of five mode strings; onCreate sets it to "dont_change_time", and applyStartMode,
   * updateSummary and the save handler all branch on it with equals, so it must be set before any
   * of them run.
   */
  public String startMode;
  /**
   * Start time read from the stored row; it refills the date fields in "dont_change_time" and is
   * saved unchanged in that mode.
   */
  public Long startTime;
  public TextInputEditText titleField;
  public TextInputEditText detailsField;
  private TextInputEditText hourField;
  private TextInputEditText minuteField;
  private TextInputEditText dayField;
  private TextInputEditText weekField;
  private TextInputEditText monthField;
  private TextInputEditText yearField;
  private ImageView iconImage;
  private ImageView countDownIcon;
  private SeekBar iconSeek;
  private String titlePreview;
  /**
   * Date-time parts shown by updateTimeText and used by the date modes on save; month is 1-based,
   * as setDateFromMillis converts it.
   */
  public int hour = 0;
  public int minute = 0;
  public int second = 0;
  public int year = 0;
  public int month = 0;
  public int day = 0;

  private void readTimePicker() {
    // Only a picker event that has been executed counts; without one the current fields stay as
    // they are.
    DbRow eventRow = EventDispatcher.peekEvent("fg_dtime_picker", true, "fg_edit dtime change", true, EventField.executed, true);
    if (eventRow == null) {
      return;
    }

    String saveValue = eventRow.getString("time_commas");
    // The parsed parts are taken in the order year, month, day, hour, minute, second.
    int[] parts = DateUtils.parseDateParts(saveValue);
    year = parts[0];
    month = parts[1];
    day = parts[2];
    hour = parts[3];
    minute = parts[4];
    second = parts[5];
    updateTimeText();
  }

  /**
   * Maps the checked radio id to a mode string; an id matching none of the five leaves the
   * previous mode in place.
   */
  private void onStartModeChanged(RadioGroup group, int checkedId) {
    // enable / disable views
    if (checkedId == R.id.rb_dont_change_time) {
      startMode = "dont_change_time";
    }
    if (checkedId == R.id.rb_crono_date) {
      startMode = "crono_date";
    }
    if (checkedId == R.id.rb_crono_dura) {
      startMode = "crono_dura";
    }
    if (checkedId == R.id.rb_cntdown_date) {
      startMode = "cntdown_date";
    }
    if (checkedId == R.id.rb_cntdown_dura) {
      startMode = "cntdown_dura";
    }
    applyStartMode();
    updateSummary();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      argument1 = getArguments().getString("param1");
      argument2 = getArguments().getString("param2");
    }

    // The caller leaves this event with the position and timer id; loadTimer needs timerId set
    // first, and every timerRow read below needs loadTimer done.
    DbRow eventRow = EventDispatcher.getEvent("fg_edit", true, EventField.executed, false);
    position = eventRow.getInt("position");
    timerId = eventRow.getString("id_timer");
    loadTimer();
    startTime = timerRow.getLong("time_start");
    title = timerRow.getString("title");
    details = timerRow.getString("details");
    icon = timerRow.getString("icon");
    theme = timerRow.getString("theme");
    titlePreview = title;
    startMode = "dont_change_time";
    // These "now" values are replaced when fillFields applies "dont_change_time", which copies
    // startTime into the fields.
    setDateFromMillis(DateUtils.nowMillis());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    rootView = inflater.inflate(R.layout.fg_modules_edit, container, false);
    dateLayout = rootView.findViewById(R.id.ll_dates);
    durationLayout = rootView.findViewById(R.id.ll_durations);
    timePickerButton = rootView.findViewById(R.id.bt_date_selector);
    timeView = rootView.findViewById(R.id.tv_time);
    dateView = rootView.findViewById(R.id.tv_date);
    yearField = rootView.findViewById(R.id.et_year);
    monthField = rootView.findViewById(R.id.et_month);
    weekField = rootView.findViewById(R.id.et_week);
    dayField = rootView.findViewById(R.id.et_day);
    hourField = rootView.findViewById(R.id.et_hour);
    minuteField = rootView.findViewById(R.id.et_minute);
    titleField = rootView.findViewById(R.id.et_title);
    detailsField = rootView.findViewById(R.id.et_details);
    timeOptionsLayout = rootView.findViewById(R.id.ll_time_options);
    iconImage = rootView.findViewById(R.id.iv_icon);
    countDownIcon = rootView.findViewById(R.id.iv_time);
    iconSeek = rootView.findViewById(R.id.sb_icon);
    titleView = rootView.findViewById(R.id.tv_title);
    summaryView = rootView.findViewById(R.id.tv_summary);
    contentFrame = rootView.findViewById(R.id.fl_content_frame);
    // The maximum is the last index, so a progress value can index Icons.names directly.
    iconSeek.setMax(AppInitializer.Icons.names.length - 1);

    FloatingActionButton saveButton = rootView.findViewById(R.id.bt_save);
    saveButton.setOnClickListener(new SaveClickListener());

    timePickerButton.setOnClickListener(new DtimeClickListener());

    titleField.addTextChangedListener(new TitleWatcher());
    iconSeek.setOnSeekBarChangeListener(new IconSeekListener());

    dateLayout.setVisibility(View.GONE);
    durationLayout.setVisibility(View.GONE);

    // With no row for the timer id, the screen navigates back up.
    if (timerRow.isEmpty()) {
      Navigation.findNavController(hostActivity(), R.id.nav_host_fragment).navigateUp();
    }

    // fillFields restores the stored start time first, so a date just returned from the picker,
    // applied by readTimePicker afterwards, wins.
    fillFields();
    readTimePicker();
    ThemeManager.applyThemeToGroupTree((ViewGroup) rootView);
    return rootView;
  }

  @Override
  public void onPause() {
    // Widgets are refreshed on leaving so they reflect any saved edit.
    AppUtils.updateWidgets(hostActivity(), prov_widget.class);
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The listener is set on each resume, replacing the one set before.
    bindStartModeGroup();
  }

  Activity hostActivity() {
    return getActivity();
  }

  /**
   * Date modes show only the date row, duration modes only the duration row; "dont_change_time"
   * hides both and resets the shown date to the stored start time.
   */
  protected void applyStartMode() {
    if (startMode.equals("dont_change_time")) {
      dateLayout.setVisibility(View.GONE);
      durationLayout.setVisibility(View.GONE);
      setDateFromMillis(startTime);
      updateTimeText();
    }
    if (startMode.equals("crono_date")) {
      dateLayout.setVisibility(View.VISIBLE);
      durationLayout.setVisibility(View.GONE);
    }
    if (startMode.equals("crono_dura")) {
      dateLayout.setVisibility(View.GONE);
      durationLayout.setVisibility(View.VISIBLE);
    }
    if (startMode.equals("cntdown_date")) {
      dateLayout.setVisibility(View.VISIBLE);
      durationLayout.setVisibility(View.GONE);
    }
    if (startMode.equals("cntdown_dura")) {
      dateLayout.setVisibility(View.GONE);
      durationLayout.setVisibility(View.VISIBLE);
    }
  }

  protected void updateTimeText() {
    // Only the minute is zero-padded, with a fixed English locale for the digits: hour 9 and
    // minute 5 give "9 : 05".
    String time = hour + " : " + String.format(new Locale("en"), "%02d", minute);
    // Shown day-first with the weekday on a second line, for example "3 / 7 / 2020" followed by
    // that date's weekday.
    String date = day + " / " + month + " / " + year;
    String week = DateUtils.weekdayFor(year, month, day);
    date += "\n" + week;
    timeView.setText(time);
    dateView.setText(date);
  }

  public void loadTimer() {
    // Quotes are doubled so the id stays inside the SQL string literal
    String escapedId = timerId == null ? null : timerId.replace("'", "''");
    // A null id becomes the text null inside the quotes, matching only an id stored as that text.
    String sql = "SELECT * FROM timers WHERE id_timer='" + escapedId + "'";
    timerRow = Database.queryRow(sql);
  }

  void bindStartModeGroup() {
    startModeGroup = rootView.findViewById(R.id.rg_start_mode);
    startModeGroup.setOnCheckedChangeListener((changedGroup, changedId) -> {
      onStartModeChanged(changedGroup, changedId);
    });
  }

  public void fillFields() {
    yearField.setText("");
    monthField.setText("");
    weekField.setText("");
    dayField.setText("");
    hourField.setText("");
    minuteField.setText("");
    // The saved icon's index in the names array positions the seek bar; the listener then shows
    // that icon.
    int selectedIcon = Arrays.asList(AppInitializer.Icons.names).indexOf(icon);
    iconSeek.setProgress(selectedIcon);
    titleField.setText(title);
    detailsField.setText(details);
    // Puts the cursor after the existing text; title and details must be non-null here.
    titleField.setSelection(title.length());
    detailsField.setSelection(details.length());
    applyStartMode();
    updateSummary();
  }

  public void setDateFromMillis(Long startTime) {
    // Uses the default time zone; Calendar months run from 0, hence the +1, and seconds are always
    // dropped.
    Calendar date = Calendar.getInstance();
    date.setTimeInMillis(startTime);
    year = date.get(Calendar.YEAR);
    month = date.get(Calendar.MONTH) + 1;
    day = date.get(Calendar.DAY_OF_MONTH);
    hour = date.get(Calendar.HOUR_OF_DAY);
    minute = date.get(Calendar.MINUTE);
    second = 0;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  class SaveClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      // Empty titles are replaced by a generated name, so a timer is never saved without one.
      title = titleField.getText().toString();
      details = detailsField.getText().toString();
      if (title.isEmpty()) {
        title = NameGenerator.generate();
      }
      long computedStart = 0;
      if (startMode.equals("crono_date") || startMode.equals("cntdown_date")) {
        DateTime now = new DateTime();
        // The picked date and time are combined with the current second of the minute.
        DateTime selected = new DateTime(year, month, day, hour, minute, now.getSecondOfMinute());
        long nowMs = now.getMillis();
        long selectedMs = selected.getMillis();
        // A countdown to a past moment is refused with a message and nothing is saved.
        if (selectedMs < nowMs && startMode.equals("cntdown_date")) {
          AppUi.showMessage(hostActivity(), LocaleManager.getText(R.string.select_future_date));
          return;
        }
        // A past date is kept as is; a future one gets 2000 ms added, so picking 10:00 stores
        // 10:00 plus the current second plus two seconds.
        if (selectedMs < nowMs) {
          computedStart = selectedMs;
        } else {
          computedStart = selectedMs + 2000;
        }
      }
      if (startMode.equals("crono_dura") || startMode.equals("cntdown_dura")) {
        String yearText = yearField.getText().toString();
        String monthText = monthField.getText().toString();
        String weekText = weekField.getText().toString();
        String dayText = dayField.getText().toString();
        String hourText = hourField.getText().toString();
        String minuteText = minuteField.getText().toString();
        // Empty or unparsable fields count as 0, so only the filled units shift the time; in
        // "cntdown_dura" with hour 2 and minute 30 the start is now plus 2 h 30 min.
        int years = ValueParser.parseInt(yearText, 0);
        int months = ValueParser.parseInt(monthText, 0);
        int weeks = ValueParser.parseInt(weekText, 0);
        int days = ValueParser.parseInt(dayText, 0);
        int hours = ValueParser.parseInt(hourText, 0);
        int minutes = ValueParser.parseInt(minuteText, 0);
        // All six values share one sign, so in crono_dura every one is negated before being
        // applied to the current time: the chronometer has run that long, the countdown ends that far ahead.
        int sign = 1;
        if (startMode.equals("crono_dura")) {
          sign = -1;
        }
        computedStart = new DateTime().plusYears(years * sign).plusMonths(months * sign).plusWeeks(weeks * sign)
            .plusDays(days * sign).plusHours(hours * sign).plusMinutes(minutes * sign).getMillis();
      }
      // "dont_change_time" ignores the computed value and keeps the stored start.
      Long realTimeStart = computedStart;
      if (startMode.equals("dont_change_time")) {
        realTimeStart = startTime;
      }
      // The same event the editor was opened with is filled in and marked executed, which is how
      // the results get back to the caller.
      DbRow eventRow = EventDispatcher.getEvent("fg_edit", true, EventField.executed, false);
      eventRow.putValues(
          "position", position,
          "id_timer", timerId,
          "title", title,
          "details", details,
          "icon", icon,
          "theme", theme,
          "start_mode", startMode,
          "time_start", realTimeStart,
          EventField.executed, true);
      Navigation.findNavController(hostActivity(), R.id.nav_host_fragment).navigateUp();
    }
  }

  public class TitleWatcher implements TextWatcher {
    @Override
    public void afterTextChanged(Editable s) {
      // Only afterTextChanged does work, copying the field into the preview title and the title
      // view; the other two callbacks are empty.
      titlePreview = titleField.getText().toString();
      titleView.setText(titlePreview);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
  }

  class DtimeClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // The picker starts at the current date and time and is asked for the "commas" format, which
      // readTimePicker splits into parts.
      String timeInit = DateUtils.currentDateTimeString();
      String title = LocaleManager.getText(R.string.pick_date_time);
      // executed false here; readTimePicker reads the event only once the picker has set it to
      // true.
      EventDispatcher.flush("fg_dtime_picker", true,
              "fg_edit dtime change", true,
              "time_type", "commas",
              "time_init", timeInit,
              "title", title,
              EventField.executed, false);
      Navigation.findNavController(hostActivity(), R.id.nav_host_fragment).navigate(R.id.fg_dtime_picker);
    }
  }

  public class IconSeekListener implements SeekBar.OnSeekBarChangeListener {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Progress indexes Icons.names directly, and the drawable is looked up under that name with
      // a "categ_" prefix.
      icon = AppInitializer.Icons.names[progress];
      String iconName = "categ_" + AppInitializer.Icons.names[progress];
      iconImage.setImageResource(DrawableUtil.getMipmapId(iconName));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
  }

  public void updateSummary() {
    // The summary time comes from the stored row, not from the fields being edited; only the type
    // follows the selected mode.
    Long eventTime = TimerCalc.startTimeOf(timerRow);
    titleView.setText(titlePreview);
    int timeColor = ThemeManager.textColor;
    int modifiedTimeColor = ThemeManager.secondTextColor;
    String type = timerRow.getString("type");
    // Both countdown modes show the summary as a countdown whatever the stored type is.
    if (startMode.equals("cntdown_date")) {
      type = "count_down";
    }
    if (startMode.equals("cntdown_dura")) {
      type = "count_down";
    }
    String formattedTime = TimerCalc.formatTimer(type, eventTime, timeColor, modifiedTimeColor, true);
    summaryView.setText(StringUtils.fromHtml(formattedTime));
    if (type.equals("count_down")) {
      countDownIcon.setVisibility(View.VISIBLE);
    } else {
      // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift when the
      // type changes.
      countDownIcon.setVisibility(View.INVISIBLE);
    }
  }
}
