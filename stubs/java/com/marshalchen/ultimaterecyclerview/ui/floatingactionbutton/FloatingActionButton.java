// Stand-in for library UltimateRecyclerView (com.marshalchen.ultimaterecyclerview):
// ui.floatingactionbutton.FloatingActionButton, a round action button (the design library's does the work).
package com.marshalchen.ultimaterecyclerview.ui.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;

public class FloatingActionButton extends android.support.design.widget.FloatingActionButton {
    public FloatingActionButton(Context context) { super(context); }

    public FloatingActionButton(Context context, AttributeSet attrs) { super(context, attrs); }
}
