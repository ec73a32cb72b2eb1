package com.pridevio.velocity.HomeWorkReply;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

class ReplyPagerAdapter extends FragmentPagerAdapter {


    public ReplyPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    // number of pages
    @Override
    public int getCount() {
        // This must match the two cases in getItem and the two tab titles in HwReplyTabAct.
        return 2;
    }

    // fragment shown on the given page
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new HomeWorkUploadFragment();
            case 1:
                return new UploadHwPdfFragment();

        }
        // Any position other than 0 or 1 yields null.
        return  null;
    }

}
