// Stand-in for Google Play services (common): the device's host service, absent here. Status codes
// that GoogleApiAvailability and GoogleApiClient report.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int NETWORK_ERROR = 7;
    public static final int API_UNAVAILABLE = 16;
    public static final int RESTRICTED_PROFILE = 20;
}
