package com.quanomex.dashboarda.adapter;

import android.content.Context;

import com.quanomex.dashboarda.model.MyShopProduct;

import java.util.ArrayList;

/**
 * Reviewed products tab. Rows, taps and getItem come from MyShopPopularAdapter.
 */
public class MyShopReviewAdapter extends MyShopPopularAdapter {

    /**
     * Starts with an empty list and no Context, so there are no product rows to bind.
     */
    public MyShopReviewAdapter() {
        super();
    }

    public MyShopReviewAdapter(Context context, ArrayList<MyShopProduct> dataset) {
        super(context, dataset);
    }
}
