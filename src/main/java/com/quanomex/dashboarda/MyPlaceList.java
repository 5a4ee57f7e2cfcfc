/*
 * Turns the search answer, passed as JSON text, into MyPlaceAddress rows for MyPlaceListAdapter. A
 * tap opens MyPlaceDetails with the place id and, when the device has one, its last known GPS
 * position. Parsing stops at the first malformed row: rows before it are listed, and the rest are
 * dropped.
 */
package com.quanomex.dashboarda;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.quanomex.dashboarda.adapter.MyPlaceListAdapter;
import com.quanomex.dashboarda.model.MyPlaceAddress;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search results from MyPlaceFragment. Extras: "searchList" (the search answer's "data" object as
 * JSON text, its places under "data"), "keyword" and "category". A tap opens the place's details.
 */
public class MyPlaceList extends AppCompatActivity {

    /**
     * Filled once in onCreate; the adapter's row positions index straight into it.
     */
    private ArrayList<MyPlaceAddress> myPlaceAddressList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myplace_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.strSearchResult, getIntent().getStringExtra("keyword")));

        try {
            JSONArray jsonArray = new JSONObject(getIntent().getStringExtra("searchList")).getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject row = jsonArray.getJSONObject(i);
                MyPlaceAddress myPlaceAddress = new MyPlaceAddress();
                // id and title are required and throw when missing. street, postcode and city use
                // optString, so a missing one becomes an empty string.
                myPlaceAddress.setId(row.getInt("id"));
                myPlaceAddress.setTilte(row.getString("title"));
                myPlaceAddress.setStreet(row.optString("street"));
                myPlaceAddress.setPostCode(row.optString("postcode"));
                myPlaceAddress.setCity(row.optString("city"));
                // icon of the first type, relative to the MyPlace root as on the map's markers
                JSONArray types = row.optJSONArray("types");
                if (types != null && types.length() > 0) {
                    // icon_path is appended directly after the root string with no separator
                    // added. Rows without types get no icon path.
                    myPlaceAddress.setIconPath(getString(R.string.apiRootSolarisMyPlace) + types.getJSONObject(0).getString("icon_path"));
                }
                myPlaceAddressList.add(myPlaceAddress);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RecyclerView rvPlaces = (RecyclerView) findViewById(R.id.rvPlaces);
        rvPlaces.setLayoutManager(new LinearLayoutManager(this));
        MyPlaceListAdapter myPlaceListAdapter = new MyPlaceListAdapter(this, myPlaceAddressList);
        myPlaceListAdapter.setOnItemClickListener(new MyPlaceListAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                Intent intent = new Intent(MyPlaceList.this, MyPlaceDetails.class);
                // The id is sent as text, not as an int.
                intent.putExtra("id", String.valueOf(myPlaceAddressList.get(position).getId()));
                // the device's last known position is the start of the details' route
                try {
                    // Only the GPS provider's cached fix is read, at tap time. With no fix or no
                    // permission, the extras are left out and the details screen starts without
                    // them.
                    Location location = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location != null) {
                        intent.putExtra("lat", location.getLatitude());
                        intent.putExtra("lng", location.getLongitude());
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        });
        rvPlaces.setAdapter(myPlaceListAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // onBackPressed closes the list. The item is still passed on, since true is not
            // returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
