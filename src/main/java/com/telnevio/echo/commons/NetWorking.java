/*
 * Answers whether the device has a connected network; one lazily created instance is shared, and
 * each call needs a Context to reach the connectivity service.
 */
package com.telnevio.echo.commons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Process-wide helper that tells whether a network connection is up.
 */
public class NetWorking {

    private static NetWorking instance;

    public static NetWorking getInstance() {
        if (instance == null) {
            instance = new NetWorking();
        }
        return instance;
    }

    /**
     * Returns false when the connectivity service is missing or there is no active network, so
     * true means an active network that reports itself connected.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
