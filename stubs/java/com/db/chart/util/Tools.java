// Stand-in for WilliamChart (com.db.chart) util: unit conversion.
package com.db.chart.util;

import android.content.res.Resources;

public final class Tools {
    private Tools() {
    }

    public static float fromDpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
