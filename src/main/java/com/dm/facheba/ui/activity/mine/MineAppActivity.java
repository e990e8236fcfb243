/*
 * Shows system messages for the stored user in a pull-to-refresh list, loading them page by page
 * from the server. getData(int) sends the page, appends the parsed records to msgBeanList, and
 * switches between the list and the empty view. Pulling down reloads page 0 and pulling up asks
 * for the next page. The no-argument getData from the base class is left empty, and the first load
 * starts from initView.
 */
package com.dm.facheba.ui.activity.mine;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.facheba.R;
import com.dm.facheba.adapter.SystemMsgAdapter;
import com.dm.facheba.bean.SystemMsgBean;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommons;
import com.dm.facheba.ui.base.BaseActivity;
import com.dm.facheba.utils.MakeToast;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineAppActivity extends BaseActivity {

    private SystemMsgAdapter systemMsgAdapter;
    private PullToRefreshListView lv_app_message;
    /**
     * 返回按钮
     */
    private ImageView iv_back;
    /**
     * 导航活动标题
     */
    private TextView tv_title;
    /**
     * Accumulates every loaded page; it is cleared only when page 0 is requested.
     */
    private ArrayList<SystemMsgBean> msgBeanList;
    /**
     * Page index of the last request; when a later page fails, getData sets it back by one.
     */
    private int page = 0;
    private View include;
    private String user_id;

    /**
     * Passed to OKHttpCommons as true for the first request only.
     */
    private boolean show = true;

    @Override
    public int getLayoutID() {
        // Empty string when no id is stored; it is sent as is under the key "user_id".
        user_id = getSharedPreferences("USER", MODE_PRIVATE)
                .getString("userId", "");
        return R.layout.activity_mine_app;
    }

    @Override
    public void initView() {
        msgBeanList = new ArrayList<>();
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("系统消息");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        lv_app_message = (PullToRefreshListView) findViewById(R.id.lv_app_message);
        // Refresh modes and listeners are set before the adapter is attached and before the first
        // load.
        init();
        include = findViewById(R.id.include);
        systemMsgAdapter = new SystemMsgAdapter(this);
        lv_app_message.setAdapter(systemMsgAdapter);
        getData(0);
    }

    @Override
    public void initEvent() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void getData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void init() {
        lv_app_message.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = lv_app_message.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("松开立即刷新...");
        startLabels.setReleaseLabel("正在刷新数据中...");
        ILoadingLayout endLabels = lv_app_message.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉可以加载更多...");
        endLabels.setRefreshingLabel("松开立即加载...");
        endLabels.setReleaseLabel("正在加载数据中...");
        lv_app_message.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载更多...");
        lv_app_message.getLoadingLayoutProxy(false, true).setReleaseLabel("松开立即加载...");
        lv_app_message.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载数据中...");
        lv_app_message.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新...");
        lv_app_message.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立即刷新...");
        lv_app_message.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新数据中..");
        lv_app_message.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down restarts at page 0, which clears the list before the request goes
                // out.
                page = 0;
                getData(page);
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling up raises the field first and passes the new value, e.g. from 1 to 2.
                page++;
                getData(page);
                new FinishRefresh().execute();
            }
        });
    }

    /**
     * The parameter shadows the page field. The callback captures this value, so it reports on the
     * page actually requested even if the field has moved on.
     */
    public void getData(final int page) {
        // Clearing for page 0 keeps a refresh from showing old rows twice.
        if (page == 0 && msgBeanList.size() > 0) {
            msgBeanList.clear();
            systemMsgAdapter.notifyDataSetChanged();
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("user_id", user_id);
            jo.put("page", page + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons common = new OKHttpCommons(show, MineAppActivity.this, "http://www.carsite.example/index.php/Api/Index/Index", "1066", jo.toString());
        show = false;
        common.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common com) {
                // Code "1" holds the record array. A record missing any listed key throws
                // JSONException, which leaves the earlier rows added and skips the visibility
                // update and refresh completion below.
                if (com.getResCode().equals("1")) {

                    try {
                        JSONArray jsonArray = new JSONArray(com.getResData());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonHome = jsonArray.getJSONObject(i);
                            SystemMsgBean msgBean = new SystemMsgBean();
                            msgBean.setId(jsonHome.getString("id"));
                            msgBean.setContent(jsonHome.getString("content"));
                            msgBean.setAdd_time(jsonHome.getString("add_time"));
                            msgBean.setType(jsonHome.getString("type"));
                            msgBean.setRead(jsonHome.getString("read"));
                            msgBean.setBidding_id(jsonHome.getString("bidding_id"));
                            msgBean.setIs_being(jsonHome.getString("is_being"));
                            msgBeanList.add(msgBean);
                        }

                        // The empty view shows only when nothing at all has been loaded, not when
                        // a later page comes back empty.
                        if (msgBeanList.size() == 0) {
                            include.setVisibility(View.VISIBLE);
                            lv_app_message.setVisibility(View.GONE);
                        } else {
                            include.setVisibility(View.GONE);
                            lv_app_message.setVisibility(View.VISIBLE);
                        }
                        // Page 0 hands the list to the adapter with setData; later pages only ask
                        // the adapter to redraw.
                        if (page == 0) {
                            systemMsgAdapter.setData(msgBeanList);
                        } else
                            systemMsgAdapter.notifyDataSetChanged();
                        lv_app_message.onRefreshComplete();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (page == 0) {
                        lv_app_message.setVisibility(View.GONE);
                        include.setVisibility(View.VISIBLE);
                    } else {
                        // Writes to the field, not the parameter: a failed page 3 leaves the field
                        // at 2, so the next pull-up asks for page 3 again.
                        MineAppActivity.this.page = page - 1;
                    }
                    // Code "0" shows no toast; every other non-success code shows the server's
                    // message.
                    if (!com.getResCode().equals("0")) {
                        MakeToast.showToast(MineAppActivity.this, com.getResMsg());
                    }
                    lv_app_message.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Ends the refresh animation about a second after a pull, whether or not the reply has
     * arrived.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            lv_app_message.onRefreshComplete();
        }
    }
}
