package com.quanomex.dashboarda.application;

import android.content.pm.ProviderInfo;

import com.squareup.picasso.PicassoProvider;

/**
 * Robolectric runs this in place of AnalyticsApplication (tests and the start command). On a device
 * the manifest's PicassoProvider hands Picasso the context; Robolectric creates no providers.
 */
public class TestAnalyticsApplication extends AnalyticsApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        ProviderInfo info = new ProviderInfo();
        info.authority = getPackageName() + ".com.squareup.picasso";
        new PicassoProvider().attachInfo(this, info);
    }
}
