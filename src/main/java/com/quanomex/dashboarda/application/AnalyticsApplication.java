/*
 * Holds a single Google Analytics tracker for the whole app, created on the first
 * getDefaultTracker call; synchronized keeps two concurrent first calls from each creating one.
 */
package com.quanomex.dashboarda.application;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {

    private Tracker mTracker;

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // To enable debug logging use: adb shell setprop log.tag.GAv4 DEBUG
            mTracker = analytics.newTracker("UA-00000000-0");
        }
        return mTracker;
    }
}
