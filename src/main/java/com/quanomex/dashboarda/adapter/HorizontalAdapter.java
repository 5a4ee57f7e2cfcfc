/*
 * Binds a list of Photo objects to square thumbnail rows, loading each row's image through the
 * shared ImageLoader singleton from the photo's "thumbs" path. Each holder registers itself as its
 * row's click handler and passes the tapped adapter position to the listener set with
 * setOnItemClickListener; with no listener set, taps do nothing. The adapter keeps the caller's
 * list itself rather than a copy, so changes to it show once the adapter is notified.
 */
package com.quanomex.dashboarda.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanomex.dashboarda.R;
import com.quanomex.dashboarda.model.Photo;
import com.quanomex.dashboarda.utils.SquareImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Thumbnail strip of the gallery: each photo's "thumbs" image; a tap reports its position.
 */
public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.DataObjectHolder> {
    private Context context;
    private ArrayList<Photo> arrPhoto;
    private MyClickListener myClickListener;

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }

    class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SquareImageView imgThumbnail;

        private DataObjectHolder(View itemView) {
            super(itemView);
            imgThumbnail = itemView.findViewById(R.id.imgThumbnail);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at tap time, so the position stays right after rows above
            // it are inserted or removed.
            if (myClickListener != null) myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    public HorizontalAdapter(Context context, ArrayList<Photo> arrPhoto) {
        this.context = context;
        this.arrPhoto = arrPhoto;
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new DataObjectHolder(LayoutInflater.from(context).inflate(R.layout.myplace_img_row, parent, false));
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        // An exception from building the path or starting the display is printed and not rethrown,
        // so one bad photo does not stop other rows from binding.
        try {
            ImageLoader.getInstance().displayImage(arrPhoto.get(position).getImageFullPath("thumbs"), holder.imgThumbnail);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return arrPhoto.size();
    }
}
