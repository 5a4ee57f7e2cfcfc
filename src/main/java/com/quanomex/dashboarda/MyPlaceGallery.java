/*
 * Shows a place's photos in a swipeable pager, with a horizontal thumbnail strip below it; both
 * open at the index passed by the caller. onCreate reads the "imageList" and "position" extras and
 * builds both adapters over the same list, so a pager page and a thumbnail share one index.
 * onResume then links thumbnail taps to pager pages, which relies on horizontalAdapter having been
 * created in onCreate.
 */
package com.quanomex.dashboarda;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.quanomex.dashboarda.adapter.HorizontalAdapter;
import com.quanomex.dashboarda.adapter.MyPlaceVPAdapter;
import com.quanomex.dashboarda.model.Photo;

import java.util.ArrayList;

public class MyPlaceGallery extends AppCompatActivity {

    public MyPlaceVPAdapter myPlaceVPAdapter;
    public ArrayList<Photo> arrayListImages;
    /**
     * Index to open at. Bundle.getInt returns 0 when "position" is absent.
     */
    public int initialPosition = 0;
    private ViewPager viewPager_gallery;
    private RecyclerView horizontal_recycler_view;
    private RecyclerView.Adapter horizontalAdapter;
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myplace_gallery);
        init();
        extras = getIntent().getExtras();
        if (extras != null) {
            // Unchecked cast of the Serializable extra back to the photo list sent by
            // MyPlaceDetails.
            arrayListImages = (ArrayList<Photo>) extras.getSerializable("imageList");
            initialPosition = extras.getInt("position");
            // Adapters are built only for a non-empty list, so with no photos the pager and the
            // strip stay empty.
            if (arrayListImages.size() > 0) {
                myPlaceVPAdapter = new MyPlaceVPAdapter(this, arrayListImages);
                viewPager_gallery.setAdapter(myPlaceVPAdapter);
                myPlaceVPAdapter.notifyDataSetChanged();
                // The pager adapter must be set before setCurrentItem. For example, position 2
                // opens the third photo.
                viewPager_gallery.setCurrentItem(initialPosition);

                horizontalAdapter = new HorizontalAdapter(this, arrayListImages);
                LinearLayoutManager horizontalLayoutManager
                        = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);


                horizontal_recycler_view.setLayoutManager(horizontalLayoutManager);
                horizontal_recycler_view.setAdapter(horizontalAdapter);
                horizontalAdapter.notifyDataSetChanged();
                // The strip scrolls to the selected photo's thumbnail.
                horizontal_recycler_view.scrollToPosition(initialPosition);

            }
        }
    }

    /**
     * Binds the toolbar, with an up arrow and the gallery title, plus both views. It runs right
     * after setContentView so the lookups find the views.
     */
    private void init() {
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.strGallery));
        viewPager_gallery = (ViewPager) findViewById(R.id.viewPager_gallery);
        horizontal_recycler_view = (RecyclerView) findViewById(R.id.horizontal_recycler_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((HorizontalAdapter) horizontalAdapter).setOnItemClickListener(new HorizontalAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                viewPager_gallery.setCurrentItem(position);
            }
        });
    }

    // custom handling with toolbar item click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home behaves like the back key. Every other item shows a toast, and all items then reach
        // the superclass call.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                Toast.makeText(this, "default", Toast.LENGTH_SHORT).show();
        }

        return super.onOptionsItemSelected(item);
    }
}
