// Stand-in for Google Play services location: receives fused location fixes (here from LocationManager).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
