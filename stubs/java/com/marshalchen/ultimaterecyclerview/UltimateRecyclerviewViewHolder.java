// Stand-in for library UltimateRecyclerView (com.marshalchen.ultimaterecyclerview): the row holder,
// with the drag hooks (picked up / let go) that rows may override.
package com.marshalchen.ultimaterecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class UltimateRecyclerviewViewHolder extends RecyclerView.ViewHolder {
    public UltimateRecyclerviewViewHolder(View itemView) { super(itemView); }

    public void onItemSelected() { }

    public void onItemClear() { }
}
