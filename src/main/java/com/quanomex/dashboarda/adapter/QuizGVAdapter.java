/*
 * Fills a grid with quiz answers. Each cell shows the answer text and, when the answer names an
 * image, that image loaded by Picasso from settings.getImageQuizPath() followed by the name. The
 * no_signal_internet drawable is shown while an image loads and when loading fails.
 */
package com.quanomex.dashboarda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanomex.dashboarda.R;
import com.quanomex.dashboarda.model.Answer;
import com.quanomex.dashboarda.utils.Settings;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class QuizGVAdapter extends BaseAdapter {

    /**
     * Static, so each new adapter's constructor replaces it and all instances share it.
     */
    private static LayoutInflater inflater = null;
    private ArrayList<Answer> answerArrayList;
    private Settings settings;
    private ArrayList<String> arrImageList = new ArrayList<String>();
    Context context;

    public QuizGVAdapter(Context context, ArrayList<Answer> answerArrayList
                        , Settings settings
    ) {
        this.context = context;
        this.answerArrayList = answerArrayList;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.settings = settings;
    }

    @Override
    public int getCount() {
        return answerArrayList.size();
    }

    @Override
    public Answer getItem(int position) {
        return answerArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new Holder is built and its views are looked up on every call; setTag only stores the
        // holder on the row.
        Holder holder = new Holder();
        View rowView;

        if (convertView == null) {
            rowView = inflater.inflate(R.layout.quiz_question_grid, parent,
                    false);
        } else {
            rowView = convertView;
        }

        holder.txtAnswer = (TextView) rowView.findViewById(R.id.txtAnswer);
        holder.imgAnswer = (ImageView) rowView.findViewById(R.id.imgAnswer);

        try {

            // An image name equal to "null" in any case, or to the empty string, counts as no
            // image.
            if(!getItem(position).getImage().equalsIgnoreCase("null") && !getItem(position).getImage().equalsIgnoreCase("") ) {
                holder.txtAnswer.setText(getItem(position).getAnswer());
                // The URL is the base path from Settings with the image name appended directly
                // after it.
                Picasso.get()
                        .load(settings.getImageQuizPath() + answerArrayList.get(position).getImage())
                        .fit()
                        .error(R.drawable.no_signal_internet)
                        .placeholder(R.drawable.no_signal_internet)
                        .into(holder.imgAnswer);
            } else {
                holder.imgAnswer.setVisibility(View.GONE);
                holder.txtAnswer.setText(getItem(position).getAnswer());
            }

            rowView.setTag(holder);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowView;
    }

    private class Holder {
        TextView txtAnswer;
        ImageView imgAnswer;
    }
}
