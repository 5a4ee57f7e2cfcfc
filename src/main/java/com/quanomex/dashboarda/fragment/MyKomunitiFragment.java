/*
 * Shows a paged community feed that mixes user posts and admin posts, and a quiz banner whose
 * click depends on whether the user has accepted the terms. onCreateView reads the session token
 * and starts a terms-status check. It then loads the first page from the web service, or shows
 * rows cached in the local database when offline. Pull-to-refresh resets paging and reloads, and
 * load-more asks for the page in nextPage. Four inner AsyncTask classes call the web service in
 * the background and pass the raw response string to an OnTaskCompleted callback on the UI thread.
 * Those callbacks share the fragment's lists, nextPage, isFromDB, isAgreed and mAdapter.
 */
package com.quanomex.dashboarda.fragment;

import android.accounts.NetworkErrorException;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanomex.dashboarda.MyKomunitiCompose;
import com.quanomex.dashboarda.MyKomuniti_Details;
import com.quanomex.dashboarda.OnTaskCompleted;
import com.quanomex.dashboarda.QuizActivity;
import com.quanomex.dashboarda.R;
import com.quanomex.dashboarda.adapter.MyKomunitiRVAdapter;
import com.quanomex.dashboarda.database.DBKomunitiFeedHelper;
import com.quanomex.dashboarda.database.DBUserInfoAdminHelper;
import com.quanomex.dashboarda.database.DBUserInfoHelper;
import com.quanomex.dashboarda.function.CustomProgressDialog;
import com.quanomex.dashboarda.model.MyKomunitiFeed;
import com.quanomex.dashboarda.model.UserInfo;
import com.quanomex.dashboarda.utils.ErrorMessage;
import com.quanomex.dashboarda.utils.NetworkCheck;
import com.quanomex.dashboarda.utils.Webservice;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.layoutmanagers.ScrollSmoothLineaerLayoutManager;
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

/**
 * All state lives in fields so that the async callbacks, the refresh and load-more listeners and
 * the click handlers can change the same lists and flags after onCreateView has returned.
 */
public class MyKomunitiFragment extends Fragment {
    /**
     * feedList backs the adapter that populateList builds, and each fetched page is appended to
     * it. feedUser and feedAdmin only collect parsed rows by source. feedCombined backs the
     * cached-rows adapter, and populateFromDB replaces its reference.
     */
    private ArrayList<MyKomunitiFeed> feedUser = new ArrayList<MyKomunitiFeed>(), feedAdmin = new ArrayList<MyKomunitiFeed>(), feedCombined = new ArrayList<MyKomunitiFeed>(), feedList = new ArrayList<MyKomunitiFeed>();
    private MyKomunitiRVAdapter mAdapter;
    private UltimateRecyclerView mRecyclerView;
    private ScrollSmoothLineaerLayoutManager mLayoutManager;
    private ImageView imgNoData, imgQuizBanner;
    private TextView txtNoSignal;

    /**
     * The token is read once in onCreateView and sent with every request. phoneNumber is filled
     * from the terms dialog just before submitAgreeTnc runs.
     */
    private String token = "", phoneNumber = "";
    /**
     * Page number that the next GetKomunitiFeed requests. It starts at 1, moves to current_page +
     * 1 after each response that has more pages, and goes back to 1 on refresh.
     */
    private int nextPage = 1;
    private boolean isLastPage = false;

    private NetworkCheck mNetworkCheck;
    private ErrorMessage mErrorMessage;
    private Webservice ws;

    /**
     * isFromDB is true while the list shows cached database rows. isAgreed decides whether a
     * banner tap opens the terms dialog or the quiz.
     */
    private boolean isFromDB = false, isAgreed = false;

    private DBKomunitiFeedHelper dbKomunitiFeedHelper;
    private DBUserInfoHelper dbUserInfoHelper;
    private DBUserInfoAdminHelper dbUserInfoAdminHelper;

    /**
     * Android recreates fragments through a public no-argument constructor, so this one has to
     * stay.
     */
    public MyKomunitiFragment() {
    }

    /**
     * Returns a fresh fragment with no arguments; nothing from the receiver is carried over.
     */
    public MyKomunitiFragment newInstance() {
        return new MyKomunitiFragment();
    }

    /**
     * Builds the view and wires its listeners. It starts the terms check, then either fetches page
     * nextPage and binds the adapter at once, or falls back to the cached rows when there is no
     * connection.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mykomuniti_main, container, false);
        // Locks the hosting activity to portrait while this fragment's view is created.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Without this call onPrepareOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);

        // If no token is stored, the empty default is sent to every request.
        SharedPreferences sessionPref = getActivity().getSharedPreferences(getString(R.string.sessionString), Context.MODE_PRIVATE);
        token = sessionPref.getString("token", "");
        mNetworkCheck = new NetworkCheck(getActivity());
        mErrorMessage = new ErrorMessage(getActivity());
        ws = new Webservice(getActivity());

        imgQuizBanner = (ImageView) rootView.findViewById(R.id.quiz_banner);

        dbKomunitiFeedHelper = new DBKomunitiFeedHelper(getActivity());
        dbUserInfoHelper = new DBUserInfoHelper(getActivity());
        dbUserInfoAdminHelper = new DBUserInfoAdminHelper(getActivity());

        mRecyclerView = (UltimateRecyclerView) rootView.findViewById(R.id.my_recycler_view);
        // The list's own size is fixed, so added rows do not force it to measure its layout again.
        mRecyclerView.setHasFixedSize(true);

        txtNoSignal = (TextView) rootView.findViewById(R.id.txtNoSignal);
        imgNoData = (ImageView) rootView.findViewById(R.id.imgNoData);

        try {
            // If there is no connection the check is skipped, isAgreed stays false and the banner
            // keeps its layout visibility until onResume's quiz check. Network exceptions from the
            // check are only logged.
            if (mNetworkCheck.isNetworkConnected()) {
                // The request runs off the UI thread and the callback sets the terms-agreement
                // flag. Tasks finish in the order they are started, so the flag is known before
                // the quiz check started in onResume can show the (hidden) banner.
                new GetVerifyTncStatus(new OnTaskCompleted() {
                    @Override
                    public void onCompleted(String mResponse) {
                        try {
                            // doInBackground returns an empty string when the call throws, so that
                            // case reaches the JSON parse below and ends in a logged
                            // JSONException. Only a null from the web service hides the banner
                            // here.
                            if (mResponse != null) {
                                JSONObject mJsonObject = new JSONObject(mResponse);

                                // Any positive status counts as agreed. A missing or non-integer
                                // "status" throws JSONException and leaves isAgreed false.
                                isAgreed = (mJsonObject.getInt("status") > 0);
                                checkQuizes();
                            } else {
                                imgQuizBanner.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).execute();
            }
        } catch (SocketException | SocketTimeoutException | NetworkErrorException e) {
            e.printStackTrace();
        }

        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the compose screen. The feed is not reloaded on return; new posts appear
                // after a refresh.
                Intent intent = new Intent(getActivity(), MyKomunitiCompose.class);
                startActivity(intent);
            }
        });

        imgQuizBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who has not agreed must give a phone number and tick the box first; a
                // user who has agreed goes straight to the quiz.
                if (!isAgreed) {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(R.layout.alert_dialog_tnc);

                    final EditText etPhoneNumber = (EditText) dialog.findViewById(R.id.etPhoneNumber);

                    TextView txtTnc = (TextView) dialog.findViewById(R.id.txtTnc);

                    // Opens the terms page in whatever app handles ACTION_VIEW for that URI.
                    txtTnc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri tncUrl = Uri.parse("http://portal.example/api/promo/TnC/term-and-condition");
                            Intent intent = new Intent(Intent.ACTION_VIEW, tncUrl);
                            startActivity(intent);
                        }
                    });

                    final CheckBox chkAgree = (CheckBox) dialog.findViewById(R.id.chkAgree);

                    Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty phone field shows an inline error. A filled field with the
                            // box unticked does nothing and leaves the dialog open.
                            if (etPhoneNumber.getText().toString().length() > 0) {
                                if (chkAgree.isChecked()) {
                                    // Guards against a second tap acting after the dialog has
                                    // already been dismissed.
                                    if (dialog.isShowing()) {
                                        // Stored before submitAgreeTnc because PostAgreeTnc takes
                                        // the number when it is constructed.
                                        phoneNumber = etPhoneNumber.getText().toString();

                                        submitAgreeTnc();

                                        dialog.dismiss();
                                    }
                                }
                            } else etPhoneNumber.setError("Sila isi no telefon untuk teruskan");
                        }
                    });

                    dialog.show();

                } else {
                    // isAgreed is set either by the status check or by a successful PostAgreeTnc,
                    // so later taps skip the dialog.
                    startActivity(new Intent(getActivity(), QuizActivity.class));
                }
            }
        });

        try {
            if (mNetworkCheck.isNetworkConnected()) {
                // After an offline start filled the list from the database, or when the view is
                // made again over the rows an earlier view loaded, paging restarts at page 1 and
                // the lists are cleared so network pages are not appended to rows already shown.
                if (isFromDB || !feedList.isEmpty()) {
                    nextPage = 1;

                    feedUser.clear();
                    feedAdmin.clear();
                    feedCombined.clear();
                    feedList.clear();
                }

                // Cleared here because populateList binds the adapter right away; the first page's
                // callback then does not rebuild it.
                isFromDB = false;

                // getDataSet only starts the async fetch. populateList runs at once, so the
                // adapter already exists when the callback appends rows and calls
                // notifyDataSetChanged.
                getDataSet();

                populateList();

            } else {
                // Offline, the list shows cached rows and paging is not started; refresh or
                // load-more then shows the no-signal state until a connection returns.
                populateFromDB();
            }

        } catch (SocketTimeoutException | SocketException | NetworkErrorException e) {
            e.printStackTrace();
        }

        // A refresh waits one second, then checks the quiz again and reloads from page 1. The
        // adapter stays bound to feedList, so clearing the list and appending to it updates the
        // same rows on screen.
        mRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have been left during the delay.
                        if (!isAdded()) return;
                        checkQuizes();

                        // Must be reset before getDataSet because GetKomunitiFeed reads nextPage
                        // when its background work runs.
                        nextPage = 1;

                        feedUser.clear();
                        feedAdmin.clear();
                        feedCombined.clear();
                        feedList.clear();

                        getDataSet();
                    }
                }, 1000);
            }
        });

        // Load-more reuses the nextPage left by the last response and does not reset anything.
        // Once the last page arrives, disableLoadmore stops these calls.
        mRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have been left during the delay.
                        if (!isAdded()) return;
                        getDataSet();
                    }
                }, 1000);
            }
        });

        return rootView;
    }

    /**
     * Shows the banner only when status is positive and "data" is a non-empty array, and hides it
     * when the array is empty. A non-positive status leaves visibility as it was. An empty
     * response string throws JSONException, which is only logged.
     */
    private void checkQuizes() {
        // The quiz check runs off the UI thread; the callback settles the banner visibility.
        new CheckHasQuiz(new OnTaskCompleted() {
            @Override
            public void onCompleted(String mResponse) {
                try {
                    JSONObject jsonObject = new JSONObject(mResponse);
                    int status = jsonObject.getInt("status");

                    if (status > 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        if (jsonArray.length() > 0) {
                            imgQuizBanner.setVisibility(View.VISIBLE);
                        } else {
                            imgQuizBanner.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    /**
     * Hides the shared search action while this fragment is shown; the null check covers menus
     * without that item.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_search);
        if (null != item) {
            item.setVisible(false);
        }
    }

    /**
     * Sends the phone number held in phoneNumber with the token. Offline, it only shows a long
     * error toast.
     */
    private void submitAgreeTnc() {
        try {
            if (mNetworkCheck.isNetworkConnected()) {
                new PostAgreeTnc(new OnTaskCompleted() {
                    @Override
                    public void onCompleted(String result) {

                        // A null result ends here silently. An empty string from a failed call
                        // throws JSONException, which is only logged.
                        if (result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);

                                int status = jsonObject.getInt("status");

                                // Only a positive status records the agreement and opens the quiz;
                                // the server message in "data" is shown as a toast either way.
                                if (status > 0) {
                                    isAgreed = true;
                                    startActivity(new Intent(getActivity(), QuizActivity.class));
                                }

                                // The server's "data" text is shown as a toast for both success
                                // and failure. If "data" is missing, the JSONException skips the
                                // toast, but a positive status has already opened the quiz.
                                Toast.makeText(getActivity(), jsonObject.getString("data"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, phoneNumber).execute();
            } else {
                // getDataSet and this method run on the UI thread from their listeners, and
                // posting through runOnUiThread keeps the toast on that thread in any case.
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
        } catch (SocketTimeoutException | SocketException | NetworkErrorException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches page nextPage with 10 rows per page. The callback parses the user rows, then the
     * admin rows, saves each row and its author to the database helpers, appends them to feedList,
     * re-sorts the whole list and refreshes the adapter. Offline, it hides the list and shows the
     * no-signal view with a toast.
     */
    private void getDataSet() {
        try {
            if (mNetworkCheck.isNetworkConnected()) {
                Log.d("MyKomuniti", "nextPage: " + nextPage);

                new GetKomunitiFeed(new OnTaskCompleted() {
                    @Override
                    public void onCompleted(String result) {

                        // Holds only the paging numbers from the "user" block; no row data is
                        // stored in it.
                        MyKomunitiFeed mPager = new MyKomunitiFeed();

                        try {
                            if (result != null) {
                                JSONObject jsonObject = new JSONObject(result);
                                int status = jsonObject.getInt("status");

                                // A non-positive status shows the technical-issue toast and the
                                // no-record view, and feedList is left unchanged.
                                if (status > 0) {
                                    // After an offline start the list shows the cached rows (or
                                    // has no adapter), so the first page from the network brings
                                    // the adapter over feedList that populateList builds.
                                    if (isFromDB || mAdapter == null) {
                                        isFromDB = false;
                                        populateList();
                                    }

                                    JSONObject jsonObjectData = jsonObject.getJSONObject("data");

                                    JSONObject jsonObjectUser = jsonObjectData.getJSONObject("user");

                                    // All six paging keys are read with getInt, so a missing one
                                    // throws JSONException. Then no rows are added and
                                    // notifyDataSetChanged is not reached.
                                    mPager.total = jsonObjectUser.getInt("total");
                                    mPager.per_page = jsonObjectUser.getInt("per_page");
                                    mPager.current_page = jsonObjectUser.getInt("current_page");
                                    mPager.last_page = jsonObjectUser.getInt("last_page");
                                    mPager.from = jsonObjectUser.getInt("from");
                                    mPager.to = jsonObjectUser.getInt("to");

                                    int currentPage = mPager.current_page;

                                    // Only the user block's paging drives load-more. For example,
                                    // current_page 2 of last_page 5 sets nextPage to 3 and
                                    // re-enables load-more. Page 5 of 5 disables it and leaves
                                    // nextPage at its last value.
                                    if (currentPage < mPager.last_page) {
                                        nextPage = currentPage + 1;
                                        isLastPage = false;

                                        mRecyclerView.reenableLoadmore();
                                    } else {
                                        isLastPage = true;

                                        mRecyclerView.disableLoadmore();
                                    }

                                    // A missing "data" array throws JSONException before any row
                                    // of this page is added.
                                    JSONArray jsonArray = jsonObjectUser.getJSONArray("data");

                                    if (jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject mJsonObject = jsonArray.getJSONObject(i);
                                            MyKomunitiFeed mMyKomunitiFeed = new MyKomunitiFeed();

                                            // The author's details are nested under each post's
                                            // "user" object and are used both for the display name
                                            // and for the cached user record.
                                            JSONObject mJsonObjectUser = mJsonObject.getJSONObject("user");

                                            mMyKomunitiFeed.setId(mJsonObject.getLong("id"));
                                            mMyKomunitiFeed.setUser_id(mJsonObject.getLong("user_id"));
                                            mMyKomunitiFeed.setSite_id(mJsonObject.getLong("site_id"));
                                            mMyKomunitiFeed.setTitle(mJsonObject.getString("title"));
                                            mMyKomunitiFeed.setFull_name(mJsonObjectUser.getString("full_name"));
                                            mMyKomunitiFeed.setContent(mJsonObject.getString("content"));
                                            mMyKomunitiFeed.setExcerpt(mJsonObject.getString("excerpt"));
                                            mMyKomunitiFeed.setApproval(mJsonObject.getString("approval"));
                                            mMyKomunitiFeed.setCreated_at(mJsonObject.getString("created_at"));
                                            mMyKomunitiFeed.setUpdated_at(mJsonObject.getString("updated_at"));

                                            // Each user post goes into feedUser, the feed cache
                                            // and feedList. is_site is never set for these rows,
                                            // so it stays as the model's default.
                                            feedUser.add(mMyKomunitiFeed);

                                            // Rows are cached while the page is parsed; a
                                            // JSONException on a later row leaves the earlier ones
                                            // saved and added.
                                            dbKomunitiFeedHelper.saveFeed(mMyKomunitiFeed);

                                            // Authors are saved once per post, so an author with
                                            // several posts on the page is passed to saveUser
                                            // several times.
                                            UserInfo mUserInfo = new UserInfo();

                                            mUserInfo.user.ic_no = mJsonObjectUser.getString("ic_no");
                                            mUserInfo.user.gender_id = mJsonObjectUser.getString("gender_id");
                                            mUserInfo.user.occupation_id = mJsonObjectUser.getString("occupation_id");
                                            mUserInfo.user.email = mJsonObjectUser.getString("email");
                                            mUserInfo.user.full_name = mJsonObjectUser.getString("full_name");
                                            mUserInfo.user.verified = mJsonObjectUser.getString("verified");
                                            mUserInfo.user.email_verified = mJsonObjectUser.getString("email_verified");
                                            mUserInfo.user.is_admin = mJsonObjectUser.getString("is_admin");
                                            mUserInfo.user.is_volunteer = mJsonObjectUser.getString("is_volunteer");
                                            // optLong stores 0 when site_id is null, missing or
                                            // non-numeric, where the other fields would throw.
                                            mUserInfo.user.site_id = mJsonObjectUser.optLong("site_id");
                                            mUserInfo.user.poster_group_id = mJsonObjectUser.getString("poster_group_id");
                                            mUserInfo.user.poster_group_ownership = mJsonObjectUser.getString("poster_group_ownership");
                                            mUserInfo.user.remember_token = mJsonObjectUser.getString("remember_token");
                                            mUserInfo.user.created_at = mJsonObjectUser.getString("created_at");
                                            mUserInfo.user.updated_at = mJsonObjectUser.getString("updated_at");

                                            dbUserInfoHelper.saveUser(mUserInfo);

                                            feedList.add(mMyKomunitiFeed);
                                        }
                                    }

                                    // The "admin" object must be present or JSONException ends the
                                    // parse. Its "data" may be JSON null, which skips the admin
                                    // rows.
                                    JSONObject jsonObjectAdmin = jsonObjectData.getJSONObject("admin");

                                    if (!jsonObjectAdmin.isNull("data")) {
                                        JSONArray jsonArrayAdmin = jsonObjectAdmin.getJSONArray("data");

                                        if (jsonArrayAdmin.length() > 0) {
                                            for (int i = 0; i < jsonArrayAdmin.length(); i++) {
                                                JSONObject mJsonObjectAdmin = jsonArrayAdmin.getJSONObject(i);
                                                MyKomunitiFeed mMyKomunitiFeedAdmin = new MyKomunitiFeed();

                                                // Admin rows carry is_site, which the click
                                                // listeners use to pick the message type. They also
                                                // have no site_id, excerpt or approval.
                                                long id = mJsonObjectAdmin.getLong("id");
                                                long userId = mJsonObjectAdmin.getLong("user_id");
                                                mMyKomunitiFeedAdmin.is_site = mJsonObjectAdmin.getString("is_site");
                                                String title = mJsonObjectAdmin.getString("title");
                                                String content = mJsonObjectAdmin.getString("content");
                                                String createdAt = mJsonObjectAdmin.getString("created_at");
                                                String updatedAt = mJsonObjectAdmin.getString("updated_at");

                                                JSONObject mJsonObjectUserAdmin = mJsonObjectAdmin.getJSONObject("user");

                                                mJsonObjectUserAdmin.getString("email");
                                                // Admin authors have separate name fields, joined
                                                // with one space to fill the same full_name that
                                                // user rows use.
                                                String fullName = mJsonObjectUserAdmin.getString("first_name") + " " + mJsonObjectUserAdmin.getString("last_name");

                                                mMyKomunitiFeedAdmin.setId(id);
                                                mMyKomunitiFeedAdmin.setUser_id(userId);
                                                mMyKomunitiFeedAdmin.setFull_name(fullName);
                                                mMyKomunitiFeedAdmin.setTitle(title);
                                                mMyKomunitiFeedAdmin.setContent(content);
                                                mMyKomunitiFeedAdmin.setCreated_at(createdAt);
                                                mMyKomunitiFeedAdmin.setUpdated_at(updatedAt);

                                                // Admin rows are cached and appended to feedList in
                                                // the same way as user rows, so one list holds both
                                                // kinds before sorting.
                                                feedAdmin.add(mMyKomunitiFeedAdmin);

                                                dbKomunitiFeedHelper.saveFeed(mMyKomunitiFeedAdmin);

                                                UserInfo mUserInfoAdmin = new UserInfo();

                                                // id arrives as a string and is parsed to long; a
                                                // non-numeric value throws NumberFormatException,
                                                // which the JSONException catch does not cover. A
                                                // null or non-numeric site_id is stored as 0.
                                                mUserInfoAdmin.admin.id = Long.parseLong(mJsonObjectUserAdmin.getString("id"));
                                                mUserInfoAdmin.admin.email = mJsonObjectUserAdmin.getString("email");
                                                mUserInfoAdmin.admin.permissions = mJsonObjectUserAdmin.getString("permissions");
                                                mUserInfoAdmin.admin.activated = mJsonObjectUserAdmin.getString("activated");
                                                mUserInfoAdmin.admin.activation_code = mJsonObjectUserAdmin.getString("activation_code");
                                                mUserInfoAdmin.admin.activated_at = mJsonObjectUserAdmin.getString("activated_at");
                                                mUserInfoAdmin.admin.last_login = mJsonObjectUserAdmin.getString("last_login");
                                                mUserInfoAdmin.admin.persist_code = mJsonObjectUserAdmin.getString("persist_code");
                                                mUserInfoAdmin.admin.reset_password_code = mJsonObjectUserAdmin.getString("reset_password_code");
                                                mUserInfoAdmin.admin.first_name = mJsonObjectUserAdmin.getString("first_name");
                                                mUserInfoAdmin.admin.last_name = mJsonObjectUserAdmin.getString("last_name");
                                                mUserInfoAdmin.admin.site_id = mJsonObjectUserAdmin.optLong("site_id");
                                                mUserInfoAdmin.admin.region_id = mJsonObjectUserAdmin.getString("region_id");
                                                mUserInfoAdmin.admin.created_at = mJsonObjectUserAdmin.getString("created_at");
                                                mUserInfoAdmin.admin.updated_at = mJsonObjectUserAdmin.getString("updated_at");

                                                // Stored in the admin user table, apart from the
                                                // user-author table that user rows fill.
                                                dbUserInfoAdminHelper.saveUser(mUserInfoAdmin);

                                                feedList.add(mMyKomunitiFeedAdmin);
                                            }
                                        }
                                    }

                                    // newest first
                                    Collections.sort(feedList, new Comparator<MyKomunitiFeed>() {
                                        @Override
                                        public int compare(MyKomunitiFeed f2, MyKomunitiFeed f1) {
                                            // The parameters are swapped, so a later created_at
                                            // sorts first. This is a lexical string compare, so it
                                            // follows time order only when every created_at has
                                            // the same fixed-width, most-significant-first format.
                                            return f1.created_at.compareTo(f2.created_at);
                                        }
                                    });

                                    // mAdapter exists here because populateList has run earlier,
                                    // either in onCreateView or at the top of this callback.
                                    mAdapter.notifyDataSetChanged();

                                } else {
                                    Toast.makeText(getContext(), R.string.error_technical_issue, Toast.LENGTH_SHORT).show();

                                    txtNoSignal.setVisibility(View.VISIBLE);
                                    txtNoSignal.setText(getString(R.string.error_no_record_found));

                                    imgNoData.setVisibility(View.VISIBLE);
                                    imgNoData.setImageResource(R.drawable.no_signal_internet);
                                }
                            } else {
                                // A null result from the web service only shows a toast and leaves
                                // the list and paging as they were.
                                Toast.makeText(getActivity(), getString(R.string.error_technical_issue), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).execute();
            } else {
                // Hiding the list hides any cached rows too; populateList makes it visible again
                // when data is next loaded online.
                mRecyclerView.setVisibility(View.GONE);

                txtNoSignal.setVisibility(View.VISIBLE);
                txtNoSignal.setText(getString(R.string.error_no_record_found));

                imgNoData.setVisibility(View.VISIBLE);
                imgNoData.setImageResource(R.drawable.no_signal_internet);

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
        } catch (SocketTimeoutException | SocketException | NetworkErrorException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the quiz check on every return to this screen, so the banner follows quizzes added or
     * removed while the user was away.
     */
    @Override
    public void onResume() {
        super.onResume();

        checkQuizes();
    }

    /**
     * Shows cached feed rows when offline. It builds a separate adapter over feedCombined and sets
     * isFromDB, so that the next successful fetch swaps in the feedList adapter. If the database
     * is missing or empty, nothing is bound and isFromDB is false.
     */
    private void populateFromDB() {

        // Emptied first so an empty or missing database does not leave stale rows in this list.
        feedCombined.clear();

        if (dbKomunitiFeedHelper.doesDatabaseExist(getActivity())) {
            // getFeeds is called again for each branch test and once more to fill the list, so
            // each query runs separately.
            if (dbKomunitiFeedHelper.getFeeds().isEmpty()) {
                Log.i("Komuniti", "no sqlite record 0");

                isFromDB = false;
            } else if (dbKomunitiFeedHelper.getFeeds().size() > 0) {
                // The reference is replaced with the helper's list, so the adapter below is bound
                // to that new list and not to the one cleared above.
                feedCombined = dbKomunitiFeedHelper.getFeeds();

                isFromDB = true;

                // Cached rows are shown in the helper's order; only network pages are sorted here.
                mAdapter = new MyKomunitiRVAdapter(getActivity(), feedCombined);
                mLayoutManager = new ScrollSmoothLineaerLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false, 1000);

                mRecyclerView.setLayoutManager(mLayoutManager);
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), mLayoutManager.getOrientation());
                mRecyclerView.addItemDecoration(dividerItemDecoration);

                mRecyclerView.setLoadMoreView(R.layout.custom_bottom_progressbar);
                mRecyclerView.setAdapter(mAdapter);

                // Opens the detail screen with the tapped row's fields as intent extras.
                mAdapter.setOnItemClickListener(new MyKomunitiRVAdapter.ClickListener() {

                    @Override
                    public void onItemClick(int position, View v) {
                        MyKomunitiFeed item = mAdapter.getItem(position);

                        Intent intent = new Intent(getActivity(), MyKomuniti_Details.class);

                        // A null or empty is_site gives the first message type, so user rows and
                        // admin rows with an empty flag are shown alike.
                        if (item.is_site == null || item.is_site.isEmpty())
                            intent.putExtra("msg_type", "Awam");
                        else
                            intent.putExtra("msg_type", "Pentadbir");

                        intent.putExtra("title", item.title);
                        intent.putExtra("content", item.content);
                        intent.putExtra("dateTime", item.created_at);
                        intent.putExtra("createdBy", item.full_name);


                        startActivity(intent);
                    }
                });
            } else {
                Log.i("Komuniti", "no sqlite record 1");

                isFromDB = false;
            }
        } else {
            Log.i("Komuniti", "db not exist ");

            isFromDB = false;
        }
    }

    /**
     * Binds a fresh adapter over feedList and makes the list visible with load-more on. Both
     * onCreateView and the first network page after an offline start call it.
     */
    private void populateList() {
        mRecyclerView.setVisibility(View.VISIBLE);
        // Load-more is turned on here first; the response's paging then keeps or disables it.
        mRecyclerView.reenableLoadmore();

        // feedList is the same object that getDataSet appends to and refresh clears, so
        // notifyDataSetChanged on this adapter reflects those changes.
        mAdapter = new MyKomunitiRVAdapter(getActivity(), feedList);
        // Lets the adapter show the bottom progress view set just below while more pages are
        // loading.
        mAdapter.enableLoadMore();
        mLayoutManager = new ScrollSmoothLineaerLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false, 50000);

        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setLoadMoreView(R.layout.custom_bottom_progressbar);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new MyKomunitiRVAdapter.ClickListener() {

            @Override
            public void onItemClick(int position, View v) {
                if (mAdapter != null) {
                    MyKomunitiFeed item = mAdapter.getItem(position);

                    Intent intent = new Intent(getActivity(), MyKomuniti_Details.class);

                    // Here only a null is_site gives the first message type, so an admin row whose
                    // is_site is an empty string gets the second type, unlike in the cached-list
                    // listener.
                    if (item.is_site == null)
                        intent.putExtra("msg_type", "Awam");
                    else
                        intent.putExtra("msg_type", "Pentadbir");

                    // The getters are used here, while the cached-list listener reads the fields
                    // directly; both send the same four extras.
                    intent.putExtra("title", item.getTitle());
                    intent.putExtra("content", item.getContent());
                    intent.putExtra("dateTime", item.getCreated_at());
                    intent.putExtra("createdBy", item.getFull_name());


                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Asks the web service whether this token has accepted the terms. The response string goes to
     * the callback on the UI thread.
     */
    private class GetVerifyTncStatus extends AsyncTask<String, Void, String> {
        private OnTaskCompleted onTaskCompleted;

        GetVerifyTncStatus(OnTaskCompleted onTaskCompleted) {
            this.onTaskCompleted = onTaskCompleted;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // An exception during the call leaves this empty string as the result, never null.
            String response = "";
            try {
                response = ws.getAgree(token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        /**
         * Called after the task has been cancelled; the cancel call here changes nothing further
         * for this task.
         */
        @Override
        protected void onCancelled() {
            cancel(true);
        }

        @Override
        protected void onPostExecute(String result) {
            onTaskCompleted.onCompleted(result);
        }
    }

    /**
     * Posts the agreement with the phone number captured at construction, so later changes to the
     * fragment's field do not affect a running task.
     */
    private class PostAgreeTnc extends AsyncTask<String, Void, String> {
        private OnTaskCompleted onTaskCompleted;
        private String phoneNumber;

        PostAgreeTnc(OnTaskCompleted onTaskCompleted, String phoneNumber) {
            this.onTaskCompleted = onTaskCompleted;
            this.phoneNumber = phoneNumber;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                // The token is the fragment's field, read when the background work runs.
                response = ws.postAgree(phoneNumber, token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            onTaskCompleted.onCompleted(result);
        }
    }

    /**
     * Fetches one feed page and shows the shared loading dialog for the length of the request.
     */
    private class GetKomunitiFeed extends AsyncTask<String, Void, String> {
        private OnTaskCompleted onTaskCompleted;
        private ProgressDialog progressDialog;

        GetKomunitiFeed(OnTaskCompleted onTaskCompleted) {
            this.onTaskCompleted = onTaskCompleted;
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the request starts and dismissed in onPostExecute or
            // onCancelled.
            CustomProgressDialog.showLoading(getActivity());
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                // The endpoint is a formatted string resource with the API root resource filled
                // into it.
                String url = getString(R.string.apiMyKomunitiFeedNew, getString(R.string.apiRootSolarisDashboard));

                // Asks for 10 rows on page nextPage. Because the field is read now, a refresh that
                // resets it before starting the task fetches page 1.
                response = ws.getMyKomunitiFeed(url, token, 10, nextPage);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        /**
         * Dismisses the loading dialog if the task is cancelled, since onPostExecute then does not
         * run.
         */
        @Override
        protected void onCancelled() {
            CustomProgressDialog.dismissLoading();
            cancel(true);
        }

        /**
         * The callback runs before the dialog is dismissed, so the dialog stays up while the page
         * is parsed and saved. An exception in the callback other than JSONException would skip
         * the dismiss.
         */
        @Override
        protected void onPostExecute(String result) {
            onTaskCompleted.onCompleted(result);

            CustomProgressDialog.dismissLoading();
        }
    }

    /**
     * Asks whether any quiz is available for this token. checkQuizes decides the banner's
     * visibility from the response.
     */
    private class CheckHasQuiz extends AsyncTask<String, Void, String> {
        private OnTaskCompleted onTaskCompleted;

        CheckHasQuiz(OnTaskCompleted onTaskCompleted) {
            this.onTaskCompleted = onTaskCompleted;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                // A failed call returns the empty string, which makes checkQuizes' JSON parse
                // throw and be logged.
                response = ws.checkHasQuiz(token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        /**
         * Passes the result straight to the callback on the UI thread, so the callback can change
         * the banner view directly.
         */
        @Override
        protected void onPostExecute(String result) {
            onTaskCompleted.onCompleted(result);
        }
    }
}
