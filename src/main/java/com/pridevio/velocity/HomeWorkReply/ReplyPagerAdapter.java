package com.pridevio.velocity.HomeWorkReply;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.m;

class ReplyPagerAdapter extends m {


    public ReplyPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    // number of pages
    @Override
    public int d() {
        // This must match the two cases in t and the two tab titles in HwReplyTabAct.
        return 2;
    }

    // fragment shown on the given page
    @Override
    public Fragment t(int position) {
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
