// Stand-in for library UltimateRecyclerView (com.marshalchen.ultimaterecyclerview): ui.DividerItemDecoration,
// the theme's list divider drawn between rows (the support library's decoration does the drawing).
package com.marshalchen.ultimaterecyclerview.ui;

import android.content.Context;

public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {
    public DividerItemDecoration(Context context, int orientation) { super(context, orientation); }
}
