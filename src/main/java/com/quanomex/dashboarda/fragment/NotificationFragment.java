/*
 * Shows the user's notifications from a web service and marks one as read when it is tapped.
 * Module notifications named "My Health" also switch the main content to that screen. getDataSet
 * runs getNotificationData, rebuilds mNotificationList from the JSON and binds it to the single
 * adapter created in init. The tap handler set in onResume calls setNotificationIsread, whose
 * callback rebinds the same list. Both tasks store the token they are given in MasterMain.mToken
 * and read it back from there on the background thread.
 */
package com.quanomex.dashboarda.fragment;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanomex.dashboarda.MasterMain;
import com.quanomex.dashboarda.MyHealthTabs;
import com.quanomex.dashboarda.OnTaskCompleted;
import com.quanomex.dashboarda.R;
import com.quanomex.dashboarda.adapter.NotificationAdapter;
import com.quanomex.dashboarda.model.Notification;
import com.quanomex.dashboarda.utils.ErrorMessage;
import com.quanomex.dashboarda.utils.NetworkCheck;
import com.quanomex.dashboarda.utils.Webservice;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment {

    /**
     * Root view. It must be inflated before init, which finds the recycler view inside it.
     */
    private View mView;
    private NetworkCheck mNetworkCheck;
    private ProgressDialog progressDialog;
    private UltimateRecyclerView mRecyclerView;
    private NotificationAdapter mAdapter;
    /**
     * Null until the first response arrives, then replaced on each load. Tap handling indexes into
     * it by adapter position, so it must be the list last given to the adapter.
     */
    private ArrayList<Notification> mNotificationList;
    private Webservice mWebservice;
    private SharedPreferences mSharedPreferences;
    private TextView txtNoSignal;
    private ErrorMessage mErrorMessage;
    private ImageView imgNoData;

    public static Fragment newInstance() {
        return new NotificationFragment();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated into mView first, since init looks up its views there.
        mView = inflater.inflate(R.layout.notification_rvlist, container, false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mNetworkCheck = new NetworkCheck(getActivity());
        mWebservice = new Webservice(getActivity());

        // init must run before getDataSet and before the refresh listener is set, because both use
        // mRecyclerView and mAdapter.
        init();
        getDataSet();

        // pull to refresh
        mRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // getDataSet only starts the task, so the next line notifies with the old
                        // data. The callback rebinds and notifies again once the response arrives.
                        getDataSet();
                        mAdapter.notifyDataSetChanged();
                    }
                }, 1000);
            }
        });

        return mView;
    }

    private void init() {
        mRecyclerView = (UltimateRecyclerView) mView.findViewById(R.id.ultRV);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setVisibility(View.VISIBLE);
        // Created without data; rows arrive later through setNotificationData in the task
        // callbacks.
        mAdapter = new NotificationAdapter(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            // Set on every resume, replacing the previous listener on the same adapter.
            mAdapter.setOnItemClickListener(new NotificationAdapter.MyClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    if (mAdapter != null) {
                        // Every tap sends the mark-read request, whatever the notification's type.
                        setNotificationIsread(mNotificationList.get(position).getId());
                        // Only a notification of type "Module" whose module name is "My Health",
                        // both compared case-insensitively, changes the screen.
                        if (mNotificationList.get(position).getNotiableType().equalsIgnoreCase("Module")) {
                            if (mNotificationList.get(position).getModuleName().equalsIgnoreCase("My Health")) {
                                MyHealthTabs myHealthTabs = MyHealthTabs.newInstance();
                                // If the fragment already in flContent is MyHealthTabs, nothing is
                                // pushed, so the screen is not stacked on itself.
                                if (getActivity().getSupportFragmentManager().findFragmentById(R.id.flContent).getClass().equals(myHealthTabs.getClass()))
                                    return;

                                if (myHealthTabs != null) {
                                    // Added to the back stack, so pressing back returns to the
                                    // previous content.
                                    getActivity().getSupportFragmentManager().beginTransaction()
                                            .setCustomAnimations(R.animator.slide_up, R.animator.slide_down, R.animator.slide_up, R.animator.slide_down)
                                            .replace(R.id.flContent, myHealthTabs, "My Health").addToBackStack("tag")
                                            .commit();

                                    if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                                        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("My Health");
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends the read flag for one receiver id. The callback rebinds the current list and notifies
     * the adapter even when the response fails to parse.
     */
    private void setNotificationIsread(final int receiverId) {
        try {
            if (mNetworkCheck.isNetworkConnected()) {
                new setNotificationRead(MasterMain.mToken, receiverId, new OnTaskCompleted() {
                    @Override
                    public void onCompleted(String result) {
                        try {
                            JSONObject dataJsonobject = new JSONObject(result);
                            // A status of 0 or less skips parsing, but the list is still rebound
                            // below.
                            if (dataJsonobject.getInt("status") > 0) {
                                JSONObject jsonObject = dataJsonobject.getJSONObject("data");
                                JSONArray jsonArray = jsonObject.getJSONArray("data");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mAdapter.setNotificationData(mNotificationList);
                        mRecyclerView.setAdapter(mAdapter);

                        mAdapter.notifyDataSetChanged();
                    }
                }).execute();
            } else {
                Toast.makeText(getActivity(), getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getDataSet() {
        try {
            if (mNetworkCheck.isNetworkConnected()) {
                new getNotificationData(MasterMain.mToken, new OnTaskCompleted() {
                    @Override
                    public void onCompleted(String result) {
                        // The list is replaced before parsing, so a JSONException partway through
                        // leaves only the items read so far. Example: if the third entry fails,
                        // two rows are shown.
                        mNotificationList = new ArrayList<>();
                        try {
                            JSONObject dataJsonobject = new JSONObject(result);
                            if (dataJsonobject.getInt("status") > 0) {
                                JSONObject jsonObject = dataJsonobject.getJSONObject("data");
                                JSONArray jsonArray = jsonObject.getJSONArray("data");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    JSONObject objectNoti = object.getJSONObject("notification");
                                    // A null "notiable" becomes an empty object, so the optString
                                    // calls below return empty strings instead of throwing.
                                    JSONObject objectNotiable = objectNoti.isNull("notiable") ? new JSONObject() : objectNoti.getJSONObject("notiable");

                                    Notification notification = new Notification();
                                    // id and read_status come from the outer record and the rest
                                    // from its nested "notification". This id is what
                                    // setNotificationIsread sends.
                                    notification.setId(object.getInt("id"));
                                    notification.setIsRead(object.getInt("read_status"));
                                    notification.setTitle(objectNoti.getString("title"));
                                    notification.setBody(objectNoti.getString("body"));
                                    notification.setNotiableId(objectNoti.getInt("notiable_id"));
                                    notification.setNotiableType(objectNoti.getString("notiable_type"));
                                    notification.setCreateAt(objectNoti.getString("created_at"));
                                    notification.setUpdateAt(objectNoti.getString("updated_at"));

                                    // Only "Module" and "Site" fill in extra fields from
                                    // "notiable". Any other type keeps just the common fields; a
                                    // missing or null "notiable" leaves those fields empty.
                                    if (objectNoti.getString("notiable_type").equalsIgnoreCase("Module")) {
                                        notification.setModuleName(objectNotiable.optString("name"));
                                    } else if (objectNoti.getString("notiable_type").equalsIgnoreCase("Site")) {
                                        notification.setSiteCode(objectNotiable.optString("code"));
                                        notification.setSiteAddress(objectNotiable.optString("address"));
                                        notification.setSiteState(objectNotiable.optString("state"));
                                    }

                                    mNotificationList.add(notification);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even after a parse failure, so the adapter always receives the list
                        // built above, possibly empty.
                        mAdapter.setNotificationData(mNotificationList);
                        mRecyclerView.setAdapter(mAdapter);

                        mAdapter.notifyDataSetChanged();
                    }
                }).execute();
            } else {
                Toast.makeText(getActivity(), getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Background call that flags one notification as read and passes the raw response to the
     * callback on the main thread.
     */
    private class setNotificationRead extends AsyncTask<Void, Void, String> {

        private OnTaskCompleted onTaskCompleted;
        private int receiverId;

        setNotificationRead(String token, int receiverId, OnTaskCompleted onTaskCompleted) {
            // Writes the static token field. The caller passes MasterMain.mToken itself, so in
            // that call the value does not change.
            MasterMain.mToken = token;
            this.receiverId = receiverId;
            this.onTaskCompleted = onTaskCompleted;
        }


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            String results = "";

            try {
                // A failed request leaves an empty string. The callback's JSON parse then throws,
                // the exception is caught, and the list is rebound anyway.
                results = mWebservice.setNotificationIsRead(MasterMain.mToken, receiverId);
                System.out.println("results noti: " + results);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return results;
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
     * Background fetch of the full notification list, with the same token handling and callback
     * pattern as setNotificationRead.
     */
    private class getNotificationData extends AsyncTask<Void, Void, String> {

        private OnTaskCompleted onTaskCompleted;

        getNotificationData(String token, OnTaskCompleted onTaskCompleted) {
            MasterMain.mToken = token;
            this.onTaskCompleted = onTaskCompleted;
        }


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            String results = "";

            try {
                // An exception leaves an empty result, and getDataSet's callback then binds an
                // empty list.
                results = mWebservice.getNotificationData(MasterMain.mToken);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return results;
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
}
