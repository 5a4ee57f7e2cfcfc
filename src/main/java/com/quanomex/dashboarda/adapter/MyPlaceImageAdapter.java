/*
 * Shows photo thumbnails in an AdapterView through the process-wide Universal Image Loader
 * singleton, and puts a "N+" badge on the third cell when there are more than three photos. The
 * constructor configures the shared loader if it has not been set up yet. getView reads the local
 * file when fileFrom is "sdcard" (case ignored) and otherwise the photo's "thumbs" path, then sets
 * the bitmap from the load callback. initImageLoader turns on memory and disk caching with a 50 MB
 * disk cache and a last-in-first-out task queue.
 */
package com.quanomex.dashboarda.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanomex.dashboarda.R;
import com.quanomex.dashboarda.model.Photo;
import com.quanomex.dashboarda.utils.SquareImageView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class MyPlaceImageAdapter extends BaseAdapter {
    /**
     * Compared with "sdcard" ignoring case; any other value, including this empty default, loads
     * from the remote thumbnail path. A null value makes getView throw, and its catch prints the
     * error.
     */
    private String fileFrom = "";
    private ArrayList<Photo> arrPhoto;
    private Context context;

    private ImageLoader imageLoader;

    public MyPlaceImageAdapter(Context context, ArrayList<Photo> arrPhoto, String fileFrom) {
        this.context = context;
        this.arrPhoto = arrPhoto;
        this.fileFrom = fileFrom;

        // initialize the imageloader
        imageLoader = ImageLoader.getInstance();
        // The loader is a singleton for the whole process, so it is configured only if no earlier
        // code has done so.
        if (!imageLoader.isInited()) {
            initImageLoader();
        }

    }

    @Override
    public int getCount() {
        return arrPhoto.size();
    }

    @Override
    public Photo getItem(int position) {
        return arrPhoto.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A view is inflated only when none is recycled, and is filled in for this position either
        // way.
        if (convertView == null) {
            // Inflating with a null root drops the layout parameters declared on the layout's root
            // element.
            convertView = inflater.inflate(R.layout.myplace_images_row, null);
        }
        final SquareImageView imageView = convertView.findViewById(R.id.imgThumbnail);
        final TextView txtNumber = convertView.findViewById(R.id.txtNumber);
        try {

            if (imageLoader.isInited()) {
                if (fileFrom.equalsIgnoreCase("sdcard")) {
                    imageLoader.loadImage("file://" + arrPhoto.get(position).getImageFileName(), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            imageView.setImageBitmap(loadedImage);
                        }
                    });
                } else {
                    imageLoader.loadImage(arrPhoto.get(position).getImageFullPath("thumbs"), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            imageView.setImageBitmap(loadedImage);
                        }
                    });
                }

                // With 7 photos the cell at position 2 shows "4+", and every other cell hides the
                // badge. With three or fewer photos this code leaves the badge's visibility as it
                // was.
                if (getCount() > 3) {
                    if (position == 2) {
                        txtNumber.setVisibility(View.VISIBLE);
                        txtNumber.setText((getCount() - 3) + "+");
                    } else {
                        txtNumber.setVisibility(View.GONE);
                    }
                }
            } else {
                // The loader gets set up for later calls, but this cell gets no image on this
                // pass.
                initImageLoader();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return convertView;
    }

    private void initImageLoader() {
        // These options become the default for every load, caching each image both in memory and
        // on disk.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);

        config.defaultDisplayImageOptions(defaultOptions);
        config.threadPriority(Thread.MAX_PRIORITY);
        // Keeps only one decoded size of each image in the memory cache.
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache.
        config.diskCacheSize(50 * 1024 * 1024);
        // The most recently queued load runs first, so cells that have just scrolled into view
        // load before older requests.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }
}
