/*
 * Shows blood pressure readings in a RecyclerView, one row per reading, from a list given at
 * construction. Each bind splits the reading's date-time into day, month and time through DateTime
 * and writes the pressure pair and the heart rate. It then colours the date block from the
 * reading's colour code, and that same code picks the status label. Clicks go to a listener in a
 * static field, so all instances share whichever listener was set last.
 */
package com.quanomex.dashboarda.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanomex.dashboarda.R;
import com.quanomex.dashboarda.model.MyHealthBP;
import com.quanomex.dashboarda.utils.DateTime;

import java.util.ArrayList;

public class MyHealthBPAdapter extends RecyclerView.Adapter<MyHealthBPAdapter.DataObjectHolder> {

    private static String LOG_TAG = MyHealthBPAdapter.class.getSimpleName();
    private static ClickListener clickListener;
    private ArrayList<MyHealthBP> mDataset;
    /**
     * Reused for every bind and replaced each time, so it only holds the date of the row bound
     * last.
     */
    private DateTime dateTime;

    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View mView;
        TextView txtDay, txtMonth, txtTime, txtStatus, txtMmHg, txtBPM;
        LinearLayout llBgDateTime;

        public DataObjectHolder(View v) {
            super(v);
            mView = v;

            txtDay = (TextView) mView.findViewById(R.id.txtDay);
            txtMonth = (TextView) mView.findViewById(R.id.txtMonth);
            txtTime = (TextView) mView.findViewById(R.id.txtTime);
            txtStatus = (TextView) mView.findViewById(R.id.txtStatus);
            txtMmHg = (TextView) mView.findViewById(R.id.txtmmhg);
            txtBPM = (TextView) mView.findViewById(R.id.txtBPM);
            llBgDateTime = (LinearLayout) mView.findViewById(R.id.llBgDateTime);

            mView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            clickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    public interface ClickListener {
        void onItemClick(int position, View v);
    }

    /**
     * Keeps the given list itself, so changes to it show once the adapter is told of them.
     */
    public MyHealthBPAdapter(ArrayList<MyHealthBP> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.myhealthbp_row, parent, false);

        DataObjectHolder holder = new DataObjectHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {

        dateTime = new DateTime(getItem(position).MDateTime);
        int day = dateTime.getDay();
        String month = dateTime.getMonth();
        String time = dateTime.getTime();

        holder.txtDay.setText(String.valueOf(day));
        holder.txtMonth.setText(month);
        holder.txtTime.setText(time);
        // Cleared first, so a reused row never keeps an old label when the colour code matches
        // none of the cases below.
        holder.txtStatus.setText("");
        // Shows the two pressure values joined by a slash; for example, 120 and 80 give 120/80.
        holder.txtMmHg.setText(getItem(position).HP + "/" + getItem(position).LP);
        holder.txtBPM.setText(getItem(position).HR);

        // The stored code has no leading #, so one is added. Color.parseColor throws
        // IllegalArgumentException if the result is not a valid colour.
        holder.llBgDateTime.setBackgroundColor(Color.parseColor("#" + getItem(position).color));
        holder.txtDay.setTextColor(Color.parseColor("#FFFFFF"));
        holder.txtMonth.setTextColor(Color.parseColor("#FFFFFF"));
        holder.txtTime.setTextColor(Color.parseColor("#FFFFFF"));
        holder.txtStatus.setTextColor(Color.parseColor("#FFFFFF"));

        // Codes are compared ignoring case, so a lowercase code still gets its label. Only the
        // FFCD00 case also replaces the background set above.
        if (getItem(position).color.equalsIgnoreCase("699A2D")) {
            holder.txtStatus.setText("Optimal");
        } else if (getItem(position).color.equalsIgnoreCase("98CE60")) {
            holder.txtStatus.setText("Normal");
        } else if (getItem(position).color.equalsIgnoreCase("FFCD00")) {
            holder.llBgDateTime.setBackgroundColor(Color.parseColor("#FFC107"));
            holder.txtStatus.setText("Tinggi");
        } else if (getItem(position).color.equalsIgnoreCase("FF8000")) {
            holder.txtStatus.setText("Hyper 1");
        } else if (getItem(position).color.equalsIgnoreCase("E63E00")) {
            holder.txtStatus.setText("Hyper 2");
        }
    }


    public MyHealthBP getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        MyHealthBPAdapter.clickListener = clickListener;
    }
}
