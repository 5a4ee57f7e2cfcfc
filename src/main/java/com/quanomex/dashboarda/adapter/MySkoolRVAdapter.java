/*
 * Shows MySkool items as feed rows in a RecyclerView. The constructor configures and initializes
 * the global Universal Image Loader instance, which every bind then uses to fetch the row image.
 * Each bind takes the first image address from the item's HTML content and shows the content
 * without its img tags, along with the title, created time, school name, a fixed "Me" label and a
 * round first-letter badge. Row clicks go from the holder to one static ClickListener, and addItem
 * and deleteItem change the list and report only the single position that changed.
 */
package com.quanomex.dashboarda.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.quanomex.dashboarda.R;
import com.quanomex.dashboarda.model.MySkool;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MySkoolRVAdapter extends RecyclerView.Adapter<MySkoolRVAdapter.DataObjectHolder> {
    private static String LOG_TAG = "MySkoolRVAdapter";
    /**
     * The caller's list is kept by reference, so addItem and deleteItem also change the list the
     * caller holds.
     */
    private ArrayList<MySkool> mDataset;
    private Context mContext;
    private ImageLoader imageLoader;

    /**
     * These fields are overwritten on every bind and hold only the values of the row bound last.
     */
    private String sender;
    private String img = "";
    private String title;
    private String datetime, desc;
    private String msgType;

    public MySkoolRVAdapter(Context context, ArrayList<MySkool> myDataset){
        this.mDataset = myDataset;
        this.mContext = context;

        imageLoader = ImageLoader.getInstance();

        ImageLoaderConfiguration.Builder build = new ImageLoaderConfiguration.Builder(context);
        build.threadPriority(Thread.NORM_PRIORITY - 2);
        build.denyCacheImageMultipleSizesInMemory();
        build.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache, and each cached file is named by an
        // MD5 of its image address.
        build.diskCacheSize(50 * 1024 * 1024);
        // Last in, first out: the newest queued request is served before older ones.
        build.tasksProcessingOrder(QueueProcessingType.LIFO);

        //Initialize UniversalImageLoader
        ImageLoader.getInstance().init(build.build());

    }

    /**
     * Looks up the row's views once, when the row is inflated, so binding a recycled row only sets
     * their contents.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtFeedTitle,txtFeed,txtFeedOleh,txtFeedDateTime,txtFeedMsgType,txtFeedMore;
        ImageView img_content,img_small;
        View mView;

        public DataObjectHolder(View itemView) {
            super(itemView);
            mView = itemView;

            txtFeedTitle = (TextView) itemView.findViewById(R.id.txtFeedTitle);
            txtFeed = (TextView) itemView.findViewById(R.id.txtFeed);
            txtFeedOleh = (TextView) itemView.findViewById(R.id.txtFeedOleh);
            txtFeedDateTime = (TextView) itemView.findViewById(R.id.txtFeedDateTime);
            txtFeedMsgType = (TextView) itemView.findViewById(R.id.txtFeedMsgType);
            txtFeedMore = (TextView) itemView.findViewById(R.id.txtFeedMore);

            img_content = (ImageView) itemView.findViewById(R.id.img_content);
            img_small = (ImageView) itemView.findViewById(R.id.img_small);


            mView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition reads the position at click time, so it stays right after items
            // are inserted or removed above this row; it is RecyclerView.NO_POSITION (-1) while
            // the row has no position.
            clickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    public MySkool getItem(int position) {
        return mDataset.get(position);
    }

    /**
     * Inserts the item at index and reports it there.
     */
    public void addItem(MySkool dataObj, int index) {
        // index may run from 0 to size, and items from index onward move down one; for example,
        // inserting at 0 into three items puts the old first item at 1.
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with false gives the row the parent's layout params without attaching
        // it, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mykomuniti_newrow, parent, false);

        return new DataObjectHolder(view);
    }


    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        // The lookbehind matches the text after <img src=" up to the next quote, so <p>Hi</p><img
        // src="a.jpg"> yields a.jpg; find runs once, so only the first tag is used.
        final Pattern pattern = Pattern.compile("(?<=<img src=\")[^\"]*");
        final Matcher matcher = pattern.matcher(getItem(position).data.content);
        if (matcher.find()) {
            img = matcher.group();
            // Visibility is set in both branches because a recycled holder may come from a row
            // that was in the other state.
            holder.img_content.setVisibility(View.VISIBLE);
        } else {
            img = "";
            holder.img_content.setVisibility(View.GONE);
        }

        Log.d(LOG_TAG, "imgPath: " +position+":"+ img);
        title = getItem(position).data.title;
        datetime = getItem(position).data.created;
        // The lazy pattern removes each img tag up to its first >, so Hi<img src="a.jpg"> becomes
        // Hi before the HTML is rendered.
        desc = getItem(position).data.content.replaceAll("<img.+?>","");
        sender = getItem(position).data.school;


        msgType = "Me";

        holder.txtFeedTitle.setText(title);
        holder.txtFeed.setText(Html.fromHtml(desc));
        holder.txtFeedOleh.setText(sender);
        holder.txtFeedDateTime.setText(datetime);
        holder.txtFeedMsgType.setText(msgType);

        // An empty sender has no first letter, so its badge shows no text.
        String first_letter = sender.isEmpty() ? "" : String.valueOf(sender.charAt(0));
        // color derived from the sender name
        int color = ColorGenerator.MATERIAL.getColor(sender);

        TextDrawable drawable = TextDrawable.builder()
                .buildRound(first_letter, color);

        holder.img_small.setImageDrawable(drawable);

        // start loading image; the holder remembers the uri it was last bound to, so a load that
        // finishes after the holder was recycled for another row is dropped
        holder.img_content.setTag(img);
        imageLoader.loadImage(img, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (imageUri.equals(holder.img_content.getTag())) holder.img_content.setImageBitmap(loadedImage);
            }
        });

    }

    public void setOnItemClickListener(ClickListener clickListener) {
        // The field is static, so every instance of this adapter shares the listener, and the last
        // one set wins.
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(int position, View v);
    }

    /**
     * Static so that the static nested DataObjectHolder can reach it without a reference to the
     * adapter.
     */
    private static ClickListener clickListener;

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
