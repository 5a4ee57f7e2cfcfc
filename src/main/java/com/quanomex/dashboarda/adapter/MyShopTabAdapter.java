package com.quanomex.dashboarda.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.quanomex.dashboarda.fragment.MyShopFragment;

/**
 * One MyShopFragment page per title. A tab that comes back gets a new fragment, which loads its
 * list afresh instead of appending to the one it held.
 */
public class MyShopTabAdapter extends FragmentStatePagerAdapter {

    private String[] title;

    public MyShopTabAdapter(FragmentManager fm, String[] titles) {
        // FragmentStatePagerAdapter drops the state of pages that are out of view.
        super(fm);
        this.title = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // MyShopFragment's sections are 0 to 3 in the tabs' order, so the position is the section.
        return MyShopFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        // The page count follows the titles, so their order must match the sections.
        return title.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return title[position];
    }
}
