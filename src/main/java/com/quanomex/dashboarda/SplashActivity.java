/*
 * Splash screen that logs whether Google Play services are available, shows a full progress
 * circle, and asks ForceUpdateChecker whether an update is needed, with this activity as the
 * listener for the answer. A non-empty update URL brings up a dialog that offers to open the URL
 * or close the app. An empty URL moves on to LoginActivity after 1.5 seconds.
 */
package com.quanomex.dashboarda;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.quanomex.dashboarda.utils.CircleProgress;
import com.quanomex.dashboarda.utils.ForceUpdateChecker;

public class SplashActivity extends AppCompatActivity implements ForceUpdateChecker.OnUpdateNeededListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_main);

        // The availability code is only logged; no status stops the startup.
        int playServiceStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(SplashActivity.this);
        checkPlayService(playServiceStatus);

        CircleProgress circleProgress = (CircleProgress) findViewById(R.id.album_art);
        circleProgress.setValue(100);

        ForceUpdateChecker.with(this).onUpdateNeeded(this).check();
    }

    /**
     * Codes not listed here are not logged at all.
     */
    private void checkPlayService(int playServiceStatus){
        switch (playServiceStatus) {
            case ConnectionResult.SUCCESS:
                System.out.println("Google play success");
                Log.e("Play Service: ", "success");
                break;
            case ConnectionResult.SERVICE_MISSING:
                System.out.println("Google play service missing");
                Log.e("Play Service: ", "service missing");
                break;
            case ConnectionResult.SIGN_IN_REQUIRED:
                System.out.println("Google play not sign in");
                Log.e("Play Service: ", "not sign in");
                break;
            case ConnectionResult.NETWORK_ERROR:
                System.out.println("Google play network error");
                Log.e("Play Service: ", "network error");
                break;
            case ConnectionResult.API_UNAVAILABLE:
                System.out.println("Google play api not available");
                Log.e("Play Service: ", "api not available");
                break;
            case ConnectionResult.RESTRICTED_PROFILE:
                System.out.println("Google play profile restrict");
                Log.e("Play Service: ", "profile restrict");
                break;
        }
    }

    @Override
    public void onUpdateNeeded(final String updateUrl) {
        if (!updateUrl.equalsIgnoreCase("")) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("Berita Terkini")
                    .setMessage("Sila Muat Turun Aplikasi Terkini ")
                    .setPositiveButton("Ya",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // "Ya" opens the URL, and the splash stays open behind it.
                                    redirectStore(updateUrl);
                                }
                            }).setNegativeButton("Tidak",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    // "Tidak" closes the splash without going on to login.
                                    finish();
                                }
                            }).create();
            dialog.show();
        } else {
            // After 1500 ms the login screen opens, and finish removes the splash so Back does not
            // return to it.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(SplashActivity.this,
                            LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 1500);
        }
    }

    private void redirectStore(String updateUrl) {
        // ACTION_VIEW lets the system choose the app that handles the URL, and
        // FLAG_ACTIVITY_NEW_TASK starts that app in its own task.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
