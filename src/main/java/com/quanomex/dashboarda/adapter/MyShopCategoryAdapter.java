/*
 * Feeds a list of Category objects to a spinner. Each row shows the category's name in the
 * platform's spinner dropdown layout and reports the category id as its item id, so selection
 * handlers get the id directly. BaseAdapter's getDropDownView calls getView, so the closed spinner
 * and its dropdown use the same row.
 */
package com.quanomex.dashboarda.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.quanomex.dashboarda.model.Category;

import java.util.ArrayList;

/**
 * Spinner over Category entries. Each row shows the name and uses the category id as its item id.
 */
public class MyShopCategoryAdapter extends BaseAdapter implements SpinnerAdapter {

    private ArrayList<Category> list;
    private Activity mActivity;

    public MyShopCategoryAdapter(Activity a, ArrayList<Category> items) {
        this.mActivity = a;
        this.list = items;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the category id, not the position: a row at position 0 whose category has
        // id 7 reports 7.
        return list.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A recycled row is reused as it is, and a new one is inflated only when none is given.
        if (rowView == null) {
            rowView = mActivity.getLayoutInflater()
                    .inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        ((TextView) rowView.findViewById(android.R.id.text1)).setText(list.get(position).name);
        return rowView;
    }
}
