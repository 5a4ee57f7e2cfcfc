/*
 * Shows MySoal mail items in an UltimateRecyclerView whose optional customHeaderView takes adapter
 * position 0 when it is set. getItem, getItemCount and the bind check all allow for that row, so
 * adapter position 1 maps to list index 0 when a header is present. Each bind takes the first
 * image address from the mail content and shows the summary without img tags, the title, the
 * created time reformatted through DateTime and the sender with a first-letter badge, then loads
 * the image with Picasso. Moves and dismissals change the list through base-class helpers and skip
 * position 0, and row clicks go to one static ClickListener.
 */
package com.quanomex.dashboarda.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.quanomex.dashboarda.R;
import com.quanomex.dashboarda.model.MySoal;
import com.quanomex.dashboarda.utils.DateTime;
import com.marshalchen.ultimaterecyclerview.URLogs;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MySoalRVAdapter
        extends UltimateViewAdapter
{

    private ArrayList<MySoal> mDataset;
    private Context context;
    private DateTime dateTime = new DateTime();
    /**
     * Overwritten on each bind with the parsed created time of the row being bound.
     */
    private Date date;

    public MySoalRVAdapter(Context context, ArrayList<MySoal> myDataset){
        this.mDataset = myDataset;
        this.context = context;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public RecyclerView.ViewHolder newFooterHolder(View view) {
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder newHeaderHolder(View view) {
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    /**
     * Both onCreateViewHolder overloads inflate the same row layout and return a DataObjectHolder.
     */
    @Override
    public UltimateRecyclerviewViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mykomuniti_newrow, parent, false);
        return new DataObjectHolder(view);
    }

    public static class DataObjectHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {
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
        public void onItemSelected() {
            // LTGRAY marks the row while it is selected; onItemClear resets it to transparent so a
            // recycled row does not keep the highlight.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public void onClick(View v) {
            clickListener.onItemClick(getAdapterPosition(), v);
        }
    }



    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mykomuniti_newrow, parent, false);
        return new DataObjectHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder newHolder, final int position) {

        final Pattern pattern = Pattern.compile("(?<=<img src=\")[^\"]*");
        DataObjectHolder h = (DataObjectHolder) newHolder;
        // The holder's current adapter position is used rather than the position argument.
        int pos = h.getAdapterPosition();

        // With a header and 3 items, getItemCount is 4: pos 0 fails the last test, and pos 1 to 3
        // pass and map through getItem to indexes 0 to 2; without a header, pos 0 to 2 pass.
        if (pos < getItemCount() &&
                (customHeaderView != null ? (pos <= mDataset.size()) : pos < mDataset.size()) &&
                (customHeaderView == null || pos > 0)) {
            // Any exception while binding is logged and printed, and the row keeps whatever the
            // steps before the failure had set.
            try {
                final Matcher matcher = pattern.matcher(getItem(pos).mail.content);
                String img;
                if (matcher.find()) {
                    img = matcher.group();
                    h.img_content.setVisibility(View.VISIBLE);
                } else {
                    img = "";
                    h.img_content.setVisibility(View.GONE);
                }

                String title =  getItem(pos).mail.title;
                String datetime = getItem(pos).mail.created;

                // The raw created string is parsed into a Date, and its milliseconds are passed to
                // getFormattedDate for display.
                date = dateTime.getDate(datetime);
                datetime = dateTime.getFormattedDate(date.getTime());

                // The text shown comes from summary, while the image address comes from content.
                String summary = getItem(pos).mail.summary.replaceAll("<img.+?>","");
                String sender = getItem(pos).mail.sender;

                h.txtFeedTitle.setText(title);

                // FROM_HTML_MODE_LEGACY renders the way the one-argument fromHtml does on older
                // versions, so the output matches across releases.
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    h.txtFeed.setText(Html.fromHtml(summary, Html.FROM_HTML_MODE_LEGACY));

                }else{
                    // html rendering prior to Android 7.0
                    h.txtFeed.setText(Html.fromHtml(summary));
                }

                String msgType = "Me";
                h.txtFeedOleh.setText(sender);
                h.txtFeedDateTime.setText(datetime);
                h.txtFeedMsgType.setText(msgType);

                // An empty sender has no first letter, so its badge shows no text.
                String first_letter = sender.isEmpty() ? "" : String.valueOf(sender.charAt(0));
                // color derived from the sender name
                int color = ColorGenerator.MATERIAL.getColor(sender);

                TextDrawable drawable = TextDrawable.builder()
                        .buildRound(first_letter, color);

                h.img_small.setImageDrawable(drawable);

                // Picasso cancels any earlier request into the same ImageView, so a recycled row
                // does not receive an image meant for its previous item.
                Picasso.get()
                        .load(img)
                        .into(h.img_content);

            } catch (Exception e) {
                URLogs.e("error: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        // The field is static, so every instance of this adapter shares the listener, and the last
        // one set wins.
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(int position, View v);
    }

    private static ClickListener clickListener;

    @Override
    public int getAdapterItemCount() {
        // Counts data rows only; getItemCount adds the header row.
        return mDataset.size();
    }

    @Override
    public long generateHeaderId(int position) {
        // The id is the code of the sender's first character, so senders starting with the same
        // letter share a header; for example, "Ali" gives 65, and an empty sender gives -1.
        if (getItem(position).mail.sender.length() > 0)
            return getItem(position).mail.sender.charAt(0);

        return -1;
    }

    private void remove(int position) {
        // Delegates to the base class's removeInternal with this adapter's list.
        this.removeInternal(mDataset, position);
    }

    private void swapPositions(int from, int to) {
        this.swapPositions(mDataset, from, to);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // the header can't move
        if (fromPosition > 0 && toPosition > 0) {
            // The list is swapped first, and then super.onItemMove is called with the same
            // positions.
            swapPositions(fromPosition, toPosition);
            super.onItemMove(fromPosition, toPosition);
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // the header can't be dismissed
        if (position > 0) {
            remove(position);
            super.onItemDismiss(position);
        }
    }

    public MySoal getItem(int position) {
        // Logs every lookup; with a header, the position is first lowered by one, so 1 becomes
        // index 0.
        URLogs.d("position----" + position);
        if (customHeaderView != null)
            position--;
        // Positions outside the list, including the header row, return null instead of throwing.
        if (position >= 0 && position < mDataset.size())
            return mDataset.get(position);
        else
            return null;
    }


    @Override
    public int getItemCount() {
        // The data rows plus a row for customHeaderView when set; no footer row is counted.
        return mDataset.size() + (customHeaderView != null ? 1 : 0);
    }

}
