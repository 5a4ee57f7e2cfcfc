/*
 * Shows every review of one product from data MyShopDetails puts in the intent, with no network
 * call of its own. The name, price and rating extras fill the header. The review list extra feeds
 * the adapter, which is given the list's full size. Without extras, only the toolbar is set up.
 */
package com.quanomex.dashboarda;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.quanomex.dashboarda.adapter.MyShopCommentRVAdapter;
import com.quanomex.dashboarda.model.Review;

import java.util.ArrayList;

public class MyShopReviews extends AppCompatActivity{
    private TextView txtTitle;
    private TextView txtPrice;
    private RatingBar ratingBar;
    private LinearLayout llReadMore;

    private String productName;
    private String productPrice;
    private Float productRating;
    private String id = "";

    private ArrayList<Review> myShopReviews = new ArrayList<>();

    private PullToRefreshRecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private CustomLinearLayoutManager mLayoutManager;
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myshop_reviews_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up button uses a chevron drawable in place of the default arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("All Reviews");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_chevron_right_black_24dp);

        txtTitle = findViewById(R.id.txtTitle);
        txtPrice = findViewById(R.id.txtPrice);
        ratingBar = findViewById(R.id.ratingBar);
        llReadMore = findViewById(R.id.llReadMore);
        // The Read more row is hidden because this page already lists every review.
        llReadMore.setVisibility(View.GONE);

        extras = getIntent().getExtras();
        if (extras != null) {
            productName = extras.getString("productName");
            productPrice = extras.getString("productPrice");
            // Bundle.getFloat returns 0 when the key is missing, so the rating bar would show zero
            // stars.
            productRating = extras.getFloat("productRate");

            txtTitle.setText(productName);
            txtPrice.setText(productPrice);
            ratingBar.setRating(productRating);

            // The list comes from the "reviews" extra that the MyShopDetails Read more click puts
            // in.
            myShopReviews = this.getIntent().getParcelableArrayListExtra("reviews");
            Log.d("MyShopReviews","myShopReviews: "+myShopReviews);
            // Get a handle to the RecyclerView.
            mRecyclerView = findViewById(R.id.my_recycler_view);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            mLayoutManager = new CustomLinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);
            // Create an adapter and supply data to be displayed.
            mAdapter = new MyShopCommentRVAdapter(myShopReviews, myShopReviews.size());
            // Connect the adapter with the RecyclerView.
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity. The method returns false for every item.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        }

        return false;
    }
}
