/*
 * Shows the signed-in user's own posts in a pull-to-refresh list, fetched one page at a time from
 * the server. The user id is read from the "USER" preferences in onCreateView, and initView then
 * wires the list, the empty-state view and the adapter before the first fetch. Pulling down resets
 * the page field to 0 and pulling up increments it, and both go through getJsonData. getJsonData
 * parses each response into SayListBean objects and appends them to sayListBeanList, which the
 * adapter also holds. Both the response callback and a one-second FinishRefresh task end the
 * refresh animation.
 */
package com.dm.facheba.ui.fragment.mine_fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dm.facheba.R;
import com.dm.facheba.adapter.SendMessageAdapter;
import com.dm.facheba.bean.SayListBean;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommons;
import com.dm.facheba.utils.MakeToast;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMyMessage extends Fragment {
    private PullToRefreshListView lv_release;
    private String userId;
    private View include;
    private SendMessageAdapter sendMessageAdapter;
    /**
     * Holds every post shown so far across all loaded pages; the adapter receives this same list,
     * so appending to it and notifying is enough to show new items.
     */
    private ArrayList<SayListBean> sayListBeanList;
    /**
     * Reassigned to a fresh list for every parsed post, so no two beans share one issue list.
     */
    private ArrayList<SayListBean.IssueBean> issueArrayList;
    /**
     * Zero-based page index sent to the server; 0 means a full reload and any higher value means
     * the result is appended.
     */
    private int page = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Missing preferences give an empty userId, which is still sent as is in every request.
        SharedPreferences sp = getActivity().getSharedPreferences("USER", Context.MODE_PRIVATE);
        userId = sp.getString("userId","");
        View view = inflater.inflate(R.layout.fragment_my_message, container, false);
        initView(view);
        return view;
    }
    //      初始化视图
    private void initView(View v) {
        lv_release = (PullToRefreshListView)v.findViewById(R.id.lv_release);
        sayListBeanList = new ArrayList<>();
        include = v.findViewById(R.id.include);
        // Configures refresh modes and the listener before the adapter is attached; the listener
        // only fires on user gestures, so this order is harmless.
        init();
        sendMessageAdapter =new SendMessageAdapter(getActivity());
        // The adapter also gets the list view and empty-state view, so it can switch them itself.
        sendMessageAdapter.setList_praise(sayListBeanList);
        sendMessageAdapter.setLv_release(lv_release);
        sendMessageAdapter.setInclude(include);
        lv_release.setAdapter(sendMessageAdapter);
        // First load always uses page 0, because the field starts at 0.
        getJsonData();
    }

    private void getJsonData() {
        // A page-0 request empties the list before the response arrives, so a reload never
        // duplicates items; the list stays empty until the callback refills it.
        if (sayListBeanList.size() > 0 && page == 0) {
            sayListBeanList.clear();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            // The page is sent as a string, e.g. after two pull-ups the body carries "page":"2".
            json.put("page", String.valueOf(page));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("damai", "json:" + json.toString());
        // The request code string selects the server operation; the response comes back through
        // the listener registered below.
        OKHttpCommons com = new OKHttpCommons(false, getActivity(), "http://www.carforum.example/index.php/Api/Index/Index", "1034", json.toString());
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {

            @Override
            public void loadComplete(Common com) {
                // Only result code "1" is treated as success; every other code goes to the
                // empty-state or toast branch.
                if (com.getResCode().equals("1")) {
                    try {
                        // Any missing key or wrong type throws JSONException, which skips the
                        // remaining items and the visibility and adapter updates. Items already
                        // appended stay in the list.
                        JSONArray jsonArray = new JSONArray(com.getResData());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonSay = jsonArray.getJSONObject(i);
                            SayListBean sayListBean = new SayListBean();
                            sayListBean.setId(jsonSay.getString("id"));
                            sayListBean.setUser_id(jsonSay.getString("user_id"));
                            sayListBean.setUsername(jsonSay.getString("username"));
                            sayListBean.setTitle(jsonSay.getString("title"));
                            sayListBean.setIcon(jsonSay.getString("icon"));
                            sayListBean.setImage(jsonSay.getString("image"));
                            sayListBean.setCom_num(jsonSay.getString("com_num"));
                            sayListBean.setPraise_num(jsonSay.getString("praise_num"));
                            sayListBean.setFlower_num(jsonSay.getString("flower_num"));
                            sayListBean.setSend_status(jsonSay.getInt("send_status"));
                            sayListBean.setAtt_status(jsonSay.getInt("att_status"));
                            sayListBean.setPv(jsonSay.getString("pv"));
                            sayListBean.setBlank(jsonSay.getString("blank"));
                            sayListBean.setCream(jsonSay.getString("cream"));
                            sayListBean.setTop_display(jsonSay.getString("top_display"));
                            sayListBean.setAdd_time(jsonSay.getString("add_time"));
                            issueArrayList = new ArrayList<>();
                            // The nested "issue" value is read as text and parsed again as an
                            // array of img/content pairs.
                            JSONArray imgArray = new JSONArray((jsonSay.getString("issue")));
                            for (int j = 0; j < imgArray.length(); j++) {
                                JSONObject jsonObject = imgArray.getJSONObject(j);
                                SayListBean.IssueBean issueBean = new SayListBean.IssueBean();
                                issueBean.setImg(jsonObject.getString("img"));
                                issueBean.setContent(jsonObject.getString("content"));
                                issueArrayList.add(issueBean);
                            }
                            sayListBean.setIssue(issueArrayList);
                            sayListBeanList.add(sayListBean);
                        }
                        // The count covers all pages loaded so far, so an empty later page alone
                        // never shows the empty view.
                        if(sayListBeanList.size() == 0){
                            include.setVisibility(View.VISIBLE);
                            lv_release.setVisibility(View.GONE);
                        }else{
                            include.setVisibility(View.GONE);
                            lv_release.setVisibility(View.VISIBLE);
                        }

                        // Page callbacks read the page field when the response arrives, not the
                        // value it had when the request was sent.
                        if (page == 0) {
                            sendMessageAdapter.setList_praise(sayListBeanList);
                            sendMessageAdapter.notifyDataSetChanged();
                        } else {
                            sendMessageAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On failure the first page switches to the empty view, while a later page
                    // keeps the list and shows a "no more data for now" toast.
                    if(page == 0){
                        lv_release.setVisibility(View.GONE);
                        include.setVisibility(View.VISIBLE);
                    }else{
                        MakeToast.showToast(getActivity(), "暂时没有更多数据!");
                    }
                }
                // Runs on success and failure alike (the JSON catch included), so the refresh
                // header or footer never stays spinning.
                lv_release.onRefreshComplete();
            }
        });
    }
    //       下拉刷新上拉加载
    private void init() {
        // BOTH enables pull-down (reload) and pull-up (next page).
        lv_release.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = lv_release.getLoadingLayoutProxy(
                true, false);
        startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("松开立即刷新...");// 刷新时
        startLabels.setReleaseLabel("正在刷新数据中...");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = lv_release.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("上拉可以加载更多...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("松开立即加载...");// 刷新时
        endLabels.setReleaseLabel("正在加载数据中...");// 上拉达到一定距离时，显示的提示

        // 上拉刷新
        lv_release.getLoadingLayoutProxy(false, true).setPullLabel(
                "上拉可以加载更多...");
        // These calls reach the same header and footer proxies configured above, and the text set
        // last is what each state displays.
        lv_release.getLoadingLayoutProxy(false, true).setReleaseLabel(
                "松开立即加载...");
        lv_release.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                "正在加载数据中...");

        // 下拉刷新
        lv_release.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新...");
        lv_release.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立即刷新...");
        lv_release.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新数据中..");
        // 设置监听
        lv_release.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reset before fetching so getJsonData clears the list and reloads from the first
                // page.
                page = 0;
                getJsonData();
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, page 0 becomes 1, so the next response is appended after the items
                // already shown.
                page = page + 1;
                getJsonData();
                new FinishRefresh().execute();
            }
        });
    }
    /**
     * Ends the refresh animation after a fixed delay on a background thread, whatever the state of
     * the network request.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // An interrupt only shortens the wait; onPostExecute still runs.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after the one-second sleep; the response callback may already
            // have ended the same refresh.
            lv_release.onRefreshComplete();
        }
    }
}
