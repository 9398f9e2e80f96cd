/*
 * Receiver that acquires a partial wake lock, reads the optional "onetime" extra, which is false
 * when the intent has no extras, and formats the current time, then releases the lock before
 * returning.
 */
package com.jaldalia.cronome.alarm.unused;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class broad_ring_alm extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "cronome:alarm");
		// Acquired without a timeout, so the release at the end must be reached to let the CPU
		// sleep again.
		wl.acquire();
		
		Bundle extras = intent.getExtras();
		boolean isOneTimeAlarm = false;
		if (extras!=null){
			isOneTimeAlarm = extras.getBoolean("onetime",false);
		}
		
		
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a", Locale.ENGLISH);
		String sampleNotificationMsg = sdf.format(new Date());
		
		wl.release();
	}
}
