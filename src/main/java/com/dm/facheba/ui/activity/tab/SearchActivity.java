/*
 * Runs keyword searches page by page and shows the results in a pull-to-refresh list, or in a
 * placeholder view when nothing is found. A search starts from the search button or the keyboard's
 * search action (page 0), from pull-down (page 0) or from pull-up (the next page). Every path goes
 * through search, which posts the keyword and page as JSON through OKHttpCommons and parses a
 * successful reply into HomeBean items appended to homeBeanList. The page counter and homeBeanList
 * are shared across requests: a page-0 request empties the list first, and later pages add to it.
 */
package com.dm.facheba.ui.activity.tab;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.facheba.R;
import com.dm.facheba.adapter.SearchAdapter;
import com.dm.facheba.bean.HomeBean;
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

public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener {

    private ImageView iv_go_back;
    private TextView search_right;
    private EditText et_content;
    private PullToRefreshListView lv_search;
    private View include;
    /**
     * Reset to 0 by pull-down and by button and keyboard searches, which request page 0;
     * incremented by pull-up.
     */
    private int page = 0;
    /**
     * Passed to the first OKHttpCommons request only; search sets it to false afterwards, so every
     * later request passes false.
     */
    private boolean show = true;
    private ArrayList<HomeBean> homeBeanList;
    private SearchAdapter searchAdapter;
    private TextView tv_text;

    @Override
    public int getLayoutID() {
        return R.layout.activity_search;
    }

    @Override
    public void initView() {
        homeBeanList = new ArrayList<>();
        iv_go_back = (ImageView) findViewById(R.id.search_left);
        search_right = (TextView) findViewById(R.id.search_right);
        et_content = (EditText) findViewById(R.id.et_search);
        assert et_content != null;
        // Makes the keyboard offer a search action, which goes to onEditorAction below.
        et_content.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_content.setOnEditorActionListener(this);

        lv_search = (PullToRefreshListView) findViewById(R.id.lv_search);
        // init configures lv_search, so it must come after lv_search is assigned.
        init();
        include = findViewById(R.id.include);
        tv_text = (TextView) findViewById(R.id.tv_text);
    }

    @Override
    public void initEvent() {
        iv_go_back.setOnClickListener(this);
        search_right.setOnClickListener(this);
    }

    @Override
    public void getData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_left:
                finish();
                break;
            case R.id.search_right:
                // Input made only of spaces counts as empty; the search uses the trimmed text and
                // resets page to 0 in the same argument.
                if (!TextUtils.isEmpty(et_content.getText().toString().trim())) {
                    search(et_content.getText().toString().trim(), page = 0);
                } else {
                    Toast.makeText(getApplicationContext(), "您还没有输入要搜索的关键字", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void init() {
        // BOTH turns on pull-down (onPullDownToRefresh) and pull-up (onPullUpToRefresh) together.
        lv_search.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = lv_search
                .getLoadingLayoutProxy(true, false);// 得到下拉刷新的头部
        startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时显示的文本
        startLabels.setRefreshingLabel("松开立即刷新...");// 正在刷新时显示的文本
        startLabels.setReleaseLabel("正在刷新数据中...");// 释放的时候显示的文本
        ILoadingLayout endLabels = lv_search.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉可以加载更多...");// 刚上拉时显示的文本
        endLabels.setRefreshingLabel("松开立即加载...");// 正在刷新时显示的文本
        endLabels.setReleaseLabel("正在加载数据中...");// 释放的时候显示的文本
        // These calls set labels on the same proxies again, so for each label the value set last
        // is the one shown.
        lv_search.getLoadingLayoutProxy(false, true).setPullLabel(
                "上拉可以加载更多...");// 刚上拉时显示的文本
        lv_search.getLoadingLayoutProxy(false, true).setReleaseLabel(
                "松开立即加载...");// 释放的时候显示的文本
        lv_search.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                "正在加载数据中...");// 正在刷新时显示的文本
        lv_search.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新...");// 刚下拉时显示的文本
        lv_search.getLoadingLayoutProxy(true, false).setReleaseLabel(
                "松开立即刷新...");// 释放的时候显示的文本
        lv_search.getLoadingLayoutProxy(true, false).setRefreshingLabel(
                "正在刷新数据中..");// 正在刷新时显示的文本

        lv_search.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            //下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down repeats the current text from page 0 even when that text is empty;
                // only the button and keyboard paths check for empty input.
                page = 0;
                search(et_content.getText().toString().trim(), page);
                // FinishRefresh ends the refresh indicator about one second later, whether or not
                // the reply has arrived by then.
                new FinishRefresh().execute();
            }

            //上拉加载
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // page is raised before the request is sent and is not lowered again if that page
                // comes back with nothing.
                page++;
                search(et_content.getText().toString().trim(), page);
                new FinishRefresh().execute();
            }
        });
    }

    /**
     * Sleeps about one second on a background thread, then calls onRefreshComplete on the UI
     * thread; an interrupted sleep just ends the wait early.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Thread.sleep(1 * 1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            lv_search.onRefreshComplete();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                if (!TextUtils.isEmpty(et_content.getText().toString().trim())) {
                    search(et_content.getText().toString().trim(), page = 0);
                } else {
                    Toast.makeText(getApplicationContext(), "您还没有输入要搜索的关键字", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
        // Returns true for every action, including ones not handled, so the editor treats each
        // event as consumed.
        return true;
    }

    private void search(String keyword, final int currentPage) {
        // The list is cleared when a page-0 request is sent, not when its reply arrives, and the
        // adapter showing it is told.
        if (currentPage == 0 && homeBeanList.size() > 0) {
            homeBeanList.clear();
            if (searchAdapter != null) searchAdapter.notifyDataSetChanged();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("key", keyword);
            // The page goes out as a string; for example, page 2 is sent as "2".
            json.put("page", currentPage + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons okHttpCommons = new OKHttpCommons(show, this,
                "http://www.carshop.example/index.php/Api/Index/Index", "1054",
                json.toString());
        show = false;
        okHttpCommons.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                // Only the result code "1" counts as success; every field is read with a getter
                // that throws JSONException when the field is missing or of the wrong type, which
                // skips the remaining items and the onRefreshComplete call below, while items
                // parsed before the error stay in the list.
                if (common.getResCode().equals("1")) {
                    try {
                        JSONArray jsonArray = new JSONArray(common.getResData());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonHome = jsonArray.getJSONObject(i);
                            HomeBean homeBean = new HomeBean();
                            homeBean.setId(jsonHome.getString("id"));
                            homeBean.setTitle(jsonHome.getString("title"));
                            homeBean.setModel(jsonHome.getString("model"));
                            homeBean.setImg(jsonHome.getString("img"));
                            homeBean.setReg_time(jsonHome.getString("reg_time"));
                            homeBean.setRoad_haul(jsonHome.getString("road_haul"));
                            homeBean.setDeposit(jsonHome.getString("deposit"));
                            homeBean.setState(jsonHome.getString("state"));
                            homeBean.setCurrent_price(jsonHome.getString("current_price"));
                            homeBean.setIs_yes(jsonHome.getInt("is_yes"));
                            homeBean.setOffer(jsonHome.getString("offer"));
                            homeBeanList.add(homeBean);
                        }

                        // The whole list is tested, not this reply alone, so an empty later page
                        // keeps the list visible when earlier pages had items.
                        if (homeBeanList.size() == 0) {
                            include.setVisibility(View.VISIBLE);
                            tv_text.setText("暂时没有找到相关车源\n建议您换其他的品牌车系哦！");
                            lv_search.setVisibility(View.GONE);
                        } else {
                            include.setVisibility(View.GONE);
                            lv_search.setVisibility(View.VISIBLE);
                        }

                        // Page 0 builds a fresh adapter, and so does a later page that comes before
                        // any adapter; later pages otherwise only notify.
                        if (currentPage == 0 || searchAdapter == null) {
                            // A new adapter is attached over the same homeBeanList, so the list's
                            // scroll position starts again from the top for page 0.
                            searchAdapter = new SearchAdapter(SearchActivity.this);
                            searchAdapter.setData(homeBeanList);
                            lv_search.setAdapter(searchAdapter);
                        } else {
                            searchAdapter.notifyDataSetChanged();
                        }
                        lv_search.onRefreshComplete();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A failed page-0 reply shows the placeholder instead of the list; a failed
                    // later page only shows a toast and keeps the items already listed.
                    if (currentPage == 0) {
                        lv_search.setVisibility(View.GONE);
                        include.setVisibility(View.VISIBLE);
                        tv_text.setText("暂时没有找到相关车源\n建议您换其他的品牌车系哦!");
                    } else {
                        MakeToast.showToast(SearchActivity.this, "暂时没有更多数据!");
                    }
                    lv_search.onRefreshComplete();
                }
            }
        });
    }
}
