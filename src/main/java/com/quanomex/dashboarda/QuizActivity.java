/*
 * Runs a paged quiz screen that fetches the signed-in user's questions from a web service, shows
 * them one per page and posts the collected answers back. getQuestion starts a background task
 * whose callback parses the reply into questionArrayList and shows the first question. Each press
 * of the submit button stores the current page's answer in arrAnswer and calls toNextPage, until
 * the last page, where the press calls postAnswer instead. Questions of type 1 or lower are
 * answered by picking a grid cell and higher types by typing, and type 3 text stops growing once
 * it holds 20 words. The position, page, selection and answer fields are shared by the listeners,
 * the loader and toNextPage, and the session token read in init must be set before either
 * background task runs.
 */
package com.quanomex.dashboarda;

import android.accounts.NetworkErrorException;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanomex.dashboarda.adapter.QuizGVAdapter;
import com.quanomex.dashboarda.model.Answer;
import com.quanomex.dashboarda.model.Question;
import com.quanomex.dashboarda.utils.NetworkCheck;
import com.quanomex.dashboarda.utils.Settings;
import com.quanomex.dashboarda.utils.Webservice;
import com.squareup.picasso.Picasso;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizActivity extends AppCompatActivity {

    private Webservice mWebservice;
    private Settings settings;
    private NetworkCheck mNetworkCheck;
    private ProgressDialog progressDialog;
    private String token;

    private TextView txtPaging, txtQuestion;
    private GridView gvQuestionAnswer;
    private FloatingActionButton fabSubmit;

    private ImageView imgQuestion;
    /**
     * currentPosition is the zero-based index into questionArrayList of the shown question and
     * currentPage its one-based number, so after each load or advance currentPage equals
     * currentPosition + 1; totalPage stays 0 until the question list arrives.
     */
    private int totalPage = 0, currentPage = 1, currentPosition = 0;
    private ArrayList<Question> questionArrayList = new ArrayList<>();
    private ArrayList<Answer> answerArrayList;
    /**
     * Gains one image URL for every page that shows an image and is never cleared, so the large
     * view opened from the image receives all images seen so far, newest last.
     */
    private ArrayList<String> arrImageList = new ArrayList();
    /**
     * Grid index of the highlighted cell, where -1 means nothing is highlighted; toNextPage resets
     * it for each new grid.
     */
    private int previousSelectedPosition = -1;
    /**
     * Id of the chosen grid answer as text; empty means no grid choice on this page, which is what
     * the submit handler checks before storing it.
     */
    private String mAnswer = "";
    private int mQuizType = 0, mQuizID = 0;
    /**
     * Non-null only while the word cap is in force, so removeFilter can tell whether there is
     * anything to clear.
     */
    private InputFilter filter;
    private EditText quiz_edit_text;

    /**
     * Holds one answer object per page at that page's index and is sent whole by PostAnswer; being
     * final, the same array lives for the whole activity.
     */
    final JSONArray arrAnswer = new JSONArray();
    /**
     * Replaced by a new object on each submit click, so two array slots never share one object.
     */
    JSONObject objAnswer;

    /**
     * True means the next click posts rather than advances; nothing in this activity sets it back
     * to false.
     */
    private boolean isSubmit = false;
    private boolean isAnswered= false;

    // URL of the current question's image
    String imagePath="";

    ArrayList<Answer> finalAnswerArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz);

        // init must run first because it binds the views and creates the web service helper that
        // getQuestion and the listeners below use.
        init();

        // Only starts the fetch; the views are filled later on the main thread by its callback, so
        // these listeners are attached before any question is shown.
        getQuestion();

        finalAnswerArrayList = answerArrayList;

        fabSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                objAnswer = new JSONObject();

                // isAnswered is set by a grid selection or by typed text and reset in toNextPage. A
                // click without it shows the toast and neither posts nor advances.
                if(isAnswered) {

                    // The text box and the grid choice are checked independently. Both put calls go
                    // into the same objAnswer at the current page's index, so the page keeps one entry
                    // even when it is submitted again, and the second overwrites its fields.
                    if(quiz_edit_text.getText().toString().length()>0)
                    {

                        try {

                            objAnswer.put("type", mQuizType);
                            objAnswer.put("answer", quiz_edit_text.getText().toString());
                            objAnswer.put("id", mQuizID);
                            // Since a page can only be left after it was answered, slots 0 up to
                            // currentPosition are all filled by the time this runs, and Android's
                            // JSONArray pads any gap with nulls.
                            arrAnswer.put(currentPosition, objAnswer);

                            // clear the answer box
                            quiz_edit_text.setText("");



                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if(mAnswer.length()>0) {

                        try {

                            objAnswer.put("type", mQuizType);
                            // For a grid page the stored answer is the answer's id as text, not
                            // its wording.
                            objAnswer.put("answer", mAnswer);
                            objAnswer.put("id", mQuizID);
                            arrAnswer.put(currentPosition, objAnswer);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }



                // isSubmit becomes true once the last page is shown, on loading or in toNextPage.
                // The click on that page posts instead of advancing.
                if (isSubmit) {
                    // post answer
                    postAnswer();
                } else {
                    // move to next page
                    toNextPage();
                }

                }

                else {

                    // Shown when neither a grid cell was picked nor any text typed on the current
                    // page.
                    Toast.makeText(QuizActivity.this, "Anda masih belum pilih mana-mana jawapan.", Toast.LENGTH_SHORT).show();

                }

            }
        });

        // Watches the answer box both to cap type 3 answers and to keep isAnswered in step with
        // whether the box holds any text.
        quiz_edit_text.addTextChangedListener(new TextWatcher() {




            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


                // type 3 answers are capped at 20 words
                int wordsCount = countWords(s.toString());
                // The count comes from s, the text before this edit, so the cap is set on the
                // first edit after the 20th word is already there. Example: 20 words in 112
                // characters gives LengthFilter(112), so the text cannot grow past 112 characters
                // while deletions still pass; once the count falls below 20 the next edit removes
                // the filter.
                if (mQuizType == 3){

                    if (wordsCount >= 20) {

                        setCharLimit(quiz_edit_text,quiz_edit_text.getText().length());

                    } else {

                        removeFilter(quiz_edit_text);

                    }

                 } else {

                    // Other types never keep a cap, which also clears one left over from a type 3
                    // page.
                    removeFilter(quiz_edit_text);

                }

           }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }


            @Override
            public void afterTextChanged(Editable editable) {
                // Any character, even a lone space, counts as an answer here.
                isAnswered = editable.length() > 0;
            }

        });


        gvQuestionAnswer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                mAnswer = "";

                System.out.println("previousSelectedPosition: " + previousSelectedPosition);
                System.out.println("position: " + i);

                isAnswered = true;

                Answer obj = (Answer) adapterView.getAdapter().getItem(i);

                // The tapped cell is highlighted before the old one is reset, and the reset is
                // skipped when the same cell is tapped again, so a repeated tap leaves it
                // highlighted.
                view.setBackgroundResource(R.color.colorPrimary);

                // getChildAt counts only the cells currently created by the GridView, from the
                // first visible one, and it returns null for a cell scrolled off screen or for -1.
                View preView = gvQuestionAnswer.getChildAt(previousSelectedPosition - gvQuestionAnswer.getFirstVisiblePosition());
                if (previousSelectedPosition != -1 && i != previousSelectedPosition && preView != null) {
                    preView.setBackgroundResource(R.color.divider_grey);
                }

                previousSelectedPosition = i;

                mAnswer = String.valueOf(obj.getId());
                mQuizID = obj.getQuiz_id();
                // The type is read from the question on screen rather than from the tapped answer.
                mQuizType = questionArrayList.get(currentPosition).getType();

            }
        });
    }

    /**
     * Counts runs of non-whitespace after trimming: "  one two\nthree " trims to "one two\nthree"
     * and splits into 3. The empty check is needed because splitting an empty string yields one
     * empty token, which would count as 1.
     */
    private int countWords(String s) {
        s = s.trim();
        if (s.isEmpty()) {
            return 0;
        }
        return s.split("\\s+").length;
    }

    /**
     * Replaces every filter on the EditText with a single cap of max characters; the watcher
     * passes the current length, which freezes the text at its present size.
     */
    private void setCharLimit(EditText et, int max) {
        filter = new InputFilter.LengthFilter(max);
        et.setFilters(new InputFilter[]{filter});
    }

    /**
     * Clears all filters on the EditText, but only when a cap was set through setCharLimit, so the
     * repeated calls made on each keystroke do nothing after the first.
     */
    private void removeFilter(EditText et) {
        if (filter != null) {
            et.setFilters(new InputFilter[0]);
            filter = null;
        }
    }

    private void init() {
        // The token comes from the private preferences file named by sessionString; a missing
        // token becomes an empty string and is passed as is to both web service calls.
        SharedPreferences mSharedPreference = getSharedPreferences(getString(R.string.sessionString), Context.MODE_PRIVATE);
        token = mSharedPreference.getString("token", "");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.strQuiz));
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_outline);
        }
        // The one Settings instance is shared: the loader stores the image base URL in it, and the
        // grid adapters and image loaders read it.
        settings = new Settings();
        mNetworkCheck = new NetworkCheck(this);
        mWebservice = new Webservice(this);

        txtPaging = findViewById(R.id.txtPaging);
        txtQuestion = findViewById(R.id.txtQuestion);
        fabSubmit = findViewById(R.id.fabSubmit);
        gvQuestionAnswer = findViewById(R.id.gvQuestionAnswer);
        quiz_edit_text = findViewById(R.id.quiz_edit_text);
        imgQuestion = findViewById(R.id.imgQuestion);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Moves to the next question and redraws the page. With 3 questions, a click on page 1 moves
     * currentPosition from 0 to 1 and shows 2/3; the next shows 3/3 and sets isSubmit, so the
     * third click posts.
     */
    private void toNextPage() {
        mAnswer = "";
        isAnswered=false;
        previousSelectedPosition = -1;
        // The guard keeps currentPosition inside the list; when it fails, only the paging text and
        // the submit icon are refreshed below.
        if (currentPage < totalPage) {

            currentPosition += 1;

            // On a text page this question id is what the submit handler stores with the answer; a
            // grid pick replaces it with the answer's question id.
            mQuizID = questionArrayList.get(currentPosition).getId();

            answerArrayList = questionArrayList.get(currentPosition).getAnswers();
            mQuizType = questionArrayList.get(currentPosition).getType();

            if(questionArrayList.get(currentPosition).getType() > 1) {
                quiz_edit_text.setVisibility(View.VISIBLE); // for text type questions
                gvQuestionAnswer.setVisibility(View.GONE); // no need the gridview
            }
            else {
                quiz_edit_text.setVisibility(View.GONE);
                gvQuestionAnswer.setVisibility(View.VISIBLE);

                // A new adapter is built for each grid page, which drops the previous page's
                // highlight along with its cells.
                gvQuestionAnswer.setAdapter(new QuizGVAdapter(QuizActivity.this, answerArrayList, settings));

            }

            // Loading image

            try {

                // The text "null", in any case, or an empty string means the question has no
                // image, and the view is hidden.
                if(!questionArrayList.get(currentPosition).getQuestion_image().equalsIgnoreCase("null") &&
                        !questionArrayList.get(currentPosition).getQuestion_image().equalsIgnoreCase("") ) {

                    imgQuestion.setVisibility(View.VISIBLE);

                    // The URL is the base path saved in settings by the loader, then the size
                    // segment for "large", then the question's file name.
                    imagePath = settings.getImageQuizPath() + settings.getImageQuizRes("large") + questionArrayList.get(currentPosition).getQuestion_image();

                    // with Picasso library - , if images fail to load, show the error placeholder e. g background
                    Picasso.Builder builder = new Picasso.Builder(this);
                    // Each load builds a new Picasso instance so that this listener can print the
                    // load error, while error() still shows the fallback drawable.
                    builder.listener(new Picasso.Listener() {
                        @Override
                        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                            exception.printStackTrace();
                        }
                    });
                    // fit() scales the image to the ImageView's measured size, and the same
                    // drawable is shown while loading and on failure.
                    builder.build()
                            .load(imagePath)
                            .fit()
                            .error(R.drawable.no_signal_internet)
                            .placeholder(R.drawable.no_signal_internet)
                            .into(imgQuestion);

                    arrImageList.add(imagePath);

                    // Each page with an image sets a new click listener, replacing the one from an
                    // earlier page.
                    imgQuestion.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent image = new Intent(QuizActivity.this, com.quanomex.dashboarda.Message_detail_largeview.class);
                            image.putExtra("arrImage", arrImageList);
                            // The large view opens at the last entry, which is this page's image
                            // because it was just appended.
                            image.putExtra("position", arrImageList.size() - 1);
                            startActivity(image);
                        }
                    });

                }

                else {


                    imgQuestion.setVisibility(View.GONE);


                }

            }catch (Exception e){
                // An exception in the image block is only printed; the question text below is
                // still set.
                e.printStackTrace();
            }


            txtQuestion.setText(questionArrayList.get(currentPosition).getQuestionText());

        }
        // Recomputed outside the guard so the label is right even when no advance happened.
        currentPage = currentPosition+1;
        txtPaging.setText(currentPage + "/" + totalPage);

        // set submit FAB icon
        if (currentPage == totalPage) {
            // On the last page the button switches to a check icon.
            fabSubmit.setImageResource(R.drawable.ic_check_black);
            isSubmit = true;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Checks connectivity, shows a progress dialog and starts GetQuestion; parsing and page set-up
     * happen in the callback on the main thread after the dialog is dismissed. Without a
     * connection only a toast is shown and the screen stays empty.
     */
    private void getQuestion() {
        try {
            // isNetworkConnected declares the socket and network exceptions caught below; if it
            // throws, no dialog is shown and nothing is fetched.
            if (mNetworkCheck.isNetworkConnected()) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Loading...");
                progressDialog.show();
                new GetQuestion(new OnTaskCompleted() {
                    @Override
                    public void onCompleted(String aoResult) {
                        JSONObject objResult;
                        try {
                            if (aoResult != null) {

                                // An empty reply, which GetQuestion returns when the web service
                                // call throws, fails to parse here and lands in the catch that
                                // finishes the activity.
                                objResult = new JSONObject(aoResult);

                                Log.d("QuizActivity", "objResult: " + objResult);

                                // A status of 0 or below closes the screen; a positive status with
                                // an empty data array leaves it open with nothing shown.
                                if (objResult.getInt("status") > 0) {
                                    JSONArray arrResultQuestion = objResult.getJSONArray("data");
                                    if (arrResultQuestion.length() > 0) {

                                        // The base URL is only stored when present and not null;
                                        // otherwise settings keeps whatever image path it already
                                        // had.
                                        if (!objResult.isNull("url_image")) {
                                            settings.setImageQuizPath(objResult.getString("url_image"));
                                        }

                                        // Questions keep the server's order, which sets the page
                                        // order.
                                        for (int i = 0; i < arrResultQuestion.length(); i++) {
                                            Question objQuestion = new Question();
                                            JSONObject objQuestionDetail = arrResultQuestion.getJSONObject(i);
                                            objQuestion.setId(objQuestionDetail.getInt("id"));
                                            objQuestion.setEvent_id(objQuestionDetail.getInt("event_id"));
                                            objQuestion.setQuestionText(objQuestionDetail.getString("question"));
                                            objQuestion.setQuestion_image(objQuestionDetail.getString("image"));
                                            objQuestion.setType(objQuestionDetail.getInt("type"));
                                            JSONArray arrAnswers = objQuestionDetail.getJSONArray("answers");
                                            // Each question gets its own new list, and setAnswers
                                            // is called once per answer with that same list, so a
                                            // question whose answers array is empty never has
                                            // setAnswers called.
                                            answerArrayList = new ArrayList<>();
                                            for (int j = 0; j < arrAnswers.length(); j++) {
                                                JSONObject objAnswerDetail = arrAnswers.getJSONObject(j);
                                                Answer objAnswer = new Answer();
                                                objAnswer.setId(objAnswerDetail.getInt("id"));
                                                // The answer's question_id is kept as quiz_id and
                                                // later becomes the id sent for a grid pick.
                                                objAnswer.setQuiz_id(objAnswerDetail.getInt("question_id"));
                                                objAnswer.setAnswer(objAnswerDetail.getString("answer"));
                                                objAnswer.setImage(objAnswerDetail.getString("image"));
                                                answerArrayList.add(objAnswer);
                                                objQuestion.setAnswers(answerArrayList);
                                            }

                                            questionArrayList.add(objQuestion);
                                        }

                                        // currentPosition is still 0 here, so this shows the first
                                        // question the same way toNextPage shows the later ones.
                                        mQuizType = questionArrayList.get(currentPosition).getType();
                                        answerArrayList = questionArrayList.get(currentPosition).getAnswers();
                                        mQuizID = questionArrayList.get(currentPosition).getId();

                                        if (questionArrayList.get(currentPosition).getType() > 1) {
                                            gvQuestionAnswer.setVisibility(View.GONE);
                                            quiz_edit_text.setVisibility(View.VISIBLE);
                                        } else {

                                            quiz_edit_text.setVisibility(View.GONE);
                                            gvQuestionAnswer.setVisibility(View.VISIBLE);

                                            gvQuestionAnswer.setAdapter(new QuizGVAdapter(QuizActivity.this, answerArrayList, settings));

                                        }

                                        // Loading image

                                        if(!questionArrayList.get(currentPosition).getQuestion_image().equalsIgnoreCase("null") &&
                                                !questionArrayList.get(currentPosition).getQuestion_image().equalsIgnoreCase("") ) {
                                            imgQuestion.setVisibility(View.VISIBLE);

                                            imagePath = settings.getImageQuizPath() + settings.getImageQuizRes("large") + questionArrayList.get(currentPosition).getQuestion_image();

                                            // with Picasso library - , if images fail to load, show the error placeholder e. g background
                                            Picasso.Builder builder = new Picasso.Builder(QuizActivity.this);
                                            builder.listener(new Picasso.Listener() {
                                                @Override
                                                public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                                                    exception.printStackTrace();
                                                }
                                            });
                                            builder.build()
                                                    .load(imagePath)
                                                    .fit()
                                                    .error(R.drawable.no_signal_internet)
                                                    .placeholder(R.drawable.no_signal_internet)
                                                    .into(imgQuestion);

                                            arrImageList.add(imagePath);

                                            imgQuestion.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent image = new Intent(QuizActivity.this, com.quanomex.dashboarda.Message_detail_largeview.class);
                                                    image.putExtra("arrImage", arrImageList);
                                                    image.putExtra("position", arrImageList.size() - 1);
                                                    startActivity(image);
                                                }
                                            });
                                        }
                                        else {
                                            imgQuestion.setVisibility(View.GONE);
                                        }

                                        txtQuestion.setText(questionArrayList.get(currentPosition).getQuestionText());
                                        currentPage = currentPosition+1;
                                        // totalPage must be set before the check below, which
                                        // compares it with currentPage, here 1.
                                        totalPage = arrResultQuestion.length();
                                        txtPaging.setText(currentPage + "/" + totalPage);

                                        // a quiz of one page submits at once
                                        if (currentPage == totalPage) {
                                            fabSubmit.setImageResource(R.drawable.ic_check_black);
                                            isSubmit = true;
                                        }
                                    }
                                }
                                else {
                                    finish();
                                }
                            }
                            else {
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A missing field, or one that cannot be read as the requested type,
                            // throws and closes the screen, even after part of the list was built.
                            finish();
                        }
                    }
                }).execute();
            } else {
                Toast.makeText(this, getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        } catch (SocketTimeoutException | SocketException | NetworkErrorException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the question fetch off the main thread; its result string reaches the callback from
     * onPostExecute on the main thread.
     */
    private class GetQuestion extends AsyncTask<String, Void, String> {

        private OnTaskCompleted onTaskCompleted;

        GetQuestion(OnTaskCompleted onTaskCompleted) {
            this.onTaskCompleted = onTaskCompleted;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            String oResult = "";
            try {

                oResult = mWebservice.checkHasQuiz(token);

            } catch (Exception e) {
                // A failed call is printed and yields an empty string, not null, so the callback
                // sees a parse error rather than its null branch.
                e.printStackTrace();
            }
            return oResult;
        }

        @Override
        protected void onPostExecute(String s) {
            // progressDialog is the activity field, so this dismisses the dialog most recently
            // created by getQuestion or postAnswer.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            onTaskCompleted.onCompleted(s);
        }
    }

    /**
     * Same shape as GetQuestion, but sends arrAnswer, the answers of all pages in one request.
     */
    private class PostAnswer extends AsyncTask<String, Void, String> {

        private OnTaskCompleted onTaskCompleted;

        PostAnswer(OnTaskCompleted onTaskCompleted) {
            this.onTaskCompleted = onTaskCompleted;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            String oResult = "";
            try {
                oResult = mWebservice.postAnswer(token, arrAnswer);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return oResult;
        }

        @Override
        protected void onPostExecute(String s) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            onTaskCompleted.onCompleted(s);
        }
    }

    /**
     * Posts the collected answers. In the callback an empty data array ends the quiz with a toast,
     * and a non-empty one offers to continue or go to the main menu.
     */
    private void postAnswer() {
        try {
            if (mNetworkCheck.isNetworkConnected()) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Loading...");
                progressDialog.show();
                new PostAnswer(new OnTaskCompleted() {
                    @Override
                    public void onCompleted(String aoResult) {
                        JSONObject objResult;
                        // A null reply is ignored and an empty reply fails to parse and is only
                        // printed; in these cases, and when status is 0 or below, the screen stays
                        // on the last page with isSubmit still true, so another click posts again.
                        if (aoResult != null) {
                            try {
                                objResult = new JSONObject(aoResult);
                                Log.d("QuizActivity", "objResult: " + objResult);
                                if (objResult.getInt("status") > 0) {

                                    JSONArray arr = objResult.getJSONArray("data");
                                    Log.d("QuizActivity", "objResult: " + arr.length());

                                    // An empty data array is read as no questions left.
                                    if(arr.length() == 0) {
                                        Toast.makeText(QuizActivity.this, "Tahniah. Anda telah menjawab semua soalan.", Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {

                                        AlertDialog.Builder builder = new AlertDialog.Builder(QuizActivity.this);

                                        builder.setTitle("Tahniah!");
                                        // The count is the number of entries in arrAnswer, one per
                                        // answered page.
                                        builder.setMessage("Anda telah menjawab " + arrAnswer.length() +" soalan dari "+totalPage+" jumlah soalan kuiz.\nAnda ingin meneruskan kuiz atau ke menu utama?");
                                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                                        // Not cancelable, so the dialog closes only through one of
                                        // its two buttons.
                                        builder.setCancelable(false);

                                        builder.setPositiveButton("Teruskan", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // Starts a new QuizActivity, which fetches its
                                                // questions again from scratch, and finishes this
                                                // one.
                                                startActivity(new Intent(QuizActivity.this, QuizActivity.class));
                                                finish();
                                                dialogInterface.dismiss();
                                            }
                                        });

                                        builder.setNegativeButton("Menu Utama", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {

                                                // redirect to main activity
                                                Intent intentMain = new Intent(QuizActivity.this, MasterMain.class);
                                                // Opens MasterMain without calling finish, so this
                                                // screen stays on the back stack.
                                                startActivity(intentMain);
                                                dialogInterface.dismiss();

                                            }
                                        });

                                        AlertDialog dialog = builder.create();

                                        dialog.show();
                                    }

                                }
                            } catch(JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).execute();
            } else {
                Toast.makeText(this, getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        } catch (SocketTimeoutException | SocketException | NetworkErrorException e) {
            e.printStackTrace();
        }
    }
}
