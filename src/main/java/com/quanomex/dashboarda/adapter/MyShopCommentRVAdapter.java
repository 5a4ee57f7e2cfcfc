/*
 * Shows shop reviews in a RecyclerView, with each row showing a star rating, the reviewer's user
 * id and the comment text. The row count is the total passed to the constructor, not the list
 * size. The list must therefore hold at least that many reviews, or binding a row past its end
 * throws.
 */
package com.quanomex.dashboarda.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quanomex.dashboarda.R;
import com.quanomex.dashboarda.model.Review;

import java.util.ArrayList;

public class MyShopCommentRVAdapter extends RecyclerView.Adapter<MyShopCommentRVAdapter.DataObjectHolder> {
    private static String LOG_TAG = "MyShopCommentRVAdapter";
    private ArrayList<Review> mDataset;
    /**
     * The number of rows reported to the RecyclerView. A total of 3 with a list of 5 reviews shows
     * only the first 3.
     */
    private int size = 0;

    /**
     * Create a ViewHolder class for your data
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView txtCommenter;
        TextView txtComment;
        RatingBar ratingBar;
        View mView;

        public DataObjectHolder(View itemView) {
            super(itemView);
            mView = itemView;
            txtCommenter = mView.findViewById(R.id.txtCommenter);
            txtComment = mView.findViewById(R.id.txtComment);
            ratingBar = mView.findViewById(R.id.ratingBar);
        }
    }

    public MyShopCommentRVAdapter(ArrayList<Review> myDataset, int total) {
        mDataset = myDataset;
        size = total;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View vHolder = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.myshop_review_item, parent, false);
        DataObjectHolder dataObjectHolder = new DataObjectHolder(vHolder);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        holder.ratingBar.setRating(mDataset.get(position).rating);
        // Adding "" turns the id into text; a null value shows as "null", and the same holds for
        // the comment below.
        holder.txtCommenter.setText(mDataset.get(position).user_id + "");
        holder.txtComment.setText(mDataset.get(position).comment + "");
    }

    public Review getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public int getItemCount() {
        // Logs at debug level every time the RecyclerView asks for the count.
        Log.d(LOG_TAG, "getItemCount(): " + size);
        return size;
    }

}
