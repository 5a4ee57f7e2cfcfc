/*
 * Binds MyShopProduct items to product rows of an UltimateRecyclerView. Each row shows the title,
 * the price prefixed with "RM ", a rating bar, a formatted comment and view count, and the main
 * photo loaded by Glide. A row tap goes from DataObjectHolder to the listener set on this
 * instance, with the tapped adapter position, which the listener can pass to getItem to read the
 * product from the same list. No header content is supplied, and footer and header views are
 * wrapped in plain library holders.
 */
package com.quanomex.dashboarda.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanomex.dashboarda.R;
import com.quanomex.dashboarda.model.MyShopProduct;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;

/**
 * Product rows (photo, title, price, rating, review and view counts). The other product lists
 * (latest, review, local, search results) are this adapter under their own names.
 */
public class MyShopPopularAdapter extends UltimateViewAdapter {
    /**
     * Binding uses this for the count string and for Glide; the no-argument constructor leaves it
     * null.
     */
    private Context mContext;
    /**
     * Kept by reference: getItem, getAdapterItemCount and binding all read this one list, so
     * callers change it in place and then notify the adapter.
     */
    private ArrayList<MyShopProduct> mDataset;
    /**
     * Per instance, so each tab's list calls its own listener.
     */
    private MyClickListener myClickListener;

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }

    public MyShopPopularAdapter() {
        // Delegates with no Context and a new empty list, so the item count starts at 0.
        this(null, new ArrayList<MyShopProduct>());
    }

    public MyShopPopularAdapter(Context context, ArrayList<MyShopProduct> dataset) {
        mContext = context;
        mDataset = dataset;
    }

    public class DataObjectHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {
        ImageView imgProduct;
        TextView txtTitle;
        TextView txtPrice;
        TextView txtCount;
        RatingBar ratingBar;

        public DataObjectHolder(View itemView) {
            super(itemView);
            imgProduct = itemView.findViewById(R.id.imgProduct);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtPrice = itemView.findViewById(R.id.txtPrice);
            txtCount = itemView.findViewById(R.id.txtCount);
            ratingBar = itemView.findViewById(R.id.ratingBar);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the row's current adapter position, the index getItem expects.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A pull-to-refresh clears the list before the new page arrives; rows out of range wait for it.
        if (position < mDataset.size()) {
            // The cast holds for product rows because onCreateViewHolder builds DataObjectHolder
            // instances.
            DataObjectHolder row = (DataObjectHolder) holder;
            MyShopProduct product = mDataset.get(position);
            row.txtTitle.setText(product.title);
            // The price string is shown as it is after the prefix, so "12.50" becomes "RM 12.50".
            row.txtPrice.setText("RM " + product.price);
            // rating_count is a float and goes to the bar without rounding.
            row.ratingBar.setRating(product.rating_count);
            // The comment count and the viewer count are passed in that order as the format
            // arguments of strShopCounts.
            row.txtCount.setText(mContext.getString(R.string.strShopCounts, product.comment_count, product.viewer_count));
            // A product without photos has an empty main_photo, which shows the placeholder.
            Glide.with(mContext).load(product.main_photo).placeholder(R.drawable.myshop_no_photo)
                    .into(row.imgProduct);
        }
    }

    @Override
    public UltimateRecyclerviewViewHolder onCreateViewHolder(ViewGroup parent) {
        // Row creation inflates with the parent's context rather than mContext, so it does not
        // depend on the constructor's Context.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.myshop_product_row, parent, false);
        return new DataObjectHolder(v);
    }

    public void setOnItemClickListener(MyClickListener onItemClickListener) {
        myClickListener = onItemClickListener;
    }

    public MyShopProduct getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public int getAdapterItemCount() {
        return mDataset.size();
    }

    @Override
    public long generateHeaderId(int position) {
        // Every position gets the same header id, -1, and together with the null header holder and
        // the empty header bind this supplies no sticky header content.
        return -1;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder newFooterHolder(View view) {
        // Footer views from the library are wrapped in the base holder, not in DataObjectHolder.
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder newHeaderHolder(View view) {
        return new UltimateRecyclerviewViewHolder(view);
    }
}
