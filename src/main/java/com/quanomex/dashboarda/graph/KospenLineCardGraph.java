/*
 * Draws a card's measurement history from a list of records. For the type Blood Pressure it hides
 * the line chart and shows a tappable guide image. Otherwise it parses each record's level into a
 * line chart whose y axis is scaled to the highest reading. The constructor only binds views and
 * stores the list and type; show does all parsing and drawing, and update and dismiss expect show
 * to have run first. The action given to show is kept in mBaseAction so that later updates can run
 * it again.
 */
package com.quanomex.dashboarda.graph;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.db.chart.animation.Animation;
import com.db.chart.model.LineSet;
import com.db.chart.renderer.AxisRenderer;
import com.db.chart.tooltip.Tooltip;
import com.db.chart.util.Tools;
import com.db.chart.view.LineChartView;
import com.quanomex.dashboarda.Message_detail_largeview_single_img;
import com.quanomex.dashboarda.R;
import com.quanomex.dashboarda.model.KospenContent;
import com.quanomex.dashboarda.utils.DateTime;

import java.util.ArrayList;
import java.util.Date;

public class KospenLineCardGraph extends KospenCardController {
    private final LineChartView mChart;
    private Context mContext;
    private CardView cardView;
    private ImageView imgBPChart;
    private String typeMeasurement;

    /**
     * mVal and mDate are parallel, index i coming from record i; show sizes them to the list, but
     * only the line-chart path fills them.
     */
    private float[] mVal;
    /**
     * Number before the slash of each reading, while mDys keeps the text after the slash unparsed.
     */
    private float[] mSys;

    private String[] mDate;

    private String[] mDys;

    private LineSet dataset;

    private int highestReading;

    private ArrayList<KospenContent> listKospenContent = new ArrayList<>();

    private DateTime dateTime = new DateTime();
    private Date date = null;

    public KospenLineCardGraph(CardView card, Context context, ArrayList<KospenContent> kospenContentList, String typeMeasurement) {
        super(card);
        mContext = context;
        cardView = (CardView) card.findViewById(R.id.chartCardBmi);
        mChart = (LineChartView)card.findViewById(R.id.lineChartBmi);
        mChart.isHorizontalScrollBarEnabled();

        imgBPChart = (ImageView) card.findViewById(R.id.lineChartBPGuide);

        listKospenContent = kospenContentList;
        this.typeMeasurement = typeMeasurement;
    }

    private Tooltip mTip;
    private Runnable mBaseAction;

    @SuppressLint("ResourceAsColor")
    @Override
    public void show(Runnable action) {
        super.show(action);

        //Tooltip

        mTip = new Tooltip(mContext, R.layout.kospen_linechart_tooltip, R.id.value);

        ((TextView) mTip.findViewById(R.id.value)).setTypeface(
                Typeface.createFromAsset(mContext.getAssets(), "OpenSans-Semibold.ttf"));

        // The tooltip sits above the touched point, sized 58 by 25 dp and converted to pixels.
        mTip.setVerticalAlignment(Tooltip.Alignment.BOTTOM_TOP);
        mTip.setDimensions((int) Tools.fromDpToPx(58), (int) Tools.fromDpToPx(25));

        mVal = new float[listKospenContent.size()];
        mDate = new String[listKospenContent.size()];

        // Only the text Blood Pressure, in any letter case, takes this branch; any other type is
        // parsed as one number per record.
        if (typeMeasurement.equalsIgnoreCase("Blood Pressure")) {
            mSys = new float[listKospenContent.size()];
            mDys = new String[listKospenContent.size()];

            for (int i = 0; i < listKospenContent.size(); i++) {
                // A level such as "120/80" yields 120f and "80". A level with no slash makes
                // bpSplit[1] throw, and a non-numeric first part makes parseFloat throw.
                String[] bpSplit = listKospenContent.get(i).getMeasurement_level().split("/");
                mSys[i] = Float.parseFloat(bpSplit[0].toString());
                mDys[i] = bpSplit[1].toString();

            }

            // On this path no dataset is added and mBaseAction stays unset.
            mChart.setVisibility(View.GONE);

            cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.card_view_bp_bg));
            imgBPChart.setVisibility(View.VISIBLE);

            ArrayList<String> imageUrls = new ArrayList<>();

            imageUrls.add(String.valueOf(ContextCompat.getDrawable(mContext, R.drawable.myhealth_bp_guide)));

            imgBPChart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent directDetail= new Intent(mContext,Message_detail_largeview_single_img.class);
                    Bundle bundle = new Bundle();

                    bundle.putInt("image", R.drawable.myhealth_bp_guide);
                    directDetail.putExtras(bundle);
                    mContext.startActivity(directDetail);
                }
            });


        }else {

            for (int i = 0; i < listKospenContent.size(); i++) {
                // Each level must parse as a single float, and created_at is used as the x label
                // as it stands.
                mVal[i] = Float.parseFloat(listKospenContent.get(i).getMeasurement_level());
                mDate[i] = listKospenContent.get(i).getCreated_at();
            }

            dataset = new LineSet(mDate,mVal);

            // Readings 72.5 and 80.9 give 80 here, so the axis runs from 0 to 90. An empty list
            // reaches findHighest with no element and throws.
            highestReading = (int) findHighest(mVal);


            mChart.setAxisBorderValues(0, highestReading + 10).setYLabels(AxisRenderer.LabelPosition.NONE)
                    .setTooltips(mTip);
            dataset.setColor(Color.parseColor("#b3b5bb"))
                    .setFill(Color.parseColor("#2d374c"))
                    .setDotsColor(Color.parseColor("#ffc755"))
                    .setThickness(4);


            mChart.addData(dataset);
            mBaseAction = action;


            // The stored action is read from mBaseAction when the animation ends, so whatever that
            // field holds at that moment is what runs.
            Runnable chartAction = new Runnable() {
                @Override
                public void run() {
                    mBaseAction.run();
                }
            };

            mChart.show(new Animation()
                    .setInterpolator(new BounceInterpolator())
                    .fromAlpha(0)
                    .withEndAction(chartAction));
        }
    }

    /**
     * Linear scan seeded with arr[0], so the array needs at least one element.
     */
    private float findHighest(float arr[])
    {
        float big = arr[0];

        // traverse over elements
        for (int i = 0; i < arr.length; ++i) {
            if (big < arr[i])
                big = arr[i];
        }
        return big;
    }

    /**
     * Re-attaches the stored action to the chart's animation before the redraw, so the caller's
     * action also runs after an update.
     */
    @Override
    public void update() {
        super.update();
        mChart.dismissAllTooltips();
        mChart.getChartAnimation().withEndAction(mBaseAction);
        mChart.notifyDataUpdate();
    }

    /**
     * Clears tooltips before the chart animates out; the caller's action runs when that animation
     * ends.
     */
    @Override
    public void dismiss(Runnable action) {
        super.dismiss(action);
        mChart.dismissAllTooltips();
        mChart.dismiss(new Animation().setInterpolator(new BounceInterpolator()).withEndAction(action));
    }
}
