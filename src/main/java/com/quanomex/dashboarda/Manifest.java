/*
 * Holds permission name constants; code in this package that writes Manifest.permission resolves
 * to these, not android.Manifest.
 */
package com.quanomex.dashboarda;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.quanomex.dashboarda.permission.C2D_MESSAGE";
        public static final String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
        public static final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    }
}
