/*
 * Shows a titled, paged grid of auction cars, with a fallback view when nothing loads. The
 * caller's intent supplies the title and a state value, and the state is sent with each request.
 * Pull down and pull up change page and call auctionJson. Its callback reads the "Auction" array
 * from the reply, appends each car to list_auction and toggles the grid against the fallback view.
 * A failed request steps page back and shows the server message. FinishRefresh alone ends the
 * refresh indicator, one second after each pull.
 */
package com.dm.facheba.ui.activity.mine;

import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.facheba.R;
import com.dm.facheba.adapter.AcutionAdapter;
import com.dm.facheba.bean.AssetFragmentBean;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommons;
import com.dm.facheba.ui.base.BaseActivity;
import com.dm.facheba.utils.MakeToast;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 竞拍车辆
 */
public class AuctionCarActivity extends BaseActivity {
    private PullToRefreshGridView gv_auction;
    private ImageView iv_back;
    private TextView tv_title;
    private List<AssetFragmentBean> list_auction;
    private AcutionAdapter auctionAdapter;
    private View include;
    private String userId;
    /**
     * Replaced in initView by the intent's "title" extra, which is null if the caller did not set
     * it.
     */
    private String title = "";
    /**
     * Taken from the intent's "state" extra and sent to the server under the key "boolean".
     */
    private String state = "";
    /**
     * Page index. Value 0 also clears the loaded cars before a request.
     */
    private int page = 0;//分页设置
    /**
     * True only for the first request, then set to false.
     */
    private boolean show=true;
    @Override
    public int getLayoutID() {
        // An empty string is used if no userId was saved.
        userId=getSharedPreferences("USER",MODE_PRIVATE).getString("userId","");
        return R.layout.activity_auction_car;
    }

    @Override
    public void initView() {
        title = getIntent().getStringExtra("title");
        state = getIntent().getStringExtra("state");
        gv_auction = (PullToRefreshGridView) findViewById(R.id.gv_auction);
        // Runs after gv_auction is found, because init configures that view.
        init();
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        include = findViewById(R.id.include);
        list_auction = new ArrayList<>();
        tv_title.setText(title);
        auctionAdapter = new AcutionAdapter(this);
        // The adapter shares this list instance and is attached once. Later loads only call
        // notifyDataSetChanged.
        auctionAdapter.setList_auction(list_auction);
        gv_auction.setAdapter(auctionAdapter);
        auctionJson();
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
        }
    }

    /**
     * Posts userId, state and page. On success it appends the parsed cars; on failure it moves
     * page back.
     */
    private void auctionJson() {
        // On page 0 the old cars are removed, so a pull-down replaces the grid contents.
        if (list_auction.size() > 0 && page == 0) {
            list_auction.clear();
            auctionAdapter.notifyDataSetChanged();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            // If the state extra was absent, state is null, and JSONObject.put with a null value
            // leaves this key out of the body.
            jsonObject.put("boolean", state);
            jsonObject.put("page", String.valueOf(page));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons okHttpCommons = new OKHttpCommons(show,this, "http://www.carbid.example/index.php/Api/Index/Index", "1035", jsonObject.toString());
        show=false;
        okHttpCommons.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                // This callback never calls onRefreshComplete; the indicator ends only through
                // FinishRefresh.
                if (common.getResCode().equals("1")) {
                    try {
                        // The data must be an object holding an "Auction" array. Each item needs
                        // all eight keys, or a JSONException ends parsing and keeps the items
                        // already added.
                        JSONObject jsonObject1=new JSONObject(common.getResData());
                        JSONArray jsonArray = jsonObject1.getJSONArray("Auction");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            AssetFragmentBean assetBean = new AssetFragmentBean();
                            assetBean.setCurrent_price(jsonObject2.getString("current_price"));
                            assetBean.setImg(jsonObject2.getString("img"));
                            assetBean.setState(jsonObject2.getString("state"));
                            assetBean.setStatus(jsonObject2.getString("status"));
                            assetBean.setTitle(jsonObject2.getString("title"));
                            assetBean.setDeposit(jsonObject2.getString("deposit"));
                            assetBean.setOffer(jsonObject2.getString("offer"));
                            assetBean.setId(jsonObject2.getString("id"));
                            list_auction.add(assetBean);
                        }
                        // The grid stays visible whenever any cars are loaded. The fallback view
                        // appears only when the list is still empty.
                        if (list_auction.size() > 0) {
                            auctionAdapter.setList_auction(list_auction);
                            auctionAdapter.notifyDataSetChanged();
                            gv_auction.setVisibility(View.VISIBLE);
                            include.setVisibility(View.GONE);
                        } else {
                            gv_auction.setVisibility(View.GONE);
                            include.setVisibility(View.VISIBLE);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Example: if loading page 2 fails, page becomes 1, so the next pull-up asks
                    // for page 2 again. Page 0 stays at 0.
                    if (page > 0) page--;
                    // A toast is shown for every code other than "1".
                    MakeToast.showToast(AuctionCarActivity.this, common.getResMsg());

                }
            }
        });
    }

    /**
     * Enables pulling at both ends and sets the label texts. The later repeated setter calls
     * override the first block's texts.
     */
    private void init() {
        // 设置刷新模式：下拉、上拉
        gv_auction.setMode(PullToRefreshBase.Mode.BOTH);

        // 设置下拉刷新文本
        ILoadingLayout startLabels = gv_auction
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("松开立即刷新...");
        startLabels.setReleaseLabel("正在刷新数据中...");

        // 设置上拉刷新文本
        ILoadingLayout endLabels = gv_auction.getLoadingLayoutProxy(false,
                true);
        endLabels.setPullLabel("上拉可以加载更多...");// 刚下来时，显示的提示
        endLabels.setRefreshingLabel("松开立即加载...");
        endLabels.setReleaseLabel("正在加载数据中...");

        gv_auction.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载更多...");// 刚下来时，显示的提示
        gv_auction.getLoadingLayoutProxy(false, true).setReleaseLabel("松开立即加载...");// 松开时
        gv_auction.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载数据中...");// 刷新时

        gv_auction.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新...");
        gv_auction.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立即刷新...");
        gv_auction.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新数据中..");
        gv_auction.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<GridView> refreshView) {

                // Reset before the fetch, so auctionJson clears the grid first.
                page = 0;
                auctionJson();

                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<GridView> refreshView) {
                // Advanced before the fetch, so the request asks for the next page.
                page++;
                auctionJson();

                new FinishRefresh().execute();
            }
        });
    }

    /**
     * Sleeps 1000 ms in the background, then ends the grid's refresh on the UI thread. This is the
     * only place the indicator is closed.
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
            gv_auction.onRefreshComplete();
        }

    }
}
