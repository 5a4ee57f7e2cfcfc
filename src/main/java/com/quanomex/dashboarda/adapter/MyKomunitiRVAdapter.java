/*
 * Binds a list of community feed posts into the rows of a recycler list that may have a header
 * row. onCreateViewHolder inflates a row and wraps it in DataObjectHolder, which keeps the row's
 * child views and passes taps to the listener set through setOnItemClickListener. onBindViewHolder
 * maps the adapter position to a post through getItem, takes the first image address out of the
 * post's HTML, strips img tags from the text and then fills the title, author, time, a type label,
 * a round letter avatar and the image. The click listener is a static field shared by every
 * instance, and onClick calls it without a null check, so it must be set before any row is tapped.
 * An exception during binding is logged and leaves the row partly filled.
 */
package com.quanomex.dashboarda.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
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
import com.quanomex.dashboarda.model.MyKomunitiFeed;
import com.marshalchen.ultimaterecyclerview.URLogs;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyKomunitiRVAdapter extends UltimateViewAdapter {
    private static final String LOG_TAG = "MYKomunitiRVAdapter";
    /**
     * One listener serves all instances of this adapter, and each setOnItemClickListener call
     * replaces it for every list.
     */
    private static ClickListener clickListener;
    /**
     * The caller's list is kept by reference, not copied, so getItem and getAdapterItemCount see
     * later changes to it; telling the list about those changes is the caller's job.
     */
    private ArrayList<MyKomunitiFeed> mDataset;
    private Context mContext;

    public MyKomunitiRVAdapter(Context context, ArrayList<MyKomunitiFeed> myDataset) {
        mDataset = myDataset;
        mContext = context;
    }

    /**
     * Create a ViewHolder class for your data
     */
    public static class DataObjectHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {
        TextView txtFeedTitle;
        TextView txtFeed;
        TextView txtFeedOleh;
        TextView txtFeedDateTime;
        TextView txtFeedMsgType;
        TextView txtFeedMore;
        ImageView img_content;
        ImageView img_small;
        View mView;

        /**
         * Finds each child view once per inflated row so that later binds do not search the view
         * tree again, and makes the holder the click handler for the whole row.
         */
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

        public void onItemSelected() {
            //Change the item background color
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            //Restore the item background color
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public void onClick(View v) {
            // The position counts the header row when there is one, so a listener that indexes the
            // data list directly has to subtract one in that case.
            clickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String title, content, oleh, datetime, msgType;
        String url = null;
        try {
            // The lookbehind matches the text after `<img src="` up to the next quote, and only
            // the first match is used; for content `<p>Hi</p><img src="a.jpg">` the url becomes
            // "a.jpg". The pattern is compiled again on every bind.
            final Pattern pattern = Pattern.compile("(?<=<img src=\")[^\"]*");
            // A holder of any other type throws ClassCastException here, and the catch at the end
            // logs it.
            final DataObjectHolder viewHolder = (DataObjectHolder) holder;

            // With a header, positions 1..size pass; without one, 0..size-1. Rows that fail keep
            // content and msgType null; getItem, which takes off the header row, gives null for
            // them and the reads below end in the catch.
            if (position < getItemCount() && (customHeaderView != null ? position <= mDataset.size() : position < mDataset
                    .size()) && (customHeaderView == null || position > 0)) {
                Matcher matcher;
                // Admin posts carry a non-empty is_site and show their content; user posts (is_site
                // null or empty) show their excerpt.
                if (getItem(position).getIs_site() != null && !getItem(position).getIs_site().isEmpty()) {
                    // Both branches take the image from the full content; they differ only in
                    // which text they show and in the label.
                    matcher = pattern.matcher(getItem(position).getContent());
                    if (matcher.find()) {
                        //there were matches
                        url = matcher.group();
                        viewHolder.img_content.setVisibility(View.VISIBLE);
                    }else{
                        // With no image the content view is hidden and url is set to an empty
                        // string, which is what the Picasso call below receives.
                        url= "";
                        viewHolder.img_content.setVisibility(View.GONE);
                    }
                    // The reluctant match removes each img tag up to its first '>', so `a<img
                    // src="x.jpg">b` becomes `ab`; the remaining markup is rendered by
                    // Html.fromHtml below.
                    content = getItem(position).getContent().replaceAll("<img.+?>", "");
                    msgType = "Pentadbir";
                } else {

                    matcher = pattern.matcher(getItem(position).getContent());
                    if (matcher.find()) {
                        //there were matches
                        url = matcher.group();
                        viewHolder.img_content.setVisibility(View.VISIBLE);
                    }else{
                        url= "";
                        viewHolder.img_content.setVisibility(View.GONE);
                    }
                    // The text comes from the excerpt, while the image address above was taken
                    // from the full content.
                    content = getItem(position).getExcerpt().replaceAll("<img.+?>", "");
                    msgType = "Awam";
                }
            } else {
                content = null;
                msgType = null;
            }

            title = getItem(position).getTitle();
            // String.valueOf turns a null name into the text "null", so the avatar letter becomes
            // 'n' instead of the call throwing; an empty name makes charAt(0) throw, and the catch
            // logs it.
            oleh = String.valueOf(getItem(position).getFull_name());
            datetime = getItem(position).getCreated_at();

            viewHolder.txtFeedTitle.setText(title);
            // From API 24 the flag form is used; FROM_HTML_MODE_LEGACY keeps the same parsing as
            // the one-argument form used on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                viewHolder.txtFeed.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
            } else {
                viewHolder.txtFeed.setText(Html.fromHtml(content));
            }

            viewHolder.txtFeedOleh.setText(oleh);
            viewHolder.txtFeedDateTime.setText(datetime);
            viewHolder.txtFeedMsgType.setText(msgType);

            String firstLetter = String.valueOf(oleh.charAt(0));
            // The colour is picked from the name's hash, so the same author always gets the same
            // avatar colour.
            int color = ColorGenerator.MATERIAL.getColor(oleh);

            TextDrawable drawable = TextDrawable.builder()
                    .buildRound(firstLetter, color);
            viewHolder.img_small.setImageDrawable(drawable);

            // The image is scaled to fill 300 by 500 pixels and cropped at the centre, with the
            // default picture shown while it loads. An empty url makes Picasso's load throw; by
            // then every text field is set and the image view is already hidden.
            Picasso.get().load(url)
                    .resize(300, 500)
                    .centerCrop()
                    .placeholder(R.drawable.defaultpic)
                    .into(viewHolder.img_content);

        } catch (Exception ex) {
            // Errors are only logged at debug level, and the row keeps whatever the recycled view
            // showed for the fields not yet set.
            Log.d(LOG_TAG, "Error databind: " + ex);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public UltimateRecyclerviewViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent only
        // supplies layout parameters.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mykomuniti_newrow, parent, false);
        DataObjectHolder dataObjectHolder = new DataObjectHolder(v);
        return dataObjectHolder;
    }

    @Override
    public long generateHeaderId(int position) {
        // Reads mDataset directly rather than through getItem, so the position is not shifted for
        // a header. A title "Berita" gives 66, the code of 'B'; an empty title gives -1.
        if (mDataset.get(position).title.length() > 0) {
            return mDataset.get(position).title.charAt(0);
        } else {
            return -1;
        }
    }

    /**
     * With a header, position 1 maps to index 0 and position 0 maps to -1, which returns null, as
     * does any position past the end of the list.
     */
    public MyKomunitiFeed getItem(int position) {
        //offset because of HeaderView, the position here is real position for dataList
        URLogs.d("position----" + position);
        if (customHeaderView != null) {
            position--;
        }
        if (position >= 0 && position < mDataset.size()) return mDataset.get(position);
        else return null;

    }

    public void setOnItemClickListener(ClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getAdapterItemCount() {
        // Counts the data rows only, without header or footer rows.
        return mDataset.size();
    }

    public interface ClickListener {
        void onItemClick(int position, View v);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    /**
     * Wraps the given footer view in a plain holder; no data is bound to it.
     */
    @Override
    public RecyclerView.ViewHolder newFooterHolder(View view) {
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder newHeaderHolder(View view) {
        return new UltimateRecyclerviewViewHolder(view);
    }
}
