/*
 * Opens the database and calls AlarmScheduler.rescheduleAll when the device finishes booting or
 * when the exact-alarm permission state changes, then shows a toast for that event.
 */
package com.jaldalia.cronome.alarm;

import core.AlarmScheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.util.Database;

public class boot_n_permission_reciever extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
			Database.openDatabase();
			AlarmScheduler.rescheduleAll();

			Toast.makeText(context, "BOOT-completed",Toast.LENGTH_LONG).show();
		}

		// A separate if rather than else-if; one intent carries a single action, so at most one
		// branch runs.
		if ("android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED".equals(intent.getAction())) {
			Database.openDatabase();
			AlarmScheduler.rescheduleAll();

			Toast.makeText(context, "Alarm on",Toast.LENGTH_SHORT).show();
		}
	}
}
