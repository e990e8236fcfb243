/*
 * Shows the launch screen and then moves on to MainActivity. On first launch (no "first" value in
 * the "USER" preferences) it shows a four-page ViewPager of images and stores "first" = "true";
 * tapping the last page opens MainActivity. On later launches it shows one image while MyThread
 * waits 2000 ms and messages the handler, which opens MainActivity on tab 0 unless this screen is
 * already finishing. onResume reports to JPush and starts LocationService when a network
 * connection is reported, and connect opens a RongIM session that also leads to MainActivity on
 * success.
 */
package com.dm.facheba.ui.activity.tab;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.dm.facheba.R;
import com.dm.facheba.ui.CheckPermissionsActivity;
import com.dm.facheba.ui.MainActivity;
import com.dm.facheba.ui.base.BaseApplication;
import com.dm.facheba.utils.MakeToast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends CheckPermissionsActivity {
    SharedPreferences preferences;
    private ViewPager vp_welcome;
    private ImageView iv_welcome_car;
    private List<ImageView> list_images;
    /**
     * One page per drawable; index 3, the last, is the page that instantiateItem makes clickable.
     */
    private int[] images = {R.mipmap.welcome1, R.mipmap.welcome2, R.mipmap.welcome3, R.mipmap.welcome_car};
    private String first,token;
    private boolean haveLoction = false;
    public static String city;
    private String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
        userId = preferences.getString("userId","");
        first = preferences.getString("first", "");
        token = preferences.getString("token","");
        settingPager();
    }

    // 页面
    private void settingPager() {
        list_images = new ArrayList<>();
        // The ImageViews are built once here and the adapter adds and removes these same views by
        // position, never creating new ones.
        for (int i = 0; i < images.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setImageResource(images[i]);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            iv.setLayoutParams(params);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            list_images.add(iv);
        }

        vp_welcome = (ViewPager) findViewById(R.id.vp_welcome);
        iv_welcome_car = (ImageView) findViewById(R.id.iv_welcome_car);

        vp_welcome.setAdapter(new MyAdapter());

        vp_welcome.setVisibility(View.VISIBLE);
        iv_welcome_car.setVisibility(View.GONE);

        // Writing "true" here sends every later launch into the else branch, so the pager is shown
        // only once.
        if (TextUtils.isEmpty(first)) {
            SharedPreferences preferences = getSharedPreferences(
                    "USER", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("first", "true");
            editor.apply();
        } else {
            // Returning users skip the pager and see a single image until MyThread's delay ends.
            vp_welcome.setVisibility(View.GONE);
            iv_welcome_car.setVisibility(View.VISIBLE);
            new MyThread().start();
        }

    }

    /**
     * This handler receives the message from MyThread, opens MainActivity on tab 0 and removes
     * this screen from the back stack, unless the user has already left this screen.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the user left during the 2000 ms wait, the screen is already finishing and no
            // MainActivity is started.
            if (WelcomeActivity.this.isFinishing()) return;
            startActivity(new Intent(WelcomeActivity.this, MainActivity.class).putExtra("CurrentTab",0));
            WelcomeActivity.this.finish();
        }
    };

    private void connect(String token) {
        // Connects only when BaseApplication.getCurProcessName returns the package name, so other
        // processes of the app skip the IM connection.
        if (getApplicationInfo().packageName.equals(BaseApplication.getCurProcessName(getApplicationContext()))) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {}

                @Override
                public void onSuccess(String userid) {
                    // The provider ignores the requested id and always builds the user from
                    // "userId", "username" and "icon" in the "USER" preferences, read afresh on
                    // each call.
                    RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                        @Override
                        public UserInfo getUserInfo(String userid) {
                            SharedPreferences preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
                            String userId = preferences.getString("userId", "");
                            String username = preferences.getString("username", "");
                            Uri icon = Uri.parse(preferences.getString("icon", ""));
                            return new UserInfo(userId,username,icon);
                        }
                    },true);
                    // Only a successful connection moves on to MainActivity; the other callbacks
                    // leave this screen open.
                    startActivity(new Intent(WelcomeActivity.this,MainActivity.class).putExtra("CurrentTab",0));
                    finish();

                }
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {


                }
            });
        }
    }

    // 页面适配器
    class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return list_images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the ImageView itself, so identity comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(list_images.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(list_images.get(position));
            // The last page opens MainActivity without a "CurrentTab" extra, unlike the timed
            // path, and removes this screen.
            if (position == 3) {
                ImageView image = list_images.get(position);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(WelcomeActivity.this,
                                MainActivity.class));
                        WelcomeActivity.this.finish();
                    }
                });
            }
            return list_images.get(position);
        }
    }

    /**
     * Sleeps on its own thread so the main thread keeps drawing; an interrupt skips the message,
     * so no navigation happens.
     */
    class MyThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                sleep(2000);
                handler.sendEmptyMessage(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        JPushInterface.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        JPushInterface.onResume(this);
        super.onResume();
        // Runs on every resume, so LocationService is started again each time the screen returns
        // with a connection reported.
        if (MakeToast.isWifiConnected(this) || MakeToast.isConnected(this)) {
            startService(new Intent(this, LocationService.class));
        }
    }

    private AMapLocationClient mLocationClient = null;
    AMapLocationClientOption mLocationOption = null;

}
