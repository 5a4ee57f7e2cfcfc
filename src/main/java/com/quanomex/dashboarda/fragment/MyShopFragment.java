/*
 * Shows one of four product lists for the user's shop (latest, popular, review or local) in a
 * single UltimateRecyclerView, chosen by the section number given to newInstance. On view creation
 * it reads the session token and runs GetMyShopToken. Only when that task finishes does
 * loadFragment pick the section, start the first page fetch, attach the adapter and install the
 * swipe-refresh and load-more listeners. Each section pairs a getDataSet method with an AsyncTask:
 * the task calls Webservice off the main thread using that section's mPage counter, and its
 * callback parses the paged JSON, appends products to the section's list and advances mPage while
 * pages remain. The shared isLoading flag decides whether a task shows and later dismisses the
 * progress dialog.
 */
package com.quanomex.dashboarda.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanomex.dashboarda.MyShopDetails;
import com.quanomex.dashboarda.OnTaskCompleted;
import com.quanomex.dashboarda.R;
import com.quanomex.dashboarda.SearchProduct;
import com.quanomex.dashboarda.adapter.MyShopLatestAdapter;
import com.quanomex.dashboarda.adapter.MyShopLocalAdapter;
import com.quanomex.dashboarda.adapter.MyShopPopularAdapter;
import com.quanomex.dashboarda.adapter.MyShopReviewAdapter;
import com.quanomex.dashboarda.function.CustomProgressDialog;
import com.quanomex.dashboarda.function.ErrorHandler;
import com.quanomex.dashboarda.model.MyShopProduct;
import com.quanomex.dashboarda.utils.NetworkCheck;
import com.quanomex.dashboarda.utils.Webservice;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps four parallel sets of list, adapter and paging fields, one per section. A fragment picks
 * its section from its arguments, while the recycler view, the no-record views and isLoading are
 * shared by every code path.
 */
public class MyShopFragment extends Fragment {
    /**
     * Opened in onCreateView from the file named by R.string.sessionString. It supplies the
     * session token and holds the shop token that GetProductsLocal reads later.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Argument key for the section number; loadFragment reads it through getArguments(), so the
     * fragment depends on the Bundle that newInstance sets.
     */
    private static final String ARG_SECTION_NUMBER = "myshop_section";
    /**
     * Placeholder adapters built with no arguments. populateList replaces the one for the chosen
     * section with an adapter built over its list before that section's first fetch callback can
     * notify it.
     */
    private MyShopLatestAdapter mAdapterLatest = new MyShopLatestAdapter();
    private MyShopPopularAdapter mAdapterPopular = new MyShopPopularAdapter();
    private MyShopReviewAdapter mAdapterReview = new MyShopReviewAdapter();
    private MyShopLocalAdapter mAdapterLocal = new MyShopLocalAdapter();
    /**
     * Built in init. Every task's doInBackground calls it on the background thread.
     */
    private Webservice ws;
    /**
     * Error text, image and container make up the no-record view that the fetch callbacks swap
     * with the recycler view.
     */
    private TextView txtError;
    private ImageView imgNoData;
    private RelativeLayout rlNoData;
    /**
     * Session token read in init from key "token", defaulting to empty when the key is absent.
     * GetMyShopToken sends it to obtain the shop token.
     */
    private String token = "";

    /**
     * Products gathered per section. Fetch callbacks append each page, and only the swipe-refresh
     * runnables clear them.
     */
    private ArrayList<MyShopProduct> myShopLatest = new ArrayList<>();
    private ArrayList<MyShopProduct> myShopPopular = new ArrayList<>();
    private ArrayList<MyShopProduct> myShopReview = new ArrayList<>();
    private ArrayList<MyShopProduct> myShopLocal = new ArrayList<>();

    /**
     * Paging for the latest section. currentPageLatest and lastPageLatest are copied from each
     * response, and mPageLatest is the page GetProductsLatest requests; it grows by one when
     * another page exists. nextPageLatest is the value handed to execute.
     */
    private int currentPageLatest = 1;
    private int nextPageLatest = 1;
    private int lastPageLatest = 1;
    private boolean isLastPageLatest = false;
    private int mPageLatest = 1;

    /**
     * Same roles as the latest-section paging fields, for the popular list and GetProductsPopular.
     */
    private int currentPagePopular = 1;
    private int nextPagePopular = 1;
    private int lastPagePopular = 1;
    private boolean isLastPagePopular = false;
    private int mPagePopular = 1;

    /**
     * Same roles as the latest-section paging fields, for the review list and GetProductsReview.
     */
    private int currentPageReview = 1;
    private int nextPageReview = 1;
    private int lastPageReview = 1;
    private boolean isLastPageReview = false;
    private int mPageReview = 1;

    /**
     * Same roles as the latest-section paging fields, for the local list and GetProductsLocal.
     */
    private int currentPageLocal = 1;
    private int nextPageLocal = 1;
    private int lastPageLocal = 1;
    private int mPageLocal = 1;
    private boolean isLastPageLocal = false;

    /**
     * Checked before each request; when it reports no connection, the caller shows a toast and
     * starts no task.
     */
    private NetworkCheck mNetworkCheck;

    /**
     * Inflated layout; init finds every view through it, so it must be set before init runs.
     */
    private View rootView;

    /**
     * Shared by all four product tasks. A task shows the progress dialog in onPreExecute only when
     * this is true, and its onPostExecute or onCancelled dismisses the dialog and sets the flag
     * back to false.
     */
    private boolean isLoading = false;
    /**
     * One recycler view serves whichever section is loaded; its adapter, refresh listener and
     * load-more listener are all set in loadFragment.
     */
    private UltimateRecyclerView mRecyclerView;

    /**
     * Stores the section number in the arguments Bundle. loadFragment maps 0 to latest, 1 to
     * popular, 2 to review, 3 to local, and any other value to latest.
     */
    public static MyShopFragment newInstance(int sectionNumber) {
        MyShopFragment fragment = new MyShopFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates the layout, locks the host activity to portrait, opts into the options menu and
     * opens the session preferences. It then initialises views and services and requests the shop
     * token, returning the view before any list data exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.myshop_row, container, false);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setHasOptionsMenu(true);

        // Must come before init(), which reads "token" from these preferences.
        mSharedPreferences = getActivity().getSharedPreferences(getString(R.string.sessionString), Context.MODE_PRIVATE);

        // Sets up the network check, web service and views that getMyShopToken and every later
        // fetch use.
        init();

        // No list is requested here. loadFragment runs only after the token task finishes, so if
        // there is no network at this point, no list is ever loaded for this view.
        getMyShopToken();

        return rootView;
    }

    /**
     * Looks up views from rootView, so it needs the inflation in onCreateView to have happened
     * first. It gives the recycler a LinearLayoutManager, which lays rows out vertically by
     * default.
     */
    private void init() {
        mNetworkCheck = new NetworkCheck(getActivity());
        ws = new Webservice(getActivity());
        imgNoData = (ImageView) rootView.findViewById(R.id.imgNoData);
        txtError = (TextView) rootView.findViewById(R.id.txtNoSignal);
        rlNoData = (RelativeLayout) rootView.findViewById(R.id.rlNoData);
        mRecyclerView = (UltimateRecyclerView) rootView.findViewById(R.id.my_recycler_view);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        token = mSharedPreferences.getString("token", "");
    }

    /**
     * Requests the shop token and, on success, saves it under "myshop_token" for GetProductsLocal.
     * The task's onPostExecute calls this callback before loadFragment, so the token is saved
     * before the local section's first request starts. apply() updates the in-memory preferences
     * at once, so that later read sees the token.
     */
    private void getMyShopToken() {
        try {
            if (mNetworkCheck.isNetworkConnected()) {
                GetMyShopToken mGetMyShopToken = new GetMyShopToken(new OnTaskCompleted() {
                    @Override
                    public void onCompleted(String result) {
                        // doInBackground returns an empty string when the web call throws, so an
                        // empty result means the request failed. A toast is shown, and
                        // loadFragment still runs afterwards.
                        if (result == null || result.isEmpty()) {
                            Toast.makeText(getContext(), R.string.error_technical_issue, Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                JSONObject mRoot = new JSONObject(result);
                                // Success means an "error" field equal to 0. A missing field or
                                // any other value shows the server's "error_message" instead; if
                                // that key is also absent, getString throws and the JSONException
                                // is only printed.
                                if (mRoot.has("error") && mRoot.getInt("error") == 0) {
                                    String myShopToken = mRoot.getString("token");
                                    mSharedPreferences.edit().putString("myshop_token", myShopToken).apply();
                                } else {
                                    Toast.makeText(getActivity(), mRoot.getString("error_message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // execute returns at once; the callback above later runs on the main thread from
                // onPostExecute.
                mGetMyShopToken.execute(String.valueOf(nextPageLatest));
            } else {
                Toast.makeText(getActivity(), getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Covers only creating and starting the task. The callback runs later on the main
            // thread, outside this try.
            e.printStackTrace();
        }
    }

    /**
     * Adds the search action from R.menu.myshop_menu; the setHasOptionsMenu(true) call in
     * onCreateView is what makes the framework call this.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.myshop_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Opens SearchProduct for the search action. Returning false for every item leaves the event
     * unconsumed, so other handlers may still process it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            getActivity().startActivity(new Intent(getActivity(), SearchProduct.class));
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Starts GetProductsLatest for page mPageLatest and parses the returned page into
     * myShopLatest. A response counts only when "status" is above 0 and data."total" is above 0;
     * otherwise the recycler is hidden and the no-record view is shown. Rows are appended and
     * never replaced, so load-more grows the list and a refresh must clear it first.
     */
    private void getDataSetLatest() {
        try {
            if (mNetworkCheck.isNetworkConnected()) {
                GetProductsLatest mGetProducts = new GetProductsLatest(new OnTaskCompleted() {
                    @Override
                    public void onCompleted(String result) {
                        Log.d("GetProducts Latest", "result: " + result);

                        try {
                            // An empty result from a failed request is not valid JSON and throws
                            // here. The catch only prints the error, so the screen keeps its
                            // previous state.
                            JSONObject mRoot = new JSONObject(result);
                            if (mRoot.getInt("status") > 0) {
                                JSONObject mData = mRoot.getJSONObject("data");
                                if (mData.getInt("total") > 0) {
                                    // Undoes any earlier no-record state before new rows are
                                    // shown.
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                    rlNoData.setVisibility(View.GONE);
                                    txtError.setVisibility(View.GONE);
                                    imgNoData.setVisibility(View.GONE);

                                    // The server's paging position; the load-more decision below
                                    // uses only these two values.
                                    currentPageLatest = mData.getInt("current_page");
                                    lastPageLatest = mData.getInt("last_page");

                                    // Example: current_page 1 with last_page 3 re-enables
                                    // load-more and raises mPageLatest from 1 to 2, so the next
                                    // scroll requests page 2. current_page 3 with last_page 3
                                    // disables load-more and leaves mPageLatest unchanged.
                                    if (currentPageLatest <= lastPageLatest) {
                                        if ((currentPageLatest + 1) <= lastPageLatest) {
                                            mRecyclerView.reenableLoadmore();
                                            mPageLatest = mPageLatest + 1;
                                        } else {
                                            mRecyclerView.disableLoadmore();
                                        }
                                    } else {
                                        mRecyclerView.disableLoadmore();
                                    }

                                    // Each element becomes one MyShopProduct. Numeric fields are
                                    // read as strings and then parsed, so a value that is not a
                                    // number throws NumberFormatException; that exception leaves
                                    // onCompleted, because only JSONException is caught.
                                    JSONArray mJsonData = mData.getJSONArray("data");
                                    for (int i = 0; i < mJsonData.length(); i++) {
                                        MyShopProduct product = new MyShopProduct();
                                        JSONObject object = mJsonData.getJSONObject(i);

                                        product.id = Long.parseLong(object.getString("id"));
                                        product.sub_category_id = Long.parseLong(object.getString("sub_category_id"));
                                        product.status = object.getString("status");
                                        // The JSON key is typeofunit_id, but the value is stored
                                        // in the field typeofunit.
                                        product.typeofunit = object.getString("typeofunit_id");
                                        product.user_id = Long.parseLong(object.getString("user_id"));
                                        product.title = object.getString("title");
                                        product.description = object.getString("description");
                                        product.rating_cache = object.getString("rating_cache");
                                        product.rating_count = Float.parseFloat(object.getString("rating_count"));
                                        product.viewer_count = Integer.parseInt(object.getString("viewer_count"));
                                        product.viewer_count_by_week = Integer.parseInt(object.getString("viewer_count_by_week"));
                                        product.search_count_by_week = Integer.parseInt(object.getString("search_count_by_week"));
                                        product.week_viewer = object.getString("week_viewer");
                                        product.week_search = object.getString("week_search");
                                        product.comment_count = Integer.parseInt(object.getString("comment_count"));
                                        product.price = object.getString("price");
                                        product.sku = object.getString("sku");
                                        product.per_item_shipping_id = object.getString("per_item_shipping_id");
                                        product.date = object.getString("date");
                                        product.term = object.getString("term");
                                        product.updated_at = object.getString("updated_at");
                                        product.created_at = object.getString("created_at");
                                        product.deleted_at = object.getString("deleted_at");
                                        product.main_photo = object.getString("main_photo");
                                        product.url_photo_thumb = object.getString("url_photo_thumb");
                                        product.url_photo_large = object.getString("url_photo_large");


                                        // The photos array is serialized and parsed again, giving
                                        // a separate JSONArray with the same elements.
                                        // getJSONArray throws if "photos" is missing or is not an
                                        // array.
                                        String strPhotos = object.getJSONArray("photos").toString();
                                        JSONArray mJsonPhotos = new JSONArray(strPhotos);

                                        for (int x = 0; x < mJsonPhotos.length(); x++) {
                                            JSONObject mObject = mJsonPhotos.getJSONObject(x);

                                            // Photo is an inner class, so creating one needs an
                                            // enclosing MyShopProduct. This extra instance exists
                                            // only for that; the photo is added to product.photos,
                                            // not to it.
                                            MyShopProduct myShopProduct = new MyShopProduct();
                                            MyShopProduct.Photo photo = myShopProduct.new Photo();

                                            photo.id = Long.parseLong(mObject.getString("id"));
                                            photo.product_id = mObject.getString("product_id");
                                            photo.name = mObject.getString("name");
                                            photo.created_at = mObject.getString("created_at");
                                            photo.updated_at = mObject.getString("updated_at");
                                            photo.deleted_at = mObject.getString("deleted_at");
                                            product.photos.add(photo);
                                        }


                                        // Only the phone is copied from the nested "user" object;
                                        // it is written into the product's own user object.
                                        JSONObject mJsonUser = object.getJSONObject("user");
                                        product.user.phone = mJsonUser.getString("phone");

                                        // A product is appended only after all its fields and
                                        // photos parse. An exception part-way through a page keeps
                                        // the products already added from that page.
                                        myShopLatest.add(product);
                                    }

                                    // Notifies whatever adapter mAdapterLatest holds at callback
                                    // time. populateListLatest has already replaced it, because it
                                    // runs on the main thread before onPostExecute can.
                                    mAdapterLatest.notifyDataSetChanged();

                                } else {
                                    // A total of 0 shows the no-record view instead of the list.
                                    mRecyclerView.setVisibility(View.GONE);
                                    rlNoData.setVisibility(View.VISIBLE);
                                    ErrorHandler.displayNoRecord(txtError, imgNoData);
                                }
                            } else {
                                // A status of 0 or below is handled the same way as an empty page.
                                mRecyclerView.setVisibility(View.GONE);
                                rlNoData.setVisibility(View.VISIBLE);
                                ErrorHandler.displayNoRecord(txtError, imgNoData);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The task reads mPageLatest on its background thread, so the page sent is the
                // counter's value when doInBackground runs.
                mGetProducts.execute(String.valueOf(nextPageLatest));
            } else {
                Toast.makeText(getActivity(), getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same flow as getDataSetLatest for the popular endpoint. GetProductsPopular
     * requests page mPagePopular, and a response with status and total above 0 appends its
     * products to myShopPopular and advances mPagePopular when current_page + 1 is at most
     * last_page. Any other response shows the no-record view.
     */
    private void getDataSetPopular() {
        try {
            if (mNetworkCheck.isNetworkConnected()) {
                GetProductsPopular mGetProducts = new GetProductsPopular(new OnTaskCompleted() {
                    @Override
                    public void onCompleted(String result) {
                        Log.d("GetProducts Popular", "result: " + result);

                        try {
                            // An empty body from a failed request throws here, and the catch below
                            // only prints it.
                            JSONObject mRoot = new JSONObject(result);
                            if (mRoot.getInt("status") > 0) {
                                JSONObject mData = mRoot.getJSONObject("data");
                                if (mData.getInt("total") > 0) {
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                    rlNoData.setVisibility(View.GONE);
                                    txtError.setVisibility(View.GONE);
                                    imgNoData.setVisibility(View.GONE);

                                    // Copied from the response before the load-more decision
                                    // below.
                                    currentPagePopular = mData.getInt("current_page");
                                    lastPagePopular = mData.getInt("last_page");

                                    // Example: current_page 2 with last_page 2 gives 3 > 2, so
                                    // load-more is disabled and mPagePopular stays as it is;
                                    // current_page 1 with last_page 2 raises it to 2.
                                    if (currentPagePopular <= lastPagePopular) {
                                        if ((currentPagePopular + 1) <= lastPagePopular) {
                                            mRecyclerView.reenableLoadmore();
                                            mPagePopular = mPagePopular + 1;
                                        } else {
                                            mRecyclerView.disableLoadmore();
                                        }
                                    } else {
                                        mRecyclerView.disableLoadmore();
                                    }

                                    // Numeric fields are parsed from strings, as in the latest
                                    // section; a non-numeric value throws NumberFormatException,
                                    // which the JSONException catch does not handle.
                                    JSONArray mJsonData = mData.getJSONArray("data");
                                    for (int i = 0; i < mJsonData.length(); i++) {
                                        MyShopProduct product = new MyShopProduct();
                                        JSONObject object = mJsonData.getJSONObject(i);

                                        product.id = Long.parseLong(object.getString("id"));
                                        product.sub_category_id = Long.parseLong(object.getString("sub_category_id"));
                                        product.status = object.getString("status");
                                        product.typeofunit = object.getString("typeofunit_id");
                                        product.user_id = Long.parseLong(object.getString("user_id"));
                                        product.title = object.getString("title");
                                        product.description = object.getString("description");
                                        product.rating_cache = object.getString("rating_cache");
                                        product.rating_count = Float.parseFloat(object.getString("rating_count"));
                                        product.viewer_count = Integer.parseInt(object.getString("viewer_count"));
                                        product.viewer_count_by_week = Integer.parseInt(object.getString("viewer_count_by_week"));
                                        product.search_count_by_week = Integer.parseInt(object.getString("search_count_by_week"));
                                        product.week_viewer = object.getString("week_viewer");
                                        product.week_search = object.getString("week_search");
                                        product.comment_count = Integer.parseInt(object.getString("comment_count"));
                                        product.price = object.getString("price");
                                        product.sku = object.getString("sku");
                                        product.per_item_shipping_id = object.getString("per_item_shipping_id");
                                        product.date = object.getString("date");
                                        product.term = object.getString("term");
                                        product.updated_at = object.getString("updated_at");
                                        product.created_at = object.getString("created_at");
                                        product.deleted_at = object.getString("deleted_at");
                                        product.main_photo = object.getString("main_photo");
                                        product.url_photo_thumb = object.getString("url_photo_thumb");
                                        product.url_photo_large = object.getString("url_photo_large");


                                        // Serializes and reparses the photos array, giving a
                                        // separate copy with the same elements.
                                        String strPhotos = object.getJSONArray("photos").toString();
                                        JSONArray mJsonPhotos = new JSONArray(strPhotos);

                                        for (int x = 0; x < mJsonPhotos.length(); x++) {
                                            JSONObject mObject = mJsonPhotos.getJSONObject(x);

                                            // The throwaway outer instance only makes creating the
                                            // inner Photo possible; the photo belongs to product.
                                            MyShopProduct myShopProduct = new MyShopProduct();
                                            MyShopProduct.Photo photo = myShopProduct.new Photo();

                                            photo.id = Long.parseLong(mObject.getString("id"));
                                            photo.product_id = mObject.getString("product_id");
                                            photo.name = mObject.getString("name");
                                            photo.created_at = mObject.getString("created_at");
                                            photo.updated_at = mObject.getString("updated_at");
                                            photo.deleted_at = mObject.getString("deleted_at");
                                            product.photos.add(photo);
                                        }


                                        JSONObject mJsonUser = object.getJSONObject("user");
                                        product.user.phone = mJsonUser.getString("phone");

                                        // Appends to the rows already loaded, so pages accumulate
                                        // until a refresh clears the list.
                                        myShopPopular.add(product);

                                    }

                                    // Refers to the adapter that populateListPopular attached,
                                    // because that call ran before this callback.
                                    mAdapterPopular.notifyDataSetChanged();

                                } else {
                                    mRecyclerView.setVisibility(View.GONE);
                                    rlNoData.setVisibility(View.VISIBLE);
                                    ErrorHandler.displayNoRecord(txtError, imgNoData);
                                }
                            } else {
                                mRecyclerView.setVisibility(View.GONE);
                                rlNoData.setVisibility(View.VISIBLE);
                                ErrorHandler.displayNoRecord(txtError, imgNoData);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The page actually requested is mPagePopular, read inside the task.
                mGetProducts.execute(String.valueOf(nextPagePopular));
            } else {
                Toast.makeText(getActivity(), getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same flow as getDataSetLatest for the review endpoint. Products go into
     * myShopReview, and mPageReview advances only when current_page + 1 is at most last_page.
     */
    private void getDataSetReview() {
        try {
            if (mNetworkCheck.isNetworkConnected()) {
                GetProductsReview mGetProducts = new GetProductsReview(new OnTaskCompleted() {
                    @Override
                    public void onCompleted(String result) {
                        Log.d("GetProducts", "result: " + result);

                        try {
                            // An empty or malformed body throws here, leaving the list and views
                            // untouched apart from the printed trace.
                            JSONObject mRoot = new JSONObject(result);
                            if (mRoot.getInt("status") > 0) {
                                JSONObject mData = mRoot.getJSONObject("data");
                                if (mData.getInt("total") > 0) {
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                    rlNoData.setVisibility(View.GONE);
                                    txtError.setVisibility(View.GONE);
                                    imgNoData.setVisibility(View.GONE);

                                    // The server's current and last page for the review list.
                                    currentPageReview = mData.getInt("current_page");
                                    lastPageReview = mData.getInt("last_page");

                                    // Example: current_page 1 with last_page 1 gives 2 > 1, so
                                    // load-more is disabled and mPageReview stays 1.
                                    if (currentPageReview <= lastPageReview) {
                                        if ((currentPageReview + 1) <= lastPageReview) {
                                            mRecyclerView.reenableLoadmore();
                                            mPageReview = mPageReview + 1;
                                        } else {
                                            mRecyclerView.disableLoadmore();
                                        }
                                    } else {
                                        mRecyclerView.disableLoadmore();
                                    }

                                    // Each element is parsed field by field; numeric values arrive
                                    // as strings and are converted here.
                                    JSONArray mJsonData = mData.getJSONArray("data");
                                    for (int i = 0; i < mJsonData.length(); i++) {
                                        MyShopProduct product = new MyShopProduct();
                                        JSONObject object = mJsonData.getJSONObject(i);

                                        product.id = Long.parseLong(object.getString("id"));
                                        product.sub_category_id = Long.parseLong(object.getString("sub_category_id"));
                                        product.status = object.getString("status");
                                        product.typeofunit = object.getString("typeofunit_id");
                                        product.user_id = Long.parseLong(object.getString("user_id"));
                                        product.title = object.getString("title");
                                        product.description = object.getString("description");
                                        product.rating_cache = object.getString("rating_cache");
                                        product.rating_count = Float.parseFloat(object.getString("rating_count"));
                                        product.viewer_count = Integer.parseInt(object.getString("viewer_count"));
                                        product.viewer_count_by_week = Integer.parseInt(object.getString("viewer_count_by_week"));
                                        product.search_count_by_week = Integer.parseInt(object.getString("search_count_by_week"));
                                        product.week_viewer = object.getString("week_viewer");
                                        product.week_search = object.getString("week_search");
                                        product.comment_count = Integer.parseInt(object.getString("comment_count"));
                                        product.price = object.getString("price");
                                        product.sku = object.getString("sku");
                                        product.per_item_shipping_id = object.getString("per_item_shipping_id");
                                        product.date = object.getString("date");
                                        product.term = object.getString("term");
                                        product.updated_at = object.getString("updated_at");
                                        product.created_at = object.getString("created_at");
                                        product.deleted_at = object.getString("deleted_at");
                                        product.main_photo = object.getString("main_photo");
                                        product.url_photo_thumb = object.getString("url_photo_thumb");
                                        product.url_photo_large = object.getString("url_photo_large");


                                        // Same serialize-and-reparse of the photos array as in the
                                        // other sections.
                                        String strPhotos = object.getJSONArray("photos").toString();
                                        JSONArray mJsonPhotos = new JSONArray(strPhotos);

                                        for (int x = 0; x < mJsonPhotos.length(); x++) {
                                            JSONObject mObject = mJsonPhotos.getJSONObject(x);

                                            // Needed only as the enclosing instance for the inner
                                            // Photo class.
                                            MyShopProduct myShopProduct = new MyShopProduct();
                                            MyShopProduct.Photo photo = myShopProduct.new Photo();

                                            photo.id = Long.parseLong(mObject.getString("id"));
                                            photo.product_id = mObject.getString("product_id");
                                            photo.name = mObject.getString("name");
                                            photo.created_at = mObject.getString("created_at");
                                            photo.updated_at = mObject.getString("updated_at");
                                            photo.deleted_at = mObject.getString("deleted_at");
                                            product.photos.add(photo);
                                        }


                                        JSONObject mJsonUser = object.getJSONObject("user");
                                        product.user.phone = mJsonUser.getString("phone");

                                        // Appended to myShopReview, which only the swipe-refresh
                                        // runnable clears.
                                        myShopReview.add(product);
                                    }

                                    // Notifies the adapter attached by populateListReview.
                                    mAdapterReview.notifyDataSetChanged();

                                } else {
                                    mRecyclerView.setVisibility(View.GONE);
                                    rlNoData.setVisibility(View.VISIBLE);
                                    ErrorHandler.displayNoRecord(txtError, imgNoData);
                                }
                            } else {
                                mRecyclerView.setVisibility(View.GONE);
                                rlNoData.setVisibility(View.VISIBLE);
                                ErrorHandler.displayNoRecord(txtError, imgNoData);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The page requested is mPageReview, read when doInBackground runs.
                mGetProducts.execute(String.valueOf(nextPageReview));
            } else {
                Toast.makeText(getActivity(), getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other three sections, its task takes no URL from resources; it sends the stored
     * shop token with mPageLocal. Parsing matches the other sections, except that the photos array
     * is used directly, without the serialize-and-reparse step.
     */
    private void getDataSetLocal() {
        try {
            if (mNetworkCheck.isNetworkConnected()) {
                GetProductsLocal mGetProducts = new GetProductsLocal(new OnTaskCompleted() {
                    @Override
                    public void onCompleted(String result) {
                        Log.d("GetProducts Local", "result: " + result);

                        try {
                            // A failed request yields an empty body, which throws here and is only
                            // printed.
                            JSONObject mRoot = new JSONObject(result);
                            if (mRoot.getInt("status") > 0) {
                                JSONObject mData = mRoot.getJSONObject("data");
                                if (mData.getInt("total") > 0) {
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                    rlNoData.setVisibility(View.GONE);
                                    txtError.setVisibility(View.GONE);
                                    imgNoData.setVisibility(View.GONE);

                                    // The server's paging position for the local list.
                                    currentPageLocal = mData.getInt("current_page");
                                    lastPageLocal = mData.getInt("last_page");

                                    // Example: current_page 5 with last_page 3 takes the outer
                                    // else and disables load-more; current_page 2 with last_page 4
                                    // re-enables it and raises mPageLocal by one.
                                    if (currentPageLocal <= lastPageLocal) {
                                        if ((currentPageLocal + 1) <= lastPageLocal) {
                                            mRecyclerView.reenableLoadmore();
                                            mPageLocal = mPageLocal + 1;
                                        } else {
                                            mRecyclerView.disableLoadmore();
                                        }
                                    } else {
                                        mRecyclerView.disableLoadmore();
                                    }

                                    // Elements are parsed as in the other sections, with numbers
                                    // converted from their string form.
                                    JSONArray mJsonData = mData.getJSONArray("data");
                                    for (int i = 0; i < mJsonData.length(); i++) {
                                        MyShopProduct product = new MyShopProduct();
                                        JSONObject object = mJsonData.getJSONObject(i);

                                        product.id = Long.parseLong(object.getString("id"));
                                        product.sub_category_id = Long.parseLong(object.getString("sub_category_id"));
                                        product.status = object.getString("status");
                                        product.typeofunit = object.getString("typeofunit_id");
                                        product.user_id = Long.parseLong(object.getString("user_id"));
                                        product.title = object.getString("title");
                                        product.description = object.getString("description");
                                        product.rating_cache = object.getString("rating_cache");
                                        product.rating_count = Float.parseFloat(object.getString("rating_count"));
                                        product.viewer_count = Integer.parseInt(object.getString("viewer_count"));
                                        product.viewer_count_by_week = Integer.parseInt(object.getString("viewer_count_by_week"));
                                        product.search_count_by_week = Integer.parseInt(object.getString("search_count_by_week"));
                                        product.week_viewer = object.getString("week_viewer");
                                        product.week_search = object.getString("week_search");
                                        product.comment_count = Integer.parseInt(object.getString("comment_count"));
                                        product.price = object.getString("price");
                                        product.sku = object.getString("sku");
                                        product.per_item_shipping_id = object.getString("per_item_shipping_id");
                                        product.date = object.getString("date");
                                        product.term = object.getString("term");
                                        product.updated_at = object.getString("updated_at");
                                        product.created_at = object.getString("created_at");
                                        product.deleted_at = object.getString("deleted_at");
                                        product.main_photo = object.getString("main_photo");
                                        product.url_photo_thumb = object.getString("url_photo_thumb");
                                        product.url_photo_large = object.getString("url_photo_large");


                                        // The array returned by getJSONArray is iterated directly;
                                        // it still throws if "photos" is missing or not an array.
                                        JSONArray mJsonPhotos = object.getJSONArray("photos");

                                        for (int x = 0; x < mJsonPhotos.length(); x++) {
                                            JSONObject mObject = mJsonPhotos.getJSONObject(x);

                                            // Creating the inner Photo class needs an enclosing
                                            // MyShopProduct; this instance is used for nothing
                                            // else.
                                            MyShopProduct myShopProduct = new MyShopProduct();
                                            MyShopProduct.Photo photo = myShopProduct.new Photo();

                                            photo.id = Long.parseLong(mObject.getString("id"));
                                            photo.product_id = mObject.getString("product_id");
                                            photo.name = mObject.getString("name");
                                            photo.created_at = mObject.getString("created_at");
                                            photo.updated_at = mObject.getString("updated_at");
                                            photo.deleted_at = mObject.getString("deleted_at");
                                            product.photos.add(photo);
                                        }


                                        JSONObject mJsonUser = object.getJSONObject("user");
                                        product.user.phone = mJsonUser.getString("phone");

                                        // Pages accumulate in myShopLocal until a refresh clears
                                        // it.
                                        myShopLocal.add(product);
                                    }

                                    // Notifies the adapter that populateListLocal attached.
                                    mAdapterLocal.notifyDataSetChanged();

                                } else {
                                    mRecyclerView.setVisibility(View.GONE);
                                    rlNoData.setVisibility(View.VISIBLE);
                                    ErrorHandler.displayNoRecord(txtError, imgNoData);
                                }
                            } else {
                                mRecyclerView.setVisibility(View.GONE);
                                rlNoData.setVisibility(View.VISIBLE);
                                ErrorHandler.displayNoRecord(txtError, imgNoData);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Started with no arguments: doInBackground reads the page from mPageLocal and the
                // token from preferences.
                mGetProducts.execute();
            } else {
                Toast.makeText(getActivity(), getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter over myShopLatest, attaches it to the shared recycler view and wires
     * row clicks to MyShopDetails. loadFragment calls it right after starting the fetch; the fetch
     * callback runs later on the main thread, so the adapter is attached first and is the one the
     * callback notifies.
     */
    private void populateListLatest() {
        try {
            if (myShopLatest != null) {
                mAdapterLatest = new MyShopLatestAdapter(getActivity(), myShopLatest);
                mRecyclerView.setAdapter(mAdapterLatest);
                mAdapterLatest.notifyDataSetChanged();
                mAdapterLatest.setOnItemClickListener(new MyShopLatestAdapter.MyClickListener() {
                    @Override
                    public void onItemClick(int position, View v) {

                        // The clicked position comes from the adapter's listener; the product id
                        // is the only extra passed to the details screen, under key "id".
                        MyShopProduct shop = mAdapterLatest.getItem(position);
                        Intent mIntentDetails = new Intent(v.getContext(), MyShopDetails.class);
                        mIntentDetails.putExtra("id", shop.id);
                        v.getContext().startActivity(mIntentDetails);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same wiring as populateListLatest for myShopPopular: a new adapter replaces the placeholder,
     * is attached to the recycler and opens MyShopDetails with the clicked product's id.
     */
    private void populateListPopular() {
        try {
            Log.d("MyShopFragment", "myShopPopular: " + myShopPopular);
            if (myShopPopular != null) {
                mAdapterPopular = new MyShopPopularAdapter(getActivity(), myShopPopular);
                mRecyclerView.setAdapter(mAdapterPopular);
                mAdapterPopular.notifyDataSetChanged();
                mAdapterPopular.setOnItemClickListener(new MyShopPopularAdapter.MyClickListener() {
                    @Override
                    public void onItemClick(int position, View v) {

                        // The product id is sent as the "id" extra, as in the other sections.
                        MyShopProduct shop = mAdapterPopular.getItem(position);
                        Intent mIntentDetails = new Intent(v.getContext(), MyShopDetails.class);
                        mIntentDetails.putExtra("id", shop.id);
                        v.getContext().startActivity(mIntentDetails);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same wiring as the other populate methods for myShopReview, except that the details screen
     * is started from the host activity rather than from the clicked view's context.
     */
    private void populateListReview() {
        try {
            Log.d("MyShopFragment", "myShopReview: " + myShopReview);
            if (myShopReview != null) {
                mAdapterReview = new MyShopReviewAdapter(getActivity(), myShopReview);
                mRecyclerView.setAdapter(mAdapterReview);
                mAdapterReview.notifyDataSetChanged();
                mAdapterReview.setOnItemClickListener(new MyShopReviewAdapter.MyClickListener() {
                    @Override
                    public void onItemClick(int position, View v) {

                        // Looks up the clicked product through the adapter, then passes its id
                        // under "id".
                        MyShopProduct shop = mAdapterReview.getItem(position);
                        Intent mIntentDetails = new Intent(getActivity(), MyShopDetails.class);
                        mIntentDetails.putExtra("id", shop.id);
                        getActivity().startActivity(mIntentDetails);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same wiring as the other populate methods for myShopLocal, after logging the list and its
     * size.
     */
    private void populateListLocal() {
        try {
            Log.d("MyShopFragment", "myShopLocal: " + myShopLocal);
            System.out.println("myshop local adapter: " + myShopLocal.size());
            if (myShopLocal != null) {
                mAdapterLocal = new MyShopLocalAdapter(getActivity(), myShopLocal);
                mRecyclerView.setAdapter(mAdapterLocal);
                mAdapterLocal.notifyDataSetChanged();
                mAdapterLocal.setOnItemClickListener(new MyShopLocalAdapter.MyClickListener() {
                    @Override
                    public void onItemClick(int position, View v) {

                        // The clicked product's id is the only data handed to MyShopDetails.
                        MyShopProduct shop = mAdapterLocal.getItem(position);
                        Intent mIntentDetails = new Intent(v.getContext(), MyShopDetails.class);
                        mIntentDetails.putExtra("id", shop.id);
                        v.getContext().startActivity(mIntentDetails);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from GetMyShopToken.onPostExecute, which is its only caller. For the chosen section
     * it starts the first fetch, attaches the adapter, then installs the swipe-refresh and
     * load-more listeners on the shared recycler view. Sections are 0 latest, 1 popular, 2 review
     * and 3 local; any other value behaves like latest.
     */
    private void loadFragment() {
        switch (getArguments().getInt(ARG_SECTION_NUMBER)) {
            case 0:
                try {
                    // Only this branch sets isLoading before its first fetch, so only the latest
                    // section shows the progress dialog on its first load.
                    isLoading = true;

                    getDataSetLatest();
                    populateListLatest();

                    mRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // The reload starts after a 1000 ms delay. The list is cleared, its
                            // adapter told, and the page reset inside the delayed runnable, so the
                            // old rows stay visible during the delay.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    // Resetting mPageLatest to 1 makes the reload start from the
                                    // first page. If that response reports last_page 3, the
                                    // counter moves to 2 again.
                                    nextPageLatest = 1;
                                    myShopLatest.clear();
                                    mAdapterLatest.notifyDataSetChanged();
                                    mPageLatest = 1;
                                    // With isLoading false, the refresh request runs without the
                                    // progress dialog.
                                    isLoading = false;
                                    getDataSetLatest();

                                }
                            }, 1000);
                        }
                    });

                    // Called by the recycler while load-more is enabled. Setting isLoading makes
                    // the task show the dialog. The notify below runs before the new page arrives;
                    // the fetch callback notifies again once the rows are appended.
                    mRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
                        @Override
                        public void loadMore(int itemsCount, final int maxLastVisiblePosition) {

                            isLoading = true;
                            getDataSetLatest();
                            mAdapterLatest.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // isLoading is still false here, so the popular section's first request shows no
            // progress dialog.
            case 1:
                try {
                    getDataSetPopular();
                    populateListPopular();

                    mRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // After 1000 ms, the popular list is cleared, its adapter notified and
                            // mPagePopular reset to 1, then page 1 is requested again without the
                            // dialog; the old rows stay visible during the delay.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    nextPageLatest = 1;
                                    myShopPopular.clear();
                                    mAdapterPopular.notifyDataSetChanged();
                                    mPagePopular = 1;
                                    isLoading = false;
                                    getDataSetPopular();

                                }
                            }, 1000);
                        }
                    });

                    // Sets isLoading so the next request shows the dialog; the page fetched is
                    // mPagePopular as advanced by the last response.
                    mRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
                        @Override
                        public void loadMore(int itemsCount, final int maxLastVisiblePosition) {

                            isLoading = true;
                            getDataSetPopular();
                            mAdapterPopular.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // As with popular, the review section's first request runs with isLoading false, so no
            // dialog is shown.
            case 2:
                try {
                    getDataSetReview();
                    populateListReview();

                    mRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // After 1000 ms, the review list is cleared, mPageReview is reset to 1
                            // and the first page is fetched again without the dialog.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    nextPageLatest = 1;
                                    myShopReview.clear();
                                    mAdapterReview.notifyDataSetChanged();
                                    mPageReview = 1;
                                    isLoading = false;
                                    getDataSetReview();

                                }
                            }, 1000);
                        }
                    });

                    // Requests the page held in mPageReview with the progress dialog; load-more
                    // stays disabled once the last page has been reached.
                    mRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
                        @Override
                        public void loadMore(int itemsCount, final int maxLastVisiblePosition) {

                            isLoading = true;
                            getDataSetReview();
                            mAdapterReview.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // The local section's first request also runs without the dialog; by now the shop
            // token callback has already stored its token.
            case 3:
                try {
                    getDataSetLocal();
                    populateListLocal();

                    mRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // After the 1000 ms delay, nextPageLocal and mPageLocal return to 1
                            // and the list is cleared before page 1 is fetched again.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    nextPageLocal = 1;
                                    myShopLocal.clear();
                                    mAdapterLocal.notifyDataSetChanged();
                                    mPageLocal = 1;
                                    isLoading = false;
                                    getDataSetLocal();

                                }
                            }, 1000);
                        }
                    });

                    // Fetches the next local page with the dialog shown; the token is read again
                    // from preferences on each request.
                    mRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
                        @Override
                        public void loadMore(int itemsCount, final int maxLastVisiblePosition) {

                            isLoading = true;
                            getDataSetLocal();
                            mAdapterLocal.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Any section number other than 0 to 3 loads the latest list, but without setting
            // isLoading first, so unlike case 0 no dialog is shown.
            default:
                try {
                    getDataSetLatest();
                    populateListLatest();

                    mRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // The same delayed clear-and-reload as the latest section's refresh in
                            // case 0.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    nextPageLatest = 1;
                                    myShopLatest.clear();
                                    mAdapterLatest.notifyDataSetChanged();
                                    mPageLatest = 1;
                                    isLoading = false;
                                    getDataSetLatest();

                                }
                            }, 1000);
                        }
                    });

                    // Load-more for the fallback latest list, shown with the progress dialog.
                    mRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
                        @Override
                        public void loadMore(int itemsCount, final int maxLastVisiblePosition) {

                            isLoading = true;
                            getDataSetLatest();
                            mAdapterLatest.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Runs the latest-products request off the main thread and hands the raw body to the callback
     * on the main thread. The URL is R.string.apiMyShopLatestProduct formatted with
     * R.string.apiRootSolarisMyShop.
     */
    private class GetProductsLatest extends AsyncTask<String, Void, String> {

        private OnTaskCompleted onTaskCompleted;

        GetProductsLatest(OnTaskCompleted onTaskCompleted) {
            this.onTaskCompleted = onTaskCompleted;
        }

        @Override
        protected void onPreExecute() {
            // The dialog appears only for requests whose caller set isLoading: the first latest
            // load in case 0 and every load-more.
            if (isLoading == true) {
                CustomProgressDialog.showLoading(getActivity());
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays empty when the web call throws; the callback's JSON parse then rejects it.
            String result = "";

            try {
                result = ws.getMyShopLatestProducts(getString(R.string.apiMyShopLatestProduct, getString(R.string.apiRootSolarisMyShop)), mPageLatest);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Clears the shared flag before the callback runs, so a request started afterwards
            // shows no dialog unless its caller sets the flag again.
            if (isLoading == true) {
                CustomProgressDialog.dismissLoading();
                isLoading = false;
            }

            onTaskCompleted.onCompleted(result);
        }

        /**
         * Runs instead of onPostExecute when the task is cancelled, so the callback is not
         * invoked. The dialog is dismissed here so it does not stay on screen.
         */
        @Override
        protected void onCancelled() {
            if (isLoading == true) {
                CustomProgressDialog.dismissLoading();
                isLoading = false;
            }
            cancel(true);
        }
    }

    /**
     * Same structure as GetProductsLatest, using the popular endpoint resource and the page in
     * mPagePopular.
     */
    private class GetProductsPopular extends AsyncTask<String, Void, String> {

        private OnTaskCompleted onTaskCompleted;

        GetProductsPopular(OnTaskCompleted onTaskCompleted) {
            this.onTaskCompleted = onTaskCompleted;
        }

        @Override
        protected void onPreExecute() {
            // Shown only when a load-more set isLoading; first loads and refreshes of this section
            // run without it.
            if (isLoading == true) {
                CustomProgressDialog.showLoading(getActivity());
            }
        }

        @Override
        protected String doInBackground(String... params) {

            // Empty when the web call throws; the popular callback then fails to parse it and
            // changes nothing.
            String result = "";

            try {
                result = ws.getMyShopPopularProducts(getString(R.string.apiMyShopPopularProduct, getString(R.string.apiRootSolarisMyShop)), mPagePopular);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissal happens before the callback, so parsing a large page does not keep the
            // dialog up.
            if (isLoading == true) {
                CustomProgressDialog.dismissLoading();
                isLoading = false;
            }

            onTaskCompleted.onCompleted(result);
        }

        @Override
        protected void onCancelled() {
            // Keeps the dialog from staying up when the task is cancelled, since onPostExecute
            // will not run.
            if (isLoading == true) {
                CustomProgressDialog.dismissLoading();
                isLoading = false;
            }
            cancel(true);
        }
    }

    /**
     * Same structure as GetProductsLatest, using the review endpoint resource and the page in
     * mPageReview.
     */
    private class GetProductsReview extends AsyncTask<String, Void, String> {

        private OnTaskCompleted onTaskCompleted;

        GetProductsReview(OnTaskCompleted onTaskCompleted) {
            this.onTaskCompleted = onTaskCompleted;
        }

        @Override
        protected void onPreExecute() {
            // Only load-more requests for this section set isLoading before starting, so only they
            // show the dialog.
            if (isLoading == true) {
                CustomProgressDialog.showLoading(getActivity());
            }
        }

        @Override
        protected String doInBackground(String... params) {

            // Left empty if the call throws, which the review callback's JSON parse rejects.
            String result = "";

            try {
                result = ws.getMyShopReviewProduct(getString(R.string.apiMyShopReviewProduct, getString(R.string.apiRootSolarisMyShop)), mPageReview);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Resets the shared flag before handing the body to the callback.
            if (isLoading == true) {
                CustomProgressDialog.dismissLoading();
                isLoading = false;
            }

            onTaskCompleted.onCompleted(result);
        }

        @Override
        protected void onCancelled() {
            // Runs in place of onPostExecute after cancellation, so the dialog must be dismissed
            // here.
            if (isLoading == true) {
                CustomProgressDialog.dismissLoading();
                isLoading = false;
            }
            cancel(true);
        }
    }

    /**
     * Same structure as the other product tasks, but the request is built from the stored shop
     * token and mPageLocal rather than from a URL resource.
     */
    private class GetProductsLocal extends AsyncTask<String, Void, String> {

        private OnTaskCompleted onTaskCompleted;

        GetProductsLocal(OnTaskCompleted onTaskCompleted) {
            this.onTaskCompleted = onTaskCompleted;
        }

        @Override
        protected void onPreExecute() {
            // Shown only when a load-more for this section set isLoading.
            if (isLoading == true) {
                CustomProgressDialog.showLoading(getActivity());
            }
        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";
            // Read on the background thread from the value getMyShopToken's callback stored; it
            // defaults to empty when the key is absent, for example after a failed token request.
            String myShopToken = mSharedPreferences.getString("myshop_token", "");
            try {
                result = ws.getMyShopLocalProducts(myShopToken, mPageLocal);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The flag is cleared before the callback, matching the other product tasks.
            if (isLoading == true) {
                CustomProgressDialog.dismissLoading();
                isLoading = false;
            }

            onTaskCompleted.onCompleted(result);
        }

        @Override
        protected void onCancelled() {
            // Dismisses a dialog that load-more may have shown, because the callback will not run
            // after cancellation.
            if (isLoading == true) {
                CustomProgressDialog.dismissLoading();
                isLoading = false;
            }
            cancel(true);
        }
    }

    /**
     * Never shows the progress dialog. Its onPostExecute is the only caller of loadFragment, so
     * the section loads whether or not the token request succeeded.
     */
    private class GetMyShopToken extends AsyncTask<String, Void, String> {

        private OnTaskCompleted onTaskCompleted;

        GetMyShopToken(OnTaskCompleted onTaskCompleted) {
            this.onTaskCompleted = onTaskCompleted;
        }

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... params) {

            String result = "";

            try {
                // Sends the session token that init read. The endpoint is
                // R.string.apiGetMyShopToken formatted with the root URL string.
                result = ws.getMyShopToken(getString(R.string.apiGetMyShopToken, getString(R.string.apiRootSolarisMyShop)), token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The callback runs first, so a successful token is saved before loadFragment can
            // start the local section's request.
            onTaskCompleted.onCompleted(result);
            // Runs even after an empty or error response, so the product list is requested either
            // way.
            loadFragment();
        }

        @Override
        protected void onCancelled() {
            // Unlike the product tasks, there is no dialog to dismiss here; cancellation means
            // neither the callback nor loadFragment runs.
            cancel(true);
        }
    }
}
