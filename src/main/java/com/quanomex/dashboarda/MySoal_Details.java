/*
 * Shows one message passed in through intent extras: title, HTML content, date, author and type.
 * onCreate pulls image URLs out of the content's img tags into imgList for a ViewPager, renders
 * the remaining HTML as text, formats the date through the DateTime helper and draws a round
 * letter badge for the author. The arrow buttons page through the images by reading the pager's
 * current item on each click. Without extras none of the views are filled.
 */
package com.quanomex.dashboarda;

import android.os.Build;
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
import com.quanomex.dashboarda.utils.DateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MySoal_Details extends AppCompatActivity {
    private ViewPager mViewPager;
    /**
     * Image URLs in the order they appear in the content, handed to the pager's adapter.
     */
    private ArrayList<String> imgList = new ArrayList<>();
    /**
     * Only a scratch copy: each arrow click reloads it from the pager before use.
     */
    private int currentPosition = 0;
    private DateTime dateTime = new DateTime();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mykomuniti_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("MySoal Selanjutnya");
        }

        // The lookbehind captures the text after a literal <img src=" up to the next quote, so
        // only tags written that way, lowercase with src after a single space and double quotes,
        // are matched; for <img src="a.jpg"><img src="b.png"> the list becomes a.jpg, b.png.
        String regex = "(?<=<img src=\")[^\"]*";
        final Pattern pt = Pattern.compile(regex);

        TextView txtTitle = (TextView) findViewById(R.id.txtFeedTitle);
        TextView txtFeed = (TextView) findViewById(R.id.txtFeed);
        TextView txtFeedMsgType = (TextView) findViewById(R.id.txtFeedMsgType);
        TextView txtMsgDateTime = (TextView) findViewById(R.id.txtMsgDateTime);
        TextView txtCreatedBy = (TextView) findViewById(R.id.txtFeedOleh);

        mViewPager  = (ViewPager) findViewById(R.id.mViewPager);

        ImageView img_Small = (ImageView) findViewById(R.id.img_small);

        ImageButton ibLeftNav = (ImageButton) findViewById(R.id.left_nav);
        ImageButton ibRightNav = (ImageButton) findViewById(R.id.right_nav);

        Bundle bundle = getIntent().getExtras();

        if(bundle!=null){
            String title = bundle.getString("title");
            String content = bundle.getString("content");
            String datetime = bundle.getString("dateTime");
            String createdBy = bundle.getString("createdBy");
            String msgType = bundle.getString("msg_type");
            Date date = dateTime.getDate(datetime);
            // The helper turns datetime into a Date, which is turned back into epoch milliseconds
            // for formatting; a null Date here would throw.
            String dt = dateTime.getFormattedDate(date.getTime());

            Matcher matcher = pt.matcher(content);
            while (matcher.find()) {
                imgList.add(matcher.group());
            }

            // The arrows are hidden for zero or one image, the pager only when there is none.
            if (imgList.size() <= 1) {
                ibLeftNav.setVisibility(View.GONE);
                ibRightNav.setVisibility(View.GONE);
                mViewPager.setVisibility(imgList.isEmpty() ? View.GONE : View.VISIBLE);
            } else {
                ibLeftNav.setVisibility(View.VISIBLE);
                ibRightNav.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.VISIBLE);
            }

            try {
                ImageVPAdapter imageVPAdapter = new ImageVPAdapter(MySoal_Details.this, imgList);
                mViewPager.setAdapter(imageVPAdapter);
                imageVPAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

            txtTitle.setText(title);

            int currentApiVersion = Build.VERSION.SDK_INT;
            // Image tags are stripped before rendering since the pager shows them; .+? stops at
            // the first >, so <p>Hi</p><img src="a.jpg"> leaves <p>Hi</p>, and a tag split across
            // lines stays because dot does not match line breaks. Both branches render alike; the
            // mode flag exists only from Android N.
            if(currentApiVersion >= Build.VERSION_CODES.N){
                txtFeed.setText(Html.fromHtml(content.replaceAll("<img.+?>", ""), Html.FROM_HTML_MODE_LEGACY));
            } else{
                txtFeed.setText(Html.fromHtml(content.replaceAll("<img.+?>", "")));
            }
            System.out.println("type: "+msgType);
            txtFeedMsgType.setText(msgType);
            txtMsgDateTime.setText(dt);
            txtCreatedBy.setText(createdBy);

            // A missing createdBy fails here; an empty one gives a badge without a letter. The
            // badge colour is derived from the full name, so the same author always gets the same
            // colour.
            String letter = createdBy.isEmpty() ? "" : String.valueOf(createdBy.charAt(0));
            int color = ColorGenerator.MATERIAL.getColor(createdBy);
            TextDrawable drawable = TextDrawable.builder().buildRound(letter, color);
            img_Small.setImageDrawable(drawable);

            ibLeftNav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentPosition = mViewPager.getCurrentItem();

                    Log.d("MySoal_Details", "ggwp left" + currentPosition);
                    // Stepping back is skipped on the first page.
                    if (currentPosition > 0)
                        mViewPager.setCurrentItem(currentPosition-1);
                }
            });

            ibRightNav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentPosition = mViewPager.getCurrentItem();

                    // getCurrentItem is never negative, so this always steps forward; on the last
                    // page ViewPager clamps the target to that page.
                    if (currentPosition >= 0)
                        mViewPager.setCurrentItem(currentPosition+1);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Home finishes the activity; every item, home included, returns false.
        if (itemId == android.R.id.home) {
            finish();
        }

        return false;
    }
}
