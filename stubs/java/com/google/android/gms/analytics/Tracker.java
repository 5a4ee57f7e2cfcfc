// Stand-in for Google Analytics (Play services): a tracker that does nothing (no analytics service here).
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }
}
