/*
 * Holds static helpers for screens that need the device location. One checks, and if needed
 * requests, fine location permission. The other shows a dialog that sends the user to the system
 * location settings.
 */
package com.quanomex.dashboarda.utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

/**
 * Location helpers for the map screen.
 */
public class Utility {
    /** Same request code MyPlaceFragment.onRequestPermissionsResult handles. */
    public static final int PERMISSIONS_REQUEST_LOCATION = 99;

    /** True when fine location is granted; otherwise asks for it and returns false. */
    public static boolean checkLocationPermission(Activity activity) {
        // When permission is already granted, it returns true at once without showing a prompt.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)
            return true;
        // The request is asynchronous: the answer later comes to the activity's
        // onRequestPermissionsResult with code 99, while this call has already returned false.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                PERMISSIONS_REQUEST_LOCATION);
        return false;
    }

    /** Offers to open the location settings when GPS is off. */
    public static void buildAlertMessageNoGps(final Activity activity) {
        // Because the dialog is not cancelable, Back or a tap outside will not close it; only the
        // two buttons do.
        new AlertDialog.Builder(activity)
                .setMessage("GPS anda tidak aktif. Aktifkan sekarang?")
                .setCancelable(false)
                .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens the system location settings screen; this app gets no result back,
                        // so the caller has to check GPS again afterwards.
                        activity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only closes the dialog; GPS stays off.
                        dialog.cancel();
                    }
                })
                .create().show();
    }
}
