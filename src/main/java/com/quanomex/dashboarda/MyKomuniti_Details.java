/*
 * Builds the page once from the intent bundle. Image sources are pulled out of the content into
 * imgList for the ImageVPAdapter pager, and the remaining markup is rendered as text. The arrow
 * buttons move the pager.
 */
package com.quanomex.dashboarda;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.quanomex.dashboarda.adapter.ImageVPAdapter;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows one community post from the intent extras: title, type ("Awam" or "Pentadbir"), date,
 * author with a round initial badge, the text without its img tags, and those images in the pager.
 */
public class MyKomuniti_Details extends AppCompatActivity {
    private ViewPager mViewPager;
    /**
     * Holds each src value in content order; a source that appears twice is kept twice.
     */
    private ArrayList<String> imgList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mykomuniti_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("MyKomuniti Selanjutnya");
        }

        TextView txtTitle = (TextView) findViewById(R.id.txtFeedTitle);
        TextView txtFeed = (TextView) findViewById(R.id.txtFeed);
        TextView txtFeedMsgType = (TextView) findViewById(R.id.txtFeedMsgType);
        TextView txtMsgDateTime = (TextView) findViewById(R.id.txtMsgDateTime);
        TextView txtCreatedBy = (TextView) findViewById(R.id.txtFeedOleh);
        ImageView img_Small = (ImageView) findViewById(R.id.img_small);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        ImageButton ibLeftNav = (ImageButton) findViewById(R.id.left_nav);
        ImageButton ibRightNav = (ImageButton) findViewById(R.id.right_nav);

        Bundle bundle = getIntent().getExtras();
        // Without extras the method stops before any text or listener is set, so the views keep
        // their layout state.
        if (bundle == null) return;
        String content = bundle.getString("content", "");
        String createdBy = bundle.getString("createdBy", "");

        // The lookbehind needs exactly <img src=" with double quotes. For <img class="a" src="x">
        // nothing is captured, because src does not follow img directly, and single-quoted sources
        // are missed too.
        Matcher matcher = Pattern.compile("(?<=<img src=\")[^\"]*").matcher(content);
        while (matcher.find()) {
            imgList.add(matcher.group());
        }
        // No images hides the pager. One image shows it without arrows, since there is no other
        // page to go to.
        mViewPager.setVisibility(imgList.isEmpty() ? View.GONE : View.VISIBLE);
        ibLeftNav.setVisibility(imgList.size() > 1 ? View.VISIBLE : View.GONE);
        ibRightNav.setVisibility(imgList.size() > 1 ? View.VISIBLE : View.GONE);
        mViewPager.setAdapter(new ImageVPAdapter(this, imgList));

        txtTitle.setText(bundle.getString("title"));
        // Every tag starting with <img is removed, up to its first ">". This includes tags whose
        // source the pattern missed, so those images appear nowhere.
        txtFeed.setText(Html.fromHtml(content.replaceAll("<img.+?>", "")));
        txtFeedMsgType.setText(bundle.getString("msg_type"));
        txtMsgDateTime.setText(bundle.getString("dateTime"));
        txtCreatedBy.setText(createdBy);
        // An empty author gets no badge. Otherwise the badge shows the first character, with a
        // colour picked from the whole name, so one author always gets the same colour.
        if (createdBy.length() > 0) {
            img_Small.setImageDrawable(TextDrawable.builder()
                    .buildRound(String.valueOf(createdBy.charAt(0)), ColorGenerator.MATERIAL.getColor(createdBy)));
        }

        ibLeftNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left arrow stops at page 0. The right arrow has no check; ViewPager keeps an
                // index past the end on its last page.
                if (mViewPager.getCurrentItem() > 0)
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
            }
        });
        ibRightNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
