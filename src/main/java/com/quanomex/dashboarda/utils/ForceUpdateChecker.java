/*
 * Decides whether the installed app is too old and reports the result through a listener. The
 * minimum version and store link come from app resources, and the installed versionCode comes from
 * PackageManager. Builder collects the context and listener; its check builds a checker and runs
 * it at once.
 */
package com.quanomex.dashboarda.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.quanomex.dashboarda.R;

/**
 * Compares the installed versionCode with the required version kept in res/values
 * (force_update_required_version, force_update_store_url). check() always calls back: with the
 * store URL when the app is older than required, else with "".
 */
public class ForceUpdateChecker {

    public interface OnUpdateNeededListener {
        void onUpdateNeeded(String updateUrl);
    }

    private Context context;
    private OnUpdateNeededListener onUpdateNeededListener;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public ForceUpdateChecker(Context context, OnUpdateNeededListener onUpdateNeededListener) {
        this.context = context;
        this.onUpdateNeededListener = onUpdateNeededListener;
    }

    public void check() {
        int required = context.getResources().getInteger(R.integer.force_update_required_version);
        // For example, with a required version of 5, an installed version of 4 yields the store
        // URL, while an installed version of 5 yields "".
        String url = required > getAppVersion() ? context.getString(R.string.force_update_store_url) : "";
        // With no listener, the result is computed and then dropped.
        if (onUpdateNeededListener != null)
            onUpdateNeededListener.onUpdateNeeded(url);
    }

    private int getAppVersion() {
        try {
            // If the package lookup fails, 0 is returned, so any positive required version then
            // produces the store URL.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static class Builder {
        private Context context;
        private OnUpdateNeededListener onUpdateNeededListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Returns the same builder so the calls can be chained, as
         * with(ctx).onUpdateNeeded(l).check().
         */
        public Builder onUpdateNeeded(OnUpdateNeededListener onUpdateNeededListener) {
            this.onUpdateNeededListener = onUpdateNeededListener;
            return this;
        }

        public ForceUpdateChecker build() {
            return new ForceUpdateChecker(context, onUpdateNeededListener);
        }

        /**
         * Runs the check immediately and returns the checker, so the caller can run check again
         * later.
         */
        public ForceUpdateChecker check() {
            ForceUpdateChecker forceUpdateChecker = build();
            forceUpdateChecker.check();
            return forceUpdateChecker;
        }
    }
}
