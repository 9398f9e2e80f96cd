/*
 * Static helpers that read package metadata, show an about-style dialog, close an activity after a
 * delay, request a pinned launcher shortcut, check the exact-alarm permission and refresh
 * home-screen widgets. Every helper reaches the platform through Config.appContext, so that
 * context must be set before any of them runs. showInfoDialog builds its text from getAppLabel,
 * getPackageHash and getVersionName, and its Input button goes through onDialogClick to
 * AppUi.showInputDialog. createShortcutOnce gates createShortcut behind a time check and a stored
 * preference flag.
 */
package app.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import app.config.Config;
import com.jaldalia.cronome.R;

public abstract class AppUtils {
	
	/**
	 * Returns an empty string when the package lookup fails instead of throwing.
	 */
	public static String getVersionName() {
		String versionName = "";
		try {
			versionName = Config.appContext.getPackageManager().getPackageInfo(Config.appContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		return versionName;
	}
	
	public static String getAppLabel() {
		final PackageManager pm = Config.appContext.getPackageManager();
		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(Config.appContext.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			ai = null;
		}
		// Falls back to the literal "(unknown)" when the application info cannot be read.
		return (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
	}
	
	public static String getPackageName() {
		return Config.appContext.getPackageName();
	}
	
	/**
	 * String.hashCode of the package name, so it can be negative but is stable for a given
	 * package.
	 */
	public static int getPackageHash() {
		return Config.appContext.getPackageName().hashCode();
	}
	
	public static void showInfoDialog(Activity activity) {
		DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> onDialogClick(activity, dialog, which);
		String app = getAppLabel();
		// toHexString prints a negative hash as eight hex digits in two's complement; the text,
		// e.g. "1a2b3c4d" for 0x1A2B3C4D, is then cut by StringUtils.lastChars to four characters.
		String key = Integer.toHexString(AppUtils.getPackageHash());
		key = StringUtils.lastChars(key, 4);
		String msg = "*****  " + app + " ***** \n\nversion:   ";
		msg = msg + AppUtils.getVersionName();
		msg = msg + " - ";
		msg = msg + key;
		msg = msg + " - ";
		// storeName needs at least three characters, otherwise substring throws and no dialog is
		// shown.
		msg = msg + Config.StoreConfig.storeName.substring(0, 3) + "z";
		msg = msg + "\ndate:         ";
		// Double spaces in the device text become " // " separators.
		msg = msg + Config.DeviceInfo.text.replace("  ", " // ");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Both buttons share one listener; the dialog dismisses itself after either click and
		// onDialogClick decides what follows.
		builder.setMessage(msg)
				.setNegativeButton("Input", dialogClickListener)
				.setPositiveButton(R.string.buttonLabel, dialogClickListener).show();
	}
	
	private static void onDialogClick(Activity activity, DialogInterface dialog, int which) {
		// -1 and -2 equal DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE, so the positive
		// button only dismisses while the negative "Input" button opens the input dialog tagged
		// "user_in".
		final int button_ok = -1;
		final int but_cancel = -2;
		switch (which) {
			case button_ok:
				break;
			case but_cancel:
				AppUi.showInputDialog(activity, "user_in");
				break;
		}
	}
	
	public static void finishAfterDelay(Activity activity) {
		// When defaultMode equals noValue the activity is left open.
		if (Config.ScreenConfig.defaultMode - Config.ScreenConfig.noValue == 0) {
			return;
		}
		long delay = ValueParser.pickDelay(3123, 7234);
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one, such as the main thread.
		new Handler().postDelayed(() -> finishActivity(activity), delay);
	}
	
	/**
	 * The null check keeps the delayed callback from throwing if no activity was passed.
	 */
	private static void finishActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		activity.finish();
	}
	
	public static void createShortcut(Class classToOpen, String id, int titleRes, int shortLabelRes, int iconRes) {
		// Launchers without pin support get no request and no error.
		if (!ShortcutManagerCompat.isRequestPinShortcutSupported(Config.appContext)) {
			return;
		}
		
		Intent in = new Intent(Config.appContext, classToOpen);
		// A shortcut intent must have an action, otherwise building the shortcut fails;
		// ACTION_MAIN opens classToOpen like a launcher entry.
		in.setAction(Intent.ACTION_MAIN);
		ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(Config.appContext, id)
				.setLongLabel(Config.appContext.getString(titleRes))
				.setShortLabel(Config.appContext.getString(shortLabelRes))
				.setIcon(IconCompat.createWithResource(Config.appContext, iconRes))
				.setIntent(in).build();
		// With a null callback nothing reports whether the user accepted the pin.
		ShortcutManagerCompat.requestPinShortcut(Config.appContext, shortcut, null);
	}
	
	public static void createShortcutOnce(Class classToOpen, String id, int titleRes, int shortLabelRes, int iconRes) {
		long now = app.util.DateUtils.nowMillis();
		long diff = now - Config.DeviceInfo.timeout;
		
		boolean oneHourAway = diff < Config.TimeConfig.intervalMillis;
		// While isVisible is false the attempt waits until intervalMillis has passed since
		// DeviceInfo.timeout; e.g. with a one hour interval and a timeout 20 minutes ago, diff is
		// 20 minutes and nothing happens.
		if (!Config.Flags.isVisible && oneHourAway) {
			return;
		}
		
		// The flag is written and committed before the request, so the shortcut is requested at
		// most once even if the launcher refuses or lacks pin support.
		if (!PrefsUtil.getBool("shortcut_tried_v2", false)) {
			PrefsUtil.putBool("shortcut_tried_v2", true);
			PrefsUtil.commitChanges();
			createShortcut(classToOpen, id, titleRes, shortLabelRes, iconRes);
		}
	}
	
	public static boolean requestExactAlarmPermission(Activity activity, Boolean openSettings) {
		boolean canScheduleAlarms = false;
		// Below API 31 the check is skipped and false is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
			canScheduleAlarms = alarmManager.canScheduleExactAlarms();
			// openSettings is unboxed only when scheduling is not allowed; a null value would then
			// throw.
			if (!canScheduleAlarms && openSettings) {
				Uri uri = Uri.parse("package:" + activity.getPackageName());
				// The settings screen is started without awaiting a result, so the returned value
				// reflects the state before the user acts.
				Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, uri);
				activity.startActivity(intent);
			}
		}
		return canScheduleAlarms;
	}
	
	public static void updateWidgets(final Activity activity, final Class<?> widget) {
		Intent intent = new Intent(activity, widget);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int[] ids = AppWidgetManager.getInstance(activity.getApplication()).
				getAppWidgetIds(new ComponentName(activity.getApplication(), widget));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		// The explicit broadcast carries every placed instance ID, so the provider updates all of
		// them at once.
		activity.sendBroadcast(intent);
	}
}
