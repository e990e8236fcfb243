/*
 * Lists the stored user's entries for state "1" in a pull-to-refresh list that pages in both
 * directions. onCreateView reads the user id and inflates the layout; initView creates the adapter
 * over list_from, also handing it the list view and the placeholder, then loads page 0. Every load
 * goes through getJsonData, which resets the list for page 0, posts userId, state and page, and
 * appends parsed rows when the response arrives. Pulls change page before loading and start
 * FinishRefresh, which ends the pull animation after a fixed second.
 */
package com.dm.facheba.ui.fragment.mine_fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dm.facheba.R;
import com.dm.facheba.adapter.FromAffirmAdapter;
import com.dm.facheba.bean.FromBean;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommons;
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
 * 功能说明：待确定竞价
 */

public class FragmentConfirm extends Fragment {
    /**
     * Sent as the "state" field of every request this fragment makes; it never changes.
     */
    private String state = "1";//1待确定竞价，2竞价中，3竞价危机，4竞价完成
    private PullToRefreshListView lv_form;
    private View include;
    /**
     * Shared with fromAffirmAdapter as one list: cleared when page 0 is loaded, appended to by
     * every successful response.
     */
    private List<FromBean> list_from;
    private String userId;
    /**
     * Zero-based page last requested; 0 on creation and after a pull-down, one higher after each
     * pull-up, one lower again after a failed later page.
     */
    private int page = 0;
    private FromAffirmAdapter fromAffirmAdapter;
    /**
     * True only for the first request built by this instance; getJsonData passes it on and then
     * sets it false, so every later load passes false.
     */
    private boolean show=true;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SharedPreferences sp =getActivity(). getSharedPreferences("USER", Context.MODE_PRIVATE);
        // An absent "userId" yields the empty string, which is still sent.
        userId=sp.getString("userId","");
        View view = inflater.inflate(R.layout.fragment_bargained, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        list_from=new ArrayList<>();
        lv_form = (PullToRefreshListView) view.findViewById(R.id.lv_form);
        init();
        include=view.findViewById(R.id.include);

        fromAffirmAdapter = new FromAffirmAdapter(getActivity());
        fromAffirmAdapter.setList_from(list_from);
        // The adapter also receives lv_form and the include placeholder, so code inside it can
        // reach both views.
        fromAffirmAdapter.setLv_release(lv_form);
        fromAffirmAdapter.setInclude(include);
        lv_form.setAdapter(fromAffirmAdapter);
        getJsonData();
    }

    private void getJsonData() {
        // A page-0 load starts over: old rows are removed and the adapter notified before the new
        // request goes out, while later pages append to what is there.
        if(page==0){
            if(list_from.size()>0){
                list_from.clear();
                fromAffirmAdapter.notifyDataSetChanged();
            }
        }
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("userId",userId);
            jsonObject.put("state",state);
            jsonObject.put("page",String.valueOf(page));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // show is read here before being cleared on the next line, which is why the first call
        // gets true and the rest false.
        OKHttpCommons loader=new OKHttpCommons(show,getActivity(), "http://www.autotrade.example/index.php/Api/Index/Index","1043",jsonObject.toString());
        show=false;
        loader.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common data) {
                if(data.getResCode().equals("1")){
                    try {
                        // One FromBean per array element; a missing field makes getString throw,
                        // leaving the remaining elements unparsed and the views unchanged.
                        JSONArray jsonArray=new JSONArray(data.getResData());
                        for(int i=0;i<jsonArray.length();i++){
                            FromBean fromBean=new FromBean();
                            JSONObject object=jsonArray.getJSONObject(i);
                            fromBean.setId(object.getString("id"));
                            fromBean.setTitle(object.getString("title"));
                            fromBean.setImg(object.getString("img"));
                            fromBean.setCar_name(object.getString("car_name"));
                            fromBean.setReg_time(object.getString("reg_time"));
                            fromBean.setRoad_haul(object.getString("road_haul"));
                            fromBean.setPresell_price(object.getString("presell_price"));
                            fromBean.setCurrent_price(object.getString("current_price"));
                            fromBean.setStatus(object.getString("status"));
                            fromBean.setState(object.getString("state"));
                            fromBean.setIs_yes(object.getString("is_yes"));
                            fromBean.setOrder_id(object.getString("order_id"));
                            fromBean.setDeposit(object.getString("deposit"));
                            list_from.add(fromBean);
                        }
                        // The check covers all pages loaded so far, so an empty later page leaves
                        // the list showing, and only an empty result overall shows include.
                        if (list_from.size()>0){
                            fromAffirmAdapter.setList_from(list_from);
                            fromAffirmAdapter.notifyDataSetChanged();
                            lv_form.setVisibility(View.VISIBLE);
                            include.setVisibility(View.GONE);
                        }else {
                            lv_form.setVisibility(View.GONE);
                            include.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    // Failure on the first page leaves no rows, so the placeholder is shown
                    // instead of the list.
                    if(page==0){
                        lv_form.setVisibility(View.GONE);
                        include.setVisibility(View.VISIBLE);
                    }
                    // Reverses the pull-up increment so a retry asks for the same page: page 1
                    // pulled to 2 fails, returns to 1, and the next pull-up requests 2 again.
                    if(page>0) page--;
                    // Result code "0" gives no message; other failing codes show the server's
                    // text.
                    if(!data.getResCode().equals("0")){
                        MakeToast.showToast(getActivity(),data.getResMsg());
                    }
                }
            }
        });
    }

    private void init(){
        // BOTH allows pulling down to reload page 0 and pulling up to load the next page.
        lv_form.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = lv_form
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉可以刷新...");
        startLabels.setRefreshingLabel("松开立即刷新...");
        startLabels.setReleaseLabel("正在刷新数据中...");
        ILoadingLayout endLabels = lv_form
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉可以加载更多...");//刚上拉时，显示的提示
        endLabels.setRefreshingLabel("松开立即加载...");//刷新时
        endLabels.setReleaseLabel("正在加载数据中...");//上拉达到一定距离时，显示的提示

        // Run after the startLabels and endLabels block on the same layouts, so these texts
        // replace the earlier ones and are what the user sees.
        lv_form.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载更多...");
        lv_form.getLoadingLayoutProxy(false, true).setReleaseLabel("松开立即加载...");
        lv_form.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载数据中...");
        lv_form.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新...");
        lv_form.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立即刷新...");
        lv_form.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新数据中..");

        lv_form.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page=0;
                getJsonData();
                // Closing the indicator is left to the timed task, so it stops spinning about one
                // second after the pull even if the response comes later.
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
     * Waits one second off the UI thread, then onRefreshComplete runs in onPostExecute on the UI
     * thread; an interrupt just ends the wait sooner.
     */
    private class FinishRefresh extends AsyncTask<Void,Void,Void>{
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
            lv_form.onRefreshComplete();
        }
    }
}
