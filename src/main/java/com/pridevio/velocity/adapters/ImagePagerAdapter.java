/*
 * Pages through a list of image urls, giving each page an ImageView that Glide fills
 * asynchronously, with a placeholder until the image loads. The pager tracks each page by the
 * ImageView itself, so isViewFromObject compares identity and destroyItem removes that same view.
 */
package com.pridevio.velocity.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.pridevio.velocity.R;

import java.util.ArrayList;

/**
 * One page per image url, e.g. the school banners on GridActivity. The list is kept by reference.
 */
public class ImagePagerAdapter extends PagerAdapter {

    Context context;
    ArrayList<String> images;

    public ImagePagerAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // FIT_XY stretches the image to fill the page, so its aspect ratio is not kept.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(context).load(images.get(position)).placeholder(R.drawable.background).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
