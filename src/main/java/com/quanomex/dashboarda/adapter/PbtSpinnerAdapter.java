/*
 * Supplies a list of MySoal.PBT entries to a Spinner, showing each entry's PBTSchool name in a
 * spin_layout row and using the PBTSchool id as the item id. BaseAdapter's getDropDownView falls
 * back to getView, so the drop-down rows look the same as the selected row.
 */
package com.quanomex.dashboarda.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.quanomex.dashboarda.R;
import com.quanomex.dashboarda.model.MySoal;

import java.util.ArrayList;

public class PbtSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private ArrayList<MySoal.PBT> pbtlist;
    private Activity mActivity;

    public PbtSpinnerAdapter(Activity a, ArrayList<MySoal.PBT> myPBT)
    {
        this.mActivity = a;
        this.pbtlist = myPBT;
    }

    @Override
    public int getCount() {
        return pbtlist.size();
    }

    @Override
    public Object getItem(int position) {
        return pbtlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from PBTSchool.id, not from the position, so selection callbacks receive
        // the school id.
        return pbtlist.get(position).PBTSchool.id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // An offered recycled row is reused, and a new row is inflated only when none is offered.
        if(rowView == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();

            rowView = inflater.inflate(R.layout.spin_layout, null);
        }

        TextView textview  = (TextView) rowView.findViewById(R.id.txtPBTName);

        textview.setText(String.valueOf(pbtlist.get(position).PBTSchool.name));


        return rowView;
    }
}
