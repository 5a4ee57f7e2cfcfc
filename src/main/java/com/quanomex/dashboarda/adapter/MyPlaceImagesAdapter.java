/*
 * Shows a list of photos as square thumbnails in a RecyclerView, loading each one with Glide from
 * the Photo's path. onCreateViewHolder inflates a row whose holder keeps the image view, and
 * onBindViewHolder starts a Glide load into it.
 */
package com.quanomex.dashboarda.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.quanomex.dashboarda.R;
import com.quanomex.dashboarda.model.Photo;
import com.quanomex.dashboarda.utils.SquareImageView;

import java.util.ArrayList;

public class MyPlaceImagesAdapter extends RecyclerView.Adapter<MyPlaceImagesAdapter.DataObjectHolder> {
    private Context context;
    private ArrayList<Photo> arrPhoto;

    static class DataObjectHolder extends RecyclerView.ViewHolder {
        SquareImageView imgThumbnail;

        private DataObjectHolder(View itemView) {
            super(itemView);
            imgThumbnail = itemView.findViewById(R.id.imgThumbnail);
        }
    }

    public MyPlaceImagesAdapter(Context context, ArrayList<Photo> arrPhoto) {
        this.context = context;
        this.arrPhoto = arrPhoto;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View vHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.myplace_img_row, parent, false);
        DataObjectHolder dataObjectHolder = new DataObjectHolder(vHolder);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        try {
            // The request is tied to the context's lifecycle. skipMemoryCache makes each bind read
            // from Glide's disk cache or from the source, with the default picture shown while
            // loading and img_error shown if the load fails.
            Glide.with(context)
                    .load(arrPhoto.get(position).getPath())
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.defaultpic)
                    .error(R.drawable.img_error)
                    .into(holder.imgThumbnail);
        } catch (Exception ex) {
            // Errors are only printed, and the row keeps whatever image it already showed.
            ex.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return arrPhoto.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

}
