/*
 * Short-lived service started by the widget alarm: on each tick it refreshes the widgets only when
 * a display is active, then stops itself.
 */
package com.jaldalia.cronome.widget;

import helpers.WidgetHelper;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.util.Database;
import app.util.DisplayUtil;

//attached to alarm in prov_widget
public class serv_widget extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The database is opened on creation because stopping after every tick means each tick may
        // create a fresh instance.
        Database.openDatabase();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DisplayUtil.hasActiveDisplay()){
            WidgetHelper.refresh(this);
        }
        // The next tick starts the service again.
        stopSelf(startId);

        return super.onStartCommand(intent, flags, startId);
    }

}
