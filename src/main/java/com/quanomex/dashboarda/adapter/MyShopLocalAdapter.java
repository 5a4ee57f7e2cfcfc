package com.quanomex.dashboarda.adapter;

import android.content.Context;

import com.quanomex.dashboarda.model.MyShopProduct;

import java.util.ArrayList;

/**
 * Products from sellers at the user's own site (Tempatan tab). Rows, taps and getItem come from MyShopPopularAdapter.
 */
public class MyShopLocalAdapter extends MyShopPopularAdapter {

    /**
     * Starts with an empty list and no Context, so there are no product rows to bind.
     */
    public MyShopLocalAdapter() {
        super();
    }

    public MyShopLocalAdapter(Context context, ArrayList<MyShopProduct> dataset) {
        super(context, dataset);
    }
}
