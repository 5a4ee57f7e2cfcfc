/*
 * Shows both given views and fills them with the no-record message and image; passing a null view
 * makes setVisibility throw.
 */
package com.quanomex.dashboarda.function;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanomex.dashboarda.R;

public class ErrorHandler {
    public static void displayNoRecord(TextView tvNoRecord, ImageView imgNoRecord){
        tvNoRecord.setVisibility(View.VISIBLE);
        tvNoRecord.setText(R.string.error_no_record_found);
        imgNoRecord.setVisibility(View.VISIBLE);
        imgNoRecord.setImageResource(R.drawable.ic_no_record);
    }
}
