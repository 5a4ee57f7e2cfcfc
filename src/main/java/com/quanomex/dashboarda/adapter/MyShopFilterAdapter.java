package com.quanomex.dashboarda.adapter;

import android.content.Context;

import com.quanomex.dashboarda.model.MyShopProduct;

import java.util.ArrayList;

/**
 * Search results. It is a MyShopPopularAdapter, so SearchProduct's cast to that class for taps
 * holds. Rows, taps and getItem come from MyShopPopularAdapter.
 */
public class MyShopFilterAdapter extends MyShopPopularAdapter {

    /**
     * The list is passed through by reference. The parent keeps it and shows it as given.
     */
    public MyShopFilterAdapter(Context context, ArrayList<MyShopProduct> dataset) {
        super(context, dataset);
    }
}
