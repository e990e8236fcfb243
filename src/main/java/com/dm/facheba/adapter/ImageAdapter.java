/*
 * Supplies ViewPager pages. instantiateItem builds one full-size ImageView per URL and lets Glide
 * load the image into it. The view itself serves as the page key, so isViewFromObject compares by
 * identity and destroyItem removes that same object from the container.
 */
package com.dm.facheba.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dm.facheba.R;

import java.util.ArrayList;

/**
 * Pages of full-screen images, one per image URL, for the image preview pager.
 */
public class ImageAdapter extends PagerAdapter {
    private final Activity mActivity;
    private final ArrayList<String> images;

    public ImageAdapter(Activity activity, ArrayList<String> images) {
        this.mActivity = activity;
        this.images = images;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, so instantiateItem is not reached with it.
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mActivity);
        // FIT_CENTER keeps the whole image visible at its own aspect ratio, leaving bars on the
        // shorter side.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(mActivity).load(images.get(position)).error(R.mipmap.default_icon)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
