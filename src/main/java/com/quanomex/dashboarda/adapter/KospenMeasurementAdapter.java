/*
 * Shows a list of integer measurements in an UltimateRecyclerView, one value per row as
 * right-aligned text, with an optional custom header at the top. The list arrives later through
 * setHistoryPartData, which replaces the held list and redraws. It must therefore be called before
 * the view asks for counts or binds rows. Row clicks go to one listener kept in a static field, so
 * every instance of this adapter shares whichever listener was set last.
 */
package com.quanomex.dashboarda.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanomex.dashboarda.R;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.List;

public class KospenMeasurementAdapter extends UltimateViewAdapter {

    private static MyClickListener myClickListener;
    private List<Integer> mDataset;
    private Context mContext;

    public void setOnItemClickListener(MyClickListener myClickListener) {
        KospenMeasurementAdapter.myClickListener = myClickListener;
    }

    public KospenMeasurementAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list appear
     * after the next redraw.
     */
    public void setHistoryPartData(List<Integer> dataset) {
        this.mDataset = dataset;
        notifyDataSetChanged();
    }

    @Override
    public UltimateRecyclerviewViewHolder newFooterHolder(View view) {
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public UltimateRecyclerviewViewHolder newHeaderHolder(View view) {
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public UltimateRecyclerviewViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kospen_rvlist_measurement, parent, false);
        return new DataObjectHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            DataObjectHolder dataObjectHolder = (DataObjectHolder) holder;

            // Accepts positions shifted by the header. With a header and three values, positions 1
            // to 3 pass and position 4 is rejected. Without a header, positions 0 to 2 pass.
            if ((position < getItemCount()) && (customHeaderView != null ? (position <= mDataset.size()) : (position < mDataset.size()))) {
                // Position 0 is taken by the custom header view
                if ((customHeaderView != null) && (position == 0))
                    return;

                // The value is read one position back when the header takes position 0.
                dataObjectHolder.txtMeasurement.setText(mDataset.get(customHeaderView != null ? position - 1 : position).toString());
                dataObjectHolder.txtMeasurement.setGravity(Gravity.RIGHT);
            }
        } catch (Exception e) {
            Log.e("Error binding: ", e.getLocalizedMessage());
        }
    }

    @Override
    public int getAdapterItemCount() {
        return mDataset.size();
    }

    @Override
    public long generateHeaderId(int position) {
        // Uses the stored value at that index as the header id, so equal values give equal ids.
        return mDataset.get(position);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * Returns no holder, and onBindHeaderViewHolder binds nothing, so these two calls add no
     * header of this adapter's own.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }

    private class DataObjectHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {

        TextView txtMeasurement;

        private DataObjectHolder(View itemView) {
            super(itemView);
            txtMeasurement = (TextView) itemView.findViewById(R.id.txtMeasurement);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the holder's adapter position, using the same numbering onBindViewHolder
            // receives, not the index into the value list.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

}
