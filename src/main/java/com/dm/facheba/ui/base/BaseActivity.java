package com.dm.facheba.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the app's screens: onCreate sets the layout from getLayoutID(), then calls initView(),
 * initEvent() and getData() in that order. Screens pass themselves as the click listener of their
 * views and handle the clicks in onClick. A loading dialog is ready for them in progressDialog.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /** The screen most recently created or brought to the front (BaseApplication keeps it current). */
    public static Context mContext;
    /** Screen width in pixels. */
    public static int mScreenWidth;

    /** Made before initView(), so it can be dismissed whether or not it was shown. */
    protected ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("正在加载...");
        setContentView(getLayoutID());
        initView();
        initEvent();
        getData();
    }

    /** The layout resource of this screen. */
    public abstract int getLayoutID();

    /** Finds the views. */
    public abstract void initView();

    /** Sets the listeners. */
    public abstract void initEvent();

    /** Loads the screen's data. */
    public abstract void getData();

    public void showProgressDialog() {
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        progressDialog.dismiss();
    }
}
