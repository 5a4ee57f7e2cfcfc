/*
 * onCreate builds the state spinner and one checkbox per category from the local helpers. It then
 * either loads the place being edited or takes a start position, and savePlace gathers the fields
 * into a MyPlace for the SavePlace task. The position is set only through setPosition and drawn by
 * showPosition. showPosition runs from onCreate, onMapReady and the loaded details, so the map
 * shows the position whichever of them finishes last.
 */
package com.quanomex.dashboarda;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quanomex.dashboarda.adapter.MyPlaceImagesAdapter;
import com.quanomex.dashboarda.database.DBMyPlaceCategoryHelper;
import com.quanomex.dashboarda.database.DBStateHelper;
import com.quanomex.dashboarda.model.MyPlace;
import com.quanomex.dashboarda.model.MyPlaceCategory;
import com.quanomex.dashboarda.model.Photo;
import com.quanomex.dashboarda.model.State;
import com.quanomex.dashboarda.utils.NetworkCheck;
import com.quanomex.dashboarda.utils.Webservice;
import com.quanomex.dashboarda.utils.WorkaroundMapFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form to add a place (extra "id" "0", with "lat"/"lng" when the device's position is known) or
 * to edit one (extra "id" of the place, whose details are loaded first). States come from
 * state.db, categories from Category.db; photos are picked through the system's picker.
 */
public class MyPlaceAdd extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Request code that ties onActivityResult to the photo picker started by the add-photo button.
     */
    private static final int PICK_PHOTO = 1;
    /**
     * "0" means a new place. Any other value is parsed with Integer.parseInt as the place id.
     */
    private String mID = "0";
    private double latitude, longitude;
    /**
     * False until setPosition runs. While false, the 0,0 coordinates are not drawn, though
     * savePlace still sends them.
     */
    private boolean hasPosition = false;
    private EditText etPlaceName, etContent, etStreet, etPostcode, etCity;
    private Spinner spState;
    private TextView txtLatLng;
    private ArrayList<State> states;
    private ArrayList<MyPlaceCategory> categories;
    /**
     * Built in the same order as categories, so index i here matches index i there in savePlace
     * and GetLocationDetails.
     */
    private ArrayList<CheckBox> cbCategories = new ArrayList<>();
    /**
     * Holds only photos picked on this screen; loading a place for editing adds none of its
     * existing photos.
     */
    private ArrayList<Photo> photoArrayList = new ArrayList<>();
    private RecyclerView.Adapter myPlaceImagesAdapter;
    private GoogleMap mGoogleMap;
    private Webservice mWebservice;
    private NetworkCheck mNetworkCheck;
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myplace_add);
        mSharedPreferences = getSharedPreferences(getString(R.string.sessionString), MODE_PRIVATE);
        mWebservice = new Webservice(this);
        mNetworkCheck = new NetworkCheck(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mID = bundle.getString("id", "0");
            // Only "lat" is tested; a missing "lng" would read as 0.0.
            if (bundle.containsKey("lat")) {
                setPosition(bundle.getDouble("lat"), bundle.getDouble("lng"));
            }
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(mID.equals("0") ? R.string.strAddPlace : R.string.strEditPlace));

        etPlaceName = (EditText) findViewById(R.id.etPlaceName);
        etContent = (EditText) findViewById(R.id.etContent);
        etStreet = (EditText) findViewById(R.id.etStreet);
        etPostcode = (EditText) findViewById(R.id.etPostcode);
        etCity = (EditText) findViewById(R.id.etCity);
        spState = (Spinner) findViewById(R.id.spState);
        txtLatLng = (TextView) findViewById(R.id.txtLatLng);

        // The spinner lists state names in the helper's order. savePlace maps the chosen name back
        // to an id through the helper, and GetLocationDetails matches by id.
        states = new DBStateHelper(this).getStates();
        ArrayList<String> stateNames = new ArrayList<>();
        for (State state : states) stateNames.add(state.name);
        spState.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, stateNames));

        categories = new DBMyPlaceCategoryHelper(this).getCategories();
        LinearLayout llCategory = (LinearLayout) findViewById(R.id.llCategory);
        for (MyPlaceCategory category : categories) {
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(category.getDesc());
            llCategory.addView(checkBox);
            cbCategories.add(checkBox);
        }

        RecyclerView rvPhotos = (RecyclerView) findViewById(R.id.rvPhotos);
        rvPhotos.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        myPlaceImagesAdapter = new MyPlaceImagesAdapter(this, photoArrayList);
        rvPhotos.setAdapter(myPlaceImagesAdapter);

        // the map sits in the scrolling form: while it is touched the form must not scroll
        final ScrollView svAdd = (ScrollView) findViewById(R.id.svAdd);
        // The cast requires R.id.mapAdd to be a WorkaroundMapFragment in the layout.
        WorkaroundMapFragment mapFragment = (WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapAdd);
        mapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                // Stops the ScrollView from taking over the current gesture, so drags pan the map
                // instead of scrolling the form.
                svAdd.requestDisallowInterceptTouchEvent(true);
            }
        });
        // Until onMapReady arrives, mGoogleMap is null and showPosition only updates the text.
        mapFragment.getMapAsync(this);

        findViewById(R.id.btnAddPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Lets the user pick one image from any provider. The result comes back in
                // onActivityResult under PICK_PHOTO.
                startActivityForResult(intent, PICK_PHOTO);
            }
        });
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePlace();
            }
        });

        if (!mID.equals("0")) {
            // When editing, the form is filled once GetLocationDetails returns, and its position
            // replaces any "lat"/"lng" from the extras.
            new GetLocationDetails(Integer.parseInt(mID)).execute();
        } else if (!hasPosition) {
            // no position from the map screen: the device's last known one, if any
            try {
                // Asks only for the GPS provider's cached fix. A null answer, or a
                // SecurityException without location permission, leaves hasPosition false.
                Location location = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) setPosition(location.getLatitude(), location.getLongitude());
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        // Shows the position or the no-position text right away; the marker waits for onMapReady
        // if the map is not ready yet.
        showPosition();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // If the position was set before the map was ready, its marker is drawn here, titled with
        // the place name typed so far.
        showPosition();
    }

    /**
     * The only writer of the position. Callers rely on a later showPosition call to update the
     * text and the map.
     */
    private void setPosition(double lat, double lng) {
        latitude = lat;
        longitude = lng;
        hasPosition = true;
    }

    private void showPosition() {
        if (txtLatLng != null) {
            // Plain double concatenation, e.g. "3.139, 101.6869", so every digit of each double
            // appears.
            txtLatLng.setText(hasPosition ? latitude + ", " + longitude : getString(R.string.strNoPosition));
        }
        if (mGoogleMap != null && hasPosition) {
            LatLng latLng = new LatLng(latitude, longitude);
            mGoogleMap.addMarker(new MarkerOptions().position(latLng).title(etPlaceName.getText().toString()));
            // Zoom level 16 centres the camera close on the point.
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        }
    }

    // a picked photo is copied to a file of the app's cache: the uploads send files
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                // The milliseconds make each copy's name distinct (myplace_<millis>.jpg). The .jpg
                // suffix is fixed, whatever format was picked.
                File file = new File(getCacheDir(), "myplace_" + System.currentTimeMillis() + ".jpg");
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                in.close();
                out.close();
                Photo photo = new Photo();
                photo.setPath(file.getPath());
                // Both path and image file name hold the full cache path.
                photo.setImageFileName(file.getPath());
                photoArrayList.add(photo);
                myPlaceImagesAdapter.notifyDataSetChanged();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void savePlace() {
        MyPlace myPlace = new MyPlace();
        // 0 for a new place, which SavePlace takes as a create; any other id is an edit.
        myPlace.id = Integer.parseInt(mID);
        myPlace.user_id = mSharedPreferences.getString("user_id", "");
        myPlace.place = etPlaceName.getText().toString();
        myPlace.content = etContent.getText().toString();
        myPlace.postcode = etPostcode.getText().toString();
        myPlace.street = etStreet.getText().toString();
        myPlace.city = etCity.getText().toString();
        // With no states the spinner has no selection, and state is not set here.
        if (spState.getSelectedItem() != null) {
            // The chosen name is looked up again in the state helper to get its id, which is sent
            // as text.
            myPlace.state = String.valueOf(new DBStateHelper(this).getStateId((String) spState.getSelectedItem()));
        }
        myPlace.latitude = latitude;
        myPlace.longitude = longitude;
        ArrayList<String> categoryIds = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) {
            if (cbCategories.get(i).isChecked()) categoryIds.add(String.valueOf(categories.get(i).getId()));
        }
        // Checked ids joined by commas: checking categories 2 and 5 gives "2,5", and checking none
        // gives an empty string.
        myPlace.category = android.text.TextUtils.join(",", categoryIds);
        try {
            // isNetworkConnected declares these checked exceptions. Any of them is only logged,
            // and nothing is sent.
            if (mNetworkCheck.isNetworkConnected()) {
                new SavePlace(myPlace, categoryIds).execute();
            } else {
                Toast.makeText(this, getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        } catch (SocketTimeoutException | SocketException | NetworkErrorException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // onBackPressed closes the form. The item still goes on to the default handler, since
            // true is not returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates the place with its photos, or sends the edited place; photos picked while editing
     * then go through addMorePhoto (on the main thread: it shows a Toast).
     */
    private class SavePlace extends AsyncTask<String, Void, String> {
        private MyPlace myPlace;
        private ArrayList<String> categoryIds;
        /**
         * Read from the session preferences when the task is created, under a different key from
         * the community "token".
         */
        private String token = mSharedPreferences.getString("myplace_token", "");

        SavePlace(MyPlace myPlace, ArrayList<String> categoryIds) {
            this.myPlace = myPlace;
            this.categoryIds = categoryIds;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                // Id 0 sends everything in one create call, photos included. Other ids send the
                // edited fields first.
                if (myPlace.id == 0) {
                    result = mWebservice.createNewLocation(token, categoryIds, myPlace.place, myPlace.content, myPlace.postcode,
                            myPlace.street, myPlace.city, myPlace.state, myPlace.latitude, myPlace.longitude, photoArrayList);
                } else {
                    result = mWebservice.myPlaceEdit(token, myPlace);
                    // result already holds the edit answer, so onPostExecute reports that answer
                    // and not the photo upload.
                    if (photoArrayList.size() > 0 && new JSONObject(result).getInt("status") > 0) {
                        // The photos go up here, off the main thread, once the edit is saved.
                        // addMorePhoto shows a Toast, which needs a Looper on this thread.
                        if (Looper.myLooper() == null) Looper.prepare();
                        // The return value is ignored; the screen's outcome follows the edit
                        // answer alone.
                        mWebservice.addMorePhoto(token, myPlace.user_id, mID, photoArrayList);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A positive status closes the form. Otherwise the server's "message" is shown, or
                // the not-saved text when that key is absent.
                if (jsonObject.getInt("status") > 0) {
                    Toast.makeText(MyPlaceAdd.this, getString(R.string.strPlaceSaved), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(MyPlaceAdd.this, jsonObject.optString("message", getString(R.string.strPlaceNotSaved)), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // An empty or non-JSON result, as after a failed request, lands here.
                e.printStackTrace();
                Toast.makeText(MyPlaceAdd.this, getString(R.string.strPlaceNotSaved), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fills the form with the place being edited: text, state, categories (the place's "types")
     * and position.
     */
    private class GetLocationDetails extends AsyncTask<String, Void, String> {
        private int id;

        GetLocationDetails(int id) {
            this.id = id;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                result = mWebservice.getLocationDetails(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Only the first element of "data" is used; an empty array throws and leaves the
                // form blank.
                JSONObject row = new JSONObject(result).getJSONArray("data").getJSONObject(0);
                etPlaceName.setText(row.getString("title"));
                etContent.setText(row.getString("content"));
                etStreet.setText(row.getString("street"));
                etPostcode.setText(row.getString("postcode"));
                etCity.setText(row.getString("city"));
                for (int i = 0; i < states.size(); i++) {
                    // States match by id as text, e.g. id 10 against "10". With no match, the
                    // spinner keeps its first entry.
                    if (String.valueOf(states.get(i).id).equals(row.getString("state_id"))) spState.setSelection(i);
                }
                JSONArray types = row.optJSONArray("types");
                for (int t = 0; types != null && t < types.length(); t++) {
                    for (int i = 0; i < categories.size(); i++) {
                        // Each type's "id" is read as a long (0 when missing) and compared with
                        // every category, ticking each match. Boxes are only ever set here, never
                        // cleared.
                        if (categories.get(i).getId() == types.getJSONObject(t).optLong("id")) cbCategories.get(i).setChecked(true);
                    }
                }
                // A missing "lat" or "lng" throws after the text and boxes are filled, leaving the
                // old position. Otherwise it is drawn now, or on onMapReady if the map is not
                // ready.
                setPosition(row.getDouble("lat"), row.getDouble("lng"));
                showPosition();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
