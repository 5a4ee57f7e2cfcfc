package com.quanomex.dashboarda.adapter;

import android.content.Context;

import com.quanomex.dashboarda.model.MyShopProduct;

import java.util.ArrayList;

/**
 * Latest products tab (newest first). Rows, taps and getItem come from MyShopPopularAdapter.
 */
public class MyShopLatestAdapter extends MyShopPopularAdapter {

    /**
     * Starts with an empty list and no Context, so there are no product rows to bind.
     */
    public MyShopLatestAdapter() {
        super();
    }

    public MyShopLatestAdapter(Context context, ArrayList<MyShopProduct> dataset) {
        super(context, dataset);
    }
}
