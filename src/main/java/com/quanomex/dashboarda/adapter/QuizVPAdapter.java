/*
 * Turns a list of questions into swipeable pages, one per question. instantiateItem inflates the
 * quiz layout and sets the question text. It loads the question's image with Picasso when there is
 * one, then shows either a free-text answer field for type 2 or a grid of answer choices for any
 * other type. Each page's root view is added to the container and returned as its key;
 * isViewFromObject compares that key by identity and destroyItem removes it again. One Settings
 * instance is shared by the image path building and every answer grid.
 */
package com.quanomex.dashboarda.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanomex.dashboarda.R;
import com.quanomex.dashboarda.model.Answer;
import com.quanomex.dashboarda.model.Question;
import com.quanomex.dashboarda.utils.MyGridView;
import com.quanomex.dashboarda.utils.Settings;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class QuizVPAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<Question> questionArrayList;
    private Settings settings;
    /**
     * May reflect a page that is not the one on screen, since pages can be built before they are
     * shown.
     */
    private ArrayList<Answer> answerArrayList;

    public QuizVPAdapter(Context context, ArrayList<Question> questionArrayList) {
        this.mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.questionArrayList = questionArrayList;
        settings = new Settings();
        answerArrayList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return questionArrayList.size(); // returns number of screens (one for each question)
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.quiz_main, container, false);

        ImageView imgQuiz = (ImageView) itemView.findViewById(R.id.imgQuiz);
        TextView txtQuiz = (TextView) itemView.findViewById(R.id.txtQuiz);
        TextView txtAnswer = (TextView) itemView.findViewById(R.id.txtAnswer);
        MyGridView gvAnswer = (MyGridView) itemView.findViewById(R.id.gvAnswer);

        txtQuiz.setText(questionArrayList.get(position).getQuestionText());

        // An empty image name skips loading and leaves the ImageView as the layout declares it.
        if(questionArrayList.get(position).getQuestion_image().length() > 0) {
            imgQuiz.setVisibility(View.VISIBLE);

            // Path, size segment and file name are joined with no separator added, so any slashes
            // must come from the Settings values.
            String questionImage = settings.getImageQuizPath() + settings.getImageQuizRes("large") + questionArrayList.get(position).getQuestion_image();

            Picasso.get().load(questionImage).into(imgQuiz);
        }

        if(questionArrayList.get(position).getType() == 2) {
            // isian

            txtAnswer.setVisibility(View.VISIBLE);
            gvAnswer.setVisibility(View.GONE);

        } else {
            // pilihan

            txtAnswer.setVisibility(View.GONE);
            gvAnswer.setVisibility(View.VISIBLE);

            // The field is reassigned each time a choice page is built, so the click listener below
            // reads the clicked answer from its own grid's adapter.
            answerArrayList = questionArrayList.get(position).getAnswers();
            gvAnswer.setAdapter(new QuizGVAdapter(mContext, answerArrayList, settings));
            gvAnswer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This position shadows the page position and is the index of the tapped cell
                    // within the answer grid.
                    Toast.makeText(mContext, "clicked quizvpadapter: " + ((Answer) parent.getAdapter().getItem(position)).getAnswer(), Toast.LENGTH_SHORT).show();

                }
            });

        }

        // The adapter must add the page to the container itself; the pager only keeps the returned
        // object.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }
}
