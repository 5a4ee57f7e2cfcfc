/*
 * Shows a health summary screen: a BMI gauge, the latest weight, height, glucose, blood pressure
 * and smoking status, plus a sectioned list of past weight, glucose and blood pressure readings,
 * all loaded from a web service. onCreateView binds the views and starts one background request
 * for the main health record. When that request finishes, its callback parses the JSON into shared
 * fields, and onPostExecute fills the summary and gauge, then starts three history requests keyed
 * by the record's id. Each history callback replaces one of three shared lists, and each finished
 * history task rebuilds the whole list adapter through loadData, so the list fills in as responses
 * arrive. Only the web calls run in the background; parsing and view updates happen on the main
 * thread, and a failed call yields a null response that leaves the current data in place.
 */
package com.quanomex.dashboarda.fragment;

import android.accounts.NetworkErrorException;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanomex.dashboarda.MasterMain;
import com.quanomex.dashboarda.OnTaskCompleted;
import com.quanomex.dashboarda.R;
import com.quanomex.dashboarda.adapter.KospenSectionedAdapter;
import com.quanomex.dashboarda.function.CustomProgressDialog;
import com.quanomex.dashboarda.model.KospenBloodPressureRecord;
import com.quanomex.dashboarda.model.KospenContent;
import com.quanomex.dashboarda.model.KospenGlucoseRecord;
import com.quanomex.dashboarda.model.KospenHealthRecord;
import com.quanomex.dashboarda.model.KospenSectionHeader;
import com.quanomex.dashboarda.model.KospenWeightRecord;
import com.quanomex.dashboarda.utils.DateTime;
import com.quanomex.dashboarda.utils.NetworkCheck;
import com.quanomex.dashboarda.utils.Webservice;
import com.txusballesteros.widgets.FitChart;
import com.txusballesteros.widgets.FitChartValue;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All screen state lives in instance fields that are read and written only from main-thread
 * callbacks, so no locking is used; the views must be bound before any task result arrives.
 */
public class KospenFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "kospen_section";
    private View view;
    private View bmiView;
    private FitChart chartBmi;
    private TextView txtBmi;
    private TextView txtBloodSuger;
    private TextView txtWeight;
    private TextView txtHeight;
    private TextView txtBloodPressure;
    private TextView txtSmokingStatus;
    private TextView txtNoSignal;
    private TextView txtBmiDesc;
    private TextView txtBmiDescDetails;
    private CardView cardViewBmi;
    private SharedPreferences mSharedPreferences;
    private Webservice mWebservice;
    private KospenSectionedAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private NetworkCheck mNetworkCheck;
    private RelativeLayout rlNoAnnounceChild;
    private ImageView imgNoData;
    /**
     * Id of the loaded health record, sent with each history request; it stays 0 until
     * onPostExecute of the main request copies it in.
     */
    private int myHealthId;
    /**
     * Null until a main response parses fully, and set back to null when parsing throws;
     * onPostExecute fills the summary only when this is non-null.
     */
    private KospenHealthRecord mKospenHealthRecord;
    /**
     * These three are reassigned for each parsed element, both in the main parse and in the
     * history loops, so they end up holding whatever was parsed last; the summary reads its values
     * through mKospenHealthRecord instead.
     */
    private KospenWeightRecord mKospenWeightRecord;
    private KospenGlucoseRecord mKospenGlucoseRecord;
    private KospenBloodPressureRecord mKospenBloodPressureRecord;
    /**
     * Gets each fully parsed main record appended to it.
     */
    private ArrayList<KospenHealthRecord> listKospenHealthRecord = new ArrayList<>();
    /**
     * History lists read by loadData; a callback replaces its list wholesale only on a positive
     * status, and otherwise the list keeps its previous content, which is empty at first.
     */
    private ArrayList<KospenWeightRecord> listKospenWeightRecord = new ArrayList<>();
    private ArrayList<KospenGlucoseRecord> listGlucose = new ArrayList<>();
    private ArrayList<KospenBloodPressureRecord> listBloodPressure = new ArrayList<>();

    public KospenFragment() {
    }
    /**
     * Builds the fragment without an arguments Bundle, so nothing here reads getArguments.
     */
    public static Fragment newInstance() {
        return new KospenFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.kospen_dashboard, container, false);
        // Lets onPrepareOptionsMenu below hide the search action.
        setHasOptionsMenu(true);
        // The orientation setting belongs to the host activity, not the fragment, and stays in
        // effect after this fragment is gone unless other code changes it.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mNetworkCheck = new NetworkCheck(getActivity());
        mWebservice = new Webservice(getActivity());
        init();
        // init runs before the request starts and initBmi after it; this still works because the
        // task's onPostExecute is posted to the main thread and cannot run until onCreateView has
        // returned. Only onPreExecute, which shows the loading dialog, runs at once inside
        // execute.
        getMainDataSet();
        initBmi();

        // Details start expanded, so the first tap on txtBmiDesc collapses them with the slide-up
        // animation.
        txtBmiDescDetails.setVisibility(View.VISIBLE);
        final Animation animationUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_card);
        final Animation animationDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_card);
        txtBmiDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown is false when the view or any ancestor is hidden, so in that case a tap
                // sets the details visible rather than hiding them.
                if(txtBmiDescDetails.isShown()){
                    txtBmiDescDetails.setVisibility(View.GONE);
                    txtBmiDescDetails.startAnimation(animationUp);
                }else{
                    txtBmiDescDetails.setVisibility(View.VISIBLE);
                    txtBmiDescDetails.startAnimation(animationDown);
                }
            }
        });

        return view;
    }
    @Override
    public void onPrepareOptionsMenu (Menu menu){
        // The item comes from the host's menu and may be absent, hence the null check.
        MenuItem item = menu.findItem(R.id.action_search);
        if (item != null)
            item.setVisible(false);
    }
    /**
     * Must run before the main request's onPostExecute and before any loadData, since both use
     * txtBmiDescDetails and mRecyclerView bound here.
     */
    private void initBmi() {
        txtBmiDesc = (TextView) view.findViewById(R.id.txtBmiDesc);
        txtBmiDescDetails = (TextView) view.findViewById(R.id.txtBmiDescDetails);
        bmiView = view.findViewById(R.id.incBmiLayout);
        imgNoData = (ImageView) view.findViewById(R.id.imgNoData);
        txtNoSignal = (TextView) view.findViewById(R.id.txtNoSignal);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);

        cardViewBmi = (CardView) view.findViewById(R.id.chartCardBmi);
    }
    protected boolean firstStage;
    protected void show(final Runnable action) {
        firstStage = false;
    }
    /**
     * Binds the gauge and the summary text views that onPostExecute of the main request writes to.
     */
    private void init() {
        chartBmi = (FitChart) view.findViewById(R.id.chartBmi);
        txtBmi = (TextView) view.findViewById(R.id.txtBmi);
        txtBloodSuger = (TextView) view.findViewById(R.id.txtBloodSuger);
        txtWeight = (TextView) view.findViewById(R.id.txtWeight);
        txtHeight = (TextView) view.findViewById(R.id.txtHeight);
        txtBloodPressure = (TextView) view.findViewById(R.id.txtBloodPressure);
        txtSmokingStatus = (TextView) view.findViewById(R.id.txtSmokingStatus);
    }
    /**
     * Rebuilds the whole sectioned list from the three history lists, in fixed order BMI, glucose,
     * blood pressure with header ids 0, 1 and 2. It runs once for each finished history request,
     * so an early call can show empty sections that a later call fills.
     */
    private void loadData(){
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        ArrayList<KospenContent> listWeight = new ArrayList<>();
        ArrayList<KospenSectionHeader> listHeaders = new ArrayList<>();
        KospenSectionHeader sectionHeader = new KospenSectionHeader();
        sectionHeader.setId(0);
        sectionHeader.setHeaderTitle("Body Mass Weight (BMI)");
        sectionHeader.setHeaderTypeTitle("BMI Level");

        // Walks the list from its end, so rows appear in reverse of server order, and each row's
        // id is its index in the source list: records a, b, c give rows c (id 2), b (id 1), a (id
        // 0).
        for (int i = listKospenWeightRecord.size() -1; i >= 0; i--) {
            KospenContent tempWeight = new KospenContent();
            tempWeight.setId(i);
            tempWeight.setCreated_at(setCreatedDate(listKospenWeightRecord.get(i).getCreated_at()));
            tempWeight.setWeight(String.valueOf(listKospenWeightRecord.get(i).getWeight()));
            // BMI values here were rounded to whole numbers in getWeightDataSet, so a stored 25
            // shows as "25.0".
            tempWeight.setMeasurement_level(String.valueOf(listKospenWeightRecord.get(i).getBmi()));
            // Every row in every section gets the same criteria text.
            tempWeight.setRemark(getResources().getString(R.string.criteria));

            listWeight.add(tempWeight);
        }
        sectionHeader.setKospenContents(listWeight);
        listHeaders.add(sectionHeader);

        KospenSectionHeader sectionHeader2 = new KospenSectionHeader();
        ArrayList<KospenContent> listGlucoseLevel = new ArrayList<>();
        sectionHeader2.setId(1);
        sectionHeader2.setHeaderTitle("Blood  Sugar Level");
        sectionHeader2.setHeaderTypeTitle("Glucose Level");

        for (int i = listGlucose.size() -1; i >= 0; i--) {
            KospenContent tempContent = new KospenContent();
            tempContent.setId(i);
            tempContent.setCreated_at(setCreatedDate(listGlucose.get(i).getCreated_at()));
            // Weight and height are set empty; only the measurement level carries the glucose
            // reading.
            tempContent.setWeight("");
            tempContent.setHeight("");
            tempContent.setMeasurement_level(String.valueOf(listGlucose.get(i).getGlucose_level()));
            tempContent.setRemark(getResources().getString(R.string.criteria));

            listGlucoseLevel.add(tempContent);
        }
        sectionHeader2.setKospenContents(listGlucoseLevel);
        listHeaders.add(sectionHeader2);

        KospenSectionHeader sectionHeader3 = new KospenSectionHeader();
        ArrayList<KospenContent> listBloodPressureLevel = new ArrayList<>();
        sectionHeader3.setId(2);
        sectionHeader3.setHeaderTitle("Blood Pressure");
        sectionHeader3.setHeaderTypeTitle("Sys/Dys");

        for (int i = listBloodPressure.size() -1; i >= 0; i--) {
            KospenContent tempContent = new KospenContent();
            tempContent.setId(i);
            tempContent.setCreated_at(setCreatedDate(listBloodPressure.get(i).getCreated_at()));
            tempContent.setWeight("");
            tempContent.setHeight("");
            // Joins the two readings as text, so sys 120 and dys 80 give "120/80"; String.valueOf
            // leaves the already built string as it is.
            tempContent.setMeasurement_level(String.valueOf(listBloodPressure.get(i).getSys() + "/" + listBloodPressure.get(i).getDys()));
            tempContent.setRemark(getResources().getString(R.string.criteria));

            listBloodPressureLevel.add(tempContent);
        }

        sectionHeader3.setKospenContents(listBloodPressureLevel);
        listHeaders.add(sectionHeader3);

        // A fresh adapter is made on each call rather than updating the previous one, so the list
        // always shows exactly the current three lists.
        mAdapter = new KospenSectionedAdapter(getActivity());
        mAdapter.setProjectBySection(listHeaders);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.notifyDataSetChanged();
    }
    /**
     * Parses the server timestamp with DateTime.getDate and builds a month-then-day label: "dd"
     * pads the day to two digits and "MMM" uses the default locale's short month name, so day 7
     * reads like "Mar 07" in English.
     */
    private String setCreatedDate(String createdAt) {
        DateTime dateTime = new DateTime();
        Date date = dateTime.getDate(createdAt);
        String day = (String) DateFormat.format("dd", date);
        String month = (String) DateFormat.format("MMM", date);

        return month + " " + day;
    }
    /*
        Fetch initial data from webservice
         */
    private KospenHealthRecord getMainDataSet() {
        // Starts the request and returns at once, so the returned value is the field as it stood
        // before the response, null on a first load; results reach the screen only through the
        // task's onPostExecute.
        try {
            // When offline, no task starts, no loading dialog appears and the summary stays
            // unfilled. The checked exceptions caught below can come only from this check.
            if (mNetworkCheck.isNetworkConnected()) {
                // MasterMain.mToken is read when the task is built and is sent with the request.
                new getHealthRecord(MasterMain.mToken, new OnTaskCompleted() {
                    @Override
                    public void onCompleted(String response) {
                        // A null response means the web call threw in doInBackground; the fields
                        // are left as they were.
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int status = jsonObject.getInt("status");
                                // A status of zero or below leaves mKospenHealthRecord untouched,
                                // so on a first load onPostExecute finds it still null and shows
                                // nothing.
                                if (status > 0) {
                                    mKospenHealthRecord = new KospenHealthRecord();

                                    JSONObject joData = jsonObject.getJSONObject("data");
                                    mKospenHealthRecord.setId(joData.getInt("id"));
                                    mKospenHealthRecord.setDisease_self_jistory(joData.getString("disease_history"));
                                    mKospenHealthRecord.setDisease_family_jistory(joData.getString("disease_family_history"));
                                    // These fields may be JSON null and are set only when present.
                                    // Keys read without such a check throw JSONException when
                                    // missing, which drops the whole record.
                                    if (!joData.isNull("height")) {
                                        mKospenHealthRecord.setHeight(joData.getDouble("height"));
                                    }
                                    if (!joData.isNull("measure_waist")) {
                                        mKospenHealthRecord.setMeasure_waist(joData.getDouble("measure_waist"));
                                    }
                                    if (!joData.isNull("smoking_status")) {
                                        mKospenHealthRecord.setSmoking_status(joData.getInt("smoking_status"));
                                    }
                                    if (!joData.isNull("want_to_quit_smoking")) {
                                        mKospenHealthRecord.setWant_quit_smoking(joData.getInt("want_to_quit_smoking"));
                                    }
                                    if (!joData.isNull("status")) {
                                        mKospenHealthRecord.setStatus(joData.getInt("status"));
                                    }
                                    mKospenHealthRecord.setCreated_at(joData.getString("created_at"));
                                    mKospenHealthRecord.setUpdated_at(joData.getString("updated_at"));

                                    JSONArray jaGlucoseRecord = joData.getJSONArray("glu_records");
                                    // Only the first element of each record array is used for the
                                    // summary. getJSONObject(0) throws JSONException on an empty
                                    // array, which is caught below and drops the whole record.
                                    JSONObject joGlucose = jaGlucoseRecord.getJSONObject(0);
                                    mKospenGlucoseRecord = new KospenGlucoseRecord();
                                    mKospenGlucoseRecord.setGlucose_level(joGlucose.getInt("glucose_level"));
                                    mKospenGlucoseRecord.setDiabetes(joGlucose.getInt("diabetes"));
                                    mKospenGlucoseRecord.setMyhealth_id(joGlucose.getInt("myhealth_id"));
                                    mKospenGlucoseRecord.setMyhealth_vendor_id(joGlucose.getInt("myhealth_vendor_id"));
                                    mKospenGlucoseRecord.setCreated_at(joGlucose.getString("created_at"));
                                    mKospenGlucoseRecord.setUpdated_at(joGlucose.getString("updated_at"));
                                    mKospenHealthRecord.setGlu_records(mKospenGlucoseRecord);

                                    // Same first-element rule as for glucose.
                                    JSONArray jaWeightRecord = joData.getJSONArray("wt_records");
                                    JSONObject joWeight = jaWeightRecord.getJSONObject(0);
                                    mKospenWeightRecord = new KospenWeightRecord();
                                    mKospenWeightRecord.setWeight(joWeight.getDouble("weight"));
                                    mKospenWeightRecord.setBmi(joWeight.getDouble("bmi"));
                                    mKospenWeightRecord.setMyhealth_id(joWeight.getInt("myhealth_id"));
                                    mKospenWeightRecord.setMyhealth_vendor_id(joWeight.getInt("myhealth_vendor_id"));
                                    mKospenWeightRecord.setCreated_at(joWeight.getString("created_at"));
                                    mKospenWeightRecord.setUpdated_at(joWeight.getString("updated_at"));
                                    mKospenHealthRecord.setWt_records(mKospenWeightRecord);

                                    // Same first-element rule again; an empty bp_records array
                                    // drops the record even when glucose and weight parsed.
                                    JSONArray jaBloodPressureRecord = joData.getJSONArray("bp_records");
                                    JSONObject joBloodPressure = jaBloodPressureRecord.getJSONObject(0);
                                    mKospenBloodPressureRecord = new KospenBloodPressureRecord();
                                    mKospenBloodPressureRecord.setSys(joBloodPressure.getInt("sys"));
                                    mKospenBloodPressureRecord.setDys(joBloodPressure.getInt("dys"));
                                    mKospenBloodPressureRecord.setPulse(joBloodPressure.getInt("pulse"));
                                    mKospenBloodPressureRecord.setHypertension(joBloodPressure.getInt("hypertension"));
                                    mKospenBloodPressureRecord.setMyhealth_id(joBloodPressure.getInt("myhealth_id"));
                                    mKospenBloodPressureRecord.setMyhealth_vendor_id(joBloodPressure.getInt("myhealth_vendor_id"));
                                    mKospenBloodPressureRecord.setCreated_at(joBloodPressure.getString("created_at"));
                                    mKospenBloodPressureRecord.setUpdated_at(joBloodPressure.getString("updated_at"));
                                    mKospenHealthRecord.setBp_records(mKospenBloodPressureRecord);

                                    listKospenHealthRecord.add(mKospenHealthRecord);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A record that failed part way is not shown as if complete.
                                mKospenHealthRecord = null;
                            }
                        }
                    }
                }).execute();
            }
        }catch (SocketTimeoutException | SocketException | NetworkErrorException e){
            e.printStackTrace();
        }
        return mKospenHealthRecord;
    }

    /**
     * Runs the main web call off the UI thread and hands the raw text to the callback;
     * onPreExecute shows the loading dialog, and onPostExecute or onCancelled closes it, so the
     * dialog is dismissed on either path.
     */
    private class getHealthRecord extends AsyncTask<Void, Void, String> {
        private String mToken;
        private OnTaskCompleted onTaskCompleted;

        getHealthRecord(String mToken, OnTaskCompleted onTaskCompleted) {
            this.mToken = mToken;
            this.onTaskCompleted = onTaskCompleted;
        }

        @Override
        protected void onPreExecute() {
            CustomProgressDialog.showLoading(getActivity());
        }

        /**
         * Any exception from the call is logged and turned into a null response, which the
         * callback and the null check in onPostExecute both treat as nothing to show.
         */
        protected String doInBackground(Void... urls) {
            String response = null;
            try {
                response = mWebservice.getKospenHealthRecord(mToken);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @SuppressLint({"SetTextI18n", "DefaultLocale"})
        protected void onPostExecute(String response) {
            // The callback must run first: it fills mKospenHealthRecord, which the check below and
            // every later line read.
            onTaskCompleted.onCompleted(response);
            CustomProgressDialog.dismissLoading();

            // Nothing to show when the request failed or the screen was left meanwhile
            if (mKospenHealthRecord == null || !isAdded()) {
                return;
            }

            // %.3f keeps three decimals, so a BMI of 23.4567 shows 23.457; the default locale
            // picks the decimal mark, which can be a comma.
            txtBmi.setText(String.format("%.3f", mKospenHealthRecord.getWt_records().getBmi()));
            txtBloodSuger.setText(String.valueOf(mKospenHealthRecord.getGlu_records().getGlucose_level()));
            txtWeight.setText(String.valueOf(mKospenHealthRecord.getWt_records().getWeight()));
            txtHeight.setText(String.valueOf(mKospenHealthRecord.getHeight()));
            // Sys and dys are joined as text, e.g. "120/80".
            txtBloodPressure.setText(String.valueOf(mKospenHealthRecord.getBp_records().getSys() + "/" + mKospenHealthRecord.getBp_records().getDys()));

            // The three slice sizes add up to 100 and do not depend on the BMI; only their colours
            // change with the band chosen below.
            float bmiOne = 30, bmiTwo = 30, bmiThree = 40;
            Collection<FitChartValue> values = new ArrayList<>();

            // Any smoking status other than 1 shows NO.
            if (mKospenHealthRecord.getSmoking_status() != 1) {
                txtSmokingStatus.setText("NO");
            } else {
                txtSmokingStatus.setText("YES");
            }
            // Two decimals here against three in txtBmi, so 23.4567 reads 23.46 in this sentence.
            txtBmiDescDetails.setText("Your BMI: " + String.format("%.2f", mKospenHealthRecord.getWt_records().getBmi()));
            // Bands: at most 18.5 is underweight, above 18.5 up to 24.9 is desirable, above 24.9
            // is obese; 18.5 exactly falls in the first band and 24.95 in the last.
            if (mKospenHealthRecord.getWt_records().getBmi() <= 18.5) {
                txtBmiDescDetails.append(". You are underweigth.");
                values.add(new FitChartValue(bmiOne, getResources().getColor(R.color.kospen_chart_under_weight_1)));
                values.add(new FitChartValue(bmiTwo, getResources().getColor(R.color.kospen_chart_under_weight_2)));
                values.add(new FitChartValue(bmiThree, getResources().getColor(R.color.kospen_chart_under_weight_3)));
            } else if (mKospenHealthRecord.getWt_records().getBmi() > 18.5 && mKospenHealthRecord.getWt_records().getBmi() <= 24.9) {
                txtBmiDescDetails.append(". You have desirable weight.");
                values.add(new FitChartValue(bmiOne, getResources().getColor(R.color.kospen_chart_normal_1)));
                values.add(new FitChartValue(bmiTwo, getResources().getColor(R.color.kospen_chart_normal_2)));
                values.add(new FitChartValue(bmiThree, getResources().getColor(R.color.kospen_chart_normal_3)));
            } else if (mKospenHealthRecord.getWt_records().getBmi() > 24.9) {
                txtBmiDescDetails.append(". You are obese.");
                values.add(new FitChartValue(bmiOne, getResources().getColor(R.color.kospen_chart_obese_1)));
                values.add(new FitChartValue(bmiTwo, getResources().getColor(R.color.kospen_chart_obese_2)));
                values.add(new FitChartValue(bmiThree, getResources().getColor(R.color.kospen_chart_obese_3)));
            }

            // The chart gets the three coloured slices of the chosen band.
            chartBmi.setValues(values);
            // The history requests need this id, so they start only after the main record has
            // loaded.
            myHealthId = mKospenHealthRecord.getId();
            // All three tasks are started with execute, which on AsyncTask's default serial
            // executor runs them one after another; each ends with its own loadData, and the last
            // one sees all three lists.
            getWeightDataSet();
            getGlucoseDataSet();
            getBloodPressureDataSet();
        }

        /**
         * Closes the dialog shown in onPreExecute when the task is cancelled instead of
         * completing.
         */
        protected void onCancelled() {
            CustomProgressDialog.dismissLoading();
        }
    }
    /*
    Fetch progressive data for weights from webservice
     */
    private ArrayList<KospenWeightRecord> getWeightDataSet() {
        // The list is made visible before any data arrives and stays empty until loadData installs
        // an adapter.
        mRecyclerView.setVisibility(View.VISIBLE);
        try {
            if (mNetworkCheck.isNetworkConnected()) {
                // Asks for type "wt" with a count of 10 for the loaded record id.
                new getGraphData(myHealthId, "wt", 10, new OnTaskCompleted() {
                    @Override
                    public void onCompleted(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int status = jsonObject.getInt("status");
                                if (status > 0) {
                                    // The list is replaced before the loop, so a JSONException
                                    // part way leaves only the entries parsed so far: with ten
                                    // entries and a bad fourth one, three remain.
                                    listKospenWeightRecord = new ArrayList<>();
                                    JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < jsonArrayData.length(); i++) {
                                        mKospenWeightRecord = new KospenWeightRecord();
                                        JSONObject joWeight = jsonArrayData.getJSONObject(i);
                                        mKospenWeightRecord.setId(joWeight.getInt("id"));
                                        mKospenWeightRecord.setWeight(joWeight.getDouble("weight"));
                                        // BMI is rounded to a whole number: 24.5 becomes 25 and
                                        // 24.4 becomes 24, unlike the three-decimal value in the
                                        // summary.
                                        mKospenWeightRecord.setBmi((int) Math.round(joWeight.getDouble("bmi")));
                                        mKospenWeightRecord.setMyhealth_id(joWeight.getInt("myhealth_id"));
                                        mKospenWeightRecord.setMyhealth_vendor_id(joWeight.getInt("myhealth_vendor_id"));
                                        mKospenWeightRecord.setCreated_at(joWeight.getString("created_at"));
                                        mKospenWeightRecord.setUpdated_at(joWeight.getString("updated_at"));

                                        listKospenWeightRecord.add(mKospenWeightRecord);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).execute();
            }
        }catch (final SocketTimeoutException | SocketException | NetworkErrorException e){
            e.printStackTrace();
        }
        // Returns the list as it is when the call returns, before the new response replaces it.
        return listKospenWeightRecord;
    }
    /*
Fetch progressive data from webservice
 */
    private ArrayList<KospenGlucoseRecord> getGlucoseDataSet() {
        mRecyclerView.setVisibility(View.VISIBLE);
        try {
            if (mNetworkCheck.isNetworkConnected()) {
                // Asks for type "glu" with a count of 10.
                new getGraphData(myHealthId, "glu", 10, new OnTaskCompleted() {
                    @Override
                    public void onCompleted(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int status = jsonObject.getInt("status");
                                if (status > 0) {
                                    // Same replace-then-fill rule as for weight: a parse error
                                    // keeps only the glucose entries read before it.
                                    listGlucose = new ArrayList<>();
                                    JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < jsonArrayData.length(); i++) {
                                        JSONObject joGlucose = jsonArrayData.getJSONObject(i);

                                        mKospenGlucoseRecord = new KospenGlucoseRecord();
                                        mKospenGlucoseRecord.setId(joGlucose.getInt("id"));
                                        mKospenGlucoseRecord.setGlucose_level(joGlucose.getInt("glucose_level"));
                                        mKospenGlucoseRecord.setDiabetes(joGlucose.getInt("diabetes"));
                                        mKospenGlucoseRecord.setMyhealth_id(joGlucose.getInt("myhealth_id"));
                                        mKospenGlucoseRecord.setMyhealth_vendor_id(joGlucose.getInt("myhealth_vendor_id"));
                                        mKospenGlucoseRecord.setCreated_at(joGlucose.getString("created_at"));
                                        mKospenGlucoseRecord.setUpdated_at(joGlucose.getString("updated_at"));

                                        listGlucose.add(mKospenGlucoseRecord);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).execute();
            }
        }catch (SocketTimeoutException | SocketException | NetworkErrorException e){
            e.printStackTrace();
        }
        return listGlucose;
    }
    /*
    Fetch progressive data from webservice
     */
    private ArrayList<KospenBloodPressureRecord> getBloodPressureDataSet() {
        try {
            if (mNetworkCheck.isNetworkConnected()) {
                // Asks for type "bp" with a count of 10; the list was already made visible by the
                // earlier history calls.
                new getGraphData(myHealthId, "bp", 10, new OnTaskCompleted() {
                    @Override
                    public void onCompleted(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int status = jsonObject.getInt("status");
                                if (status > 0) {
                                    // Same replace-then-fill rule; each row later shows sys and
                                    // dys joined with a slash.
                                    listBloodPressure = new ArrayList<>();
                                    JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < jsonArrayData.length(); i++) {
                                        JSONObject joBloodPressure = jsonArrayData.getJSONObject(i);

                                        mKospenBloodPressureRecord = new KospenBloodPressureRecord();
                                        mKospenBloodPressureRecord.setId(joBloodPressure.getInt("id"));
                                        mKospenBloodPressureRecord.setSys(joBloodPressure.getInt("sys"));
                                        mKospenBloodPressureRecord.setDys(joBloodPressure.getInt("dys"));
                                        mKospenBloodPressureRecord.setPulse(joBloodPressure.getInt("pulse"));
                                        mKospenBloodPressureRecord.setHypertension(joBloodPressure.getInt("hypertension"));
                                        mKospenBloodPressureRecord.setMyhealth_id(joBloodPressure.getInt("myhealth_id"));
                                        mKospenBloodPressureRecord.setMyhealth_vendor_id(joBloodPressure.getInt("myhealth_vendor_id"));
                                        mKospenBloodPressureRecord.setCreated_at(joBloodPressure.getString("created_at"));
                                        mKospenBloodPressureRecord.setUpdated_at(joBloodPressure.getString("updated_at"));

                                        listBloodPressure.add(mKospenBloodPressureRecord);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).execute();
            }
        }catch (SocketTimeoutException | SocketException | NetworkErrorException e){
            e.printStackTrace();
        }
        return listBloodPressure;
    }
    /**
     * Fetches one history series for a record id, type code and count, passes the raw text to its
     * callback and then redraws the list; unlike the main task it shows no loading dialog.
     */
    private class getGraphData extends AsyncTask<Void, Void, String> {
        int myHealthId, count;
        String type;
        private OnTaskCompleted onTaskCompleted;

        public getGraphData(int myHealthId, String type, int count, OnTaskCompleted onTaskCompleted) {
            this.type = type;
            this.myHealthId = myHealthId;
            this.count = count;
            this.onTaskCompleted = onTaskCompleted;
        }

        @Override
        protected void onPreExecute() {
        }

        protected String doInBackground(Void... urls) {
            String response = null;
            try {
                // Any exception becomes a null response; the callback then leaves its list
                // unchanged, but loadData still redraws from the current lists.
                response = mWebservice.getKospenGraphData(myHealthId, type, count);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @SuppressLint({"SetTextI18n", "DefaultLocale"})
        protected void onPostExecute(String response) {
            // Callback first, so loadData sees the list it has just replaced.
            onTaskCompleted.onCompleted(response);
            // A screen that was left meanwhile has no resources to build the list with.
            if (isAdded())
                loadData();
        }

        protected void onCancelled() {
        }
    }
}
