/*
 * Supplies ViewPager pages for a product's photos, one ImageView per page, inflated from a layout
 * and filled by Glide from the photo's large URL with a placeholder drawable. Pages are added to
 * the container when created and removed when destroyed, and the view itself is the page key.
 */
package com.quanomex.dashboarda.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quanomex.dashboarda.R;
import com.quanomex.dashboarda.model.MyShopProduct;

import java.util.ArrayList;

/**
 * Pager adapter showing each product photo's large image.
 */
public class ImageShopAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<MyShopProduct.Photo> imageList;

    public ImageShopAdapter(Context context, ArrayList<MyShopProduct.Photo> imgList) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        imageList = imgList;
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page object, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The cast requires the layout's root element to be an ImageView.
        ImageView imageView = (ImageView) mLayoutInflater.inflate(R.layout.myshop_image_pager, container, false);
        Glide.with(mContext).load(imageList.get(position).url_photo_large)
                .placeholder(R.drawable.myshop_no_photo).into(imageView);
        // A PagerAdapter must add its own page to the container; the pager does not add it.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
