/*
 * Pages through a list of image URL strings, creating a plain ImageView for each page and filling
 * it when the shared ImageLoader finishes loading. The constructor initialises the singleton with
 * a default configuration only when nothing has initialised it yet. Pages are attached in
 * instantiateItem and detached in destroyItem, with the view as the page key.
 */
package com.quanomex.dashboarda.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * Pager adapter showing one image per page, loaded from its URL through the shared ImageLoader.
 */
public class ImageVPAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<String> imageList;
    private ImageLoader imageLoader;

    public ImageVPAdapter(Context context, ArrayList<String> imgList) {
        mContext = context;
        imageList = imgList;
        imageLoader = ImageLoader.getInstance();
        // loadImage needs an initialised loader; the check leaves any configuration set elsewhere
        // in place.
        if (!imageLoader.isInited()) {
            imageLoader.init(new ImageLoaderConfiguration.Builder(context).build());
        }
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FIT_CENTER scales the whole image to fit inside the page and keeps its aspect ratio.
        final ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // loadImage fetches the bitmap without a target view, and only onLoadingComplete is
        // overridden, so the page stays blank until a load succeeds and after a failed one.
        imageLoader.loadImage(imageList.get(position), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imageView.setImageBitmap(loadedImage);
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
