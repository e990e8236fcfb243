/*
 * Shows the user's followed accounts in a pull-to-refresh list, with a fallback view when the list
 * is empty. The adapter is given the same list instance and both views up front and is attached
 * once. Each onResume resets to page 0 and reloads. Pull down and pull up change page and call
 * getJsonData, whose callback appends icon, username and id for each item to list_attention.
 * FinishRefresh closes the refresh indicator one second after each pull.
 */
package com.dm.facheba.ui.activity.mine;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.facheba.R;
import com.dm.facheba.adapter.AttentionAdapter;
import com.dm.facheba.bean.AttentionBean;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommons;
import com.dm.facheba.ui.base.BaseActivity;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注界面
 */
public class AttentionActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_title;
    private PullToRefreshListView lv_list_home;
    private List<AttentionBean> list_attention;
    private AttentionAdapter attentionAdapter;
    /**
     * Only onResume and a pull-down reset this to 0; a failed or empty reply does not step it
     * back.
     */
    private int page = 0;
    private View include;//缺省页面
    /**
     * Only the first request passes true to OKHttpCommons; it is cleared right after.
     */
    private boolean show=true;
    private String userId;
    @Override
    public int getLayoutID() {
        // An empty string is used when no userId is stored.
        userId=getSharedPreferences("USER",MODE_PRIVATE).getString("userId","");
        return R.layout.activity_attontion;
    }

    @Override
    public void initView() {
        lv_list_home = (PullToRefreshListView) findViewById(R.id.lv_list_home);
        // Must run after lv_list_home is found, because init configures it.
        init();
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        include = findViewById(R.id.include);
        tv_title.setText("关注");
        list_attention = new ArrayList<>();
        attentionAdapter = new AttentionAdapter(this);
        // The adapter keeps this same list instance, so later adds and clears in getJsonData are
        // visible to it.
        attentionAdapter.setList_attention(list_attention);
        attentionAdapter.setInclude(include);
        attentionAdapter.setLv_list_home(lv_list_home);
        // Attached once here. Later loads only notify the adapter and never call setAdapter again.
        lv_list_home.setAdapter(attentionAdapter);
    }

    @Override
    public void initEvent() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void getData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen always reloads from the first page, which drops any extra pages
        // loaded before.
        page = 0;
        getJsonData();

    }
    private void getJsonData() {
        // On page 0, existing rows are cleared first, so a reload replaces them instead of
        // duplicating them.
        if (list_attention.size() > 0 && page == 0) {
            list_attention.clear();
            attentionAdapter.notifyDataSetChanged();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("page", String.valueOf(page));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body carries userId and page as strings, e.g. {"userId":"7","page":"1"}.
        OKHttpCommons okHttpCommons = new OKHttpCommons(show,this,"http://www.carbid.example/index.php/Api/Index/Index", "1047", jsonObject.toString());
        show=false;
        okHttpCommons.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                // Ends the indicator as soon as the reply arrives, before FinishRefresh's timed
                // stop.
                lv_list_home.onRefreshComplete();
                try {
                    // No result code is checked here. Any reply whose data is not a JSON array, or
                    // whose items lack icon, username or id, goes to the catch block.
                    JSONArray jsonArray=new JSONArray(common.getResData());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1=jsonArray.getJSONObject(i);
                        AttentionBean attentionBean=new AttentionBean();
                        attentionBean.setIcon(jsonObject1.getString("icon"));
                        attentionBean.setUsername(jsonObject1.getString("username"));
                        attentionBean.setId(jsonObject1.getString("id"));
                        list_attention.add(attentionBean);
                    }
                    // If the list is still empty after parsing, the fallback view replaces the
                    // list.
                    if(list_attention.size()>0){
                        attentionAdapter.setList_attention(list_attention);
                        attentionAdapter.notifyDataSetChanged();
                        include.setVisibility(View.GONE);
                        lv_list_home.setVisibility(View.VISIBLE);
                    }else{
                        include.setVisibility(View.VISIBLE);
                        lv_list_home.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // After a parse error the fallback view is shown only when nothing has loaded,
                    // so earlier pages stay on screen.
                    if (list_attention.size() == 0) {
                        include.setVisibility(View.VISIBLE);
                        lv_list_home.setVisibility(View.GONE);
                    }
                    lv_list_home.onRefreshComplete();
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
    /**
     * Enables pulling at both ends and sets the labels. The later repeated setter calls override
     * the first block's texts.
     */
    private void init() {
        // 设置刷新模式：下拉、上拉
        lv_list_home.setMode(PullToRefreshBase.Mode.BOTH);

        // 设置下拉刷新文本
        ILoadingLayout startLabels = lv_list_home
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("松开立即刷新...");
        startLabels.setReleaseLabel("正在刷新数据中...");

        // 设置上拉刷新文本
        ILoadingLayout endLabels = lv_list_home.getLoadingLayoutProxy(false,
                true);
        endLabels.setPullLabel("上拉可以加载更多...");// 刚下来时，显示的提示
        endLabels.setRefreshingLabel("松开立即加载...");
        endLabels.setReleaseLabel("正在加载数据中...");

        lv_list_home.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载更多...");// 刚下来时，显示的提示
        lv_list_home.getLoadingLayoutProxy(false, true).setReleaseLabel("松开立即加载...");// 松开时
        lv_list_home.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载数据中...");// 刷新时

        lv_list_home.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新...");
        lv_list_home.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立即刷新...");
        lv_list_home.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新数据中..");
        lv_list_home.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

                // The reset makes getJsonData clear the list before the new first page arrives.
                page = 0;
                getJsonData();
                new FinishRefresh().execute();

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Moves to the next page before the request; for example, page 0 becomes 1.
                page++;
                getJsonData();
                new FinishRefresh().execute();
            }
        });
    }
    /**
     * Waits 1000 ms in the background, then calls onRefreshComplete on the UI thread, whether or
     * not the request has finished.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            lv_list_home.onRefreshComplete();
        }

    }
}
