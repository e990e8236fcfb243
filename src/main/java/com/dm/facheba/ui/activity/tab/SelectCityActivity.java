/*
 * Lets the user pick a city and hands the choice back to the caller. getData fetches the city list
 * and stores the response text in commons, then posts message 1 to the handler, which parses the
 * JSON into mDatas and builds the adapter, the section and divider decorations and the index bar.
 * The handler uses mRv, mManager, mIndexBar and mTvSideBarHint, so initView must have set them
 * before message 1 arrives. Each of the three choices (the stored current city, the all-cities
 * label, or a list row) posts a CityBean on EventBus with tag "bean", sets RESULT_OK with a "name"
 * extra and finishes.
 */
package com.dm.facheba.ui.activity.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.facheba.R;
import com.dm.facheba.adapter.SelectedCityAdapter;
import com.dm.facheba.bean.CityBean;
import com.dm.facheba.bean.SelectedCityBean;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommon;
import com.dm.facheba.ui.base.BaseActivity;
import com.dm.facheba.utils.MyItemClickListener;
import com.dm.facheba.widgets.side.DividerItemDecoration;
import com.dm.facheba.widgets.side.IndexBar;
import com.dm.facheba.widgets.side.TitleItemDecoration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 选择城市界面
 */
public class SelectCityActivity extends BaseActivity {

    private RecyclerView mRv;
    private IndexBar mIndexBar;
    private TextView mTvSideBarHint;
    private TitleItemDecoration mDecoration;
    /**
     * Built anew each time message 1 is handled; the adapter, TitleItemDecoration, index bar and
     * row click listener all read this same list, so a clicked position indexes straight into it.
     */
    private List<SelectedCityBean> mDatas;
    private TextView tv_city_now,tv_all,tv_title;
    private ImageView iv_back;
    LinearLayoutManager mManager;
    private SelectedCityAdapter adapter;
    private String city_now;
    /**
     * Raw response text from getData, written in loadComplete just before message 1 is sent.
     */
    private String commons; //所有城市
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mDatas = new ArrayList<>();
                    // An empty response leaves mDatas empty and sets no adapter, so the list stays
                    // blank.
                    if(!commons.equals("")) {
                        JSONObject jsonObject ;
                        try {
                            jsonObject = new JSONObject(commons);
                            // The response is an object whose keys each map to an array of city
                            // objects; all keys are collected first, then every array is read in
                            // turn, e.g. {"A":[c1,c2],"B":[c3]} yields three beans: c1, c2, c3.
                            Iterator iterator = jsonObject.keys();
                            ArrayList<String> list = new ArrayList<>();
                            while(iterator.hasNext()){
                                String key  = iterator.next()+"";
                                list.add(key);
                            }
                            for(int j=0;j<list.size();j++) {
                                JSONArray jsonArray = jsonObject.getJSONArray(list.get(j));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonHome = jsonArray.getJSONObject(i);
                                    SelectedCityBean selectedCityBean = new SelectedCityBean();
                                    // Every city object must carry "diqu", "pid", "areaid" and
                                    // "first"; a missing one throws JSONException, which jumps to
                                    // the catch with mDatas only partly filled and no adapter set.
                                    selectedCityBean.setName(jsonHome.getString("diqu"));
                                    selectedCityBean.setPid(jsonHome.getString("pid"));
                                    selectedCityBean.setThis_id(jsonHome.getString("areaid"));
                                    selectedCityBean.setFirst(jsonHome.getString("first"));
                                    mDatas.add(selectedCityBean);
                                }
                            }

                            adapter = new SelectedCityAdapter(SelectCityActivity.this, mDatas);
                            adapter.setOnItemClickListener(new MyItemClickListener() {
                                @Override
                                public void onItemClick(View view, int postion) {
                                    Intent intent = new Intent();
                                    CityBean bean = new CityBean();
                                    bean.setCityId(mDatas.get(postion).getThis_id());
                                    bean.setPid(mDatas.get(postion).getPid());
                                    // Subscribers registered for tag "bean" get the ids, while a
                                    // caller that used startActivityForResult gets only the name
                                    // from the result intent.
                                    EventBus.getDefault().post(bean,"bean");
                                    intent.putExtra("name",mDatas.get(postion).getName());
                                    setResult(RESULT_OK,intent);
                                    finish();
                                }
                            });
                            mRv.setAdapter(adapter);
                            // The title decoration is given the same list as the adapter, so its
                            // section headers line up with the rows.
                            mRv.addItemDecoration(mDecoration = new TitleItemDecoration(SelectCityActivity.this, mDatas));
                            mRv.addItemDecoration(new DividerItemDecoration(SelectCityActivity.this, LinearLayoutManager.VERTICAL));
                            // The index bar gets the layout manager so that touching a letter can
                            // scroll the list, and the hint view to show the letter being pressed.
                            mIndexBar.setmPressedShowTextView(mTvSideBarHint)//设置HintTextView
                                    .setNeedRealIndex(false)//设置是否需要真实的索引
                                    .setmLayoutManager(mManager)//设置RecyclerView的LayoutManager
                                    .setmSourceDatas(mDatas);//设置数据
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        };
    };
    private String pid;
    private String city_id;

    @Override
    public int getLayoutID() {
        return R.layout.activity_select_city;
    }

    @Override
    public void initView() {
        // Empty strings come back for any key never stored, so the current-city choice may send
        // empty ids and name.
        SharedPreferences preferences = getSharedPreferences("Location", Context.MODE_PRIVATE);
        city_now = preferences.getString("cityName", "");
        pid = preferences.getString("pid","");
        city_id = preferences.getString("city_id","");
        tv_city_now = findViewById(R.id.tv_city_now);
        tv_all = findViewById(R.id.tv_all);
        // Only the label falls back to a fixed default city; the click handler below still sends
        // the stored values.
        if (!TextUtils.isEmpty(city_now))
            tv_city_now.setText("当前城市: "+city_now);
        else
            tv_city_now.setText("当前城市: 西安");

        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("城市选择");
        mRv = (RecyclerView) findViewById(R.id.rv);
        // The manager is kept in mManager because the index bar is handed it later in the handler.
        mRv.setLayoutManager(mManager = new LinearLayoutManager(this));
        mTvSideBarHint = (TextView) findViewById(R.id.tvSideBarHint);
        mIndexBar = (IndexBar) findViewById(R.id.indexBar);

    }

    @Override
    public void initEvent() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_city_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                CityBean bean = new CityBean();
                bean.setCityId(city_id);
                bean.setPid(pid);
                EventBus.getDefault().post(bean,"bean");
                intent.putExtra("name",city_now);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        // The all-cities choice sends an empty city id and pid with a fixed name instead of any
        // stored value.
        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                CityBean bean = new CityBean();
                bean.setCityId("");
                bean.setPid("");
                EventBus.getDefault().post(bean,"bean");
                intent.putExtra("name","全国");
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void getData() {
        // The callback stores the response text and leaves parsing and view setup to the handler
        // through message 1.
        OKHttpCommon common = new OKHttpCommon(SelectCityActivity.this,"http://www.api-host.example/index.php/Api/Index/Index","1067","");
        common.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                commons = common.getResData();
                handler.sendEmptyMessage(1);
            }
        });
    }
}
