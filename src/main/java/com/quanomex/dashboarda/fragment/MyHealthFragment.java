/*
 * Shows one of two paged record lists, BP or BW, chosen by the section number passed to
 * newInstance. onCreateView reads the session token from shared preferences, starts the first page
 * fetch and attaches an adapter. Pulling down reloads page 1 and pulling up requests the next
 * page. Each fetch runs an AsyncTask whose background step calls the Webservice, and whose
 * callback parses the JSON reply on the main thread, updates the paging fields, fills the list and
 * rebuilds the adapter chain. The BP and BW paths keep separate lists and paging fields but share
 * the RecyclerView, the adapter field and the progress dialog.
 */
package com.quanomex.dashboarda.fragment;

import android.accounts.NetworkErrorException;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.quanomex.dashboarda.OnTaskCompleted;
import com.quanomex.dashboarda.R;
import com.quanomex.dashboarda.adapter.MyHealthBPAdapter;
import com.quanomex.dashboarda.adapter.MyHealthBWAdapter;
import com.quanomex.dashboarda.model.MyHealthBP;
import com.quanomex.dashboarda.model.MyHealthBW;
import com.quanomex.dashboarda.utils.ErrorMessage;
import com.quanomex.dashboarda.utils.NetworkCheck;
import com.quanomex.dashboarda.utils.Webservice;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHealthFragment extends Fragment {

    private PullToRefreshRecyclerView mRecyclerView;
    /**
     * Holds the inner BP or BW adapter rather than the animation wrappers set on the view, so the
     * populate methods can cast it back to attach the click listener.
     */
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private ErrorMessage mErrorMessage;
    private NetworkCheck mNetworkCheck;
    /**
     * Rows for the BP list, reused by every fetch, which appends a page or clears the list when
     * page 1 arrives; it is never reassigned, so the null checks in the populate methods always
     * pass.
     */
    private ArrayList<MyHealthBP> myHealthBPArr = new ArrayList<>();
    private ArrayList<MyHealthBW> myHealthBWArr = new ArrayList<>();
    private View view;
    /**
     * Replaced by a new dialog at the start of each request.
     */
    private ProgressDialog progressDialog;
    private Webservice ws;
    private TextView txtNoSignal;
    private ImageView imgNoData;
    /**
     * Session token read in onCreateView and sent as the first task parameter; empty when the
     * preference is missing.
     */
    private String token = "";
    /**
     * BP paging: currentpageBP and lastPageBP come from the last OK reply, and nextPageBP is the
     * page the next fetch asks for. Starting at 1 makes the first fetch ask for page 1.
     */
    private int currentpageBP = 1 , lastPageBP = 1 , nextPageBP = 1;
    /**
     * Set true once a reply reports current_page not below last_page; pull-up then makes no
     * request until a reload reports more pages.
     */
    private boolean isLastPageBP = false;
    /**
     * Same paging scheme as the BP fields, kept apart so the BW list pages on its own.
     */
    private int currentpageBW = 1 , lastPageBW = 1 , nextPageBW = 1;
    private boolean isLastPageBW = false;
    private SharedPreferences mSharedPreferences;
    private String username = "" , sitename = "";
    private TextView txtUsername , txtSiteName;

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "myhealth_section";

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static MyHealthFragment newInstance(int sectionNumber) {
        // The section number goes into the arguments bundle that onCreateView reads, so the
        // fragment must be built here; without arguments, getArguments() returns null there.
        MyHealthFragment fragment = new MyHealthFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.myhealth_main, container, false);
        // Locks the hosting activity to portrait each time this view is created.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Needed for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        mNetworkCheck = new NetworkCheck(getActivity());
        mErrorMessage = new ErrorMessage(getActivity());
        ws = new Webservice(getActivity());

        txtNoSignal = (TextView) view.findViewById(R.id.txtNoSignal);
        imgNoData = (ImageView) view.findViewById(R.id.imgNoData);
        // Session values come from the private preferences file named by the sessionString
        // resource; each falls back to an empty string.
        mSharedPreferences = getActivity().getSharedPreferences(getString(R.string.sessionString), Context.MODE_PRIVATE);
        token = mSharedPreferences.getString("token","");
        username = mSharedPreferences.getString("full_name","");
        sitename = mSharedPreferences.getString("sitename","");

        mRecyclerView = (PullToRefreshRecyclerView) view.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // Mode BOTH enables pull-down (reload) and pull-up (next page) on the same list.
        mRecyclerView.setMode(PullToRefreshBase.Mode.BOTH);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Section 2 selects the BW list; any other number selects BP. Only the chosen list is
        // fetched and only its pull listeners are attached.
        if(getArguments().getInt(ARG_SECTION_NUMBER) == 2) {
            // The fetch runs asynchronously, so populateListBW runs first and attaches an adapter
            // over the list as it stands; the callback rebuilds the adapter once the first page
            // has been parsed.
            getDataSetBW();
            populateListBW();

            mRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> pullToRefreshBase) {
                    // Resetting to page 1 must happen before the fetch. Otherwise the reload
                    // would request the old next page. The rows are cleared only when page 1
                    // arrives, so they stay if no fetch is made or it fails.
                    nextPageBW = 1;
                    getDataSetBW();

                    // getDataSetBW returns as soon as the task has started, so the pull indicator
                    // is closed here, before any reply arrives, and the progress dialog shows the
                    // load instead.
                    if (mRecyclerView.isRefreshing()) {
                        mRecyclerView.onRefreshComplete();
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> pullToRefreshBase) {
                    // Once the last page has been loaded, pulling up makes no request and only
                    // closes the indicator.
                    if (!isLastPageBW) {
                        getDataSetBW();
                    }

                    if (mRecyclerView.isRefreshing()) {
                        mRecyclerView.onRefreshComplete();
                    }
                }
            });
        }else{
            // Same order as the BW branch: start the page 1 fetch, then attach an adapter over the
            // current rows.
            getDataSetBP();
            populateListBP();

            mRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> pullToRefreshBase) {
                    // Same reset-then-fetch order as the BW reload: go back to page 1, then
                    // request; page 1 replaces the rows when it arrives.
                    nextPageBP = 1;
                    getDataSetBP();

                    if (mRecyclerView.isRefreshing()) {
                        mRecyclerView.onRefreshComplete();
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> pullToRefreshBase) {
                    // Example: after a reply with current_page 3 and last_page 3, isLastPageBP is
                    // true, and pulling up does nothing until a reload.
                    if (!isLastPageBP) {
                        getDataSetBP();
                    }

                    if (mRecyclerView.isRefreshing()) {
                        mRecyclerView.onRefreshComplete();
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The search item may be absent from the inflated menu, so it is hidden only when it is
        // found.
        MenuItem search = menu.findItem(R.id.action_search);

        if(search!=null) {
            search.setVisible(false);
        }
    }

    /**
     * Requests page nextPageBP of BP records and appends them to myHealthBPArr, or replaces its
     * rows with page 1. Without a connection, no request is made, the no-signal views are shown,
     * and the current rows stay.
     */
    private void getDataSetBP(){
        try{
            // Any exception thrown while starting the request falls to the catch clauses at the
            // end, which only print it.
            if(mNetworkCheck.isNetworkConnected()) {
                txtNoSignal.setVisibility(View.GONE);
                imgNoData.setVisibility(View.GONE);

                // A new dialog is created for every request. It is dismissed once the response
                // has been parsed, or when parsing fails.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMax(100);
                progressDialog.setMessage("Loading...");
                progressDialog.show();
                
                // The callback runs from onPostExecute, on the main thread, so it can update views
                // directly.
                GetMyHealthBP getMyHealthBP = new GetMyHealthBP(new OnTaskCompleted() {
                    @Override
                    public void onCompleted(String result) {
                        Log.d("MyHealthFragment","result: " + result);
                        try {
                            // An empty result, which doInBackground returns when the Webservice
                            // call throws, makes this constructor throw JSONException; the catch
                            // then dismisses the dialog and leaves the rows and paging unchanged.
                            JSONObject jsonObject = new JSONObject(result);

                            // Any status other than OK, in any letter case, shows the no-data text
                            // and image and keeps the current rows and paging fields.
                            if(jsonObject.getString("status").equalsIgnoreCase("OK")) {
                                MyHealthBP data;
                                JSONObject jsonObjectData = jsonObject.getJSONObject("BP_data");

                                currentpageBP = jsonObjectData.getInt("current_page");
                                lastPageBP = jsonObjectData.getInt("last_page");

                                // nextPageBP advances only while more pages exist. Example:
                                // current_page 1 of last_page 3 gives nextPageBP 2; current_page 3
                                // of 3 sets isLastPageBP and leaves nextPageBP at 3.
                                if (currentpageBP < lastPageBP) {
                                    nextPageBP = currentpageBP + 1;
                                    isLastPageBP = false;
                                } else {
                                    isLastPageBP = true;
                                }

                                JSONArray jsonArray = jsonObjectData.getJSONArray("data");
                                // Page 1 (first load or reload) replaces the rows shown so far.
                                if (currentpageBP == 1) myHealthBPArr.clear();

                                // Each JSON object becomes one row. Every key read below must be
                                // present or getString throws JSONException, which skips
                                // populateListBP; rows added before the failure stay in the list.
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject myHealthBP = jsonArray.getJSONObject(i);

                                    data = new MyHealthBP();
                                    // The id arrives as a string and is parsed to a long.
                                    data.id = Long.parseLong(myHealthBP.getString("id"));
                                    data.iHealth_id = myHealthBP.getString("ihealth_id");
                                    data.BPUnitText = myHealthBP.getString("BPUnitText");
                                    data.DataID = myHealthBP.getString("DataID");
                                    data.HP = myHealthBP.getString("HP");
                                    data.HR = myHealthBP.getString("HR");
                                    data.IsArr = myHealthBP.getString("IsArr");
                                    data.LP = myHealthBP.getString("LP");
                                    data.LastChangeTime = myHealthBP.getString("LastChangeTime");
                                    data.Lat = myHealthBP.getString("Lat");
                                    data.Lon = myHealthBP.getString("Lon");
                                    data.MDate = myHealthBP.getString("MDate");
                                    data.Note = myHealthBP.getString("Note");
                                    data.color = myHealthBP.getString("color");
                                    data.MDateF = myHealthBP.getString("Mdatef");
                                    data.MTimeF = myHealthBP.getString("Mtimef");
                                    data.MDateTime = myHealthBP.getString("MdateTime");
                                    data.created_at = myHealthBP.getString("created_at");
                                    data.updated_at = myHealthBP.getString("updated_at");

                                    myHealthBPArr.add(data);
                                }

                                // The adapter chain is rebuilt over the whole list after every
                                // page rather than notified of the new rows.
                                populateListBP();
                            }else{
                                txtNoSignal.setVisibility(View.VISIBLE);
                                txtNoSignal.setText("Tiada maklumat dijumpai");
                                imgNoData.setVisibility(View.VISIBLE);
                                imgNoData.setImageResource(R.drawable.no_signal_internet);
                            }

                            // Reached on both the OK and non-OK paths.
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                });
                // The page number travels as a string and is parsed back to an int in
                // doInBackground.
                getMyHealthBP.execute(token,String.valueOf(nextPageBP));
            }else{
                txtNoSignal.setVisibility(View.VISIBLE);
                imgNoData.setVisibility(View.VISIBLE);
                imgNoData.setImageResource(R.drawable.no_signal_internet);

                // The toast is posted to the UI thread; any exception from showing it is printed
                // and ignored.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mErrorMessage.showToast(
                                    "Error: No Internet Connection. Please try again.",
                                    "Long");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }catch (SocketException e) {
            e.printStackTrace();
        }catch (SocketTimeoutException e){
            e.printStackTrace();
        }catch (NetworkErrorException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Wraps a new MyHealthBPAdapter over myHealthBPArr in an alpha and then a scale animation
     * adapter, and sets the outer wrapper on the view.
     */
    private void populateListBP(){
        try {
            if (myHealthBPArr != null) {
                mAdapter = new MyHealthBPAdapter(myHealthBPArr);
                // This adapter is replaced a few lines later by the scale wrapper, which is the
                // adapter the view finally shows.
                mRecyclerView.setAdapter(mAdapter);
                AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(
                        mAdapter);
                ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(
                        animationAdapter);
                // Rows animate only on their first appearance in this wrapper; a new wrapper is
                // made on every call, so that record starts over after each page.
                scaleAdapter.setFirstOnly(true);
                scaleAdapter.setInterpolator(new OvershootInterpolator());
                mRecyclerView.setAdapter(scaleAdapter);

                ((MyHealthBPAdapter) mAdapter).setOnItemClickListener(new MyHealthBPAdapter.ClickListener() {
                    @Override
                    public void onItemClick(int position, View v) {
                        Log.d("MyHealthFragment", "position BP: "+ position);
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Mirrors getDataSetBP for BW records. It requests page nextPageBW, reads paging from W_data,
     * appends to myHealthBWArr or replaces it on page 1, and shows the no-signal views and a toast
     * when there is no connection.
     */
    private void getDataSetBW(){
        try{
            if(mNetworkCheck.isNetworkConnected()) {
                txtNoSignal.setVisibility(View.GONE);
                imgNoData.setVisibility(View.GONE);

                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMax(100);
                progressDialog.setMessage("Loading...");
                progressDialog.show();

                GetMyHealthBW getMyHealthBW = new GetMyHealthBW(new OnTaskCompleted() {
                    @Override
                    public void onCompleted(String result) {
                        Log.d("MyHealthBWFragment","result: " + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            if(jsonObject.getString("status").equalsIgnoreCase("OK")) {
                                MyHealthBW data;
                                // BW replies nest their page under W_data rather than BP_data.
                                JSONObject jsonObjectData = jsonObject.getJSONObject("W_data");

                                currentpageBW = jsonObjectData.getInt("current_page");
                                lastPageBW = jsonObjectData.getInt("last_page");

                                // Example: current_page 2 of last_page 2 sets isLastPageBW and
                                // leaves nextPageBW at 2.
                                if (currentpageBW < lastPageBW) {
                                    nextPageBW = currentpageBW + 1;
                                    isLastPageBW = false;
                                } else {
                                    isLastPageBW = true;
                                }

                                JSONArray jsonArray = jsonObjectData.getJSONArray("data");
                                // Page 1 replaces the rows, as in the BP path.
                                if (currentpageBW == 1) myHealthBWArr.clear();

                                // As in the BP path, a missing key throws JSONException and skips
                                // populateListBW, and rows added before it stay.
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject myHealthBW = jsonArray.getJSONObject(i);

                                    data = new MyHealthBW();
                                    data.id = Long.parseLong(myHealthBW.getString("id"));
                                    data.iHealth_id = myHealthBW.getString("ihealth_id");
                                    data.DataID = myHealthBW.getString("DataID");
                                    data.BMI = myHealthBW.getString("BMI");
                                    data.BoneValue = myHealthBW.getString("BoneValue");
                                    data.DCI = myHealthBW.getString("DCI");
                                    data.FatValue = myHealthBW.getString("FatValue");
                                    data.lastChangeTime = myHealthBW.getString("LastChangeTime");
                                    data.MDate = myHealthBW.getString("MDate");
                                    data.MuscaleValue = myHealthBW.getString("MuscaleValue");
                                    data.note = myHealthBW.getString("Note");
                                    data.waterValue = myHealthBW.getString("WaterValue");
                                    data.weightValue = myHealthBW.getString("WeightValue");
                                    data.MdateF = myHealthBW.getString("Mdatef");
                                    data.MTimeF = myHealthBW.getString("Mtimef");
                                    data.MDateTime = myHealthBW.getString("MdateTime");
                                    data.leanWeight = myHealthBW.getString("LeanWeight");
                                    data.created_at = myHealthBW.getString("created_at");
                                    data.updated_at = myHealthBW.getString("updated_at");

                                    myHealthBWArr.add(data);
                                }

                                // The whole BW adapter chain is rebuilt after each page.
                                populateListBW();
                            }else{
                                txtNoSignal.setVisibility(View.VISIBLE);
                                txtNoSignal.setText("Tiada maklumat dijumpai");
                                imgNoData.setVisibility(View.VISIBLE);
                                imgNoData.setImageResource(R.drawable.no_signal_internet);
                            }

                            // Dismissed whether or not the status was OK.
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                });
                // The token and the page number as a string are the two task parameters.
                getMyHealthBW.execute(token,String.valueOf(nextPageBW));
            }else{
                txtNoSignal.setVisibility(View.VISIBLE);
                imgNoData.setVisibility(View.VISIBLE);
                imgNoData.setImageResource(R.drawable.no_signal_internet);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mErrorMessage.showToast(
                                    "Error: No Internet Connection. Please try again.",
                                    "Long");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }catch (SocketException e) {
            e.printStackTrace();
        }catch (SocketTimeoutException e){
            e.printStackTrace();
        }catch (NetworkErrorException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the same animation wrapper chain as populateListBP; the BW adapter also receives the
     * activity.
     */
    private void populateListBW(){
        try {
            if (myHealthBWArr != null) {
                mAdapter = new MyHealthBWAdapter(getActivity(),myHealthBWArr);
                mRecyclerView.setAdapter(mAdapter);
                AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(
                        mAdapter);
                ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(
                        animationAdapter);
                scaleAdapter.setFirstOnly(true);
                scaleAdapter.setInterpolator(new OvershootInterpolator());
                mRecyclerView.setAdapter(scaleAdapter);

                ((MyHealthBWAdapter) mAdapter).setOnItemClickListener(new MyHealthBWAdapter.ClickListener() {
                    @Override
                    public void onItemClick(int position, View v) {
                        Log.d("MyHealthFragment", "position BW: "+ position);
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs one BP page request off the main thread, with param[0] as the token and param[1] as the
     * page number in string form. doInBackground returns the response text, or an empty string
     * when the Webservice call throws. onPostExecute hands that text to the callback on the main
     * thread.
     */
    public class GetMyHealthBP extends AsyncTask<String, Void, String>
    {
        private OnTaskCompleted onTaskCompleted;

        GetMyHealthBP(OnTaskCompleted onTaskCompleted)
        {
            this.onTaskCompleted = onTaskCompleted;
        }

        @Override
        protected void onCancelled() {
            cancel(true);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... param)
        {
            // Stays empty if the call below throws, which the callback's JSON parsing turns into a
            // JSONException.
            String response = "";
            String user_token = param[0];
            int next_page = Integer.parseInt(param[1]);

            try {
                // The endpoint comes from the apiMyHealthGetBPRecords string resource.
                response = ws.getMyHealthBPRecords(getString(R.string.apiMyHealthGetBPRecords), user_token, next_page);
            }catch(Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // Called even for an empty response; the callback decides what to show.
            onTaskCompleted.onCompleted(result);
        }
    }

    /**
     * Same flow as GetMyHealthBP, but it calls the BW records endpoint.
     */
    public class GetMyHealthBW extends AsyncTask<String, Void, String>
    {
        private OnTaskCompleted onTaskCompleted;

        GetMyHealthBW(OnTaskCompleted onTaskCompleted)
        {
            this.onTaskCompleted = onTaskCompleted;
        }

        @Override
        protected void onCancelled() {
            cancel(true);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... param)
        {
            // Stays empty if the call below throws, so the BW callback's parsing fails and the
            // list is left unchanged.
            String response = "";
            String user_token = param[0];
            int next_page = Integer.parseInt(param[1]);

            try {
                // The endpoint comes from the apiMyHealthGetBWRecords string resource.
                response = ws.getMyHealthBWRecords(getString(R.string.apiMyHealthGetBWRecords), user_token, next_page);
            }catch(Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // Hands the response text, possibly empty, to the BW callback on the main thread.
            onTaskCompleted.onCompleted(result);
        }
    }
}
