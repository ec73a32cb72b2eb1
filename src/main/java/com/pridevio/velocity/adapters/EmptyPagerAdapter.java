package com.pridevio.velocity.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Two blank pages under Parent_Notifications' INBOX and SENT tabs, so the tabs can be swiped.
 */
public class EmptyPagerAdapter extends FragmentPagerAdapter {

    public EmptyPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        return new Fragment();
    }
}
