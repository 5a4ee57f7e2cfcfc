/*
 * Lists notifications from a system administrator in an UltimateRecyclerView and reads each row
 * through getItem, which lowers the position by one when customHeaderView is set.
 * setNotificationData replaces the list and redraws every row. Each bound row shows the body after
 * a fixed bold Malay prefix, the creation time, and a background chosen from the read flag. Row
 * clicks are passed on as adapter positions to one static MyClickListener.
 */
package com.quanomex.dashboarda.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanomex.dashboarda.R;
import com.quanomex.dashboarda.model.Notification;
import com.marshalchen.ultimaterecyclerview.URLogs;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;

/**
 * Shows the Notification list. The data arrives later through setNotificationData, so mDataset is
 * empty until that call.
 */
public class NotificationAdapter
        extends UltimateViewAdapter
{

    private Context mContext;
    private ArrayList<Notification> mDataset = new ArrayList<>();

    private static MyClickListener myClickListener;

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        // The field is static, so every instance of this adapter shares the last listener set.
        this.myClickListener = myClickListener;
    }

    public NotificationAdapter(Context context) {
        this.mContext = context;
    }

    public void setNotificationData(ArrayList<Notification> notifyData){
        // The given list is kept by reference and replaces the old one rather than being merged;
        // notifyDataSetChanged rebinds all rows because no finer change is known.
        this.mDataset = notifyData;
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_rv_item, parent, false);
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    private static class DataObjectHolder extends UltimateRecyclerviewViewHolder
            implements View.OnClickListener {

        TextView txtMsgTitle, txtMsgDetails, txtMsgRespond;
        RelativeLayout rlNotificationRvItem;

        private DataObjectHolder(View itemView) {
            super(itemView);

            rlNotificationRvItem = (RelativeLayout) itemView.findViewById(R.id.rlNotificationRvItem);

            txtMsgTitle = (TextView) itemView.findViewById(R.id.txtMsgTitle);
            txtMsgDetails = (TextView) itemView.findViewById(R.id.txtMsgDetails);
            txtMsgRespond = (TextView) itemView.findViewById(R.id.txtMsgRespond);

            // The whole row is the click target.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The position passed on is an adapter position; with a header set, the list index is
            // one less, which getItem accounts for.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Returns null, so this adapter creates no header holder of its own.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try{
            DataObjectHolder h = (DataObjectHolder) holder;
            // These are the same header-aware bounds as getItem, and the rows below read through
            // getItem, which takes off the header row.
            if (position < getItemCount() &&
                    (customHeaderView != null ? (position <= mDataset.size()) : position < mDataset.size()) &&
                    (customHeaderView == null || position > 0)) {
                // The body sits after the bold prefix inside one HTML string, so any markup in the
                // body is rendered too.
                h.txtMsgTitle.setText(Html.fromHtml("<b>Pentadbir Sistem </b>menghantar mesej kepada anda: "+ getItem(position).getBody()));
                h.txtMsgRespond.setText(getItem(position).getCreateAt());
                // Prints the read flag to standard output on every bind.
                System.out.println("read status: "+ getItem(position).getIsRead());
                // Rows with any value other than 1 get the unread card colour; read rows get none,
                // so a recycled row does not keep the previous row's background.
                if (getItem(position).getIsRead() != 1){
                    h.rlNotificationRvItem.setBackgroundColor(ContextCompat.getColor(mContext, R.color.notification_card));
                } else {
                    h.rlNotificationRvItem.setBackgroundResource(0);
                }
            }
        }catch(Exception e){
            // A failure while binding is logged, and the row keeps whatever the earlier steps had
            // set.
            Log.e("Error: ", e.getLocalizedMessage());
        }
    }

    @Override
    public long generateHeaderId(int position) {
        // Every position gets -1, so all rows share one header id.
        return -1;
    }

    public Notification getItem(int position) {
        URLogs.d("position----" + position);
        if (customHeaderView != null)
            position--;
        // Out-of-range positions, including the header row, give null instead of throwing.
        if (position >= 0 && position < mDataset.size())
            return mDataset.get(position);
        else
            return null;
    }


    @Override
    public int getAdapterItemCount() {
        // 0 until setNotificationData has run.
        return mDataset.size();
    }

}
