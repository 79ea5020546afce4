/*
 * Pages a list of fragments in a ViewPager; the list starts empty and is replaced whole by
 * setFragments, which then tells the pager the data changed.
 */
package cn.fenlanix.hw01.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 书城的男生/女生两页
 */
public class HomeBookViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();

    public HomeBookViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Throws if position is outside the current list, so getCount and the list must stay in
        // step.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The null check lets setFragments(null) report zero pages.
        return fragments == null ? 0 : fragments.size();
    }
}
