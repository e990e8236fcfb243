/*
 * Loads the user's footprint records page by page from the server and lets them be removed in
 * batches. getJsonData fetches the page held in the page field and appends the records to
 * list_foot, which the adapter shares; pulling down resets page to 0 and pulling up advances it.
 * The right-hand title button toggles an edit mode on the adapter. Items checked in that mode are
 * joined by getDeleteId and sent to the delete request, and the list is pruned when the reply
 * arrives. The user id comes from the "USER" shared preferences.
 */
package com.dm.facheba.ui.activity.mine;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.facheba.R;
import com.dm.facheba.adapter.FootprintAdapter;
import com.dm.facheba.bean.FootprintBean;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommon;
import com.dm.facheba.method.OKHttpCommons;
import com.dm.facheba.ui.base.BaseActivity;
import com.dm.facheba.utils.MakeToast;
import com.dm.facheba.widgets.BaseDialog;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：我的足迹
 */
public class FootprintActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_right;
    private View include;
    /**
     * 足迹列表
     */
    private PullToRefreshListView lv_foot_log;
    /**
     * Backing list shared with the adapter; page 0 loads clear it, later pages append to it.
     */
    private List<FootprintBean> list_foot;
    private FootprintAdapter adapter;
    /**
     * Zero-based page index sent with each request; it is stepped back after a failed later page
     * so the next pull-up asks for that page again.
     */
    private int page = 0;
    private String userId;
    /**
     * isOpe is the edit-mode flag mirrored into the adapter; show is passed to OKHttpCommons as
     * true only on the first request and false afterwards.
     */
    private boolean isOpe = false, show = true;

    @Override
    public int getLayoutID() {
        // Falls back to an empty id when no user id is stored, and that empty string is still sent
        // with each request.
        userId = getSharedPreferences("USER", MODE_PRIVATE).getString("userId", "");
        return R.layout.activity_footprint;
    }

    @Override
    public void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        lv_foot_log = (PullToRefreshListView) findViewById(R.id.lv_footprint);
        // init runs before the adapter is attached and before the first load, so the refresh
        // listeners exist from the start.
        init();
        include = findViewById(R.id.include);

        tv_title.setText("我的足迹");
        tv_right.setText("编辑");

        list_foot = new ArrayList<>();
        adapter = new FootprintAdapter(FootprintActivity.this);
        adapter.setList_foot(list_foot);
        adapter.setOpen(isOpe);
        lv_foot_log.setAdapter(adapter);

        // The first load runs with page 0 and with show still true.
        getJsonData();
    }

    @Override
    public void initEvent() {
        iv_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    @Override
    public void getData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                // The first tap switches to edit mode and relabels the button; the adapter reads
                // the flag when it redraws.
                if (!isOpe) {
                    tv_right.setText("删除");
                    isOpe = true;
                    adapter.setOpen(isOpe);
                    adapter.notifyDataSetChanged();
                } else {
                    // In edit mode with nothing checked, the tap just leaves edit mode; with
                    // checked items it asks for confirmation first.
                    if(getDeleteId().equals("")){
                        tv_right.setText("编辑");
                        isOpe = false;
                        adapter.setOpen(isOpe);
                        adapter.notifyDataSetChanged();
                    }else {
                        final BaseDialog dialog = new BaseDialog();
                        dialog.showDialog(FootprintActivity.this, "温馨提示", "确认删除?", "");
                        dialog.setOnDialogListener(new BaseDialog.DialogListener() {
                            @Override
                            public void okClick(View v) {
                                // deleteMessage reads the checked ids at this point, before edit
                                // mode is reset; the list itself is pruned later, when the reply
                                // comes back.
                                deleteMessage();
                                tv_right.setText("编辑");
                                isOpe = false;
                                adapter.setOpen(isOpe);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取足迹Json
     */
    private void getJsonData() {
        // A page 0 load starts from an empty list so a refresh does not duplicate rows; other
        // pages append.
        if (list_foot.size() > 0 && page == 0) {
            list_foot.clear();
            adapter.notifyDataSetChanged();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            // The page goes out as a string, e.g. "2" for the third page.
            json.put("page", String.valueOf(page));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons com = new OKHttpCommons(show, FootprintActivity.this, "http://www.carsite.example/index.php/Api/Index/Index",
                "1045", json.toString());
        // Cleared after the first request, so later refreshes and page loads pass false.
        show = false;
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common com) {
                // Ends the refresh animation as soon as any reply arrives.
                lv_foot_log.onRefreshComplete();
                // Result code "1" carries an array of records in the response data. Each field is
                // read with getString, so a record missing any listed key throws JSONException and
                // stops the loop, keeping the rows added so far.
                if (com.getResCode().equals("1")) {
                    try {
                        JSONArray jsonArray = new JSONArray(com.getResData());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            FootprintBean footprintBean = new FootprintBean();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            footprintBean.setImg(jsonObject.getString("img"));
                            footprintBean.setId(jsonObject.getString("id"));
                            footprintBean.setTitle(jsonObject.getString("title"));
                            footprintBean.setCar_name(jsonObject.getString("car_name"));
                            footprintBean.setReg_time(jsonObject.getString("reg_time"));
                            footprintBean.setRoad_haul(jsonObject.getString("road_haul"));
                            footprintBean.setCurrent_price(jsonObject.getString("current_price"));
                            footprintBean.setStatus(jsonObject.getString("status"));
                            footprintBean.setState(jsonObject.getString("state"));
                            footprintBean.setIs_yes(jsonObject.getString("is_yes"));
                            footprintBean.setOffer(jsonObject.getString("offer"));
                            footprintBean.setDeposit(jsonObject.getString("deposit"));
                            // New rows start unchecked, so a fresh load never carries a pending
                            // deletion.
                            footprintBean.setIscheck(false);
                            list_foot.add(footprintBean);
                        }
                        // Visibility is judged on the whole list, not just this page, so an empty
                        // later page still leaves earlier rows on screen.
                        if (list_foot.size() > 0) {
                            adapter.setList_foot(list_foot);
                            adapter.notifyDataSetChanged();
                            include.setVisibility(View.GONE);
                            lv_foot_log.setVisibility(View.VISIBLE);
                            tv_right.setVisibility(View.VISIBLE);
                        } else {
                            include.setVisibility(View.VISIBLE);
                            lv_foot_log.setVisibility(View.GONE);
                            tv_right.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On any other code, a first page swaps in the empty view, while a later page
                    // steps the index back; a failed page 3 leaves page at 2.
                    if (page == 0) {
                        include.setVisibility(View.VISIBLE);
                        lv_foot_log.setVisibility(View.GONE);
                    } else {
                        page--;
                    }
                    // Code "0" produces no toast; every other non-success code shows the server's
                    // message.
                    if (!com.getResCode().equals("0")) {
                        MakeToast.showToast(FootprintActivity.this, com.getResMsg());
                    }
                }
            }
        });
    }

    private void init() {
        lv_foot_log.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = lv_foot_log.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("松开立即刷新...");
        startLabels.setReleaseLabel("正在刷新数据中...");
        ILoadingLayout endLabels = lv_foot_log.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉可以加载更多...");
        endLabels.setRefreshingLabel("松开立即加载...");
        endLabels.setReleaseLabel("正在加载数据中...");
        // These calls run after the ones above and overwrite them, so these are the labels
        // actually shown.
        lv_foot_log.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载更多...");
        lv_foot_log.getLoadingLayoutProxy(false, true).setReleaseLabel("松开立即加载...");
        lv_foot_log.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载数据中...");
        lv_foot_log.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新...");
        lv_foot_log.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立即刷新...");
        lv_foot_log.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新数据中..");
        lv_foot_log.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page=0;
                getJsonData();
                // FinishRefresh ends the refresh animation after about a second, even if the reply
                // has not come yet.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                getJsonData();
                new FinishRefresh().execute();
            }
        });
    }


    /**
     * Sleeps one second off the main thread, then ends the refresh on the main thread in
     * onPostExecute.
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
            lv_foot_log.onRefreshComplete();
        }
    }
    /**
     * Joins the ids of checked rows with commas in list order; checked ids 12 and 15 give "12,15".
     * It returns an empty string when nothing is checked, which onClick takes to mean no
     * selection.
     */
    private String getDeleteId(){
        String id = "";
        for(int i=0;i<list_foot.size();i++){
            if(list_foot.get(i).ischeck()){
                if(id.equals("")){
                    id += list_foot.get(i).getId();
                }else {
                    id += "," + list_foot.get(i).getId();
                }
            }
        }
        return id;
    }
    /**
     * 删除接口
     */
    private void deleteMessage() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            // The ids go out as the comma-joined string under the key "Id".
            json.put("Id", getDeleteId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommon com = new OKHttpCommon(FootprintActivity.this, "http://www.carsite.example/index.php/Api/Index/Index",
                "1059", json.toString());
        com.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common com) {
                // Removal goes through the iterator so the list can shrink while it is walked
                // without a ConcurrentModificationException. It drops every row still checked when
                // the reply arrives.
                Iterator<FootprintBean> it = list_foot.iterator();
                while (it.hasNext()) {
                    if(it.next().ischeck()){
                        it.remove();
                    }
                }
                adapter.notifyDataSetChanged();
                // Once the last row is gone, the empty view returns and the edit button is hidden.
                if (list_foot.size() == 0) {
                    lv_foot_log.setVisibility(View.GONE);
                    include.setVisibility(View.VISIBLE);
                    tv_right.setVisibility(View.GONE);
                }
            }
        });
    }
}
