/*
 * A fragment holding a tabbed pager with four pages. The title array goes to MyShopTabAdapter, and
 * TabLayout then builds its tabs from that pager.
 */
package com.quanomex.dashboarda;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanomex.dashboarda.adapter.MyShopTabAdapter;

public class MyShopTabs extends Fragment {
    private MyShopTabAdapter myShopTabAdapter;
    /**
     * Titles in tab order, handed to the adapter as one array.
     */
    private String[] tabTitle = {"Terkini","Popular","Review","Tempatan"};
    ViewPager mViewPager;

    public static MyShopTabs newInstance() {
        MyShopTabs fragment = new MyShopTabs();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.myshop_main, container, false);

        // Uses the child fragment manager because the tab pages are fragments nested inside this
        // one.
        myShopTabAdapter = new MyShopTabAdapter(getChildFragmentManager(), tabTitle);
        // Set up the ViewPager with the sections adapter.
        mViewPager = rootView.findViewById(R.id.myshop_container);
        mViewPager.setAdapter(myShopTabAdapter);

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // setupWithViewPager makes one tab per adapter page with the adapter's page titles, and
        // keeps the tab selection and the current page in step.
        tabLayout.setupWithViewPager(mViewPager);

        return rootView;
    }
}
