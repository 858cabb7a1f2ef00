/*
 * Reports whether the device has a connected active network, using ConnectivityManager.
 */
package com.dalleren.melronia.biz;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device is online.
 */
public class NetworkChecker {

    public static boolean isConnected(Context ctx) {
        NetworkInfo info = activeNetwork(ctx);
        return info != null && info.isConnected();
    }

    /**
     * Package-private so AppUtils.isWifi can share it; returns null when there is no active
     * network.
     */
    static NetworkInfo activeNetwork(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
