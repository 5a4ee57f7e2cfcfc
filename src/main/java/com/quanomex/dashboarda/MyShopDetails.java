/*
 * Loads one product from the web service and fills the page in a single pass. onCreate wires the
 * views and gives the review list an adapter over an empty list, then starts an AsyncTask with the
 * id from the intent. onPostExecute parses the JSON in this order: header, location and category,
 * description, photo slideshow, seller, reviews. A missing key or bad number stops every later
 * step. The name, price, rating and review fields written there are read by the Read more click at
 * click time, and onDestroy stops the task and the slideshow timer.
 */
package com.quanomex.dashboarda;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.quanomex.dashboarda.adapter.ImageShopAdapter;
import com.quanomex.dashboarda.adapter.MyShopCommentRVAdapter;
import com.quanomex.dashboarda.model.MyShopProduct;
import com.quanomex.dashboarda.model.Review;
import com.quanomex.dashboarda.utils.NetworkCheck;
import com.quanomex.dashboarda.utils.Webservice;
import com.quanomex.dashboarda.utils.WrapContentHeightViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one shop product: its photos, seller, details and the first reviews. Everything comes
 * from one web call that onCreate starts in the background. The "Read more" row passes the full
 * review list on to MyShopReviews.
 */
public class MyShopDetails extends AppCompatActivity{
    /**
     * A field so that the slideshow Runnable and the indicator listener both drive the same pager.
     */
    private WrapContentHeightViewPager viewPager;
    /**
     * Filled in onPostExecute by appending each photo from the response, then handed whole to the
     * pager adapter.
     */
    private ArrayList<MyShopProduct.Photo> imgPhotos = new ArrayList<>();

    /**
     * The intent's long id as decimal text, for example 42L becomes "42". It is parsed to int for
     * the request and forwarded to MyShopReviews. It stays empty when the activity starts without
     * extras.
     */
    private String id = "";
    /**
     * These three are set only in onPostExecute. Until the response arrives, the Read more click
     * forwards them as null.
     */
    private String productName;
    private String productPrice;
    private Float productRating;
    /**
     * onPostExecute replaces this with a new list. The adapter built in onCreate keeps the first,
     * empty list, while the Read more click reads the field and sends the new one.
     */
    private ArrayList<Review> myShopReviews = new ArrayList<>();

    /**
     * NUM_PAGES is the photo count. currentPage is the page the next slideshow tick shows. When it
     * reaches NUM_PAGES the tick resets it to 0, so after the last photo the pager returns to the
     * first.
     */
    private int NUM_PAGES = 0;
    private int currentPage = 0;
    /** The slideshow's timer, started once photos load; onDestroy cancels it. */
    private Timer swipeTimer;
    /** The product's load, cancelled by onDestroy so that a late answer starts no slideshow. */
    private AsyncTask<Void, Void, String> loadProduct;

    /**
     * Every view is looked up before the request starts, because onPostExecute captures them as
     * final locals.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myshop_detail_landing);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Guarded because getSupportActionBar can return null.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Maklumat Produk");
        }

        NetworkCheck mNetworkCheck = new NetworkCheck(MyShopDetails.this);
        final Webservice webservice = new Webservice(MyShopDetails.this);

        final TextView txtTitle = findViewById(R.id.txtTitle);
        final TextView txtPrice = findViewById(R.id.txtPrice);
        final TextView txtCity = findViewById(R.id.txtCity);
        final TextView txtCategory = findViewById(R.id.txtCategory);
        final TextView txtName = findViewById(R.id.txtName);
        final TextView txtPhone = findViewById(R.id.txtPhone);
        final TextView txtEmail = findViewById(R.id.txtEmail);
        final TextView txtGst = findViewById(R.id.txtGst);
        final TextView txtInfoProduct = findViewById(R.id.txtInfoProduct);
        final RatingBar ratingBar = findViewById(R.id.ratingBar);

        viewPager = findViewById(R.id.viewPager);
        final LinearLayout llReadMore = findViewById(R.id.llReadMore);
        // The click reads the fields when tapped, not when the listener is built, so it forwards
        // whatever onPostExecute last stored.
        llReadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("MyShopDetails","myShopReviews: "+myShopReviews);
                Intent intent = new Intent(MyShopDetails.this, MyShopReviews.class);
                intent.putExtra("id",id);
                intent.putExtra("productName",productName);
                intent.putExtra("productPrice",productPrice);
                intent.putExtra("productRate",productRating);
                intent.putExtra("reviews", myShopReviews);
                startActivity(intent);
            }
        });

        // Pull-to-refresh is disabled, and an adapter over the still-empty list is attached at
        // once so the list has one before any data arrives.
        final PullToRefreshRecyclerView mRecyclerView = findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setMode(PullToRefreshBase.Mode.DISABLED);
        final CustomLinearLayoutManager mLayoutManager = new CustomLinearLayoutManager(MyShopDetails.this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        final RecyclerView.Adapter mAdapter = new MyShopCommentRVAdapter(myShopReviews,0);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // Bundle.getLong returns 0 for a missing key, so an intent without "id" requests product
        // 0.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id = String.valueOf(extras.getLong("id"));
            Log.d("MyShopDetails","id: "+id);

            try {
                // Without a connection no request starts and the page keeps its layout text.
                if (mNetworkCheck.isNetworkConnected())
                {
                    // The detail call runs in the background, and the response is shown on the UI
                    // thread once it arrives. Integer.parseInt would throw if the long id exceeded
                    // the int range, and the outer catch would swallow it.
                    final int productId = Integer.parseInt(id);
                    // Kept in a field so onDestroy can cancel it.
                    loadProduct = new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            // Left empty if the call throws, which the parse below turns into a
                            // JSONException.
                            String result = "";
                            try {
                                result = webservice.getMyShopProductDetail(productId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return result;
                        }

                        @Override
                        protected void onPostExecute(String productObj) {
                            // Each getJSONObject or getString call throws on a missing key.
                            // Everything after the failing call is skipped, so a response without
                            // "sub_category" leaves location, description, photos, seller and
                            // reviews unset.
                            try {
                                // An empty result from a failed call makes this constructor throw
                                // JSONException, caught below.
                                JSONObject jObj = new JSONObject(productObj);
                                JSONObject userObj = jObj.getJSONObject("user");

                                productName = jObj.getString("title");
                                // For example a price of "12.50" shows as "RM 12.50".
                                productPrice = "RM "+jObj.getString("price");
                                // The "rating_count" value is parsed as a float and used directly as the
                                // star rating. A non-numeric value throws NumberFormatException, which
                                // skips the JSONException catch and lands in the catch after it, so
                                // the remaining fields stay unset.
                                productRating = Float.parseFloat(jObj.getString("rating_count"));

                                txtTitle.setText(productName);
                                txtPrice.setText(productPrice);
                                ratingBar.setRating(productRating);

                                JSONObject subCatObj = jObj.getJSONObject("sub_category");
                                String subCat = subCatObj.getString("name");

                                JSONObject siteObj = userObj.getJSONObject("site");
                                txtCity.setText(getString(R.string.strLocation)+" : "+siteObj.getString("address")+", "+siteObj.getString("state"));
                                // Cleared here and set again in the seller section. If parsing
                                // fails in between, it stays empty.
                                txtGst.setText("");
                                txtCategory.setText(getString(R.string.strCategory)+" : "+subCat);

                                // The two-argument Html.fromHtml exists only from API 24, so older
                                // devices use the one-argument form.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    txtInfoProduct.setText(Html.fromHtml(jObj.getString("description"),Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    txtInfoProduct.setText(Html.fromHtml(jObj.getString("description")));
                                }

                                //Photo
                                String photoStr = jObj.getJSONArray("photos").toString();

                                JSONArray photoArray = new JSONArray(photoStr);
                                // With no photos, no pager adapter, indicator or timer is set up,
                                // and swipeTimer stays null.
                                if (photoArray.length() > 0) {
                                    for (int i = 0; i < photoArray.length(); i++) {
                                        MyShopProduct shop = new MyShopProduct();
                                        JSONObject jObjImg = photoArray.getJSONObject(i);

                                        // The id arrives as text. A non-numeric value throws
                                        // NumberFormatException, which the general catch below
                                        // takes, skipping seller and reviews.
                                        shop.photo.id = Long.parseLong(jObjImg.getString("id"));
                                        shop.photo.product_id = jObjImg.getString("product_id");
                                        shop.photo.name = jObjImg.getString("name");
                                        shop.photo.url_photo_original = jObjImg.getString("url_photo_original");
                                        shop.photo.url_photo_thumb = jObjImg.getString("url_photo_thumb");
                                        shop.photo.url_photo_thumb_dashboard = jObjImg.getString("url_photo_thumb_dashboard");
                                        shop.photo.url_photo_large = jObjImg.getString("url_photo_large");
                                        shop.photo.created_at = jObjImg.getString("created_at");
                                        shop.photo.updated_at = jObjImg.getString("updated_at");
                                        // org.json's getString returns a JSON null as the text
                                        // "null" instead of throwing.
                                        shop.photo.deleted_at = jObjImg.getString("deleted_at");

                                        imgPhotos.add(shop.photo);
                                    }

                                    viewPager.setAdapter(new ImageShopAdapter(MyShopDetails.this,imgPhotos));

                                    CirclePageIndicator indicator = findViewById(R.id.indicator);
                                    indicator.setViewPager(viewPager);
                                    // The indicator radius is 5 dp in pixels: with density 2.0
                                    // that is 10 px.
                                    float density = getResources().getDisplayMetrics().density;
                                    indicator.setRadius(5*density);
                                    NUM_PAGES = imgPhotos.size();

                                    // Auto start of viewpager
                                    final Handler handler = new Handler();
                                    final Runnable Update = new Runnable() {
                                        public void run() {
                                            if (currentPage == NUM_PAGES) {
                                                currentPage = 0;
                                            }
                                            viewPager.setCurrentItem(currentPage++, true);
                                        }
                                    };
                                    // The first tick fires 3000 ms after scheduling, and later
                                    // ones every 3000 ms.
                                    swipeTimer = new Timer();
                                    // The TimerTask runs on a background thread. Paging is posted through
                                    // the Handler, created on the UI thread, because views may only be
                                    // touched there. onDestroy cancels the timer.
                                    swipeTimer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            handler.post(Update);
                                        }
                                    }, 3000, 3000);

                                    // Copying the selected page into currentPage makes a manual
                                    // swipe set where the slideshow carries on.
                                    indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                        @Override
                                        public void onPageScrolled(int i, float v, int i1) {

                                        }

                                        @Override
                                        public void onPageSelected(int i) {
                                            currentPage = i;
                                        }

                                        @Override
                                        public void onPageScrollStateChanged(int i) {

                                        }
                                    });
                                }

                                //Kedai
                                JSONObject userAgentObj = jObj.getJSONObject("user");
                                txtName.setText(userAgentObj.getString("name"));
                                txtPhone.setText(userAgentObj.getString("phone"));
                                txtEmail.setText(userAgentObj.getString("email"));
                                // A "0" value, compared ignoring case, shows the no-GST string.
                                // Any other value is shown as it stands.
                                if (userAgentObj.getString("gst").equalsIgnoreCase("0")) {
                                    txtGst.setText(getString(R.string.strNoGST));
                                } else {
                                    txtGst.setText(userAgentObj.getString("gst"));
                                }

                                //Review
                                String reviewStr = jObj.getJSONArray("reviews").toString();

                                JSONArray reviewArray = new JSONArray(reviewStr);
                                // A fresh list means the first adapter keeps its empty list. The
                                // Read more click reads this field, so it sends these parsed
                                // reviews.
                                myShopReviews = new ArrayList<>();
                                // With no reviews, the Read more row is hidden and the list keeps
                                // the empty adapter from onCreate.
                                if (reviewArray.length() > 0) {
                                    for (int i = 0; i < reviewArray.length(); i++) {
                                        Review review = new Review();
                                        JSONObject jObjReview = reviewArray.getJSONObject(i);

                                        // Each numeric field is parsed from text. Any bad value
                                        // throws and drops the whole review section, not just that
                                        // review.
                                        review.id = Long.parseLong(jObjReview.getString("id"));
                                        review.product_id = Long.parseLong(jObjReview.getString("product_id"));
                                        review.user_id = Long.parseLong(jObjReview.getString("user_id"));
                                        review.rating = Float.parseFloat(jObjReview.getString("rating"));
                                        review.comment = jObjReview.getString("comment");
                                        review.approved = jObjReview.getString("approved");
                                        review.spam = jObjReview.getString("spam");
                                        review.created_at = jObjReview.getString("created_at");
                                        review.updated_at = jObjReview.getString("updated_at");

                                        myShopReviews.add(review);
                                    }

                                    try {
                                        if (myShopReviews != null) {
                                            // This is the same list view as in onCreate. It gets a
                                            // new layout manager and adapter here.
                                            PullToRefreshRecyclerView reviewRecyclerView = findViewById(R.id.my_recycler_view);
                                            CustomLinearLayoutManager reviewLayoutManager = new CustomLinearLayoutManager(MyShopDetails.this);
                                            reviewRecyclerView.setLayoutManager(reviewLayoutManager);

                                            RecyclerView.Adapter reviewAdapter;
                                            // The second adapter argument is 3 when there are more
                                            // than three reviews, and the Read more row shows. For
                                            // example, 5 reviews pass 3 with the row visible,
                                            // while 2 reviews pass 2 with the row gone.
                                            if (myShopReviews.size() > 3) {
                                                reviewAdapter = new MyShopCommentRVAdapter(myShopReviews,3);
                                                llReadMore.setVisibility(View.VISIBLE);
                                            } else {
                                                reviewAdapter = new MyShopCommentRVAdapter(myShopReviews,myShopReviews.size());
                                                llReadMore.setVisibility(View.GONE);
                                            }
                                            reviewRecyclerView.setAdapter(reviewAdapter);

                                            reviewAdapter.notifyDataSetChanged();

                                            // The raw adapter is wrapped in a fade, then a scale
                                            // with overshoot. setFirstOnly(true) runs the
                                            // animation only the first time each item appears.
                                            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(reviewAdapter);
                                            ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
                                            scaleAdapter.setFirstOnly(true);
                                            scaleAdapter.setInterpolator(new OvershootInterpolator());

                                            // This wrapper replaces the raw adapter set above, so
                                            // the list shows through the animations.
                                            reviewRecyclerView.setAdapter(scaleAdapter);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    llReadMore.setVisibility(View.GONE);
                                }
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Both fields are still null when there was no network or no photos, hence the checks.
        if (loadProduct != null) {
            loadProduct.cancel(true);
        }
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity. The method returns false for every item, the up
        // arrow included.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
