package com.quanomex.dashboarda.application;

import com.squareup.picasso.Picasso;

/**
 * Robolectric runs this in place of AnalyticsApplication (tests and the start command). On a device
 * Picasso's manifest provider hands Picasso the context; Robolectric creates no providers.
 */
public class TestAnalyticsApplication extends AnalyticsApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        Picasso.setSingletonInstance(new Picasso.Builder(this).build());
    }
}
