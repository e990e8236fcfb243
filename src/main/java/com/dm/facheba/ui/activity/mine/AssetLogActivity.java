/*
 * Shows the signed-in user's fund records as a paged pull-to-refresh list, with a fallback view
 * when nothing is loaded. initView sets up the list and loads page 0. A pull down resets page to 0
 * and a pull up advances it, then getJsonData posts userId and page through OKHttpCommons. Its
 * callback appends the parsed records to list_assetLog, which lives for the whole screen. A failed
 * page load steps page back, so the next pull-up asks for the same page again. FinishRefresh also
 * closes the refresh indicator one second after each pull, whatever the reply.
 */
package com.dm.facheba.ui.activity.mine;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.facheba.R;
import com.dm.facheba.adapter.AssetLogAdapter;
import com.dm.facheba.bean.AssetDetailBean;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommons;
import com.dm.facheba.ui.base.BaseActivity;
import com.dm.facheba.utils.MakeToast;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资金记录界面
 */
public class AssetLogActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_title;
    private PullToRefreshListView lv_asset_log;
    private View include;
    private AssetLogAdapter logAdapter;
    private List<AssetDetailBean> list_assetLog;

    /**
     * Page index sent to the server. Value 0 also makes getJsonData clear the loaded rows before
     * it sends the request.
     */
    private int page = 0;//分页设置
    /**
     * Passed as the first OKHttpCommons argument. It is set to false right after the first
     * request, so only the screen's opening load passes true.
     */
    private boolean show=true;
    private String userId;
    @Override
    public int getLayoutID() {
        // When nothing is stored under USER/userId, this is an empty string, and that value is
        // sent as is.
        userId=getSharedPreferences("USER",MODE_PRIVATE).getString("userId","");
        return R.layout.activity_asset_log;
    }

    @Override
    public void initView() {
        lv_asset_log = (PullToRefreshListView) findViewById(R.id.lv_asset_log);
        // init configures lv_asset_log, so this findViewById call has to come first.
        init();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        include=findViewById(R.id.include);//缺省页面
        tv_title.setText("资金记录");
        // The list must exist before getJsonData runs, because getJsonData reads its size.
        list_assetLog=new ArrayList<>();
        logAdapter=new AssetLogAdapter(this);
        getJsonData();

    }

    @Override
    public void initEvent() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void getData() {

    }
    /**
     * Builds a body such as {"userId":"7","page":"0"} and registers a callback that fills
     * list_assetLog and switches between the list and the fallback view.
     */
    private void getJsonData(){
        //分页需要清空
        if(page==0&&list_assetLog.size()>0){
            // On page 0 the old rows are dropped, so a pull-down replaces the list instead of
            // adding to it.
            list_assetLog.clear();
            logAdapter.notifyDataSetChanged();
        }
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("userId",userId);
            // Page goes out as a string, so page 2 is sent as "2".
            jsonObject.put("page",String.valueOf(page));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons okHttpCommons=new OKHttpCommons(show,this,"http://www.carbid.example/index.php/Api/Index/Index","1016",jsonObject.toString());
        // Cleared after the constructor call, so every later pull passes false.
        show=false;
        okHttpCommons.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                // Stops the indicator as soon as the reply arrives, which can be before
                // FinishRefresh's timed stop.
                lv_asset_log.onRefreshComplete();
                // Only result code "1" is parsed; any other code goes to the else branch.
                if(common.getResCode().equals("1")){
                    try {
                        // The data must be a JSON array, and each element needs all ten keys. A
                        // missing key throws JSONException, which ends the loop and keeps the rows
                        // already added.
                        JSONArray jsonArray=new JSONArray(common.getResData());
                        for (int i = 0; i <jsonArray.length() ; i++) {
                            JSONObject jsonObject1=jsonArray.getJSONObject(i);
                            AssetDetailBean assetDetailBean=new AssetDetailBean();
                            assetDetailBean.setAdd_time(jsonObject1.getString("add_time"));
                            assetDetailBean.setIcon(jsonObject1.getString("icon"));
                            assetDetailBean.setId(jsonObject1.getString("id"));
                            assetDetailBean.setUser_id(jsonObject1.getString("user_id"));
                            assetDetailBean.setInfo(jsonObject1.getString("info"));
                            assetDetailBean.setType(jsonObject1.getString("type"));
                            assetDetailBean.setPrice(jsonObject1.getString("price"));
                            assetDetailBean.setRec_type(jsonObject1.getString("rec_type"));
                            assetDetailBean.setFlower_id(jsonObject1.getString("flower_id"));
                            assetDetailBean.setNumber(jsonObject1.getString("number"));
                            list_assetLog.add(assetDetailBean);
                        }
                        if(list_assetLog.size()>0){
                            logAdapter.setList_assetLog(list_assetLog);
                            // The adapter is attached to the view only on page 0. Later pages go
                            // through setList_assetLog on the adapter that is already attached.
                            if(page==0)
                                lv_asset_log.setAdapter(logAdapter);
                            include.setVisibility(View.GONE);
                            lv_asset_log.setVisibility(View.VISIBLE);
                        }else{
                            include.setVisibility(View.VISIBLE);
                            lv_asset_log.setVisibility(View.GONE);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    // On failure the fallback view replaces the list only for the first page, so
                    // rows loaded earlier stay visible.
                    if(page==0){
                        include.setVisibility(View.VISIBLE);
                        lv_asset_log.setVisibility(View.GONE);
                    }
                    // Example: if page 3 fails, page goes back to 2, so the next pull-up asks for
                    // 3 again.
                    if(page>0) page--;
                    // Code "0" shows no toast; every other non-"1" code shows the server's
                    // message.
                    if(!common.getResCode().equals("0")){
                        MakeToast.showToast(AssetLogActivity.this,common.getResMsg());

                    }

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
     * Enables both pull directions and sets the header and footer labels. The repeated calls
     * further down override the first block, so their texts are the ones finally shown.
     */
    private void init() {
        // 设置刷新模式：下拉、上拉
        lv_asset_log.setMode(PullToRefreshBase.Mode.BOTH);

        // 设置下拉刷新文本
        ILoadingLayout startLabels = lv_asset_log
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("松开立即刷新...");
        startLabels.setReleaseLabel("正在刷新数据中...");

        // 设置上拉刷新文本
        ILoadingLayout endLabels = lv_asset_log.getLoadingLayoutProxy(false,
                true);
        endLabels.setPullLabel("上拉可以加载更多...");// 刚下来时，显示的提示
        endLabels.setRefreshingLabel("松开立即加载...");
        endLabels.setReleaseLabel("正在加载数据中...");

        lv_asset_log.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载更多...");// 刚下来时，显示的提示
        lv_asset_log.getLoadingLayoutProxy(false, true).setReleaseLabel("松开立即加载...");// 松开时
        lv_asset_log.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载数据中...");// 刷新时

        lv_asset_log.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新...");
        lv_asset_log.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立即刷新...");
        lv_asset_log.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新数据中..");
        lv_asset_log.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Reset before the fetch, so getJsonData clears the list and loads the first page.
                page = 0;
                getJsonData();
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Incremented before the fetch, so the request asks for the next page.
                page++;
                getJsonData();
                new FinishRefresh().execute();
            }
        });
    }
    /**
     * Sleeps 1000 ms off the UI thread, then ends the refresh on the UI thread. If the sleep is
     * interrupted, it just ends early.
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
            lv_asset_log.onRefreshComplete();
        }

    }
}
