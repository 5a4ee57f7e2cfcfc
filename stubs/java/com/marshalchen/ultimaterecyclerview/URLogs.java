// Stand-in for library UltimateRecyclerView (com.marshalchen.ultimaterecyclerview): URLogs, its log helper.
package com.marshalchen.ultimaterecyclerview;

import android.util.Log;

public class URLogs {
    public static void d(String msg) { Log.d("URLogs", msg); }

    public static void e(String msg) { Log.e("URLogs", msg); }
}
