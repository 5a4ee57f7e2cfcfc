/*
 * Reads a list of image URLs and a start index from the intent and hands the list to
 * ImageVPAdapter for the pager.
 */
package com.quanomex.dashboarda;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.quanomex.dashboarda.adapter.ImageVPAdapter;

import java.util.ArrayList;

/**
 * Full-screen pager of image URLs (extra "arrImage"), opened at the extra "position" when that
 * page exists.
 */
public class Message_detail_largeview extends AppCompatActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_detail_largeview);

        // The extra is read as Serializable and cast unchecked. A missing extra gives null, which
        // is replaced by an empty list so the adapter always gets a list.
        ArrayList<String> arrImage = (ArrayList<String>) getIntent().getSerializableExtra("arrImage");
        if (arrImage == null) arrImage = new ArrayList<>();
        int position = getIntent().getIntExtra("position", 0);

        ViewPager pager = (ViewPager) findViewById(R.id.largeViewPager);
        pager.setAdapter(new ImageVPAdapter(this, arrImage));
        // With three images, a position of 3 or more is ignored and the pager stays on page 0.
        if (position < arrImage.size()) pager.setCurrentItem(position);
    }
}
