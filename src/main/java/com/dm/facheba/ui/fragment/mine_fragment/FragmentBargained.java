/*
 * Lists the user's items fetched with state "3" in a pull-to-refresh list, one page at a time. The
 * fields page, list_from and show are shared by the refresh listener and getJsonData. Pulling down
 * resets page to 0 and reloads; pulling up increments page and appends; a failed load steps page
 * back. The include view replaces the list when page 0 has nothing to show. A FinishRefresh task
 * closes the refresh indicator about one second after each pull, whether or not the response has
 * arrived.
 */
package com.dm.facheba.ui.fragment.mine_fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dm.facheba.R;
import com.dm.facheba.adapter.FromOverAdapter;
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

//成交
public class FragmentBargained extends Fragment{

    private PullToRefreshListView lv_form;
    private List<FromBean> list_from;
    private FromOverAdapter fromOverAdapter;
    /**
     * state "3" is sent with every request; userId is filled in onCreateView.
     */
    private String userId,state="3";
    private View include;
    private int page=0;
    /**
     * This is true only for the first request, because getJsonData sets it to false right after
     * passing it to OKHttpCommons.
     */
    private boolean show=true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        userId = getActivity().getSharedPreferences("USER", Context.MODE_PRIVATE).getString("userId", "");
        View view=inflater.inflate(R.layout.fragment_bargained,container,false);
        initView(view);
        return view;
    }

    /**
     * The refresh listener is attached and the adapter bound before the first load at the end of
     * this method.
     */
    private void initView(View view) {
        list_from=new ArrayList<>();
        lv_form=(PullToRefreshListView)view.findViewById(R.id.lv_form);
        init();
        include=view.findViewById(R.id.include);
        fromOverAdapter =new FromOverAdapter(getActivity());
        fromOverAdapter.setList_from(list_from);
        lv_form.setAdapter(fromOverAdapter);
        getJsonData();
    }

    private void getJsonData() {
        // On page 0 the old rows are cleared before the request goes out, so a pull-down empties
        // the list at once. Later pages keep the old rows, and the callback appends to them.
        if (page==0&&list_from.size()>0) {
            list_from.clear();
            fromOverAdapter.notifyDataSetChanged();
        }
        JSONObject json=new JSONObject();
        try {
            json.put("userId",userId);
            json.put("state",state);
            json.put("page",String.valueOf(page));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons com=new OKHttpCommons(show, getActivity(), "http://api.auction.example/index.php/Api/Index/Index","1043", json.toString());
        show=false;
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common com) {
                if (com.getResCode().equals("1")){
                    try {
                        // A success body is a JSON array of items, each appended in order to
                        // list_from. If a field is missing, JSONException stops the loop, and
                        // items already added stay in the list.
                        JSONArray jsonArray=new JSONArray(com.getResData());
                        for (int i = 0; i <jsonArray.length() ; i++) {
                            FromBean bean=new FromBean();
                            JSONObject object=jsonArray.getJSONObject(i);
                            bean.setId(object.getString("id"));
                            bean.setTitle(object.getString("title"));
                            bean.setImg(object.getString("img"));
                            bean.setCar_name(object.getString("car_name"));
                            bean.setReg_time(object.getString("reg_time"));
                            bean.setRoad_haul(object.getString("road_haul"));
                            bean.setPresell_price(object.getString("presell_price"));
                            bean.setCurrent_price(object.getString("current_price"));
                            bean.setStatus(object.getString("status"));
                            bean.setState(object.getString("state"));
                            bean.setIs_yes(object.getString("is_yes"));
                            bean.setOrder_id(object.getString("order_id"));
                            bean.setDeposit(object.getString("deposit"));
                            list_from.add(bean);
                        }
                        // The size is checked after appending. An empty later page therefore still
                        // leaves the list visible, and only an empty first load shows the include
                        // view.
                        if (list_from.size()>0){
                            fromOverAdapter.setList_from(list_from);
                            fromOverAdapter.notifyDataSetChanged();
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
                    // On failure, page 0 shows the include view. A later page is stepped back so
                    // that the next pull-up asks for the same page again: a failure on page 2
                    // leaves page at 1.
                    if (page==0) {

                        lv_form.setVisibility(View.GONE);
                        include.setVisibility(View.VISIBLE);
                    }
                    if (page>0) page--;
                    // Result code "0" fails silently; any other code except "1" shows the server
                    // message.
                    if (!com.getResCode().equals("0"))
                        MakeToast.showToast(getActivity(),com.getResMsg());
                }
            }
        });
    }


    private void init() {
        // BOTH turns on both pull-down and pull-up on the list.
        lv_form.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置上拉And下拉 的文本描述
        ILoadingLayout startLabels = lv_form
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉可以刷新...");// 下拉刷新
        startLabels.setRefreshingLabel("松开立即刷新...");// 正在刷新
        startLabels.setReleaseLabel("正在刷新数据中...");// 释放刷新
        // 设置上拉And下拉 的文本描述
        ILoadingLayout endLabels = lv_form
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉可以加载更多...");// 上拉刷新
        endLabels.setRefreshingLabel("松开立即加载...");// 正在加载
        endLabels.setReleaseLabel("正在加载数据中...");// 释放刷新
        // These calls go through the same proxies as the ones above and replace the labels just
        // set, so the text that takes effect for each state is the last one given.
        lv_form.getLoadingLayoutProxy(false, true)
                .setPullLabel("上拉可以加载更多...");// 刚下拉时，显示的提示
        lv_form.getLoadingLayoutProxy(false, true)
                .setReleaseLabel("松开立即加载...");// 松开时
        lv_form.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel("正在加载数据中...");// 刷新时
        lv_form.getLoadingLayoutProxy(true, false)
                .setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
        lv_form.getLoadingLayoutProxy(true, false)
                .setReleaseLabel("松开立即刷新...");// 松开时
        lv_form.getLoadingLayoutProxy(true, false)
                .setRefreshingLabel("正在刷新数据中..");// 刷新时
        lv_form.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                page=0;
                // page was reset to 0 just before this call, so getJsonData clears the list and
                // asks for the first page.
                getJsonData();
                new FinishRefresh().execute();
            }

            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // page is incremented before the request, and the failure path in getJsonData
                // undoes this.
                page++;
                getJsonData();
                new FinishRefresh().execute();

            }
        });
    }

    /**
     * Sleeps one second off the main thread, then ends the refresh animation in onPostExecute,
     * which runs on the main thread. If the sleep is interrupted, the wait simply ends early.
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
            lv_form.onRefreshComplete();// 刷新完毕
        }
    }
}
