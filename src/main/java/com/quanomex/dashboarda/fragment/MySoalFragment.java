/*
 * Shows a paged list of the user's mail items from a web service, or the rows cached in a local
 * feed database when there is no network. Each online load has two asynchronous steps:
 * setMySoalAuthToken exchanges the stored session token for a second token, and getDataSet then
 * runs GetMySoalInbox for the current page. The inbox parser fills mySoalMail, saves each item to
 * the database, sorts the list and rebuilds the view through populateList. The fields page, paging
 * and nextPage are shared by the refresh and load-more listeners and the parser, which overwrites
 * them from the server's paging object.
 */
package com.quanomex.dashboarda.fragment;

import android.accounts.NetworkErrorException;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanomex.dashboarda.MySoalCompose;
import com.quanomex.dashboarda.MySoal_Details;
import com.quanomex.dashboarda.OnTaskCompleted;
import com.quanomex.dashboarda.R;
import com.quanomex.dashboarda.adapter.MySoalRVAdapter;
import com.quanomex.dashboarda.database.DBSoalFeedHelper;
import com.quanomex.dashboarda.function.CustomProgressDialog;
import com.quanomex.dashboarda.function.ErrorHandler;
import com.quanomex.dashboarda.model.MySoal;
import com.quanomex.dashboarda.utils.ErrorMessage;
import com.quanomex.dashboarda.utils.NetworkCheck;
import com.quanomex.dashboarda.utils.Webservice;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;
import com.marshalchen.ultimaterecyclerview.ui.floatingactionbutton.FloatingActionButton;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySoalFragment extends Fragment {
    private TextView txtNoSignal;
    private ImageView imgNoData;
    private android.app.ProgressDialog progressDialog;
    private NetworkCheck mNetworkCheck;
    private ErrorMessage mErrorMessage;
    private UltimateRecyclerView mRecyclerView;
    private MySoalRVAdapter mAdapter;
    /**
     * Backs the adapter. It is replaced by a new list on page 0 or on an offline load, and later
     * pages are appended to it. populateList builds the adapter over whichever list instance is
     * current at that moment.
     */
    private ArrayList<MySoal> mySoalMail = new ArrayList<>();
    private DBSoalFeedHelper dbSoalFeedHelper;
    /**
     * Session token read from shared preferences in onCreateView, or an empty string if none is
     * stored. It is the input to GetMySoalAuth, not the token sent to the inbox call.
     */
    private String token = "";
    private Webservice ws;
    private View inflateDialogView;
    private AlertDialog alertDialog;
    /**
     * Holds the response of the auth call; only its token field is set and used.
     */
    private MySoal mMysoal_token;
    /**
     * Page to request next. After a response it is set to the page the server reports.
     */
    private int page = 0;
    /**
     * Server's pageCount, used as the upper bound for page in the load-more listener.
     */
    private int paging = 0;
    /**
     * Server's nextPage flag. Load-more does nothing while it is false, and refresh sets it false
     * until the next response restores it.
     */
    private boolean nextPage = true;

    /**
     * Not static, so the caller needs an existing instance; it returns a new fragment with default
     * field values.
     */
    public MySoalFragment newInstance() {
        return new MySoalFragment();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mykomuniti_main, container, false);

        // Locks the hosting activity to portrait, which also applies to the other screens that
        // activity shows.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must be read before the first setMySoalAuthToken call below, since that call sends this
        // value.
        token = getActivity().getSharedPreferences(getString(R.string.sessionString), Context.MODE_PRIVATE).getString("token", "");
        mNetworkCheck = new NetworkCheck(getActivity());
        mErrorMessage = new ErrorMessage(getActivity());
        ws = new Webservice(getActivity());
        dbSoalFeedHelper = new DBSoalFeedHelper(getActivity());
        txtNoSignal = (TextView) v.findViewById(R.id.txtNoSignal);
        imgNoData = (ImageView) v.findViewById(R.id.imgNoData);
        mRecyclerView = (UltimateRecyclerView) v.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        ImageView imageview = (ImageView) v.findViewById(R.id.quiz_banner);
        imageview.setVisibility(View.GONE);
        FloatingActionButton mFloatingActionButton = (FloatingActionButton) v.findViewById(R.id.fab);
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), MySoalCompose.class));
            }
        });

        // Online, the two-step fetch starts. Offline, cached feeds are shown only if the database
        // exists and has rows. An existing but empty database shows a toast, and a missing
        // database shows nothing at all.
        try {
            if (mNetworkCheck.isNetworkConnected()) {
                setMySoalAuthToken();
            } else {
                if (dbSoalFeedHelper.doesDatabaseExist(getActivity())) {
                    if (!dbSoalFeedHelper.getFeeds().isEmpty()) {
                        Log.d("Activity", "dbSoalFeedHelper: " + dbSoalFeedHelper.getFeeds());
                        if (dbSoalFeedHelper.getFeeds().size() > 0) {
                            mySoalMail = dbSoalFeedHelper.getFeeds();
                            populateList();
                        }// end of checking array size
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.error_no_record_found) + " and " + getString(R.string.error_technical_issue), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            // These are only logged; the view is still returned with its listeners attached.
            e.printStackTrace();
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (NetworkErrorException e) {
            e.printStackTrace();
        }


        // pull to refresh
        mRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting page to 0 makes the parser start a new list instead of
                        // appending. Clearing nextPage blocks load-more until the response sets it
                        // again.
                        page = 0;
                        nextPage = false;
                        setMySoalAuthToken();
                        // mAdapter is only assigned in populateList, so a refresh that fires
                        // before any list has been built has nothing to notify.
                        if (mAdapter != null) mAdapter.notifyDataSetChanged();
                    }
                }, 1000);
            }
        });

        mRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: with paging 3 and page 3, page becomes 4 and is clamped back to
                        // 3, so page 3 is requested again. Before the first response, paging is 0,
                        // so a load-more turns page 1 back into 0.
                        if (nextPage) {
                            page++;
                            Log.d("MySoalFragment", "page: " + page);
                            if (page > paging) {
                                page = paging;
                            }
                            setMySoalAuthToken();
                        }

                    }
                }, 1000);
            }
        });

        return v;
    }

    /**
     * Runs the token exchange on a background thread and passes the raw response string to the
     * callback on the main thread.
     */
    private class GetMySoalAuth extends AsyncTask<String, Void, String> {

        private OnTaskCompleted onTaskCompleted;

        GetMySoalAuth(OnTaskCompleted onTaskCompleted) {
            this.onTaskCompleted = onTaskCompleted;
        }


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String tokenData = "";

            String _token = params[0];

            try {
                // Any exception leaves the result as an empty string. The callback then fails to
                // parse it as JSON and stops without fetching the inbox.
                tokenData = ws.setMySoalAuthToken(_token);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return tokenData;
        }

        @Override
        protected void onPostExecute(String result) {
            onTaskCompleted.onCompleted(result);
        }

        @Override
        protected void onCancelled() {
            cancel(true);

        }
    }

    /**
     * Fetches one inbox page, with a loading dialog that is shown before the request and dismissed
     * in onPostExecute or onCancelled.
     */
    private class GetMySoalInbox extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            CustomProgressDialog.showLoading(getActivity());
        }

        @Override
        protected String doInBackground(String... params) {
            String mySoalsData = "";

            String _token = params[0];
            // This local page hides the field of the same name. It is the field's value at execute
            // time, passed as a string by getDataSet.
            int page = Integer.parseInt(params[1]);

            try {
                // A failed request returns an empty string, which the length check below treats as
                // no data.
                mySoalsData = ws.getMySoalPetiMasuk(_token, page);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return mySoalsData;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    if (result.length() > 0) {
                        // Page 0 (first load, refresh) starts a new list; load-more pages are
                        // added to it. The field page still holds the requested page here.
                        if (page == 0) mySoalMail = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(result);
                        System.out.println("success: " + !jsonObject.isNull("mail"));
                        if (!jsonObject.isNull("mail")) {
                            JSONArray jArray = jsonObject.getJSONArray("mail");
                            // A present "mail" key requires a "paging" array with at least one
                            // object, otherwise a JSONException skips the rest of this method up
                            // to the catch, which only dismisses the progress dialog.
                            JSONArray jsonPaging = jsonObject.getJSONArray("paging");
                            JSONObject jObject = jsonPaging.getJSONObject(0);

                            // These three overwrite the shared fields. Example: page 2, nextPage
                            // false and pageCount 2 leave page at 2 and stop further load-more
                            // requests.
                            page = jObject.getInt("page");
                            nextPage = jObject.getBoolean("nextPage");
                            paging = jObject.getInt("pageCount");

                            Log.d("MySoalFragment", "page dataset: " + page);

                            if (jArray != null) {
                                if (jArray.length() > 0) {
                                    for (int i = 0; i < jArray.length(); i++) {
                                        MySoal mMySoal = new MySoal();
                                        JSONObject jMail = jArray.getJSONObject(i);
                                        // id and user_id are read as strings and parsed, so they
                                        // must hold decimal digits. A NumberFormatException is not
                                        // a JSONException, so the catch below does not handle it.
                                        mMySoal.mail.id = Long.parseLong(jMail.getString("id"));
                                        mMySoal.mail.user_id = Long.parseLong(jMail.getString("user_id"));
                                        mMySoal.mail.title = jMail.getString("title");
                                        mMySoal.mail.summary = jMail.getString("summary");
                                        mMySoal.mail.content = jMail.getString("content");
                                        mMySoal.mail.created = jMail.getString("created");
                                        mMySoal.mail.category = jMail.getString("category");
                                        mMySoal.mail.folders = jMail.getString("folders");
                                        mMySoal.mail.ori_date = jMail.getString("ori_date");
                                        mMySoal.mail.ori_time = jMail.getString("ori_time");
                                        mMySoal.mail.time = jMail.getString("time");
                                        mMySoal.mail.email = jMail.getString("email");
                                        mMySoal.mail.sender = jMail.getString("sender");
                                        mMySoal.mail.date = jMail.getString("date");
                                        mMySoal.mail.comment = jMail.getInt("comment");
                                        mMySoal.mail.author = jMail.getString("author");

                                        mySoalMail.add(mMySoal);

                                        // Every parsed item is written to the feed database, which
                                        // is the source the offline path in onCreateView reads.
                                        dbSoalFeedHelper.saveFeed(mMySoal);
                                    }
                                } else {
                                    // An empty mail array shows the no-record view, but the code
                                    // still sorts and rebuilds the list that is already held.
                                    ErrorHandler.displayNoRecord(txtNoSignal, imgNoData);
                                }
                            } else {
                                ErrorHandler.displayNoRecord(txtNoSignal, imgNoData);
                            }
                        } else {
                            ErrorHandler.displayNoRecord(txtNoSignal, imgNoData);
                        }

                        // Sorts the whole list, earlier pages included, by comparing date strings
                        // in reverse. The result is newest first only if the date format sorts
                        // that way as text.
                        Collections.sort(mySoalMail, new Comparator<MySoal>() {
                            public int compare(MySoal d1, MySoal d2) {
                                return d2.mail.date.compareTo(d1.mail.date);
                            }
                        });


                        // Each page rebuilds the adapter over the full list rather than notifying
                        // the existing one.
                        populateList();
                    }
                } else {
                    // The null case gets the no-record view, while an empty string skips straight
                    // to dismissing the dialog.
                    ErrorHandler.displayNoRecord(txtNoSignal, imgNoData);
                }
                // An empty string result leaves the list untouched; a parse failure dismisses the
                // dialog in the catch below.
                CustomProgressDialog.dismissLoading();
            } catch (JSONException e) {
                e.printStackTrace();
                CustomProgressDialog.dismissLoading();
            }
        }

        @Override
        protected void onCancelled() {
            // Without this dismissal, a cancelled fetch would leave the loading dialog shown by
            // onPreExecute on screen.
            CustomProgressDialog.dismissLoading();
            cancel(true);
        }

    }

    /**
     * First step of every online load. The callback receives the auth response on the main thread
     * and passes the parsed token to getDataSet, so the inbox request always waits for this
     * response.
     */
    private void setMySoalAuthToken() {
        try {
            if (mNetworkCheck.isNetworkConnected()) {
                new GetMySoalAuth(new OnTaskCompleted() {
                    @Override
                    public void onCompleted(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            mMysoal_token = new MySoal();
                            // A missing "token" key throws a JSONException, which is caught below,
                            // so no inbox request is made.
                            mMysoal_token.token = jsonObject.getString("token");
                            // A present but empty token is reported with a toast instead of being
                            // sent to the inbox call.
                            if (mMysoal_token.token.length() != 0) {
                                getDataSet(mMysoal_token.token);
                            } else {
                                try {
                                    mErrorMessage.showToast("Invalid token", "Long");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }).execute(token);
            } else {
                // Offline, only a toast is shown, and page and nextPage keep any values a refresh
                // or load-more just set.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        try {
                            mErrorMessage.showToast("Error: No Internet Connection. Please try again.", "Long");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second step. It sends the token from the auth response and the current page field to
     * GetMySoalInbox.
     */
    private void getDataSet(final String _token) {
        try {
            if (mNetworkCheck.isNetworkConnected()) {
                new GetMySoalInbox().execute(_token, String.valueOf(page));
            } else {
                // populateList assigns mAdapter whenever mySoalMail is non-null, and the next line
                // relies on that assignment.
                populateList();

                mAdapter.notifyDataSetChanged();

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            mErrorMessage.showToast("Error: No Internet Connection. Please try again.", "Long");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call creates a new adapter, layout manager and divider over mySoalMail, sets the
     * load-more footer and attaches a click handler. It is called after every load.
     */
    private void populateList() {
        try {

            if (mySoalMail != null) {
                mAdapter = new MySoalRVAdapter(getActivity(), mySoalMail);
                final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                mRecyclerView.setLayoutManager(mLayoutManager);

                DividerItemDecoration itemDecoration = new DividerItemDecoration(
                        mRecyclerView.getContext(), mLayoutManager.getOrientation());
                mRecyclerView.addItemDecoration(itemDecoration);
                mRecyclerView.setLoadMoreView(R.layout.custom_bottom_progressbar);
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.setOnItemClickListener(new MySoalRVAdapter.ClickListener() {

                    @Override
                    public void onItemClick(int position, View v) {
                        // The item is looked up through the adapter, so position refers to the
                        // adapter's list.
                        MySoal item = mAdapter.getItem(position);
                        Intent i = new Intent(getActivity(), MySoal_Details.class);
                        i.putExtra("title", item.mail.title);
                        i.putExtra("content", item.mail.content);
                        i.putExtra("dateTime", item.mail.created);
                        i.putExtra("createdBy", item.mail.sender);
                        // Every item opened from this list is sent to the details screen with the
                        // fixed type "Me".
                        i.putExtra("msg_type", "Me");
                        startActivity(i);
                    }
                });
            }

        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
