/*
 * Lists saved places in a recycler list that may have a header row. Each row shows the title, an
 * address built from the title, street, post code and city, a default gallery picture, and either
 * the place's icon or a location pin. getItem shifts positions by one when a header view exists;
 * getItemCount adds that row, while onItemMove and onItemDismiss ignore position 0. Taps go to a
 * static listener shared by all instances and set through setOnItemClickListener, and
 * setMyPlaceAddress swaps in a new list and redraws it.
 */
package com.quanomex.dashboarda.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanomex.dashboarda.R;
import com.quanomex.dashboarda.model.MyPlaceAddress;
import com.marshalchen.ultimaterecyclerview.URLogs;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyPlaceListAdapter extends UltimateViewAdapter {
    private Context mContext;
    private ArrayList<MyPlaceAddress> mDataset;
    /**
     * Static, so the last setOnItemClickListener call applies to every instance; onClick calls it
     * without a null check.
     */
    private static MyClickListener myClickListener;

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }

    public interface ClickListener {
        void onItemClick(int position, View v);
    }

    public MyPlaceListAdapter(Context context, ArrayList<MyPlaceAddress> dataset) {
        mContext = context;
        mDataset = dataset;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each holder bound here must be this class's DataObjectHolder, because the cast sits
        // outside the try below.
        final DataObjectHolder dataHolder = (DataObjectHolder) holder;
        // Same header-aware range check as the feed adapter; rows outside it (the header row) are
        // left unbound. getItem takes the header row off the position.
        if (position < getItemCount() && (customHeaderView != null ? position <= mDataset.size() : position < mDataset
                .size()) && (customHeaderView == null || position > 0)) {
            try {
                dataHolder.txtTitle.setText(getItem(position).getTilte());
                // For title "Kedai A", street "Jalan 1", post code 43000 and city "Kajang" this
                // shows "Kedai A, Jalan 1 43000 Kajang"; any null field appears as "null".
                dataHolder.txtAddress.setText(getItem(position).getTilte() + ", " + getItem(position).getStreet() + " " +
                        getItem(position).getPostCode() + " " + getItem(position).getCity());
                // The gallery picture is always the bundled default image.
                Picasso.get().load(R.drawable.defaultpic).into(dataHolder.imgGallery);
                System.out.println("icon_path: " + getItem(position).getIconPath());
                // An empty icon path shows the location pin. A null path throws, and the catch
                // logs it after the title and address are already set.
                if (getItem(position).getIconPath().length()>0){
                    Picasso.get().load(getItem(position).getIconPath()).into(dataHolder.icon_path);
                }else{
                    Picasso.get().load(R.drawable.ic_location_on_black_24dp).into(dataHolder.icon_path);
                }
            } catch (Exception ex) {
                URLogs.e("error: " + ex.getMessage());
                ex.printStackTrace();
            }

        }
    }


    public static class DataObjectHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {

        ImageView imgGallery;
        ImageView icon_path;
        TextView txtTitle;
        TextView txtAddress;

        public DataObjectHolder(View itemView) {
            super(itemView);
            imgGallery = itemView.findViewById(R.id.imgGallery);
            icon_path = itemView.findViewById(R.id.icon_path);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtAddress = itemView.findViewById(R.id.txtAddress);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position counts the header row when there is one.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public void onItemSelected() {
            //Change the item background color
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            //Restore the item background color
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * The new list is kept by reference, and every row is redrawn.
     */
    public void setMyPlaceAddress(ArrayList<MyPlaceAddress> myPlaceAddresses) {
        mDataset = myPlaceAddresses;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(MyClickListener onItemClickListener) {
        myClickListener = onItemClickListener;
    }

    @Override
    public int getAdapterItemCount() {
        return mDataset.size();
    }

    @Override
    public RecyclerView.ViewHolder newFooterHolder(View view) {
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder newHeaderHolder(View view) {
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public UltimateRecyclerviewViewHolder onCreateViewHolder(ViewGroup parent) {
        View vHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.myplace_list_row, parent, false);
        // This one-argument factory builds the feed adapter's holder, whereas onBindViewHolder
        // casts to this class's holder, which only the two-argument factory below creates.
        MyKomunitiRVAdapter.DataObjectHolder dataObjectHolder = new MyKomunitiRVAdapter.DataObjectHolder(vHolder);
        return dataObjectHolder;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.myplace_list_row, parent, false);
        DataObjectHolder dataObjectHolder = new DataObjectHolder(v);
        return dataObjectHolder;
    }

    private void remove(int position) {
        removeInternal(mDataset, position);
    }

    private void swapPositions(int from, int to) {
        swapPositions(mDataset, from, to);
    }

    @Override
    public long generateHeaderId(int position) {
        // Unlike the feed adapter, this goes through getItem, so the position is shifted for a
        // header. A title "Taman" gives 84, the code of 'T', and an empty title gives -1.
        if (getItem(position).getTilte().length() > 0) {
            return getItem(position).getTilte().charAt(0);
        } else {
            return -1;
        }
    }

    @Override
    public int getItemCount() {
        // Overrides the library count with the list size and the header row, if any; the footer
        // row is not counted.
        return mDataset.size() + (customHeaderView != null ? 1 : 0);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Only positions above 0 move, so neither the header row nor, when there is no header, the
        // first place can be dragged or be a drop target.
        if (fromPosition > 0 && toPosition > 0) {
            swapPositions(fromPosition, toPosition);
            super.onItemMove(fromPosition, toPosition);
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // Position 0 is never removed, for the same reason as in onItemMove.
        if (position > 0) {
            remove(position);
            super.onItemDismiss(position);
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent
    ) {
        return null;
    }

    /**
     * With a header, position 1 maps to index 0; position 0 and positions past the end return
     * null.
     */
    public MyPlaceAddress getItem(int position) {

        //offset because of HeaderView, the position here is real position for dataList
        URLogs.d("position----" + position);
        if (customHeaderView != null) {
            position--;
        }
        if (position >= 0 && position < mDataset.size()) return mDataset.get(position);
        else return null;
    }
}
