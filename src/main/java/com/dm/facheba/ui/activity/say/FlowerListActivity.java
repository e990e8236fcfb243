/*
 * Shows all flowers given to one post, whose talk_id arrives as an intent extra. getData sends
 * request code 1008 with that talk_id through OKHttpCommon. On completion the raw resData is
 * stored in commons and message 1 is sent to handler, which parses the JSON array into FlowerBean
 * items on the main thread and hands them to the adapter.
 */
package com.dm.facheba.ui.activity.say;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.facheba.R;
import com.dm.facheba.adapter.FlowerAdapter;
import com.dm.facheba.bean.FlowerBean;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommon;
import com.dm.facheba.ui.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部献花
 */

public class FlowerListActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_title;
    private ListView lv_list_flower;
    private FlowerAdapter flowerAdapter;
    private ArrayList<FlowerBean> flowerBeanList;
    private FlowerBean flowerBean;
    private String talk_id;
    /**
     * Raw resData from the request; it is assigned before the message is sent, and handleMessage
     * reads it.
     */
    private String commons;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 1:
                    // A fresh list is built on each message, but the adapter is updated only when
                    // the array is non-empty, so an empty result leaves the previous rows on
                    // screen.
                    flowerBeanList = new ArrayList<>();
                    if (!commons.equals("")){
                        try {
                            JSONArray jsonArray = new JSONArray(commons);
                            if (jsonArray.length() > 0){
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject jsonSay = jsonArray.getJSONObject(i);
                                    flowerBean = new FlowerBean();
                                    flowerBean.setId(jsonSay.getString("id"));
                                    flowerBean.setTalk_id(jsonSay.getString("talk_id"));
                                    flowerBean.setUser_id(jsonSay.getString("user_id"));
                                    flowerBean.setAdd_time(jsonSay.getString("add_time"));
                                    flowerBean.setNum(jsonSay.getString("num"));
                                    // Overwrites the user_id set just above, so the "userid" value
                                    // is the one kept.
                                    flowerBean.setUser_id(jsonSay.getString("userid"));
                                    flowerBean.setUsername(jsonSay.getString("username"));
                                    flowerBean.setIcon(jsonSay.getString("icon"));
                                    flowerBeanList.add(flowerBean);
                                    }
                                    flowerAdapter.setData(flowerBeanList);
                                }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    break;
            }
        }
    };

    @Override
    public int getLayoutID() {
        // Read before the layout is set, and used by getData as the only request field.
        talk_id = getIntent().getStringExtra("talk_id");
        return R.layout.activity_flower_list;
    }

    @Override
    public void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("全部鲜花");
        lv_list_flower = (ListView) findViewById(R.id.lv_list_flower);
        flowerAdapter = new FlowerAdapter(this);
        lv_list_flower.setAdapter(flowerAdapter);


    }

    @Override
    public void initEvent() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void getData() {
        JSONObject json = new JSONObject();
        try {
            json.put("talk_id",talk_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommon com = new OKHttpCommon(FlowerListActivity.this, "http://www.carsite.example/index.php/Api/Index/Index","1008",json.toString());
        com.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common com) {
                commons = com.getResData();
                handler.sendEmptyMessage(1);
            }
        });
    }
}
