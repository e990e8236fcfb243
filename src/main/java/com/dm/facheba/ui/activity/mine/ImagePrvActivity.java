/*
 * Full-screen pager showing the images passed in the "list" extra, opening at the index given by
 * the "position" extra, which defaults to 0 when absent.
 */
package com.dm.facheba.ui.activity.mine;

import android.view.View;
import android.view.WindowManager;

import com.dm.facheba.R;
import com.dm.facheba.adapter.ImageAdapter;
import com.dm.facheba.method.imagePicker.ViewPagerFixed;
import com.dm.facheba.ui.base.BaseActivity;

import java.util.ArrayList;

/**
 * 大图浏览
 */
public class ImagePrvActivity extends BaseActivity {
    protected ArrayList<String> mImageItems;
    protected int mCurrentPosition = 0;
    protected ImageAdapter mAdapter;
    protected ViewPagerFixed mViewPager;

    @Override
    public int getLayoutID() {
        // The full-screen flag is set here, before the layout id is returned to the base class.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.activity_preview;
    }

    @Override
    public void initView() {
        mImageItems = getIntent().getStringArrayListExtra("list");
        mCurrentPosition = getIntent().getIntExtra("position",0);
        mViewPager = (ViewPagerFixed)findViewById(R.id.viewpager);

        mAdapter = new ImageAdapter(this, mImageItems);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mCurrentPosition);
        // Keeps three pages on each side of the current one built, so nearby images are not
        // recreated while swiping.
        mViewPager.setOffscreenPageLimit(3);
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void getData() {

    }

    @Override
    public void onClick(View v) {

    }
}
