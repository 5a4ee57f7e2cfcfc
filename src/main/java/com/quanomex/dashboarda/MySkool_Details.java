/*
 * Shows one post passed in through intent extras: its title, HTML content, date and author. Image
 * URLs are pulled from the content's img tags into a pager with left and right arrows, and the
 * text is shown with those tags removed. The pager adapter is attached only when the network check
 * passes. The author gets a round letter avatar. Every step depends on the extras, so without them
 * the page shows only the toolbar.
 */
package com.quanomex.dashboarda;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.quanomex.dashboarda.adapter.ImageVPAdapter;
import com.quanomex.dashboarda.utils.NetworkCheck;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MySkool_Details extends AppCompatActivity {
    private TextView txtFeedTitle;
    private TextView txtFeed;
    private TextView txtMsgDateTime;
    private TextView txtFeedOleh;
    private ImageView imgSmall;
    private TextView txtMsgType;
    private Bundle extras;
    private NetworkCheck mNetworkCheck;
    private String title, content, datetime, createdby;
    private String regex;
    private Pattern pattern;
    private Matcher matcher;
    private ArrayList<String> imgList = new ArrayList<>();
    private ImageVPAdapter imageVPAdapter;
    private ViewPager mViewPager;
    private ImageButton left_nav,right_nav;
    private int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mykomuniti_details);
        mNetworkCheck = new NetworkCheck(MySkool_Details.this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("MySkool Selanjutnya");

        // The lookbehind matches the text after `<img src="` up to the next quote. For example
        // `<img src="a.jpg">` yields a.jpg. It matches only when src comes first with double
        // quotes, so `<img alt="x" src="b.jpg">` yields nothing.
        regex = "(?<=<img src=\")[^\"]*";
        pattern = Pattern.compile(regex);

        txtFeedTitle = findViewById(R.id.txtFeedTitle);
        txtFeed = findViewById(R.id.txtFeed);
        txtMsgDateTime = findViewById(R.id.txtMsgDateTime);
        txtFeedOleh = findViewById(R.id.txtFeedOleh);
        mViewPager = findViewById(R.id.mViewPager);
        imgSmall = findViewById(R.id.img_small);
        left_nav = findViewById(R.id.left_nav);
        right_nav = findViewById(R.id.right_nav);

        extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title");
            content = extras.getString("content");
            datetime = extras.getString("dateTime");
            createdby = extras.getString("createdBy");

            matcher = pattern.matcher(content);

            // Each match is added in the order it appears in the content, which is the pager
            // order.
            while (matcher.find()) {
                imgList.add(matcher.group());
            }

            // With zero or one image, the arrows are hidden; the pager only when there is none.
            if (imgList.size() <= 1) {
                left_nav.setVisibility(View.GONE);
                right_nav.setVisibility(View.GONE);
                mViewPager.setVisibility(imgList.isEmpty() ? View.GONE : View.VISIBLE);
            } else {
                left_nav.setVisibility(View.VISIBLE);
                right_nav.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.VISIBLE);
            }

            try {
                // Without a network the pager gets no adapter, though its visibility was already
                // set from the image count.
                if (mNetworkCheck.isNetworkConnected()) {
                    Log.d("MySkool_Details", "imgList: " + imgList);
                    imageVPAdapter = new ImageVPAdapter(MySkool_Details.this, imgList);
                    mViewPager.setAdapter(imageVPAdapter);
                    imageVPAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            txtFeedTitle.setText(title);
            // The lazy pattern removes each img tag up to its first closing bracket before HTML
            // rendering. For example `<p>Hi</p><img src="a.jpg"><p>Bye</p>` becomes
            // `<p>Hi</p><p>Bye</p>`.
            txtFeed.setText(Html.fromHtml(content.replaceAll("<img.+?>","")));
            txtMsgDateTime.setText(datetime);
            txtFeedOleh.setText(createdby);

            // An empty createdBy string has no first letter, so the avatar shows no text. The same
            // name seeds the avatar colour, so one author always gets the same colour.
            String firstLetter = createdby.isEmpty() ? "" : String.valueOf(createdby.charAt(0));
            int color = ColorGenerator.MATERIAL.getColor(createdby);
            TextDrawable textDrawable = TextDrawable.builder()
                    .buildRound(firstLetter, color);

            imgSmall.setImageDrawable(textDrawable);

            left_nav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On the first page the tap does nothing.
                    currentPosition = mViewPager.getCurrentItem();
                    if (currentPosition > 0) {
                        mViewPager.setCurrentItem(currentPosition-1);
                    }
                }
            });
            right_nav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ViewPager clamps an index past the last page, so on the last image the tap
                    // leaves the pager where it is.
                    currentPosition = mViewPager.getCurrentItem();
                    if (currentPosition >= 0) {
                        mViewPager.setCurrentItem(currentPosition+1);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity. The method returns false for every item.
        int id = item.getItemId();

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
