/*
 * Handles an alarm broadcast by reading the request code, timer id, time and title from the
 * extras, showing a toast, cancelling the scheduled alarm and clearing the timer's stored alarm
 * time. Unless the origin extra is "canceled_alarm", it then builds an intent for acti_beta
 * carrying the same extras, plus the timer id under "flash_this_id", and posts it as a
 * notification.
 */
package com.jaldalia.cronome.alarm;

import core.AlarmScheduler;
import core.TimerRegistry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jaldalia.cronome.R;
import com.jaldalia.cronome.acti_beta.acti_beta;

import app.util.AppUi;

public class alarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String origin = intent.getStringExtra("origin");
		int alm_req_code = intent.getIntExtra("alarm__req_code",0);
		String alm_id_timer = intent.getStringExtra("id_timer");
		Long alarm_time = intent.getLongExtra("alarm_time",0);
		String alarm_title = intent.getStringExtra("title");

		Toast.makeText(context, "Alarm....\n" + alm_req_code,Toast.LENGTH_LONG).show();

		// Cleanup runs before the origin check, so the canceled path also cancels the alarm and
		// clears the stored time.
		AlarmScheduler.cancel(alm_req_code);
		TimerRegistry.clearAlarmTime(alm_id_timer);

		if(origin!= null && origin.equals("canceled_alarm")) {
			return;
		}
		else {
			// open the app on the fired timer and notify
			Intent alarm_intent = new Intent();
			alarm_intent.setClassName(context.getPackageName(), acti_beta.class.getName());

			alarm_intent.putExtra("flash_this_id", alm_id_timer);
			alarm_intent.putExtra("alarm__req_code", alm_req_code);
			alarm_intent.putExtra("id_timer", alm_id_timer);
			alarm_intent.putExtra("alarm_time", alarm_time);
			alarm_intent.putExtra("title", alarm_title);

			// CLEAR_TASK combined with NEW_TASK clears any existing task for the activity before
			// it starts, so opening from the notification does not stack on an old task.
			alarm_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);


			String channelId = "main-channel";

			AppUi.showNotification(acti_beta.class, alarm_intent, "main", channelId,channelId, "chronometer", alarm_title, R.mipmap.ic_notification, 2131820545);
		}
	}

}
