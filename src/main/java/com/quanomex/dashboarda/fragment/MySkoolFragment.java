/*
 * Shows a paged, pull-to-refresh list of school inbox items and opens one in a detail screen when
 * tapped. When the view is created, the session token is read from shared preferences. If the
 * device is online, GetMySkoolToken exchanges that token for an inbox token, and GetMySkoolInbox
 * then fetches one page, appends its rows to listData, saves each row to the local feed database,
 * sorts the list and rebuilds the adapter. If the device is offline, feeds already cached by
 * DBSkoolFeedHelper are shown instead. The fields page, paging and nextPage carry paging state
 * between pulls and server responses.
 */
package com.quanomex.dashboarda.fragment;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.quanomex.dashboarda.MySkool_Details;
import com.quanomex.dashboarda.OnTaskCompleted;
import com.quanomex.dashboarda.R;
import com.quanomex.dashboarda.adapter.MySkoolRVAdapter;
import com.quanomex.dashboarda.database.DBSkoolFeedHelper;
import com.quanomex.dashboarda.function.CustomProgressDialog;
import com.quanomex.dashboarda.function.ErrorHandler;
import com.quanomex.dashboarda.model.MySkool;
import com.quanomex.dashboarda.utils.ErrorMessage;
import com.quanomex.dashboarda.utils.NetworkCheck;
import com.quanomex.dashboarda.utils.Webservice;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network fetch runs in two steps: first the auth token request, then the inbox request,
 * which needs the token the first step returns.
 */
public class MySkoolFragment extends Fragment {
    public static MySkoolFragment newInstance() {
        MySkoolFragment fragment = new MySkoolFragment();
        return fragment;
    }

    /**
     * Session token from shared preferences, sent to the auth endpoint; it stays empty when none
     * is stored.
     */
    private String token = "";
    private DBSkoolFeedHelper dbSkoolFeedHelper;
    /**
     * Holds the inbox token parsed from the latest auth response.
     */
    private MySkool mMySkool_token;
    private Webservice ws;
    private NetworkCheck mNetworkCheck;
    private ErrorMessage mErrorMessage;
    /**
     * Page index to request next; when it is 0 as a response arrives, listData is cleared before
     * the new rows are added.
     */
    private int page = 0;
    /**
     * pageCount from the last response, used as the upper bound when pulling up.
     */
    private int paging = 0;
    /**
     * Server's nextPage flag; while it is false, pulling up fetches nothing.
     */
    private boolean nextPage = true;

    //Views
    private PullToRefreshRecyclerView mRecyclerView;
    /**
     * The plain MySkoolRVAdapter, kept so clicks can look up items; the RecyclerView itself shows
     * it wrapped in animation adapters.
     */
    private RecyclerView.Adapter mAdapter;

    private TextView txtNoSignal;
    private ImageView imgNoData;
    /**
     * Rows shared by the offline database load, the network parsing and the adapter.
     */
    private ArrayList<MySkool> listData = new ArrayList<>();

    public MySkoolFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.myskool_main, container, false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (getActivity() != null) {
            SharedPreferences session = getActivity().getSharedPreferences(getString(R.string.sessionString), Context.MODE_PRIVATE);
            token = session.getString("token", "");

            mNetworkCheck = new NetworkCheck(getActivity());
            mErrorMessage = new ErrorMessage(getActivity());
            dbSkoolFeedHelper = new DBSkoolFeedHelper(getActivity());
            ws = new Webservice(getActivity());

            txtNoSignal = (TextView) view.findViewById(R.id.txtNoSignal);
            imgNoData = (ImageView) view.findViewById(R.id.imgNoData);

            // Get a handle to the RecyclerView.
            mRecyclerView = (PullToRefreshRecyclerView) view.findViewById(R.id.my_recycler_view);

            // Items are presented in a vertical linear list; pulling works at both ends
            mRecyclerView.setHasFixedSize(true);
            // BOTH turns on the pull-down and the pull-up callbacks below.
            mRecyclerView.setMode(PullToRefreshBase.Mode.BOTH);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(layoutManager);

            mRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                    // A pull-down restarts at page 0 and blocks pull-up until a response sets
                    // nextPage again.
                    page = 0;
                    nextPage = false;
                    setMySkoolAuthToken();

                    // The refresh indicator is closed at once because the fetch runs
                    // asynchronously, so the spinner never waits for the data.
                    if (mRecyclerView.isRefreshing()) {
                        mRecyclerView.onRefreshComplete();
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                    // The next page is fetched only while the server reported more pages, and it
                    // is clamped to pageCount.
                    if (nextPage) {
                        // Example: page 2 and paging 3 request page 3; at page 3, the increment
                        // gives 4, which is clamped back to 3, so the last page is requested
                        // again.
                        page++;
                        Log.d("MySkoolFragment", "page: "+page);
                        if(page > paging){
                            page = paging;
                        }
                        setMySkoolAuthToken();
                    }

                    if (mRecyclerView.isRefreshing()) {
                        mRecyclerView.onRefreshComplete();
                    }
                }


            });

            // Online loads come from the network; offline, cached feeds are shown only if the
            // database exists and holds at least one row.
            try {
                if (mNetworkCheck.isNetworkConnected()) {
                    setMySkoolAuthToken();
                } else if (dbSkoolFeedHelper.doesDatabaseExist(getActivity())) {
                    Log.d("Activity", "dbSoalFeedHelper: " + dbSkoolFeedHelper.getFeeds());
                    if (dbSkoolFeedHelper.getFeeds().size() > 0) {
                        listData = dbSkoolFeedHelper.getFeeds();
                        populateList();
                    }
                }

            } catch (SocketTimeoutException | SocketException | NetworkErrorException e) {
                // Exceptions from the connectivity check are only logged, which leaves the view
                // empty.
                e.printStackTrace();
            }
        }

        return view;
    }

    /**
     * Each call requests a fresh auth token before loading the inbox for the current page.
     */
    private void setMySkoolAuthToken() {
        try {
            if (mNetworkCheck.isNetworkConnected()) {
                new GetMySkoolToken(new OnTaskCompleted() {
                    @Override
                    public void onCompleted(String value) {
                        // An empty value, which is what the task returns after any request
                        // failure, ends the chain without a message.
                        if (!TextUtils.isEmpty(value)) {
                            try {
                                JSONObject jsonObject = new JSONObject(value);
                                mMySkool_token = new MySkool();
                                mMySkool_token.token = jsonObject.getString("token");

                                // An empty token shows a toast and skips the inbox request.
                                if (mMySkool_token.token.length() != 0) {
                                    getDataSet(mMySkool_token.token);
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
                    }
                }).execute(token, String.valueOf(page));
            } else {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mErrorMessage.showToast("Error: No Internet Connection. Please try again.", "Long");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (NetworkErrorException e) {
            e.printStackTrace();
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getDataSet(String mySkoolToken) {
        try {
            if (mNetworkCheck.isNetworkConnected()) {
                new GetMySkoolInbox().execute(mySkoolToken, String.valueOf(page));
            } else {
                // Offline, the list already held in listData is shown again instead of fetching.
                populateList();
                mAdapter.notifyDataSetChanged();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mErrorMessage.showToast("Error: No Internet Connection. Please try again.", "Long");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a new adapter around listData on every call, so each refresh replaces the whole
     * adapter rather than notifying the old one.
     */
    private void populateList() {
        try {
            if (listData != null) {
                mAdapter = new MySkoolRVAdapter(getActivity(), listData);
                mRecyclerView.setAdapter(mAdapter);

                // The plain adapter is wrapped in an alpha animation and then a scale animation;
                // setFirstOnly limits the animation to each item's first appearance.
                AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(mAdapter);
                ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
                scaleAdapter.setFirstOnly(true);
                scaleAdapter.setInterpolator(new OvershootInterpolator());
                mRecyclerView.setAdapter(scaleAdapter);

                ((MySkoolRVAdapter) mAdapter).setOnItemClickListener(new MySkoolRVAdapter.ClickListener() {
                    @Override
                    public void onItemClick(int position, View v) {
                        MySkool mySkool = ((MySkoolRVAdapter) mAdapter).getItem(position);
                        Intent intent = new Intent(getActivity(), MySkool_Details.class);
                        // The detail screen receives the item's fields as separate string extras,
                        // with msg_type fixed to "Me".
                        intent.putExtra("title", mySkool.data.title);
                        intent.putExtra("content", mySkool.data.content);
                        intent.putExtra("dateTime", mySkool.data.created);
                        intent.putExtra("createdBy", mySkool.data.creator);
                        intent.putExtra("msg_type", "Me");
                        if (getActivity() != null){
                            getActivity().startActivity(intent);
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the loading dialog, calls the auth endpoint on a background thread with the session
     * token in params[0], and passes the raw response to the callback on the UI thread.
     */
    public class GetMySkoolToken extends AsyncTask<String, Void, String> {

        private OnTaskCompleted onTaskCompleted;

        GetMySkoolToken(OnTaskCompleted onTaskCompleted) {
            this.onTaskCompleted = onTaskCompleted;
        }

        @Override
        protected void onPreExecute() {
            CustomProgressDialog.showLoading(getActivity());
        }

        @Override
        protected String doInBackground(String... params) {
            String sessionToken = params[0];
            String response = "";
            try {
                // Any exception from the web call becomes an empty string, which the callback
                // treats as nothing to do.
                response = ws.setMySkoolAuthToken(getString(R.string.apiMySkoolAuth), sessionToken);
            } catch (Exception e) {
                response = "";
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            // The dialog is dismissed before the callback runs, so the inbox request that follows
            // shows no dialog.
            CustomProgressDialog.dismissLoading();
            onTaskCompleted.onCompleted(s);
        }

        @Override
        protected void onCancelled() {
            CustomProgressDialog.dismissLoading();
            cancel(true);
        }
    }


    /**
     * Fetches one inbox page with the given token and merges the rows into listData; unlike the
     * token task, it shows no progress dialog.
     */
    private class GetMySkoolInbox extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String token = params[0];
            // This local page is parsed from the string argument and hides the fragment's page
            // field; onPostExecute reads the field instead.
            int page = Integer.parseInt(params[1]);

            String response = "";
            try {
                response = ws.getMySkoolPetiMasuk(getString(R.string.apiMySkoolPetiMasuk), token, page);
            } catch (Exception e) {
                response = "";
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            // A failed request gives an empty string, which makes the JSON parse throw; the
            // exception is logged and listData is left as it was.
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);

                    JSONArray jArrayMySkool = jsonObject.getJSONArray("data");
                    JSONArray pagingArray = jsonObject.getJSONArray("paging");
                    // Only the first element of the paging array is read.
                    JSONObject pagingObject = pagingArray.getJSONObject(0);
                    // A page 0 request (first load, pull-down) starts the list afresh.
                    if (page == 0) listData.clear();
                    // The server-reported page replaces the local counter, so the next pull-up
                    // counts up from the server's value.
                    page = pagingObject.getInt("page");
                    nextPage = pagingObject.getBoolean("nextPage");
                    paging = pagingObject.getInt("pageCount");
                    Log.d("MySkoolFragment", "page dataset: "+page);

                    if (jArrayMySkool.length() > 0) { // check if jArrayMySkool has values
                        for (int i = 0; i < jArrayMySkool.length(); i++) {
                            JSONObject objectMySkool = jArrayMySkool.getJSONObject(i);

                            MySkool mSkool = new MySkool();
                            // The id comes as a string and is parsed to a long.
                            mSkool.data.id = Long.parseLong(objectMySkool.getString("id"));
                            mSkool.data.content = objectMySkool.getString("content");
                            mSkool.data.text = objectMySkool.getString("text");
                            mSkool.data.readmore = objectMySkool.getBoolean("readmore");
                            mSkool.data.title = objectMySkool.getString("title");
                            mSkool.data.created = objectMySkool.getString("created");
                            mSkool.data.creator = objectMySkool.getString("creator");
                            mSkool.data.school = objectMySkool.getString("school");

                            // New rows are appended to listData; a pull-down cleared it above.
                            listData.add(mSkool);
                            // Each parsed row is also stored in the local database, which the
                            // offline branch reads on a later launch.
                            dbSkoolFeedHelper.saveFeed(mSkool);
                        }

                        // The created strings are compared as text in reverse order; with a
                        // year-first format such as yyyy-MM-dd HH:mm:ss, this puts the newest rows
                        // first.
                        Collections.sort(listData, new Comparator<MySkool>() {
                            @Override
                            public int compare(MySkool skool1, MySkool skool2) {
                                return skool2.data.created.compareTo(skool1.data.created);
                            }
                        });
                        // The adapter is rebuilt only when the page had rows; an empty page shows
                        // the no-record view instead.
                        populateList();
                    } else {
                        ErrorHandler.displayNoRecord(txtNoSignal, imgNoData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        protected void onCancelled() {
            cancel(true);
        }
    }

}
