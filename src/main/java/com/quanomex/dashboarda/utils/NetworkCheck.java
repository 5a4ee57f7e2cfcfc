package com.quanomex.dashboarda.utils;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * Asks the system whether a network is up. It does no I/O, so it may run on any thread.
 */
public class NetworkCheck {
    private Context mContext;

    public NetworkCheck(Context context) {
        mContext = context;
    }

    /**
     * getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission in the manifest.
     */
    public boolean isNetworkConnected() throws SocketTimeoutException, SocketException, NetworkErrorException {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null when no network is active, and then this returns false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
