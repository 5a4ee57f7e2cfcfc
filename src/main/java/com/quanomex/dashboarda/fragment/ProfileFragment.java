/*
 * Shows and edits a user's health profile: switches, a waist value and a height value picked from
 * digit wheels, and two multi-select chip clouds of diseases, one for self and one for family.
 * onCreateView binds the views and then starts two AsyncTasks. getMedicalList fills
 * mKospenDiseaseList and then builds both chip clouds from it. getHealthRecord restores saved
 * values and preselects chips by mapping server disease ids to list positions. The Complete button
 * turns the screen state into fields plus a JSONArray, and PostJsonData sends them, removing the
 * fragment on a success status.
 */
package com.quanomex.dashboarda.fragment;

import android.accounts.NetworkErrorException;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.aigestudio.wheelpicker.WheelPicker;
import com.google.android.flexbox.FlexboxLayout;
import com.quanomex.dashboarda.MasterMain;
import com.quanomex.dashboarda.OnTaskCompleted;
import com.quanomex.dashboarda.R;
import com.quanomex.dashboarda.model.KospenDiseaseRecord;
import com.quanomex.dashboarda.utils.NetworkCheck;
import com.quanomex.dashboarda.utils.Webservice;

import fisk.chipcloud.ChipCloud;
import fisk.chipcloud.ChipCloudConfig;
import fisk.chipcloud.ChipListener;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also registered as the listener of every wheel picker it creates, but the picked values are read
 * from the wheels when Done is pressed, not through onItemSelected.
 */
public class ProfileFragment extends Fragment implements WheelPicker.OnItemSelectedListener {

    /**
     * Root of the inflated layout; every binding method searches from it, so it must be set before
     * any of them runs.
     */
    private View view;
    private Switch switchInterversi;
    private Switch switchMerokok;
    private Switch switchBerhentiMerokok;
    /**
     * Row shown only while switchMerokok is checked, through the listener set in onCreateView.
     */
    private LinearLayout llBerhentiMerokok = null;
    /**
     * Holds the waist as plain digits, set by the waist picker or the server record and parsed as
     * an int on submit.
     */
    TextView txtWaistSize1 = null;
    TextView txtWaistSize2 = null;
    private TextView txtHeight1;
    private TextView txtHeight2;
    /**
     * alertDialog, inflateDialogView and etDiseaseDetails are replaced on each inflateAlertDialog
     * call, so the confirm and cancel handlers act on the most recently inflated detail dialog.
     */
    private AlertDialog alertDialog;
    private View inflateDialogView;
    private EditText etDiseaseDetails;
    private View familyMedicalView;
    private View selfMedicalView;
    /**
     * Built only after the disease catalogue arrives, so both chip clouds stay null until
     * getMedicalList finishes.
     */
    private ChipCloud chipCloudFamily = null;
    private ChipCloud chipCloudSelf = null;
    private ProgressDialog progress;
    /**
     * Hold positions in mKospenDiseaseList, not disease ids; these match chip indices because each
     * chip is added in list order.
     */
    private ArrayList<Integer> arrFamilyDiseaseSelected;
    private ArrayList<Integer> arrSelfDiseaseSelected;
    /**
     * Disease catalogue from the server, whose order fixes the chip indices and the meaning of
     * every stored index.
     */
    private ArrayList<KospenDiseaseRecord> mKospenDiseaseList = new ArrayList<>();
    private KospenDiseaseRecord mKospenDisease;
    private Webservice mWebservice;
    private NetworkCheck mNetworkCheck;
    private ProgressDialog progressDialog;
    /**
     * Payload read by PostJsonData on its background thread, so it must be complete before that
     * task is executed.
     */
    private JSONArray arrDisease = new JSONArray();
    /**
     * Snapshot values filled by the Complete handler just before posting; switch values use 1 for
     * checked and 2 for unchecked, and height is in metres.
     */
    private double mHeight = 0;
    private int mWaist = 0;
    private int mIntervensi = 0;
    private int mSmokingStatus = 0;
    private int mQuitSmoking = 0;

    /**
     * Takes no arguments; each call returns a fresh instance with no bundle.
     */
    public static Fragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager attaches the returned view to the
        // container.
        view = inflater.inflate(R.layout.profile_layout, container, false);
        // Locks the hosting activity to portrait while this screen is created.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mNetworkCheck = new NetworkCheck(getActivity());
        mWebservice = new Webservice(getActivity());
        /* Profile Layout boolean options */
        interversi();
        // Both binding calls must run before any switch is touched below, as they are what assign
        // the switch fields.
        merokok();

        // Done before the listener is set, so this reset fires no listener and the quit-smoking
        // row keeps its layout visibility until the first change.
        switchMerokok.setChecked(false);

        // Runs on user taps and also on the server restore in getMyHealthRecord, so a saved
        // smoking status of 1 also reveals the quit-smoking row.
        switchMerokok.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton pb, boolean isChecked) {
                if (isChecked) {
                    llBerhentiMerokok.setVisibility(View.VISIBLE);
                } else {
                    llBerhentiMerokok.setVisibility(View.GONE);
                }
            }
        });

        /* Ukur Lilit Layout */
        ukurLilit();
        /* Ketinggian Layout */
        ketinggian();
        /* Medical history */
        initMedicalHistory();

        // Started before getMyHealthRecord, but both run asynchronously. Chip preselection needs
        // the catalogue and the chip clouds that this task's completion builds.
        getDiseaseList();

        // The button sits inside an included layout, so it is looked up in two steps.
        Button btnComplete = view.findViewById(R.id.layout_complete_button).findViewById(R.id.btnComplete);
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rebuild the list so repeated submissions don't send duplicates
                arrDisease = new JSONArray();
                try {

                    // Family entries carry type "2" and self entries carry type "1". Each index is
                    // looked up in mKospenDiseaseList to get the id and the name, and the name is
                    // sent under the "slug" key.
                    for (int i = 0; i < arrFamilyDiseaseSelected.size(); i++) {
                        System.out.println("selected: " + chipCloudFamily.getLabel(arrFamilyDiseaseSelected.get(i)));

                        JSONObject obj = new JSONObject();
                        obj.put("id", mKospenDiseaseList.get(arrFamilyDiseaseSelected.get(i)).getId());
                        obj.put("slug", mKospenDiseaseList.get(arrFamilyDiseaseSelected.get(i)).getName());
                        obj.put("type", "2");

                        System.out.println("slug data: " + mKospenDiseaseList.get(arrFamilyDiseaseSelected.get(i)).getName());

                        // Only these two catalogue names, compared ignoring case, get a "value"
                        // taken from the chip label.
                        if (mKospenDiseaseList.get(arrFamilyDiseaseSelected.get(i)).getName().equalsIgnoreCase("Kanser") || mKospenDiseaseList.get(arrFamilyDiseaseSelected.get(i)).getName().equalsIgnoreCase("Lain - Lain")) {
                            String lblFamily = chipCloudFamily.getLabel(arrFamilyDiseaseSelected.get(i));
                            // split drops trailing empty pieces, so the last piece is the text
                            // after the final colon. A label "A:B" sends "B", a label with no
                            // colon is sent whole, and "A:" sends "A".
                            String[] separated = lblFamily.split(":");
                            obj.put("value", separated[separated.length - 1]);

                        }

                        arrDisease.put(obj);

                    }

                    // Same build as the family loop, reading chipCloudSelf labels and the self
                    // selection list.
                    for (int i = 0; i < arrSelfDiseaseSelected.size(); i++) {
                        JSONObject obj = new JSONObject();
                        obj.put("id", mKospenDiseaseList.get(arrSelfDiseaseSelected.get(i)).getId());
                        obj.put("slug", mKospenDiseaseList.get(arrSelfDiseaseSelected.get(i)).getName());
                        obj.put("type", "1");

                        if (mKospenDiseaseList.get(arrSelfDiseaseSelected.get(i)).getName().equalsIgnoreCase("Kanser") || mKospenDiseaseList.get(arrSelfDiseaseSelected.get(i)).getName().equalsIgnoreCase("Lain - Lain")) {
                            String lblSelf = chipCloudSelf.getLabel(arrSelfDiseaseSelected.get(i));
                            String[] separated = lblSelf.split(":");
                            obj.put("value", separated[separated.length - 1]);

                        }

                        arrDisease.put(obj);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The height text is centimetres, converted to metres. For example "170" gives
                // 1.7, and a leading zero such as "045" still parses to 45, giving 0.45.
                // Non-numeric text throws NumberFormatException here.
                mHeight = Double.valueOf(String.valueOf(txtHeight2.getText())) / 100;
                // Waist text from the two-wheel picker, so "07" parses to 7 and "85" to 85.
                mWaist = Integer.valueOf(String.valueOf(txtWaistSize2.getText()));
                // Maps checked to 1 and unchecked to 2, so 0 never leaves this screen once the
                // button is pressed.
                mIntervensi = getSwitchStatus(switchInterversi);
                mSmokingStatus = getSwitchStatus(switchMerokok);
                mQuitSmoking = getSwitchStatus(switchBerhentiMerokok);

                System.out.println("height: " + mHeight);
                System.out.println("waist: " + mWaist);
                System.out.println("interversi: " + mIntervensi);
                System.out.println("smoking status: " + mSmokingStatus);
                System.out.println("quit smoking: " + mQuitSmoking);

                // Must come after all snapshot fields are set, since the task reads them in the
                // background.
                postDiseaseData();

            }
        });

        // Restores the saved profile over the defaults bound above; with no network nothing is
        // shown and the fields keep their layout values.
        getMyHealthRecord();

        return view;
    }

    /**
     * Checked gives 1 and unchecked gives 2. The restore path treats only 1 as checked, so a
     * posted 2 reads back as unchecked.
     */
    private int getSwitchStatus(Switch s) {
        if (s.isChecked()) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Binds only; the visibility logic for llBerhentiMerokok is attached in onCreateView.
     */
    private void merokok() {
        switchMerokok = (Switch) view.findViewById(R.id.switchMerokok);
        switchBerhentiMerokok = (Switch) view.findViewById(R.id.switchBerhentiMerokok);
        llBerhentiMerokok = (LinearLayout) view.findViewById(R.id.llBerhentiMerokok);

    }

    private void interversi() {
        switchInterversi = (Switch) view.findViewById(R.id.switchInterversi);
    }

    /**
     * With a status above zero, fills height, waist and the three switches from the "data" object,
     * skipping any field that is JSON null, and then preselects saved diseases in both chip
     * clouds.
     */
    private void getMyHealthRecord() {

        try {
            // The connectivity check is declared to throw these exceptions; when one is thrown it
            // is printed and no request starts.
            if (mNetworkCheck.isNetworkConnected()) {

                new getHealthRecord(MasterMain.mToken, new OnTaskCompleted() {
                    @Override
                    public void onCompleted(String data) {
                        // A screen that was left meanwhile has no chip clouds to restore.
                        if (data != null && isAdded()) {
                            JSONObject obj, objData;
                            try {
                                obj = new JSONObject(data);
                                // A status of zero or less leaves every view unchanged.
                                if (obj.getInt("status") > 0) {
                                    objData = obj.getJSONObject("data");

                                    if (!objData.isNull("height")) {
                                        // The server height is in metres and is rounded to whole
                                        // centimetres, e.g. 1.15 * 100 = 114.99999999999999, shown
                                        // as "115".
                                        int h = (int) Math.round(objData.getDouble("height") * 100);
                                        txtHeight2.setText(String.valueOf(h));
                                    }

                                    if (!objData.isNull("measure_waist")) {
                                        txtWaistSize2.setText(String.valueOf(objData.getInt("measure_waist")));
                                    }

                                    // Only 1 checks the switch; any other number unchecks it,
                                    // matching the 1 and 2 that getSwitchStatus sends.
                                    if (!objData.isNull("intervention_agree")) {
                                        if (objData.getInt("intervention_agree") == 1)
                                            switchInterversi.setChecked(true);
                                        else switchInterversi.setChecked(false);
                                    }

                                    if (!objData.isNull("smoking_status")) {
                                        if (objData.getInt("smoking_status") == 1)
                                            switchMerokok.setChecked(true);
                                        else switchMerokok.setChecked(false);
                                    }

                                    if (!objData.isNull("want_to_quit_smoking")) {
                                        if (objData.getInt("want_to_quit_smoking") == 1)
                                            switchBerhentiMerokok.setChecked(true);
                                        else switchBerhentiMerokok.setChecked(false);
                                    }

                                    // getJSONArray throws when a key is absent or not an array, so
                                    // the catch below skips chip preselection for that response.
                                    JSONArray arrDiseaseSelf = objData.getJSONArray("disease_self");
                                    JSONArray arrDiseaseFamily = objData.getJSONArray("disease_family");

                                    // Whatever the user had selected before is discarded; the
                                    // lists are rebuilt only from the server record.
                                    arrFamilyDiseaseSelected = new ArrayList<>();
                                    arrSelfDiseaseSelected = new ArrayList<>();

                                    //set disease list existing
                                    arrSelfDiseaseSelected = setDiseaseChipCloud(arrDiseaseSelf, chipCloudSelf);
                                    // Preselection uses setSelectedIndex, which the chip listeners
                                    // treat as non-user changes and do not record, so the returned
                                    // lists become the selection state.
                                    arrFamilyDiseaseSelected = setDiseaseChipCloud(arrDiseaseFamily, chipCloudFamily);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).execute();
            }

        } catch (SocketTimeoutException | SocketException | NetworkErrorException e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns server entries into catalogue positions. For catalogue ids [3, 5, 9] and an entry with
     * "myhealth_disease_id" 5, chip 1 is selected and 1 is added to the result. Ids not in the
     * catalogue are skipped.
     */
    private ArrayList<Integer> setDiseaseChipCloud(JSONArray arr, ChipCloud chip) throws JSONException {
        ArrayList<Integer> data = new ArrayList<>();

        // An empty array returns an empty list, leaving every chip unselected.
        if (arr.length() > 0) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                int disease_id = obj.getInt("myhealth_disease_id");

                // Scans the whole catalogue, so a catalogue with a repeated id selects and records
                // every matching position.
                for (int j = 0; j < mKospenDiseaseList.size(); j++) {
                    int kospenId = mKospenDiseaseList.get(j).getId();

                    if (kospenId == disease_id) {
                        chip.setSelectedIndex(j);
                        // getString throws if "extra_info" is missing, which aborts the rest of
                        // the restore in the caller's catch. Empty text keeps the chip's default
                        // label.
                        if (!obj.getString("extra_info").equalsIgnoreCase("")) {
                            chip.setDetails(j, obj.getString("extra_info"));
                        }

                        // Stored as the catalogue position, the same index the Complete handler
                        // uses to read the id and the name.
                        data.add(j);
                    }
                }
            }
        }
        return data;
    }

    /**
     * Shows the fragment-level progressDialog here; PostJsonData dismisses it in onPostExecute.
     */
    private void postDiseaseData() {
        try {
            if (mNetworkCheck.isNetworkConnected()) {
                // Assigned before the task is created, so PostJsonData's onPostExecute, which
                // reads this field, finds it set.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Loading...");
                progressDialog.show();

                new PostJsonData(new OnTaskCompleted() {
                    @Override
                    public void onCompleted(String data) {
                        JSONObject obj;
                        try {
                            // A null result skips all handling; an empty string, the task's
                            // default on failure, fails JSON parsing and ends in the catch.
                            if (data != null) {
                                obj = new JSONObject(data);

                                int status = obj.getInt("status");
                                // A screen the user has left meanwhile is neither told nor closed.
                                if (status > 0 && isAdded()) {
                                    Toast.makeText(getContext(), "Kemaskini berjaya dibuat", Toast.LENGTH_SHORT).show();

                                    // Removes this fragment and then pops the back stack at once,
                                    // returning to the previous screen.
                                    getActivity().getSupportFragmentManager().beginTransaction().remove(ProfileFragment.this).commit();
                                    getFragmentManager().popBackStackImmediate();
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).execute();

            } else {
                // Unlike the two loading requests, a failed connectivity check here tells the
                // user.
                Toast.makeText(getActivity(), getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
            }

        } catch (SocketTimeoutException | SocketException | NetworkErrorException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both sections reuse one included layout, so each header and image is found inside its own
     * section view. The section views are kept for the chip builders.
     */
    private void initMedicalHistory() {
        //family medical history
        familyMedicalView = view.findViewById(R.id.layout_family_medical);
        TextView tvFamilyHeader = familyMedicalView.findViewById(R.id.txtMedicalTitle);
        tvFamilyHeader.setText("Family Medical History");

        //self medical history
        selfMedicalView = view.findViewById(R.id.layout_self_medical);
        TextView tvSelfHeader = selfMedicalView.findViewById(R.id.txtMedicalTitle);
        ImageView imgSimple = selfMedicalView.findViewById(R.id.imgMedicalHistory);
        imgSimple.setImageResource(R.drawable.img_self_medical_history);
        tvSelfHeader.setText("Self Medical History");

    }

    /**
     * On a success status, replaces mKospenDiseaseList with the server's "data" array. The chips
     * are built afterwards in getMedicalList.onPostExecute.
     */
    private void getDiseaseList() {
        try {
            // Without a connection the task never runs, so the chip clouds are never built and
            // stay null.
            if (mNetworkCheck.isNetworkConnected()) {

                new getMedicalList(new OnTaskCompleted() {
                    @Override
                    public void onCompleted(String data) {
                        if (data != null) {
                            JSONObject obj;
                            try {
                                obj = new JSONObject(data);

                                if (obj.getInt("status") > 0) {
                                    // The list is replaced only on a success status. Otherwise it
                                    // stays unchanged, and the chip builders run on what the
                                    // catalogue was before, at first an empty list.
                                    mKospenDiseaseList = new ArrayList<>();
                                    // Each entry must have "id", "name", "slug" and
                                    // "is_extra_info", or the JSONException stops the loop, and
                                    // the list keeps the entries read so far.
                                    JSONArray arr = obj.getJSONArray("data");
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject joDisease = arr.getJSONObject(i);
                                        mKospenDisease = new KospenDiseaseRecord();
                                        mKospenDisease.setId(joDisease.getInt("id"));
                                        mKospenDisease.setName(joDisease.getString("name"));
                                        mKospenDisease.setSlug(joDisease.getString("slug"));
                                        // A value of 1 marks a disease whose chip asks for extra
                                        // details through the input dialog.
                                        mKospenDisease.setIs_extra_info(joDisease.getInt("is_extra_info"));

                                        mKospenDiseaseList.add(mKospenDisease);
                                    }
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).execute();
            }
        } catch (SocketTimeoutException | SocketException | NetworkErrorException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the family chip cloud from the current catalogue, resets the family selection list
     * and attaches the listener that keeps the list in step with user taps.
     */
    private void loadFamilyDiseaseData() {

        FlexboxLayout flexboxLayout = familyMedicalView.findViewById(R.id.flexboxFamily);

        final ChipCloudConfig config = new ChipCloudConfig()
                .selectMode(ChipCloud.SelectMode.multi)
                .checkedChipColor(Color.parseColor("#ddaa00"))
                .checkedTextColor(Color.parseColor("#ffffff"))
                .uncheckedChipColor(Color.parseColor("#e0e0e0"))
                .uncheckedTextColor(Color.parseColor("#000000"));

        // Chips go into the flexbox inside the family section view bound in initMedicalHistory.
        chipCloudFamily = new ChipCloud(getActivity(), flexboxLayout, config);

        // Chip i is added for catalogue entry i, which keeps chip index and list position the
        // same.
        for (int i = 0; i < mKospenDiseaseList.size(); i++) {
            chipCloudFamily.addChip(mKospenDiseaseList.get(i).getName());
        }

        // Reset here, so any selection restored before this rebuild is lost.
        arrFamilyDiseaseSelected = new ArrayList<>();

        chipCloudFamily.setListener(new ChipListener() {
            @Override
            public void chipCheckedChange(final int index, boolean checked, boolean userClick) {

                // Only user taps on extra-info chips open the detail dialog; programmatic
                // selection during restore does not.
                if (mKospenDiseaseList.get(index).getIs_extra_info() == 1 && userClick) {
                    if (checked) {

                        Toast.makeText(getContext(), "select: " + chipCloudFamily.getLabel(index), Toast.LENGTH_SHORT).show();

                        // Creates a fresh dialog and replaces the shared dialog fields, so the
                        // buttons looked up next belong to this dialog.
                        inflateAlertDialog(index);

                        Button btnConfirm = inflateDialogView.findViewById(R.id.btnConfirm);
                        btnConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Empty input keeps the dialog open and flags the field; otherwise
                                // the text is stored on the chip as its details.
                                if (!etDiseaseDetails.getText().toString().equalsIgnoreCase("")) {

                                    chipCloudFamily.setDetails(index, etDiseaseDetails.getText().toString());
                                    progress = new ProgressDialog(getActivity());
                                    progress.setTitle("Loading");
                                    progress.setMessage("Please Wait...");
                                    progress.setCancelable(false);
                                    progress.show();
                                    // The sleep runs off the main thread so the progress dialog is
                                    // visible for about one second before both dialogs close.
                                    Thread thread = new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                sleep(1000);
                                                Log.v("TAG", "in try block");
                                            } catch (Exception e) {
                                                Log.e("tag", e.getMessage());
                                            }
                                            // dismiss both dialogs after one second
                                            progress.dismiss();
                                            alertDialog.dismiss();
                                        }
                                    };
                                    thread.start();


                                } else {
                                    etDiseaseDetails.setError("Ralat!");
                                    etDiseaseDetails.requestFocus();
                                }
                            }

                        });

                        // Cancel undoes the tap: restores the plain name label, deselects the chip
                        // and removes the index the code further down already added.
                        Button btnCancel = inflateDialogView.findViewById(R.id.btnCancel);
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                chipCloudFamily.setDefault(index, mKospenDiseaseList.get(index).getName());
                                chipCloudFamily.deselectIndex(index);
                                // Boxing to Integer removes the element equal to index;
                                // remove(int) would instead remove by position.
                                arrFamilyDiseaseSelected.remove(Integer.valueOf(index));

                                alertDialog.dismiss();

                            }
                        });

                        alertDialog.show();

                    }

                }

                // Unchecking an extra-info chip, by the user or in code, resets its label to the
                // catalogue name, dropping any details shown.
                if (mKospenDiseaseList.get(index).getIs_extra_info() == 1 && !checked) {
                    chipCloudFamily.setDefault(index, mKospenDiseaseList.get(index).getName());

                }

                // Only user changes update the list, so an index is recorded as soon as the chip
                // is checked, even while the detail dialog is still open.
                if (userClick && checked) {
                    arrFamilyDiseaseSelected.add(index);
                }
                // Removal by value, so an index that is not in the list leaves the list unchanged.
                if (userClick && !checked) {
                    arrFamilyDiseaseSelected.remove(Integer.valueOf(index));
                }
            }
        });

    }

    /**
     * Same build as loadFamilyDiseaseData for the self section, with its own chip cloud and
     * selection list.
     */
    private void loadSelfDiseaseData() {

        // Both sections share a layout with this id, so the lookup is scoped to the self section
        // view to get its own flexbox.
        FlexboxLayout flexboxLayout = selfMedicalView.findViewById(R.id.flexboxFamily);

        final ChipCloudConfig config = new ChipCloudConfig()
                .selectMode(ChipCloud.SelectMode.multi)
                .checkedChipColor(Color.parseColor("#ddaa00"))
                .checkedTextColor(Color.parseColor("#ffffff"))
                .uncheckedChipColor(Color.parseColor("#e0e0e0"))
                .uncheckedTextColor(Color.parseColor("#000000"));

        chipCloudSelf = new ChipCloud(getActivity(), flexboxLayout, config);

        for (int i = 0; i < mKospenDiseaseList.size(); i++) {
            chipCloudSelf.addChip(mKospenDiseaseList.get(i).getName());

        }

        // Reset on every build, as in the family version.
        arrSelfDiseaseSelected = new ArrayList<>();

        // Follows the same rules as the family listener: dialog only on user checks of extra-info
        // chips, label reset on uncheck, and list changes only on user changes.
        chipCloudSelf.setListener(new ChipListener() {
            @Override
            public void chipCheckedChange(final int index, boolean checked, boolean userClick) {

                if (mKospenDiseaseList.get(index).getIs_extra_info() == 1 && userClick) {
                    if (checked) {
                        Toast.makeText(getActivity(), "select: " + chipCloudSelf.getLabel(index), Toast.LENGTH_SHORT).show();

                        inflateAlertDialog(index);

                        Button btnConfirm = inflateDialogView.findViewById(R.id.btnConfirm);

                        btnConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!etDiseaseDetails.getText().toString().equalsIgnoreCase("")) {

                                    chipCloudSelf.setDetails(index, etDiseaseDetails.getText().toString());
                                    progress = new ProgressDialog(getActivity());
                                    progress.setTitle("Loading");
                                    progress.setMessage("Please Wait...");
                                    progress.setCancelable(false);
                                    progress.show();
                                    Thread thread = new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                sleep(1000);
                                                Log.v("TAG", "in try block");
                                            } catch (Exception e) {
                                                Log.e("tag", e.getMessage());
                                            }
                                            // dismiss both dialogs after one second
                                            progress.dismiss();
                                            alertDialog.dismiss();
                                        }
                                    };
                                    thread.start();

                                } else {
                                    etDiseaseDetails.setError("Ralat!");
                                    etDiseaseDetails.requestFocus();
                                }

                            }

                        });

                        Button btnCancel = inflateDialogView.findViewById(R.id.btnCancel);
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                chipCloudSelf.setDefault(index, mKospenDiseaseList.get(index).getName());
                                chipCloudSelf.deselectIndex(index);
                                arrSelfDiseaseSelected.remove(Integer.valueOf(index));
                                alertDialog.dismiss();

                            }
                        });
                        alertDialog.show();
                    }
                }


                if (mKospenDiseaseList.get(index).getIs_extra_info() == 1 && !checked) {
                    chipCloudSelf.setDefault(index, mKospenDiseaseList.get(index).getName());

                }

                if (userClick && checked) {
                    arrSelfDiseaseSelected.add(index);
                }
                if (userClick && !checked) {
                    arrSelfDiseaseSelected.remove(Integer.valueOf(index));
                }
            }
        });
    }

    /**
     * Builds but does not show the detail dialog; callers wire its buttons and then call show on
     * alertDialog.
     */
    @SuppressLint("InflateParams")
    private void inflateAlertDialog(int index) {
        // Replaces the shared alertDialog field that the confirm, cancel and delay-thread code
        // later dismiss.
        alertDialog = new AlertDialog.Builder(getActivity()).create();
        // Inflated with a null parent, since the dialog supplies its own window.
        inflateDialogView = getLayoutInflater().inflate(R.layout.layout_input_disease, null); //setting up layout and inflate the dialog
        etDiseaseDetails = inflateDialogView.findViewById(R.id.etDiseaseDetails);
        alertDialog.setView(inflateDialogView);
        // The title is the catalogue name at this index, so index must be a valid catalogue
        // position.
        alertDialog.setTitle(mKospenDiseaseList.get(index).getName());

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        WindowManager.LayoutParams dialogParams = new WindowManager.LayoutParams();
        dialogParams.copyFrom(alertDialog.getWindow().getAttributes());
        dialogParams.width = (int) (width * 0.3F);
        dialogParams.height = (int) (height * 0.4F);
    }

    /**
     * Binds the height views and attaches a button that opens a three-wheel picker whose chosen
     * digits become the height text in centimetres.
     */
    private void ketinggian() {
        View decKetinggian = view.findViewById(R.id.layout_ketinggian);

        txtHeight1 = (TextView) decKetinggian.findViewById(R.id.txtHeight1);
        txtHeight2 = (TextView) decKetinggian.findViewById(R.id.txtHeight2);

        Button btnEditKetinggian = decKetinggian.findViewById(R.id.btnEditWaistSizeKetinggian);
        btnEditKetinggian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                View dialogLayout = getLayoutInflater().inflate(R.layout.layout_measurement, null);
                dialogLayout.setBackgroundResource(R.drawable.profile_curve_bg);

                // The middle and right wheels give digits 0 to 9 and the left wheel gives 0 to 2,
                // so heights from 000 to 299 can be picked.
                final List<Integer> data = range(0, 9);
                final List<Integer> data1 = range(0, 2);

                dialog.setView(dialogLayout);
                // The transparent window background lets the curved drawable set on the layout
                // show as the dialog's shape.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

                int width = metrics.widthPixels;
                int height = metrics.heightPixels;

                WindowManager.LayoutParams dialogParams = new WindowManager.LayoutParams();
                dialogParams.copyFrom(dialog.getWindow().getAttributes());
                dialogParams.width = (int) (width * 0.3F);
                dialogParams.height = (int) (height * 0.4F);



                // The left wheel holds the hundreds digit and takes range(0, 2).
                final WheelPicker wp = (WheelPicker) dialogLayout.findViewById(R.id.wheelPickerLeft);
                wp.setData(data1);
                wp.setOnItemSelectedListener(ProfileFragment.this);

                final WheelPicker wp2 = (WheelPicker) dialogLayout.findViewById(R.id.wheelPickerCenter);
                wp2.setVisibility(View.VISIBLE);
                wp2.setData(data);
                wp2.setOnItemSelectedListener(ProfileFragment.this);

                final WheelPicker wp3 = (WheelPicker) dialogLayout.findViewById(R.id.wheelPickerRight);
                wp3.setData(data);
                wp3.setOnItemSelectedListener(ProfileFragment.this);


                Button btnDone = (Button) dialogLayout.findViewById(R.id.btnDone);
                btnDone.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onClick(View v) {
                        // Concatenates three digits as text, so wheels at 1, 7 and 0 give "170";
                        // the Complete handler later parses that text and divides by 100.
                        txtHeight2.setText(String.valueOf(
                                wp.getData().get(wp.getCurrentItemPosition())) +
                                wp2.getData().get(wp2.getCurrentItemPosition()).toString() +
                                wp3.getData().get(wp3.getCurrentItemPosition()).toString());

                        dialog.dismiss();

                    }
                });

                Button btnCancel = (Button) dialogLayout.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });

    }

    /**
     * Binds the waist views and attaches a button that opens the same measurement layout with only
     * two wheels, giving a two-digit waist.
     */
    private void ukurLilit() {
        View decLilit = view.findViewById(R.id.layout_ukur_lilit);
        txtWaistSize1 = (TextView) decLilit.findViewById(R.id.txtWaistSize1);
        txtWaistSize2 = (TextView) decLilit.findViewById(R.id.txtWaistSize2);

        Button btnEditUkurLilit = decLilit.findViewById(R.id.btnEditWaistSize);
        btnEditUkurLilit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                View dialogLayout = getLayoutInflater().inflate(R.layout.layout_measurement, null);
                dialogLayout.setBackgroundResource(R.drawable.profile_curve_bg);
                // Both visible wheels use digits 0 to 9, so the waist ranges from 00 to 99.
                final List<Integer> data = range(0, 9);

                dialog.setView(dialogLayout);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

                int width = metrics.widthPixels;
                int height = metrics.heightPixels;

                WindowManager.LayoutParams dialogParams = new WindowManager.LayoutParams();
                dialogParams.copyFrom(dialog.getWindow().getAttributes());
                dialogParams.width = (int) (width * 0.3F);
                dialogParams.height = (int) (height * 0.4F);

                final WheelPicker wp = (WheelPicker) dialogLayout.findViewById(R.id.wheelPickerLeft);
                wp.setData(data);
                wp.setOnItemSelectedListener(ProfileFragment.this);


                final WheelPicker wp2 = (WheelPicker) dialogLayout.findViewById(R.id.wheelPickerCenter);
                // Hidden because the waist uses only two digits; the middle wheel gets no data
                // here.
                wp2.setVisibility(View.GONE);

                final WheelPicker wp3 = (WheelPicker) dialogLayout.findViewById(R.id.wheelPickerRight);
                wp3.setData(data);
                wp3.setOnItemSelectedListener(ProfileFragment.this);


                Button btnDone = (Button) dialogLayout.findViewById(R.id.btnDone);
                btnDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // setText with the tens digit and then append with the units digit, so
                        // wheels at 8 and 5 give "85".
                        txtWaistSize2.setText(wp.getData().get(wp.getCurrentItemPosition()).toString());
                        txtWaistSize2.append(wp3.getData().get(wp3.getCurrentItemPosition()).toString());

                        dialog.dismiss();


                    }
                });

                Button btnCancel = (Button) dialogLayout.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });
    }

    /**
     * Fetches the saved record for a token in the background and hands the raw response, or null
     * on any exception, to the callback on the main thread.
     */
    private class getHealthRecord extends AsyncTask<Void, Void, String> {
        /**
         * Shadows the fragment's progressDialog field, so this loading dialog is separate from the
         * one used when posting.
         */
        private ProgressDialog progressDialog;
        private String mToken;
        private OnTaskCompleted onTaskCompleted;

        getHealthRecord(String token, OnTaskCompleted onTaskCompleted) {
            this.mToken = token;
            this.onTaskCompleted = onTaskCompleted;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMax(100);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String results = null;
            try {
                // Any exception is printed and leaves results null, which the callback treats as
                // nothing to restore.
                results = mWebservice.getHealthRecord(mToken);
                System.out.println("results: " + results);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return results;
        }

        @SuppressLint({"SetTextI18n", "DefaultLocale"})
        @Override
        protected void onPostExecute(String data) {
            // The loading dialog is dismissed before the callback runs, whether or not the request
            // succeeded.
            progressDialog.dismiss();
            onTaskCompleted.onCompleted(data);

        }

        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
        }
    }

    /**
     * Sends the snapshot fields and arrDisease to the server with the static token, then passes
     * the response text to the callback.
     */
    @SuppressLint("StaticFieldLeak")
    private class PostJsonData extends AsyncTask<String, Void, String> {
        private OnTaskCompleted onTaskCompleted;

        PostJsonData(OnTaskCompleted listener) {
            onTaskCompleted = listener;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... param) {
            // Starts as an empty string, not null, so a failed post reaches the callback as text
            // that fails JSON parsing.
            String results = "";
            try {
                // Reads the fragment's fields on the background thread, so they hold the values
                // set in the Complete handler just before execute.
                results = mWebservice.postData(
                        MasterMain.mToken,
                        arrDisease,
                        mHeight,
                        mWaist,
                        mIntervensi,
                        mSmokingStatus,
                        mQuitSmoking);

                System.out.println("Add disease record: " + results);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return results;
        }

        @Override
        protected void onPostExecute(String data) {
            // Uses the fragment's progressDialog, set in postDiseaseData; the check avoids
            // dismissing a dialog that is no longer showing.
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            onTaskCompleted.onCompleted(data);

        }

    }

    /**
     * Loads the disease catalogue in the background; its completion runs the catalogue callback
     * and then builds both chip clouds.
     */
    @SuppressLint("StaticFieldLeak")
    private class getMedicalList extends AsyncTask<Void, Void, String> {
        private ProgressDialog progressDialog;
        private OnTaskCompleted onTaskCompleted;

        getMedicalList(OnTaskCompleted onTaskCompleted) {
            this.onTaskCompleted = onTaskCompleted;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMax(100);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String results = null;
            try {
                // Any exception leaves results null, so the callback keeps the current catalogue
                // and the chips are built from it.
                results = mWebservice.getMedicalList();
                System.out.println("results medicalList: " + results);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return results;
        }

        @Override
        protected void onPostExecute(String data) {
            progressDialog.dismiss();
            onTaskCompleted.onCompleted(data);

            // These must run after onCompleted, because they read the list the callback just
            // built. A screen that was left meanwhile has no activity to build the chips in.
            if (isAdded()) {
                loadFamilyDiseaseData();
                loadSelfDiseaseData();
            }
        }

        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
        }
    }

    /**
     * Inclusive at both ends, so range(0, 2) gives [0, 1, 2] and min greater than max gives an
     * empty list.
     */
    public static List<Integer> range(int min, int max) {
        List<Integer> list = new LinkedList<Integer>();
        for (int i = min; i <= max; i++) {
            list.add(i);
        }

        return list;
    }

    /**
     * Has no case for any picker id, so a selection here changes no state; Done handlers read
     * getCurrentItemPosition directly.
     */
    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        switch (picker.getId()) {

        }
    }
}
