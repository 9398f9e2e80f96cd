/*
 * Reports whether the active network, looked up through ConnectivityManager from
 * Config.appContext, is connected or in the middle of connecting.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.config.Config;

/**
 * Utility to get network information
 */
public abstract class NetworkUtil {

    /**
     * Check if the network is available
     *
     * @return True if the network is available, false otherwise.
     */
    public static boolean isNetworkAvailable() {

        Context context = Config.appContext;

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no active network, and the check below
        // then yields false.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // if no network is available networkInfo will be null, otherwise check if we are connected
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

}
