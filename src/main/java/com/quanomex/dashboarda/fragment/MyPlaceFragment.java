/*
 * Shows a map of the user's nearby places and lets them search, add and open places. When the view
 * is created it reads a session token from shared preferences and exchanges it in the background
 * for a second token, which it stores back. The map loads asynchronously and then gets its style
 * and its info-window handlers. When location permission is granted, a fused-location client is
 * connected on start and on resume. The first location fix starts a background lookup of places
 * near that point and moves the camera there, and the JSON result becomes map markers. Three
 * AsyncTask inner classes make the network calls and pass the raw string result to an
 * OnTaskCompleted callback on the main thread.
 */
package com.quanomex.dashboarda.fragment;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quanomex.dashboarda.MyPlaceAdd;
import com.quanomex.dashboarda.MyPlaceDetails;
import com.quanomex.dashboarda.MyPlaceList;
import com.quanomex.dashboarda.OnTaskCompleted;
import com.quanomex.dashboarda.R;
import com.quanomex.dashboarda.model.MyPlaceAddress;
import com.quanomex.dashboarda.utils.NetworkCheck;
import com.quanomex.dashboarda.utils.Utility;
import com.quanomex.dashboarda.utils.Webservice;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MyPlaceFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyPlaceFragment extends Fragment
        implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Assigned when getMapAsync delivers the map in onMapReady, so it is null until the
     * asynchronous load finishes; onLocationChanged checks for that before moving the camera.
     */
    private GoogleMap mGoogleMap;
    private MapView mMapView;
    private EditText etSearchView;
    private ArrayList<LatLng> listLocation = new ArrayList<>();
    /**
     * Position of the entry getDataSet is currently parsing; it is overwritten on each pass of its
     * loop.
     */
    private LatLng latLng;
    /**
     * Latest fix from onLocationChanged, null until the first one arrives; that null is how
     * onLocationChanged recognises the first fix, and why the my-location button and the add-place
     * menu test it.
     */
    private Location mLastLocation;
    private GoogleApiClient mGoogleApiClient;
    /**
     * onRequestPermissionsResult acts only on results that carry this request code.
     */
    public static final int PERMISSIONS_REQUEST_LOCATION = 99;
    private SharedPreferences mSharedPreferences;
    /**
     * Session token read from preferences under "token"; it is an empty string when absent and is
     * passed unchanged to the token exchange.
     */
    private String token = "";
    /**
     * Sent with every search and forwarded to the list screen; nothing in this class changes it,
     * so it stays 0.
     */
    private int categoryID = 0;
    private Context context;
    private NetworkCheck mNetworkCheck;
    private Webservice mWebservice;
    /**
     * Becomes true after the first camera jump and is never reset in this class.
     */
    private boolean isBounds = false;

    /**
     * Takes no arguments; all setup happens in onCreateView.
     */
    public static MyPlaceFragment newInstance() {
        MyPlaceFragment fragment = new MyPlaceFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds the nested map fragment, the search field and the three floating
        // buttons wired below.
        View view = inflater.inflate(R.layout.activity_maps, container, false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The preferences named by R.string.sessionString hold the session token and receive the
        // myplace_token written by getMyPlaceToken.
        mSharedPreferences = getActivity().getSharedPreferences(getString(R.string.sessionString), Context.MODE_PRIVATE);
        token = mSharedPreferences.getString("token", "");
        setHasOptionsMenu(true);
        mNetworkCheck = new NetworkCheck(getActivity());
        mWebservice = new Webservice(getActivity());
        // The token exchange starts here, independent of the map and of location; its result is
        // only stored.
        getMyPlaceToken();
        // The map lives in a nested fragment, so the child fragment manager finds it; getMapAsync
        // later calls onMapReady on the main thread.
        SupportMapFragment mapFragment = ((SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map));
        mapFragment.getMapAsync(this);
        FloatingActionButton fabZoomIn = (FloatingActionButton) view.findViewById(R.id.fab_zoomIn);
        FloatingActionButton fabZoomOut = (FloatingActionButton) view.findViewById(R.id.fab_zoomOut);
        FloatingActionButton fabMyLocation = (FloatingActionButton) view.findViewById(R.id.fab_mylocation);
        etSearchView = (EditText) view.findViewById(R.id.etSearch);
        etSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Go action starts a search; for any other action false is
                // returned, so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    searchPlaces();
                    return true;
                }
                return false;
            }
        });
        // Each press moves the camera by one zoom level through the map saved in onMapReady.
        fabZoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zoom in the Google Map
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
            }
        });

        fabZoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());
            }
        });

        fabMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recentres on the last fix at the current zoom; before the first fix the press
                // does nothing.
                if (mLastLocation != null) {
                    LatLng latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                }
            }
        });

        return view;
    }

    /**
     * Configures the delivered map and keeps it in mGoogleMap, which every later marker and camera
     * call goes through.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        // map type
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // disable traffic
        googleMap.setTrafficEnabled(false);

        // disable indoor map
        googleMap.setIndoorEnabled(false);

        // disable 3d building view
        googleMap.setBuildingsEnabled(false);

        // disable zoom
        googleMap.getUiSettings().setZoomControlsEnabled(false);

        // save this instance
        this.mGoogleMap = googleMap;
        // The style is read from the raw resource maps_style and applied on top of the settings
        // above.
        this.mGoogleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.maps_style));
        // Markers from getDataSet carry the place id as their snippet, so tapping their info
        // window opens the details screen with that id as a string extra and the user's last
        // position as "lat" and "lng".
        this.mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener(){
            @Override
            public void onInfoWindowClick(Marker marker) {
                // opem my place details
                if (marker.getSnippet() != null){
                    Intent intent = new Intent(getActivity(), MyPlaceDetails.class);
                    intent.putExtra("id", marker.getSnippet());
                    intent.putExtra("lat", mLastLocation.getLatitude());
                    intent.putExtra("lng", mLastLocation.getLongitude());
                    startActivity(intent);
                }
            }
        });

        // getInfoWindow returns null, so the map keeps its default window frame and asks
        // getInfoContents for the body, which shows only the marker title.
        this.mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter(){

            @Override
            public View getInfoContents(Marker marker) {
                // A new view is inflated each time a window opens, with no parent because the map
                // owns it.
                View v = getLayoutInflater().inflate(R.layout.custom_maps_window_info, null);
                TextView tvTitle = (TextView) v.findViewById(R.id.markerTitle);
                tvTitle.setText(marker.getTitle());
                return v;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }
        });
    }

    /**
     * Without location permission no client is built and no fixes arrive; a disabled GPS provider
     * only raises a prompt, and the client is still built.
     */
    @Override
    public void onStart() {

        super.onStart();

        if (Utility.checkLocationPermission(getActivity())) {
            // Only the GPS provider is checked, even though the request in onConnected asks for
            // balanced power accuracy.
            if ( !((LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER ) )
            {
                Utility.buildAlertMessageNoGps(getActivity());
            }

            buildGoogleApiClient();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Location updates are removed from a connected client, which is then disconnected; the
        // next start builds and connects a new one.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same permission, GPS and client steps as onStart run here too, so a normal
        // start-then-resume passes through buildGoogleApiClient twice.
        boolean isLocPermission = Utility.checkLocationPermission(getActivity());
        System.out.println("isLocPermission: "+isLocPermission);
        if (isLocPermission) {
            if ( !((LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER ) )
            {
                Utility.buildAlertMessageNoGps(getActivity());
            }
            buildGoogleApiClient();
        }
        // When a fix is already known, the places near it are requested again.
        if (mLastLocation != null){
            getDataSet(mLastLocation);
        }
    }

    /**
     * Sends the session token in the background. When the reply's "error" field is 0, its "token"
     * is saved under "myplace_token"; any other value is only logged. The catch clause compiles
     * only because the network check declares these checked exceptions.
     */
    private void getMyPlaceToken(){
        try{
            if (mNetworkCheck.isNetworkConnected()) {
                GetMyPlaceToken mGetMyPlaceToken = new GetMyPlaceToken(token, new OnTaskCompleted() {
                    @Override
                    public void onCompleted(String result) {
                        System.out.println("result: " + result);
                        // A null result is ignored. An empty result, which doInBackground returns
                        // after an exception, makes the JSONObject constructor throw, and the
                        // stack trace is printed.
                        if (result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.getInt("error") == 0){
                                    // save myplace token
                                    mSharedPreferences.edit().putString("myplace_token", jsonObject.getString("token")).apply();
                                }else{
                                    Log.e(MyPlaceFragment.class.getSimpleName(), getString(R.string.error_technical_issue));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // The stored token is not awaited by anything else in this class.
                mGetMyPlaceToken.execute();
            }else{
                Toast.makeText(getActivity(), getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }catch (SocketTimeoutException | SocketException | NetworkErrorException e1){
            e1.printStackTrace();
        }
    }

    /**
     * Fetches places near the given fix and adds one marker for each entry in the reply's "data"
     * array. A reply needs a non-null "status" above zero to count as success; a null result, a
     * missing or null status, and a status of 0 or less each show the technical-issue toast.
     */
    private void getDataSet(final Location mLocation){
        System.out.println("calling getDataSet : "+mLocation.getLatitude()+", "+mLocation.getLongitude());
        try{
            if (mNetworkCheck.isNetworkConnected()) {
                GetLocationFromLatLng mGetLocationFromLatLng = new GetLocationFromLatLng(mLocation.getLatitude(), mLocation.getLongitude(), new OnTaskCompleted() {
                    @Override
                    public void onCompleted(String result) {
                        System.out.println("result getLocation: " + result);
                        try {
                            if (result != null){
                                JSONObject jsonResult = new JSONObject(result);
                                if (jsonResult.has("status") && !jsonResult.isNull("status")){
                                    if (jsonResult.getInt("status") > 0){
                                        // success
                                        JSONArray jsonArray = jsonResult.getJSONArray("data");
                                        for (int i=0; i<jsonArray.length(); i++){
                                            MyPlaceAddress mMyPlaceAddress = new MyPlaceAddress();
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            // getInt and getString throw when id, title or content
                                            // is missing, which jumps to the outer catch and ends
                                            // the loop; entries before it keep their markers and
                                            // later entries get none.
                                            mMyPlaceAddress.setId(jsonObject.getInt("id"));
                                            mMyPlaceAddress.setTilte(jsonObject.getString("title"));
                                            mMyPlaceAddress.setStreet(jsonObject.getString("content"));
                                            // A null lat or lng is replaced with a fixed fallback
                                            // coordinate, so the entry still gets a marker.
                                            if (!jsonObject.isNull("lat")){
                                                mMyPlaceAddress.setLat(jsonObject.getDouble("lat"));
                                            }else{
                                                mMyPlaceAddress.setLat(3.014512060);
                                            }
                                            if (!jsonObject.isNull("lng")){
                                                mMyPlaceAddress.setLng(jsonObject.getDouble("lng"));
                                            }else{
                                                mMyPlaceAddress.setLng(101.617660520);
                                            }
                                            if (!jsonObject.isNull("city")){
                                                mMyPlaceAddress.setCity("");
                                            }else{
                                                mMyPlaceAddress.setCity("");
                                            }
                                            if (!jsonObject.isNull("state_id")){
                                                mMyPlaceAddress.setState_id("");
                                            }else{
                                                mMyPlaceAddress.setState_id("");
                                            }
                                            if (!jsonObject.isNull("street")){
                                                mMyPlaceAddress.setStreet("");
                                            }else{
                                                mMyPlaceAddress.setStreet("");
                                            }
                                            if (!jsonObject.isNull("postcode")){
                                                mMyPlaceAddress.setPostCode("");
                                            }else{
                                                mMyPlaceAddress.setPostCode("");
                                            }

                                            // Built after the fallbacks are applied, so the
                                            // position always holds two numbers.
                                            latLng = new LatLng(mMyPlaceAddress.getLat(), mMyPlaceAddress.getLng());
                                            listLocation.add(latLng);

                                            // With a non-null types array, only the first type's
                                            // label and icon are used; an empty array adds no
                                            // marker for that entry.
                                            if (!jsonObject.isNull("types")){
                                                JSONArray jsonTypes = jsonObject.getJSONArray("types");
                                                if (jsonTypes.length() > 0){
                                                    JSONObject mType = jsonTypes.getJSONObject(0);
                                                    String label = mType.getString("label");
                                                    System.out.println("marker label: "+label);
                                                    try{
                                                        // The icon URL is the root string resource with
                                                        // icon_path appended directly, with no separator
                                                        // added; for example, a root ending in a slash and
                                                        // an icon_path of icons/a.png give the root followed
                                                        // by icons/a.png. A malformed result lands in the
                                                        // catch below, and that entry gets no marker.
                                                        final URL newurl = new URL(getContext().getString(R.string.apiRootSolarisMyPlace)+mType.getString("icon_path"));
                                                        System.out.println("marker url: "+newurl);
                                                        // latLng is reused for the next entry, so the
                                                        // marker keeps its own copy.
                                                        final LatLng position = latLng;
                                                        // The icon is fetched off the main thread and the
                                                        // marker added once it is back; a null bitmap from
                                                        // a failed fetch gives the default red marker.
                                                        new AsyncTask<Void, Void, Bitmap>() {
                                                            @Override
                                                            protected Bitmap doInBackground(Void... params) {
                                                                // Each entry with an icon gets its own task, so icon
                                                                // markers appear as their downloads finish, in no
                                                                // fixed order.
                                                                return getBitmapFromURL(newurl);
                                                            }

                                                            @Override
                                                            protected void onPostExecute(Bitmap image) {
                                                                if (image != null){
                                                                    // mMyPlaceAddress is a new object for each pass and
                                                                    // is never reassigned, so each task reads its own
                                                                    // entry's title and id.
                                                                    mGoogleMap.addMarker(new MarkerOptions()
                                                                        .position(position)
                                                                        .title(mMyPlaceAddress.getTilte())
                                                                        .snippet(mMyPlaceAddress.getId()+"")
                                                                        .icon(BitmapDescriptorFactory.fromBitmap(image)));
                                                                }else{
                                                                    mGoogleMap.addMarker(new MarkerOptions()
                                                                        .position(position)
                                                                        .title(mMyPlaceAddress.getTilte())
                                                                        .snippet(mMyPlaceAddress.getId()+"")
                                                                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                                                                }
                                                            }
                                                        }.execute();
                                                    }catch (Exception e){
                                                        e.printStackTrace();
                                                    }
                                                }

                                            }else{
                                                // Entries without a types value get a red marker at
                                                // once, on the main thread, before any icon marker
                                                // from the same reply.
                                                mGoogleMap.addMarker(new MarkerOptions()
                                                        .position(latLng)
                                                        .title(mMyPlaceAddress.getTilte())
                                                        .snippet(mMyPlaceAddress.getId()+"")
                                                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                                            }
                                        }

                                    }else{
                                        // failed
                                        Toast.makeText(getActivity(), getString(R.string.error_technical_issue), Toast.LENGTH_SHORT).show();
                                    }
                                }else{
                                    // error
                                    Toast.makeText(getActivity(), getString(R.string.error_technical_issue), Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                // error
                                Toast.makeText(getActivity(), getString(R.string.error_technical_issue), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The callback above runs on the main thread, in onPostExecute, after the lookup
                // returns.
                mGetLocationFromLatLng.execute();
            }else{
                Toast.makeText(getActivity(), getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }catch (SocketTimeoutException | SocketException | NetworkErrorException e1){
            e1.printStackTrace();
        }
    }

    /**
     * Opens a connection, reads the response and decodes the whole stream into a bitmap; an
     * IOException gives null. It makes network calls, so it must run off the main thread, as it
     * does in getDataSet's task.
     */
    public Bitmap getBitmapFromURL(URL url){
        try {
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream also returns null for data it cannot decode, which leads to the red
            // default marker as well.
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This callback runs only because onCreateView calls setHasOptionsMenu(true).
        inflater.inflate(R.menu.myplaces_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens the add screen with id "0" and isMapClicked false. Coordinates are attached only
        // once a fix exists, so before the first fix MyPlaceAdd gets no lat or lng extras.
        if (id == R.id.action_addplaces){
            Intent intent = new Intent(getActivity(), MyPlaceAdd.class);
            intent.putExtra("id", "0");
            intent.putExtra("isMapClicked", false);
            if (mLastLocation != null){
                intent.putExtra("lat", mLastLocation.getLatitude());
                intent.putExtra("lng", mLastLocation.getLongitude());
            }
            startActivity(intent);
        }

        // The superclass result is returned even after the add item is handled.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Every call builds and connects a new client and replaces the field, disconnecting the one it
     * replaces. Both onStart and onResume call this when permission is granted.
     */
    protected synchronized void buildGoogleApiClient() {
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
        // This fragment receives both connection callbacks and location updates, so onConnected
        // and onLocationChanged fire for whichever client was built last.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Requests a fix about every 20 s, accepting updates as often as every 10 s, with balanced
        // power accuracy.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(20000);
        locationRequest.setFastestInterval(10000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // getActivity can be null if the fragment has detached by the time the connection
        // completes; the fine-location permission is checked again because requesting updates
        // needs it.
        if (getActivity() != null && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
            }else{
                mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(final Location location){
        // load nearby places only for the first location fix
        if (this.mLastLocation == null){
            getDataSet(location);
        }
        this.mLastLocation = location;
        // isBounds makes the camera jump to the user at zoom 16 only on the first fix. Later fixes
        // update mLastLocation without moving the map, so the user's panning is kept. A fix that
        // comes before the map is ready leaves the jump to the next fix.
        if (!isBounds && mGoogleMap != null){
            // Example: a first fix at 3.1, 101.6 animates the camera to that point at zoom 16.
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(this.mLastLocation.getLatitude(), this.mLastLocation.getLongitude()), 16);
            mGoogleMap.animateCamera(update);
            isBounds = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // Only the first entry of grantResults is checked; an empty array counts as a denial.
        if (requestCode == PERMISSIONS_REQUEST_LOCATION) {
            if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    // A failure to initialise the maps library is printed and does not stop the
                    // rest of this branch.
                    MapsInitializer.initialize(getActivity().getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mMapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        mGoogleMap = googleMap;
                    }
                });
            } else {
                Toast.makeText(getActivity(), "permission denied", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Validates the keyword and the network state, then searches in the background. When the reply
     * has a status above zero and data.total above zero, the list screen opens with the data
     * object as a JSON string, the keyword and the category. A total of zero shows
     * no-record-found. A zero status or an empty result shows search-failed. A null result does
     * nothing.
     */
    private void searchPlaces(){
        try{
            if (mNetworkCheck.isNetworkConnected()) {
                if (etSearchView.getText().toString().length() > 0){
                    SearchPlaces mSearchPlaces = new SearchPlaces(etSearchView.getText().toString(), categoryID, new OnTaskCompleted() {
                        @Override
                        public void onCompleted(String result) {
                        System.out.println("result details: " + result);

                        if (result != null) {
                            if (result.length() > 0) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.getInt("status") > 0) {
                                        JSONObject jsonData = jsonObject.getJSONObject("data");
                                        if (jsonData.getInt("total") > 0){
                                            Intent intent = new Intent(getActivity(), MyPlaceList.class);
                                            intent.putExtra("searchList", jsonData.toString());
                                            // The keyword is read from the field again when the
                                            // reply arrives, so text edited during the request is
                                            // what the list screen receives.
                                            intent.putExtra("keyword", etSearchView.getText().toString());
                                            intent.putExtra("category", categoryID);
                                            startActivity(intent);
                                        }else{
                                            Toast.makeText(getActivity(), getString(R.string.no_search_record_found), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), getString(R.string.search_failed), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    // A missing status, data or total field ends up here and shows
                                    // nothing to the user.
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.search_failed), Toast.LENGTH_SHORT).show();
                            }
                        }
                        }
                    });
                    mSearchPlaces.execute();
                }else{
                    Toast.makeText(getActivity(), getString(R.string.pls_insert_keyword), Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(getActivity(), getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }catch (SocketTimeoutException | SocketException | NetworkErrorException e2){
            e2.printStackTrace();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Runs one place search off the main thread and hands the raw reply to the callback; any
     * exception leaves the result as an empty string.
     */
    private class SearchPlaces extends AsyncTask<String, Void, String> {
        private OnTaskCompleted mOnTaskCompleted;
        private String mKeyword;
        private int mCategory;

        SearchPlaces(String keyword, int category, OnTaskCompleted onTaskCompleted) {
            mOnTaskCompleted = onTaskCompleted;
            mKeyword = keyword;
            mCategory = category;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {

                // apiSearchPlaces is a format string; the root resource fills its placeholder to
                // make the endpoint passed to the web service.
                result = mWebservice.searchPlace(getString(R.string.apiSearchPlaces, getString(R.string.apiRootSolarisMyPlace)), mKeyword, mCategory);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            mOnTaskCompleted.onCompleted(result);
        }

        @Override
        protected void onCancelled() {
            cancel(true);
        }
    }

    /**
     * Runs the token exchange off the main thread; any exception leaves the result as an empty
     * string, which the callback fails to parse.
     */
    private class GetMyPlaceToken extends AsyncTask<String, Void, String> {
        private OnTaskCompleted mOnTaskCompleted;
        private String mDashToken = "";

        GetMyPlaceToken(String dashToken, OnTaskCompleted onTaskCompleted) {
            mOnTaskCompleted = onTaskCompleted;
            mDashToken = dashToken;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {

                // The session token is passed exactly as read from preferences, an empty string
                // included.
                result = mWebservice.myPlaceLogin(mDashToken);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            mOnTaskCompleted.onCompleted(result);
        }

        @Override
        protected void onCancelled() {
            cancel(true);
        }
    }

    /**
     * Looks up places for one coordinate pair off the main thread and returns the raw reply, or an
     * empty string on any exception.
     */
    private class GetLocationFromLatLng extends AsyncTask<String, Void, String> {
        private OnTaskCompleted mOnTaskCompleted;
        private double dLatitude, dLongitude;

        GetLocationFromLatLng(double latitude, double longitude, OnTaskCompleted onTaskCompleted) {
            mOnTaskCompleted = onTaskCompleted;
            dLatitude = latitude;
            dLongitude = longitude;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                // String.valueOf gives the plain decimal form, so a latitude of 3.5 is sent as
                // "3.5"; the third argument is the fixed string "6" on every call.
                result = mWebservice.getLocationByLatLng(String.valueOf(dLatitude), String.valueOf(dLongitude), "6");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, which is why the callback can add markers and show toasts
            // directly.
            mOnTaskCompleted.onCompleted(result);
        }

        @Override
        protected void onCancelled() {
            cancel(true);
        }
    }
}
