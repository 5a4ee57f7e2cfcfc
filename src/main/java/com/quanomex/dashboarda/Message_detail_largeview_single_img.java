package com.quanomex.dashboarda;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

/**
 * Shows one drawable, given by its resource id in the extra "image", full screen.
 */
public class Message_detail_largeview_single_img extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_detail_largeview_single_img);

        ImageView imgLarge = (ImageView) findViewById(R.id.imgLarge);
        // The caller must pass a drawable resource id under "image"; without it the id is 0, which
        // names no resource.
        imgLarge.setImageResource(getIntent().getIntExtra("image", 0));
    }
}
