/*
 * Serves pager fragments by position from the list the caller passes in. The list is stored by
 * reference, so the page count and the items follow that list.
 */
package com.example.changchun.happykitchen.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 首页四个tab（首页、校园、订单、我的）的适配器
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragmentsList;

    public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentsList) {
        super(fm);
        // Not copied; later changes to the caller's list change what this adapter returns.
        this.fragmentsList = fragmentsList;
    }

    @Override
    public Fragment getItem(int position) {
        // An index outside the list throws, so the list must match the count the pager was given.
        return fragmentsList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentsList.size();
    }
}
