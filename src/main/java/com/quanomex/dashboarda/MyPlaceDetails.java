/*
 * Shows one saved place, fetched from the web service by the id in the launching intent, and lets
 * the user get directions to it, open its photos, edit it or delete it. onCreate must call init
 * first, because init binds the views, the session token, the image loader and the service helpers
 * that the fetch and the click listeners use. GetLocationDetails and DeleteLocation make the
 * service calls on a background thread. Each hands the raw response string to an OnTaskCompleted
 * callback, which parses the JSON and updates the screen on the main thread. Parsing fills
 * photoArrayList and the destination coordinates, which the thumbnail tap and the directions
 * button read later.
 */
package com.quanomex.dashboarda;

import android.accounts.NetworkErrorException;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanomex.dashboarda.adapter.MyPlaceImageAdapter;
import com.quanomex.dashboarda.model.MyPlaceAddress;
import com.quanomex.dashboarda.model.Photo;
import com.quanomex.dashboarda.utils.NetworkCheck;
import com.quanomex.dashboarda.utils.OneRowGridView;
import com.quanomex.dashboarda.utils.Webservice;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPlaceDetails extends AppCompatActivity {

    /**
     * Place id kept as the string from the intent extras. It is parsed to an int for the fetch and
     * the delete, and passed unchanged as a string to the edit screen.
     */
    private String mID = "";
    /**
     * Start point for directions, read from the "lat" and "lng" extras. Bundle.getDouble gives 0.0
     * when a key is absent.
     */
    private double lastLatitute, lastLongitute;
    private TextView txtPlaceName, txtStreet, txtPhoneNumber, txtContent;
    private ImageView imgDetail;
    private OneRowGridView gvImages;
    private Webservice mWebservice;
    private NetworkCheck mNetworkCheck;
    private ImageLoader imageLoader;
    private ArrayList<MyPlaceAddress> myPlaceAddressList = new ArrayList<>();
    /**
     * Photos of every parsed row, in response order. The thumbnail grid adapter reads this list,
     * and the gallery receives it whole. Nothing in this class clears it.
     */
    private ArrayList<Photo> photoArrayList = new ArrayList<>();
    private Button btnDirection;
    /**
     * Destination for directions, copied from the parsed place. Until the fetch callback runs,
     * both values stay 0.0.
     */
    private double destLatitude,destLongitude;
    /**
     * Session token loaded in init from the session preferences, or an empty string when the key
     * is absent. DeleteLocation sends it with the delete request.
     */
    String myplace_token = "";
    private MyPlaceImageAdapter myPlaceImageAdapter;
    /**
     * Containers for the large detail image and the thumbnail grid. The fetch hides both when a
     * row has no photos.
     */
    private View viewImgDetails, viewGallery;

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myplacedetails);
        init();
        // Bundle holding "id", "lat" and "lng". The fetch starts only when an id string is
        // present. For example, extras {id:"12", lat:1.5, lng:2.5} call getLocationDetails(12) and
        // set the start point to (1.5, 2.5).
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mID = bundle.getString("id");
            lastLatitute = bundle.getDouble("lat");
            lastLongitute = bundle.getDouble("lng");
            if (mID != null) {
                getLocationDetails(Integer.parseInt(mID));
            }
        }


        btnDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current position goes in saddr and the fetched place in daddr, giving for
                // example saddr=1.5,2.5&daddr=3.0,4.0. Any app that handles ACTION_VIEW for this
                // URL can open it.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr=" + lastLatitute + "," + lastLongitute + "&daddr=" + destLatitude + "," + destLongitude));
                startActivity(intent);
            }
        });

        gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The whole list travels as a Serializable extra, together with the tapped index,
                // so the gallery opens on the same photo that was tapped in the grid.
                Bundle bundle = new Bundle();
                bundle.putSerializable("imageList", photoArrayList);

                Intent intent = new Intent(MyPlaceDetails.this, MyPlaceGallery.class);
                intent.putExtra("position", position);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads the session token and sets up the toolbar with an up arrow. The toolbar title starts
     * empty; the fetch callback later replaces it with the place title. The shared ImageLoader is
     * initialised only if no earlier screen has done so. This must run after setContentView, or
     * findViewById returns null for every view.
     */
    private void init() {

        SharedPreferences sessionPref = getSharedPreferences(getString(R.string.sessionString), MODE_PRIVATE);
        myplace_token = sessionPref.getString("myplace_token", "");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        imageLoader = ImageLoader.getInstance();
        // ImageLoader.getInstance returns one process-wide loader, so configuration happens only
        // on its first use.
        if (!imageLoader.isInited())
            initImageLoader();

        mWebservice = new Webservice(this);
        mNetworkCheck = new NetworkCheck(this);


        viewImgDetails = findViewById(R.id.incDetailImg);
        viewGallery = findViewById(R.id.incGallery);
        txtPlaceName = (TextView) findViewById(R.id.txtPlaceName);
        txtStreet = (TextView) findViewById(R.id.txtStreet);
        txtPhoneNumber = (TextView) findViewById(R.id.txtPhoneNumber);
        txtContent = (TextView) findViewById(R.id.txtContent);
        imgDetail = (ImageView) findViewById(R.id.imgDetail);
        gvImages = (OneRowGridView) findViewById(R.id.gvImages);
        btnDirection = (Button) findViewById(R.id.btnDirection);
    }

    /**
     * Configures the loader to cache images both in memory and on disk, and to keep only one
     * decoded size per image in memory. Disk cache files are named by the MD5 of the image URI.
     * Queued requests run newest first (LIFO), so the images most recently requested for display
     * are fetched before older ones still waiting in the queue.
     */
    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        config.defaultDisplayImageOptions(defaultOptions);
        config.threadPriority(Thread.MAX_PRIORITY);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // Disk cache limit: 50 * 1024 * 1024 = 52,428,800 bytes.
        config.diskCacheSize(50 * 1024 * 1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.build();
        ImageLoader.getInstance().init(config.build());
    }


    // custom handling with toolbar menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.myplaces_details_menu, menu);
        return true;
    }


    // custom handling with toolbar item click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Edit closes this screen and opens MyPlaceAdd with the same id string. Delete only opens
        // the confirmation dialog, and home behaves like the back key. In every case, control then
        // reaches the superclass call after the switch.
        switch (item.getItemId()) {
            case R.id.action_edit:
                Log.d("MyPlaceAdd", "Edit in MyPlaceDetails");
                finish();
                Intent intent = new Intent(this, MyPlaceAdd.class);
                intent.putExtra("id", mID);
                startActivity(intent);
                break;
            case R.id.action_delete:
                buildAlertMessageDelete(this);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                Toast.makeText(this, "default", Toast.LENGTH_SHORT).show();
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Shows the delete confirmation. "Yes" issues the delete for the current id and "No" only
     * dismisses the dialog. The dialog is not cancelable by the back key or an outside tap.
     */
    public void buildAlertMessageDelete(Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Are you sure want to delete this location?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                        // mID is parsed again here, at the moment the user confirms.
                        deleteLocation(Integer.parseInt(mID));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Starts the fetch only when the network check passes; otherwise it shows a no-connection
     * toast. For each row of "data", the callback builds the place and loads its first photo into
     * the detail view. It also appends all of the row's photos to the shared list and sets the
     * texts, destination and toolbar title. When there are several rows, the last row's values are
     * the ones left on screen.
     */
    private void getLocationDetails(int id) {
        try {
            if (mNetworkCheck.isNetworkConnected()) {

                new GetLocationDetails(id, new OnTaskCompleted() {
                    @Override
                    public void onCompleted(String response) {

                        System.out.println("result details: " + response);
                        // The task returns an empty string when the service call throws. In that
                        // case nothing is parsed or shown.
                        if (response.length() > 0) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                int status = obj.getInt("status");
                                // A status of zero or below skips the data silently.
                                if (status > 0) {
                                    JSONArray jsonArray = obj.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject row = jsonArray.getJSONObject(i);
                                        MyPlaceAddress myPlaceAddress = new MyPlaceAddress();
                                        myPlaceAddress.setId(row.getInt("id"));
                                        myPlaceAddress.setTilte(row.getString("title"));
                                        myPlaceAddress.setContent(row.getString("content"));
                                        myPlaceAddress.setStreet(row.getString("street"));
                                        // lat and lng may arrive as numbers or numeric strings; an
                                        // empty or non-numeric value throws JSONException, which
                                        // the handler below catches.
                                        myPlaceAddress.setLat(row.getDouble("lat"));
                                        myPlaceAddress.setLng(row.getDouble("lng"));
                                        myPlaceAddress.setCity(row.getString("city"));
                                        myPlaceAddress.setState_id(row.getString("state_id"));
                                        myPlaceAddress.setStreet(row.getString("street"));
                                        myPlaceAddress.setPostCode(row.getString("postcode"));

                                        // set first detail Image
                                        JSONArray imagesArray = row.getJSONArray("photos");
                                        Photo photo = new Photo();
                                        if (imagesArray.length() > 0) {
                                            JSONObject firstRow = imagesArray.getJSONObject(0);
                                            photo.setId(firstRow.getInt("id"));
                                            photo.setImageRoot(getString(R.string.apiRootSolarisMyPlace));
                                            photo.setImageFileName(firstRow.getString("filename"));

                                            try {
                                                // The image loads asynchronously, and the bitmap
                                                // reaches imgDetail only in onLoadingComplete. If
                                                // the loader is not yet initialised, this branch
                                                // initialises it instead of loading the image.
                                                if (imageLoader.isInited()) {
                                                    imageLoader.loadImage(photo.getImageFullPath("large"), new SimpleImageLoadingListener() {
                                                        @Override
                                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                            imgDetail.setImageBitmap(loadedImage);
                                                        }
                                                    });
                                                } else {
                                                    initImageLoader();
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // getting Images
                                            for (int j = 0; j < imagesArray.length(); j++) {
                                                JSONObject imageRow = imagesArray.getJSONObject(j);
                                                Photo photoI = new Photo();
                                                photoI.setId(imageRow.getInt("id"));
                                                photoI.setImageRoot(getString(R.string.apiRootSolarisMyPlace));
                                                photoI.setImageFileName(imageRow.getString("filename"));
                                                photoArrayList.add(photoI);
                                            }
                                        } else {
                                            // Both image sections are hidden for a row without
                                            // photos. Later rows do not make them visible again.
                                            viewImgDetails.setVisibility(View.GONE);
                                            viewGallery.setVisibility(View.GONE);
                                        }

                                        txtPlaceName.setText(myPlaceAddress.getTilte());
                                        txtStreet.setText(myPlaceAddress.getStreet());
                                        txtPhoneNumber.setText("");
                                        txtContent.setText(myPlaceAddress.getContent());
                                        destLatitude = myPlaceAddress.getLat();
                                        destLongitude = myPlaceAddress.getLng();

                                        // A new adapter is built for each row over the same shared
                                        // list. After the loop, the grid therefore shows the
                                        // photos of all rows in order.
                                        myPlaceImageAdapter = new MyPlaceImageAdapter(MyPlaceDetails.this, photoArrayList, "web");
                                        gvImages.setAdapter(myPlaceImageAdapter);
                                        myPlaceImageAdapter.notifyDataSetChanged();
                                        if (getSupportActionBar() != null) {
                                            getSupportActionBar().setTitle(myPlaceAddress.getTilte());
                                        }
                                        myPlaceAddressList.add(myPlaceAddress);

                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A missing key or a value of the wrong type anywhere in the
                                // response stops the parse here and shows the technical-issue
                                // toast.
                                Toast.makeText(MyPlaceDetails.this, getString(R.string.error_technical_issue), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }).execute();
            } else {
                Toast.makeText(this, getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
            }

        } catch (SocketTimeoutException ee) {
            ee.printStackTrace();
        } catch (SocketException ee) {
            ee.printStackTrace();
        } catch (NetworkErrorException ee) {
            ee.printStackTrace();
        }
    }


    /**
     * Sends the delete request with the session token. The screen closes once the server answers
     * with a positive status.
     */
    private void deleteLocation(int id) {
        try {
            if (mNetworkCheck.isNetworkConnected()) {

                new DeleteLocation(id, new OnTaskCompleted() {
                    @Override
                    public void onCompleted(String response) {
                        try {
                            // A response that is not JSON or has no "status", including the empty
                            // string returned after a failed call, lands in the catch. The screen
                            // then stays open and no message is shown.
                            if (new JSONObject(response).getInt("status") > 0) finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).execute();
            } else {
                Toast.makeText(this, getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
            }

        } catch (SocketTimeoutException ee) {
            ee.printStackTrace();
        } catch (SocketException ee) {
            ee.printStackTrace();
        } catch (NetworkErrorException ee) {
            ee.printStackTrace();
        }
    }


    /**
     * Calls mWebservice.getLocationDetails for the stored id in doInBackground, then passes the
     * result to the callback in onPostExecute, which runs on the main thread. Any exception from
     * the call is printed and leaves the result as an empty string.
     */
    private class GetLocationDetails extends AsyncTask<String, Void, String> {

        private int mID;
        private OnTaskCompleted mOnTaskCompleted;

        GetLocationDetails(int id, OnTaskCompleted onTaskCompleted) {
            mOnTaskCompleted = onTaskCompleted;
            mID = id;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";
            try {
                result = mWebservice.getLocationDetails(mID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            System.out.println("result: " + result);
            mOnTaskCompleted.onCompleted(result);
        }

        @Override
        protected void onCancelled() {
            cancel(true);
        }
    }


    /**
     * Same pattern as GetLocationDetails, but calls mWebservice.deleteLocation with the session
     * token and the id converted to a string. A failed call again yields an empty string.
     */
    private class DeleteLocation extends AsyncTask<String, Void, String> {

        private int mID;
        private OnTaskCompleted mOnTaskCompleted;

        DeleteLocation(int id, OnTaskCompleted onTaskCompleted) {
            mOnTaskCompleted = onTaskCompleted;
            mID = id;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";
            try {
                result = mWebservice.deleteLocation(myplace_token, String.valueOf(mID));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            System.out.println("result: " + result);
            mOnTaskCompleted.onCompleted(result);
        }

        @Override
        protected void onCancelled() {
            cancel(true);
        }
    }
}
