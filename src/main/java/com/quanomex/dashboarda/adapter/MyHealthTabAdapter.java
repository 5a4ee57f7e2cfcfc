/*
 * Supplies a FragmentPagerAdapter with one MyHealthFragment page per given title, and takes each
 * tab's title from the same array.
 */
package com.quanomex.dashboarda.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quanomex.dashboarda.fragment.MyHealthFragment;

public class MyHealthTabAdapter extends FragmentPagerAdapter {

    private String[] title;

    public MyHealthTabAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.title = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Pages are numbered from one, so position 0 creates the fragment with 1.
        return MyHealthFragment.newInstance(position + 1);
    }

    @Override
    public int getCount() {
        return title.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return title[position];
    }
}
