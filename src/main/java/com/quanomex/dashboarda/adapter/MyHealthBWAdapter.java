/*
 * Shows body-weight readings in a RecyclerView, one row per reading, from the list given at
 * construction. Each bind splits the reading's date-time into day, month and time with DateTime.
 * It then copies the weight, BMI, fat, bone and lean weight values into their text views. Clicks
 * go to a listener in a static field, shared by every instance.
 */
package com.quanomex.dashboarda.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanomex.dashboarda.R;
import com.quanomex.dashboarda.model.MyHealthBW;
import com.quanomex.dashboarda.utils.DateTime;

import java.util.ArrayList;

public class MyHealthBWAdapter extends RecyclerView.Adapter<MyHealthBWAdapter.DataObjectHolder> {

    private static String LOG_TAG = MyHealthBWAdapter.class.getSimpleName();
    private static ClickListener clickListener;
    private ArrayList<MyHealthBW> mDataset;
    /**
     * Replaced on every bind, so it only holds the date of the row bound last.
     */
    private DateTime dateTime;

    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View mView;
        TextView txtDay, txtMonth, txtTime, txtStatus, txtWeight, txtBMI, txtFat, txtBone, txtNetWeight;

        public DataObjectHolder(View view) {
            super(view);
            mView = view;

            txtDay = (TextView) mView.findViewById(R.id.txtDay);
            txtMonth = (TextView) mView.findViewById(R.id.txtMonth);
            txtTime = (TextView) mView.findViewById(R.id.txtTime);
            txtStatus = (TextView) mView.findViewById(R.id.txtStatus);
            txtWeight = (TextView) mView.findViewById(R.id.txtWeight);

            txtBMI = (TextView) mView.findViewById(R.id.txtBMI);
            txtFat = (TextView) mView.findViewById(R.id.txtFat);
            txtBone = (TextView) mView.findViewById(R.id.txtBone);
            txtNetWeight = (TextView) mView.findViewById(R.id.txtNetWeight);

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

    public MyHealthBWAdapter(Context context, ArrayList<MyHealthBW> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.myhealthbw_row, parent, false);

        DataObjectHolder holder = new DataObjectHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int i) {
        dateTime = new DateTime(getItem(i).MDateTime);
        int day = dateTime.getDay();
        String month = dateTime.getMonth();
        String time = dateTime.getTime();

        // Appending an empty string turns the int day into text. Without it, setText would treat
        // the int as a string resource id.
        holder.txtDay.setText(day + "");
        holder.txtMonth.setText(month);
        holder.txtTime.setText(time);
        // Status is always left blank for these rows; no label is derived here.
        holder.txtStatus.setText("");
        holder.txtWeight.setText(getItem(i).weightValue); // Weight
        holder.txtBMI.setText(getItem(i).BMI);
        holder.txtFat.setText(getItem(i).FatValue);
        holder.txtBone.setText(getItem(i).BoneValue);
        holder.txtNetWeight.setText(getItem(i).leanWeight);

    }

    /**
     * The position must lie within the list, or ArrayList.get throws IndexOutOfBoundsException.
     */
    public MyHealthBW getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        MyHealthBWAdapter.clickListener = clickListener;
    }

}
