/*
 * Runs the home screen: a three-page ViewPager holding FragmentBidding, FragmentBargain and
 * FragmentRank, kept in step with a radio-button row, plus a city label and a search field. On
 * creation it registers with EventBus, reads the saved city name from the "Location" preferences
 * and asks the server for that city's id and pid, which are stored and posted under the "city_id"
 * tag. The city can also change through the result of SelectCityActivity or a "cityName" event,
 * and an "ok" event returns to the first page. Closing with back takes two presses within two
 * seconds.
 */
package com.dm.facheba.ui.activity.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dm.facheba.R;
import com.dm.facheba.adapter.MyAdapter;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommon;
import com.dm.facheba.method.OKHttpCommons;
import com.dm.facheba.ui.fragment.home_fragment.FragmentBargain;
import com.dm.facheba.ui.fragment.home_fragment.FragmentBidding;
import com.dm.facheba.ui.fragment.home_fragment.FragmentRank;
import com.dm.facheba.utils.MakeToast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 首页
 */

public class HomeActivity extends FragmentActivity {
    private RadioGroup rg_home;
    private RadioButton rb_bidding, rb_bargain, rb_ranking;
    private ViewPager vp_home;
    private MyAdapter adapter;
    private ArrayList<Fragment> list;
    /**
     * Written by getCityId, the handler and onActivityResult; city_id and pid stay null until one
     * of those succeeds.
     */
    public String city_name, city_id, pid;
    private TextView tv_city;
    private EditText et_search;
    private SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Registration must pair with the unregister in onDestroy, or the bus keeps delivering
        // events to a destroyed activity.
        EventBus.getDefault().register(this);
        // Overwritten in initView by the value saved in preferences, so this assignment only lasts
        // until then.
        city_name = WelcomeActivity.city;
        //初始化控件
        initView();
        //初始化事件
        initEvent();
        //初始化viewPager
        init();
    }

    /**
     * Builds new fragments and a new adapter on every call, so a second call from the handler
     * replaces all three pages.
     */
    private void init() {
        list = new ArrayList<>();
        Fragment f1 = new FragmentBidding();
        Fragment f2 = new FragmentBargain();
        Fragment f3 = new FragmentRank();
        list.add(f1);
        list.add(f2);
        list.add(f3);
        adapter = new MyAdapter(getSupportFragmentManager(), list);
        // A limit of 3 is more than the two neighbours three pages can have, so every fragment
        // stays alive while swiping.
        vp_home.setOffscreenPageLimit(3);
        vp_home.setAdapter(adapter);
    }

    @Subscriber(tag = "cityName")
    public void locationcityName(String cityName) {
        // Only the label changes; city_id and pid keep their earlier values.
        tv_city.setText(cityName);
    }

    /**
     * 初始化控件
     */
    public void initView() {
        preferences = getSharedPreferences("Location", Context.MODE_PRIVATE);
        rg_home = (RadioGroup) findViewById(R.id.rg_home);
        rb_bidding = (RadioButton) findViewById(R.id.rb_bidding);
        rb_bargain = (RadioButton) findViewById(R.id.rb_bargain);
        rb_ranking = (RadioButton) findViewById(R.id.rb_ranking);
        vp_home = (ViewPager) findViewById(R.id.vp_home);
        tv_city = (TextView) findViewById(R.id.tv_city);
        et_search = (EditText) findViewById(R.id.et_search);
        // Returns "" when no city was saved, and that empty name is still sent to the server
        // below.
        city_name = preferences.getString("cityName", "");
        getCityId(city_name);
        tv_city.setText(city_name);
    }

    @Subscriber(tag = "ok")
    public void finishBidding(String bid) {
        // The event's string is ignored; any post tagged "ok" jumps to the first page.
        vp_home.setCurrentItem(0);
    }

    public void initEvent() {
        /**
         * 复选按钮的监听
         */
        rg_home.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Highlights the checked button in colorPrimary, greys the other two and shows the
                // matching page, so button order 0, 1, 2 must match the fragment order in init.
                switch (checkedId) {
                    case R.id.rb_bidding:
                        rb_bidding.setTextColor(getResources().getColor(R.color.colorPrimary));
                        rb_bargain.setTextColor(getResources().getColor(R.color.color_33));
                        rb_ranking.setTextColor(getResources().getColor(R.color.color_33));
                        vp_home.setCurrentItem(0);
                        break;
                    case R.id.rb_bargain:
                        rb_bidding.setTextColor(getResources().getColor(R.color.color_33));
                        rb_bargain.setTextColor(getResources().getColor(R.color.colorPrimary));
                        rb_ranking.setTextColor(getResources().getColor(R.color.color_33));
                        vp_home.setCurrentItem(1);
                        break;
                    case R.id.rb_ranking:
                        rb_bidding.setTextColor(getResources().getColor(R.color.color_33));
                        rb_bargain.setTextColor(getResources().getColor(R.color.color_33));
                        rb_ranking.setTextColor(getResources().getColor(R.color.colorPrimary));

                        vp_home.setCurrentItem(2);
                        break;
                    default:
                        break;
                }
            }

        });
            /**
             * viewpager的页面改变监听
             */
        vp_home.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                switch (arg0) {
                    case 0:
                        rg_home.check(R.id.rb_bidding);
                        break;
                    case 1:
                        rg_home.check(R.id.rb_bargain);
                        break;
                    case 2:
                        rg_home.check(R.id.rb_ranking);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        /**
         * 搜索
         */
        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, SearchActivity.class));
            }
        });
        tv_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, SelectCityActivity.class);
                // Request code 104 is the one onActivityResult matches.
                startActivityForResult(intent, 104);
            }
        });
    }

    /**
     * Raw response text passed from the getData callback to the handler.
     */
    private String commons;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    // An empty response skips parsing; a response that is not JSON, or lacks "id"
                    // or "pid", only prints the exception and leaves the pages unchanged.
                    if (!commons.equals("")){
                        try {
                            JSONObject jsonObject = new JSONObject(commons);
                            city_id = jsonObject.getString("id");
                            pid = jsonObject.getString("pid");
                            init();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Posts the city name as {"name": city} with code "1002", then passes the response to the
     * handler as message 1 instead of handling it in the callback.
     */
    private void getData(String city) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", city);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("appdev", "json:" + json.toString());
        OKHttpCommon com = new OKHttpCommon(this, "http://www.api-host.example/index.php/Api/Index/Index", "1002", json.toString());
        com.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {

            @Override
            public void loadComplete(Common com) {
                commons = com.getResData();
                handler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 104:
                // A cancelled selection or missing data leaves the current city untouched.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // Unlike getCityId, these values are not written to preferences and no
                        // "city_id" event is posted.
                        city_id = data.getStringExtra("city_id");
                        pid = data.getStringExtra("pid");
                        city_name = data.getStringExtra("name");
                        tv_city.setText(city_name);
                    }
                }
                break;
        }
    }

    /**
     * 点击两次退出程序
     */
    long firstTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                // Example: a press at t=10000 shows the toast and stores 10000; a press at 11500
                // gives 1500 ≤ 2000 and finishes; a press at 12500 instead gives 2500 and shows
                // the toast again.
                if (secondTime - firstTime > 2000) {
                    MakeToast.showToast(HomeActivity.this, "再按一次退出程序");
                    firstTime = secondTime;
                    // Returning true consumes the first press so the system does not close the
                    // activity.
                    return true;
                } else {
                    finish();
                }
                break;
        }
        // Reached for other keys and after finish(), so the normal key handling still runs.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sends the same "1002" request as getData, but handles the reply directly in the callback.
     */
    private void getCityId(String city) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", city);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons com = new OKHttpCommons(false, this, "http://www.api-host.example/index.php/Api/Index/Index", "1002", json.toString());
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {

            @Override
            public void loadComplete(Common com) {
                try {
                    // Only result code "1" is accepted; any other code leaves city_id, pid and the
                    // preferences unchanged.
                    if (com.getResCode().equals("1")) {
                        JSONObject jsonObject = new JSONObject(com.getResData());
                        city_id = jsonObject.getString("id");
                        pid = jsonObject.getString("pid");
                        SharedPreferences preferences = getSharedPreferences("Location", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("city_id",city_id);
                        editor.putString("pid",pid);
                        // apply() writes asynchronously, so a read right after may still see the
                        // old values.
                        editor.apply();
                        // Posted under the "city_id" tag; subscribers receive it only after the id
                        // has been saved.
                        EventBus.getDefault().post(city_id,"city_id");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
