/*
 * Fragment for the MyHealth screen. It inflates a layout holding a ViewPager and a TabLayout,
 * gives the pager a MyHealthTabAdapter built on the child fragment manager with two tab titles,
 * and links the tab strip to the pager.
 */
package com.quanomex.dashboarda;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanomex.dashboarda.adapter.MyHealthTabAdapter;

public class MyHealthTabs extends Fragment {
    /**
     * Tab titles passed to the adapter, in tab order.
     */
    private String[] title = new String[]{ "TEKANAN DARAH", "BERAT BADAN" };
    private MyHealthTabAdapter mMyHealthTabAdapter;
    private ViewPager mViewPager;

    public MyHealthTabs(){

    }

    public static MyHealthTabs newInstance() {
        return new MyHealthTabs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myhealth_tabs, container, false);

        // Uses the child fragment manager, so the page fragments belong to this fragment rather
        // than the activity.
        mMyHealthTabAdapter = new MyHealthTabAdapter(getChildFragmentManager(), title);

        mViewPager = (ViewPager) view.findViewById(R.id.container);
        mViewPager.setAdapter(mMyHealthTabAdapter);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // Builds the tabs from the adapter's page titles and keeps tab and page selection in sync.
        tabLayout.setupWithViewPager(mViewPager);

        return view;
    }
}
