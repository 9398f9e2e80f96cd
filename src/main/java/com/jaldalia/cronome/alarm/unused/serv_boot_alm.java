/*
 * Service that, on creation, opens the database and reschedules alarms through AlarmScheduler;
 * onBind returns null, so it cannot be bound.
 */
package com.jaldalia.cronome.alarm.unused;

import core.AlarmScheduler;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.util.Database;

public class serv_boot_alm extends Service {
	public serv_boot_alm() {
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		Database.openDatabase();
		AlarmScheduler.rescheduleAll();
	}
	
	@Override
    public IBinder onBind(Intent intent) {
		return null;
    }
	
	
}
