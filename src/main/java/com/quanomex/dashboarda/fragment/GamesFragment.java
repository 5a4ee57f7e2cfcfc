/*
 * Shows a top-scores list for one game and the current user's rank, both fetched from a web
 * service with a token and event id read from the session preferences. onCreateView inflates the
 * layout, calls init to wire the views and the game button, then starts a GetScores task and a
 * GetUserRank task. The GetScores callback parses JSON into Games objects and rebuilds the
 * adapter, and the GetUserRank callback fills the rank text. Pull-to-refresh clears the list and
 * runs getScores again after one second. Both tasks read fields set in init, so init has to run
 * before either task starts.
 */
package com.quanomex.dashboarda.fragment;

import android.accounts.NetworkErrorException;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quanomex.dashboarda.OnTaskCompleted;
import com.quanomex.dashboarda.R;
import com.quanomex.dashboarda.adapter.GamesRVAdapter;
import com.quanomex.dashboarda.model.Games;
import com.quanomex.dashboarda.utils.ErrorMessage;
import com.quanomex.dashboarda.utils.NetworkCheck;
import com.quanomex.dashboarda.utils.Webservice;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the leaderboard state; gamesArrayList is filled by the getScores callback and handed to a
 * new adapter by populateList.
 */
public class GamesFragment extends Fragment {

    private View rootView;
    private UltimateRecyclerView mRecyclerView;

    private Webservice ws;

    /**
     * Stays 0 when the session has no stored event id; init overwrites it before any request.
     */
    private int event_id = 0;

    private String mToken = "";

    /**
     * Fixed game id and empty region, passed unchanged to both web service calls.
     */
    private int games_id = 1;
    private String region_id = "";
    private TextView txtMyRank;

    private NetworkCheck mNetworkCheck;
    private ErrorMessage mErrorMessage;

    /**
     * One list object for the fragment's lifetime, cleared before each fetch and appended to by
     * the parse loop.
     */
    private ArrayList<Games> gamesArrayList = new ArrayList<>();

    /**
     * An instance method, so it needs an existing fragment to call it; it returns a new fragment
     * with no arguments set.
     */
    public GamesFragment newInstance() { return new GamesFragment(); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.game_leaderboard, container, false);
        // Locks the hosting activity, not just this fragment, to portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must come before getScores, which uses mNetworkCheck, ws and mRecyclerView set here.
        init();

        // A view made again on coming back keeps this fragment's list, which getScores only
        // appends to.
        gamesArrayList.clear();
        getScores();

        // The rank text is set in the callback, once the rank request has finished off the UI
        // thread. If the request throws inside the task, the result stays "" and the JSONObject
        // constructor raises JSONException, which the catch below absorbs.
        new GetUserRank(new OnTaskCompleted() {
            @Override
            public void onCompleted(String result) {
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.getInt("status") > 0){
                        mRecyclerView.setVisibility(View.VISIBLE);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject objResult = data.getJSONObject("result");
                        txtMyRank.setText("Anda berada di tempat ke: " + data.getString("rank") + "\n"
                                + "Markah: " + objResult.getString("score"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute();

        mRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The Handler is built on the UI thread, so run executes there after 1000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have been left during the delay.
                        if (!isAdded()) return;
                        gamesArrayList.clear();
                        getScores();
                        mRecyclerView.disableLoadmore();
                    }
                }, 1000);
            }
        });

        return rootView;
    }

    private void init(){
        // Missing keys fall back to event id 0 and token "".
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getString(R.string.sessionString), Context.MODE_PRIVATE);
        event_id = sharedPreferences.getInt("event_id", 0);
        System.out.println("event_id: " + event_id);
        mToken = sharedPreferences.getString("token", "");

        mNetworkCheck = new NetworkCheck(getActivity());
        mErrorMessage = new ErrorMessage(getActivity());

        ws = new Webservice(getActivity());

        mRecyclerView = (UltimateRecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        txtMyRank = (TextView) rootView.findViewById(R.id.txtMyRank);
        // Launch the game if installed, otherwise open its store page
        rootView.findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = getActivity();
                String packageName = "com.kuacistudio.durianruntuh";
                // Returns null when no launchable app has that package, which selects the store
                // branch.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    context.startActivity(intent);
                } else {
                    // The market scheme throws ActivityNotFoundException when nothing handles it;
                    // the catch then opens the same listing as a web URL.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packageName)));
                    }
                }
            }
        });
    }

    /**
     * Checks connectivity, then starts a GetScores task; its callback runs on the UI thread via
     * onPostExecute and fills the list. When offline, a toast is shown and the list is left as it
     * was.
     */
    private void getScores(){
        try {
            if(mNetworkCheck.isNetworkConnected()){
                new GetScores(new OnTaskCompleted() {
                    @Override
                    public void onCompleted(String result) {
                        try {
                            Log.d("GamesFragment", "result: " + result);
                            // A failed request reaches here as "" rather than null, so the
                            // JSONObject constructor throws JSONException, which the catch below
                            // prints.
                            if(result != null){
                                JSONObject jsonObject = new JSONObject(result);
                                Log.d("GamesFragment", "status: " + jsonObject.getInt("status"));
                                if(jsonObject.getInt("status") > 0){
                                    // A null data field leaves the list unchanged and skips
                                    // populateList.
                                    if(!jsonObject.isNull("data")){
                                        JSONArray data = jsonObject.getJSONArray("data");

                                        // Each entry needs user_id, score and a user object with
                                        // full_name and email. A missing key throws and ends the
                                        // loop, so the entries already added stay in the list but
                                        // populateList is not called.
                                        for(int i = 0; i < data.length(); i++){
                                            JSONObject objData = data.getJSONObject(i);

                                            JSONObject objUser = objData.getJSONObject("user");
                                            System.out.println("objUser: " + objUser);

                                            Games games = new Games();
                                            games.setUser_id(objData.getInt("user_id"));
                                            games.setScore(objData.getInt("score"));
                                            games.setUserFullName(objUser.getString("full_name"));
                                            games.setUserEmail(objUser.getString("email"));

                                            gamesArrayList.add(games);
                                        }

                                        // Called once after the whole array is parsed, not once
                                        // per entry.
                                        populateList();
                                    }
                                } else {
                                    // With status 0 or below, data is read as a message string and
                                    // shown both as a toast and in the rank text.
                                    mRecyclerView.setVisibility(View.GONE);
                                    Toast.makeText(getActivity(), jsonObject.getString("data"), Toast.LENGTH_SHORT).show();
                                    txtMyRank.setText(jsonObject.getString("data"));
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).execute();
            } else {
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
     * Builds a new adapter and layout manager on each call, so a refresh replaces the previous
     * adapter with one over the same list.
     */
    private void populateList() {
        GamesRVAdapter adapter = new GamesRVAdapter(getActivity(), gamesArrayList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.disableLoadmore();
        mRecyclerView.setAdapter(adapter);
    }

    private class GetScores extends AsyncTask<String, Void, String> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute, which returns early once the
         * fragment is detached.
         */
        private ProgressDialog progressDialog;
        private OnTaskCompleted onTaskCompleted;

        GetScores(OnTaskCompleted onTaskCompleted){
            this.onTaskCompleted = onTaskCompleted;
        }

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMax(100);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        protected String doInBackground(String... args) {
            // Starts as "", so any exception from the call returns "" to the callback.
            String result = "";
            try {
                result = ws.getTop10Scores(mToken, games_id, event_id, region_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(String result) {
            // Once the screen has been left, its dialog and views are gone.
            if (!isAdded()) return;
            progressDialog.dismiss();
            // The callback runs only while the fragment is added, so its view updates find live
            // views.
            onTaskCompleted.onCompleted(result);
        }

    }

    /**
     * Fetches the current user's rank and hands it to the callback from onPostExecute.
     */
    private class GetUserRank extends AsyncTask<String, Void, String> {
        /**
         * Unlike GetScores, this task shows no dialog and passes its result to the callback
         * without checking isAdded.
         */
        private OnTaskCompleted onTaskCompleted;

        GetUserRank(OnTaskCompleted onTaskCompleted){
            this.onTaskCompleted = onTaskCompleted;
        }

        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            // Defaults to "", so a failed request ends in the JSONException caught by the callback
            // in onCreateView.
            String result = "";
            try{
                result = ws.getUserRank(mToken, games_id, event_id);
            } catch (Exception e){
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread, where the callback sets txtMyRank and shows the list.
            onTaskCompleted.onCompleted(s);
        }
    }
}
