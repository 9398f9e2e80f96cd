/*
 * Runs when a home-screen widget is added: reads the widget id from the launching intent, forwards
 * that intent to acti_beta with a "widget_new" starter, and when acti_beta returns reports the id
 * as accepted and closes. Without a valid id it closes at once.
 */
package com.jaldalia.cronome.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.jaldalia.cronome.acti_beta.acti_beta;

//widget creation
public class acti_config_wid extends Activity {

    /**
     * Static, so the id read in onCreate is still there when onActivityResult builds the reply.
     */
    public static int awid;
    public acti_config_wid self;

    //put extra in new intent, not activity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The widget is reported as accepted whatever result code acti_beta returned.
        Intent intent = new Intent();
        intent.putExtra("appWidgetId", awid);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        awid = AppWidgetManager.INVALID_APPWIDGET_ID; //0
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            awid = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        //if they gave us an intent without the widget id, just bail.
        if (awid == AppWidgetManager.INVALID_APPWIDGET_ID) //0
        {
            finish();
            return;
        }

        // The incoming intent is reused, so any other extras it carries reach acti_beta as well.
        intent.putExtra("starter", "widget_new");
        intent.putExtra("appWidgetId", awid);

        intent.setClass(self, acti_beta.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, 1);
    }

}
