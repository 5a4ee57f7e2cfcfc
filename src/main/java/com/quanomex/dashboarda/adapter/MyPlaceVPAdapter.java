/*
 * Shows one full-size photo per page in a ViewPager. Each page is inflated from image_list_pager
 * and added to the container, and its image is set when the Universal Image Loader singleton
 * delivers the photo's "large" image. The constructor and instantiateItem both configure the
 * shared loader if it has not been set up, using the same settings as the thumbnail grid adapter.
 */
package com.quanomex.dashboarda.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quanomex.dashboarda.R;
import com.quanomex.dashboarda.model.Photo;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class MyPlaceVPAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    private ArrayList<Photo> imageList;

    private ImageLoader imageLoader;

    public MyPlaceVPAdapter(Context context, ArrayList<Photo> imgList) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageList = imgList;
        imageLoader = ImageLoader.getInstance();

        if (!imageLoader.isInited()) {
            initImageLoader();
        }
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key instantiateItem returns for a page is the page view itself, so matching is by
        // identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Not attached while inflating; the view is added to the container further down, as
        // PagerAdapter requires of instantiateItem.
        View itemView = mLayoutInflater.inflate(R.layout.image_list_pager, container, false);
        final ImageView imageView = (ImageView) itemView.findViewById(R.id.imgList);
        try {

            if (imageLoader.isInited()) {
                System.out.println("image:" + imageList.get(position).getImageFullPath("large"));
                imageLoader.loadImage(imageList.get(position).getImageFullPath("large"), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        imageView.setImageBitmap(loadedImage);
                    }
                });
            } else {
                // This page stays empty, but the loader is ready for pages created later.
                initImageLoader();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The page is added even when loading failed, so every position still has a view for the
        // pager.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast needs the root element of image_list_pager to be an ImageView, since the object
        // here is the inflated view returned by instantiateItem.
        container.removeView((ImageView) object);
    }

    /**
     * Sets memory and disk caching as defaults, one decoded size per image in memory, MD5-hashed
     * cache file names, a 52,428,800-byte disk cache and a last-in-first-out queue.
     */
    public void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(mContext);

        config.defaultDisplayImageOptions(defaultOptions);
        config.threadPriority(Thread.MAX_PRIORITY);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }
}
