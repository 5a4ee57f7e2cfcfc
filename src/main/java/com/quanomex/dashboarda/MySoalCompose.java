/*
 * Screen for writing a message to recipients picked in a tag field. onCreate reads the session
 * sitecode, sets up the toolbar and the field, and starts GetPBTList, whose background call to
 * getPBTList fetches and parses the recipient list into the pbtList field; onPostExecute then adds
 * those entries to the field's suggestion adapter. Tapping the field's right icon opens a separate
 * multi-choice dialog built from the fixed pbtArr labels.
 */
package com.quanomex.dashboarda;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.quanomex.dashboarda.model.MySoal;
import com.quanomex.dashboarda.utils.NetworkCheck;
import com.quanomex.dashboarda.utils.Webservice;

import java.util.ArrayList;

import mabbas007.tagsedittext.TagsEditText;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySoalCompose extends AppCompatActivity {
    private NetworkCheck mNetworkCheck;
    private Webservice ws;
    private TagsEditText mTagsEditText;
    private ArrayList<MySoal.PBT> pbtList = new ArrayList<>();
    /**
     * Read once in onCreate from the session preferences; it stays empty when no sitecode was
     * stored, and is passed as is to the web request.
     */
    private String sitecode = "";
    /**
     * Labels for the category dialog only; getPBTList declares a local JSONArray of the same name
     * that hides this field inside that method.
     */
    String[] pbtArr={"JKKK","APM","POLIS"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mysoal_compose);

        SharedPreferences getprefs = getSharedPreferences(getString(R.string.sessionString), MODE_PRIVATE);
        sitecode = getprefs.getString("sitecode", "");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Hantar Aduan");
        }

        ws = new Webservice(MySoalCompose.this);
        mNetworkCheck = new NetworkCheck(MySoalCompose.this);
        mTagsEditText = (TagsEditText) findViewById(R.id.etPBT);
        mTagsEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index into getCompoundDrawables, whose array is ordered left, top, right,
                // bottom.
                final int DRAWABLE_RIGHT = 2;

                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // A touch counts as a tap on the right icon when its x within the view falls
                    // within the icon's width from the view's right edge. This assumes the layout
                    // sets a right drawable; otherwise the array slot is null.
                    if(event.getX() >= (mTagsEditText.getWidth() - mTagsEditText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        createCategoryDialog().show();
                        return true;
                    }
                }
                return false;
            }
        });

        // The lookup runs off the UI thread; its entries are added to the adapter attached below
        // once it returns.
        new GetPBTList().execute();

        mTagsEditText.setHint("Sila Pilih Penerima");
        mTagsEditText.setTags("", "");
        mTagsEditText.setTagsWithSpacesEnabled(true);
        // The adapter starts empty; onPostExecute casts getAdapter back to ArrayAdapter to fill
        // it, so the type set here must stay an ArrayAdapter.
        mTagsEditText.setAdapter(new ArrayAdapter<MySoal.PBT>(this,
                android.R.layout.simple_dropdown_item_1line, new ArrayList<MySoal.PBT>())); // OPTIONAL: The suggestions that popup
        mTagsEditText.setThreshold(1);
    }

    /**
     * Appends to and returns the pbtList field, so repeated calls would add to earlier entries.
     * Without a connection the list comes back unchanged. Request, JSON and id-parsing exceptions
     * are caught and logged; a failure midway through the array keeps the placeholder and the
     * entries parsed so far but adds no closing entry.
     */
    private ArrayList<MySoal.PBT> getPBTList() {
        try {
            boolean isConnected = mNetworkCheck.isNetworkConnected();

            if (isConnected) {
                ws = new Webservice(MySoalCompose.this);
                String result = ws.getMySoalPBT(sitecode);

                Log.d("MySoalCompose", "result: " + result);

                //<editor-fold desc="JSON Parser">
                JSONObject json;

                json = new JSONObject(result);
                int status = json.getInt("status");
                String response = json.getString("message");

                // Entries are added only when status is positive and message equals ok in any
                // letter case; any other reply leaves the list unchanged.
                if (status > 0 && response.equalsIgnoreCase("ok")) {
                    JSONArray pbtArr = json.getJSONArray("pbt");

                    // A placeholder with id 0 leads the list.
                    MySoal.PBT pbt = new MySoal().new PBT();
                    pbt.PBTSchool.id = 0;
                    pbt.PBTSchool.name = "- Sila Pilih -";
                    pbtList.add(pbt);

                    for (int j = 0; j < pbtArr.length(); j++) {
                        MySoal.PBT myPbt = new MySoal().new PBT();

                        JSONObject schObj = pbtArr.getJSONObject(j);
                        JSONObject schoolObj = schObj.getJSONObject("School");
                        // The server sends the id as a string, so it is parsed; a non-numeric id
                        // throws and ends parsing.
                        myPbt.PBTSchool.id = Integer.parseInt(schoolObj.getString("id"));
                        myPbt.PBTSchool.name = schoolObj.getString("name");

                        pbtList.add(myPbt);
                    }

                    MySoal.PBT pbtAll = new MySoal().new PBT();
                    // The closing entry takes the list's size before it is added as its id: with
                    // three server entries the list holds four items, so this one gets id 4.
                    pbtAll.PBTSchool.id = pbtList.size();
                    pbtAll.PBTSchool.name = "Semua";
                    pbtList.add(pbtAll);
                }
                //</editor-fold>
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pbtList;
    }

    /**
     * Runs getPBTList in the background and hands its entries to the field's suggestions.
     */
    private class GetPBTList extends AsyncTask<Void, Void, ArrayList<MySoal.PBT>> {

        @Override
        protected ArrayList<MySoal.PBT> doInBackground(Void... params) {
            return getPBTList();
        }

        /**
         * Runs on the UI thread, which cannot happen before onCreate returns, so the adapter
         * attached after execute() is already in place.
         */
        @Override
        protected void onPostExecute(ArrayList<MySoal.PBT> list) {
            ((ArrayAdapter<MySoal.PBT>) mTagsEditText.getAdapter()).addAll(list);
        }
    }

    private Dialog createCategoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Categories");
        // No items start checked (null), and each toggle only logs the item index; the OK button
        // dismisses without reading the choices.
        builder.setMultiChoiceItems(pbtArr, null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                Log.d("MySoalCompose", "isChecked: "+ which);
            }
        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.mysoal_compose_menu,menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // For the toolbar's up arrow the activity finishes, and the item is still passed to the
        // superclass.
        if (itemId == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
