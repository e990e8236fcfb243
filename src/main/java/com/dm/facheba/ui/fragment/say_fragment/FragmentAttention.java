/*
 * Shows the "关注" (attention) post feed as a pull-to-refresh list, loaded page by page with a fixed
 * request type and the stored user id. onCreateView registers the fragment with EventBus, builds
 * the views and loads page 0. getSayInfo clears the list on page 0, parses the response into
 * SayListBean objects and appends them to sayListBeanList. EventBus handlers tagged "reget",
 * "flower", "praise", "comment" and "add" reload the feed or patch single items in place. The
 * patches locate items by index: either the position carried in the event bean, or the index the
 * adapter last reported into poss.
 */
package com.dm.facheba.ui.fragment.say_fragment;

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
import com.dm.facheba.adapter.SayAdapter;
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
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 关注
 */
public class FragmentAttention extends Fragment {

    private PullToRefreshListView lv_list_say;
    /**
     * Fixed type value sent with every request from this fragment.
     */
    private String type = "3";
    private ArrayList<SayListBean> sayListBeanList;
    private ArrayList<SayListBean.IssueBean> issueArrayList;
    private int page = 0;
    private SayAdapter sayAdapter;
    private String userId;
    private View include;
    /**
     * Passed as the first OKHttpCommons argument, so only the first request of this fragment's
     * life gets true.
     */
    private boolean show = true;
    /**
     * Index of the item the adapter last reported through CheckListener; the "add" handler updates
     * this item. It stays 0 until a report arrives.
     */
    private int poss;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attention, container, false);
        //获取个人信息
        SharedPreferences sp = getActivity().getSharedPreferences("USER", Context.MODE_PRIVATE);
        userId = sp.getString("userId", "");
        // Registered here and unregistered in onDestroy, so the tagged handlers below can run only
        // between those two calls.
        EventBus.getDefault().register(this);
        initView(view);
        // The first load passes page 0 directly; the page field also starts at 0.
        getSayInfo(0, type, userId);

        return view;
    }

    /**
     * 监听重新获取数据
     * @param message
     */
    @Subscriber(tag = "reget")
    public void reget(String message) {
        // Resetting the field keeps a later pull-up continuing from page 1 after this reload.
        page = 0;
        getSayInfo(page, type, userId);
    }

    /**
     * 监听赠送花朵
     * @param sayListBean
     */
    @Subscriber(tag = "flower")
    public void flower(SayListBean sayListBean) {
        // The event's position must be a valid index in the current list, otherwise get throws;
        // after a page-0 reload it refers to the new list.
        SayListBean bean = sayListBeanList.get(sayListBean.getPosition());
        bean.setFlower_num(sayListBean.getFlower_num());
        bean.setSend_status(sayListBean.getSend_status());
        // bean is the object already stored at that index, so set puts the same reference back.
        sayListBeanList.set(sayListBean.getPosition(), bean);
        sayAdapter.notifyDataSetChanged();
    }

    /**
     * 监听是否点赞
     *
     * @param sayListBean
     */
    @Subscriber(tag = "praise")
    public void praise(SayListBean sayListBean) {
        // Only the praise count is copied; other fields of the stored item are left unchanged.
        SayListBean bean = sayListBeanList.get(sayListBean.getPosition());
        Log.i("damai", "praise: " + sayListBean.getPraise_num());
        bean.setPraise_num(sayListBean.getPraise_num());
        sayListBeanList.set(sayListBean.getPosition(), bean);
        sayAdapter.notifyDataSetChanged();
    }

    /**
     * 监听是否评论
     *
     * @param sayListBean
     */
    @Subscriber(tag = "comment")
    public void comment(SayListBean sayListBean) {
        SayListBean bean = sayListBeanList.get(sayListBean.getPosition());
        bean.setCom_num(sayListBean.getCom_num());
        sayListBeanList.set(sayListBean.getPosition(), bean);
        sayAdapter.notifyDataSetChanged();
    }

    /**
     * 监听帖子点击人数
     *
     * @param message
     */
    @Subscriber(tag = "add")
    public void comment(String message) {
        // pv must hold a decimal integer or Integer.valueOf throws NumberFormatException; e.g.
        // "12" becomes "13".
        int p = Integer.valueOf(sayListBeanList.get(poss).getPv());
        sayListBeanList.get(poss).setPv(String.valueOf(p + 1));
        // The adapter is handed the same list again before notifying.
        sayAdapter.setData(sayListBeanList);
        sayAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化控件
     *
     * @param view
     */
    private void initView(View view) {
        sayListBeanList = new ArrayList<>();
        lv_list_say = (PullToRefreshListView) view.findViewById(R.id.lv_list_say);
        init();
        include = view.findViewById(R.id.include);
        sayAdapter = new SayAdapter(getActivity());
        lv_list_say.setAdapter(sayAdapter);
        // Stores each position the adapter reports, so the next "add" event bumps the view count
        // of that item.
        sayAdapter.setCheckListener(new SayAdapter.CheckListener() {
            @Override
            public void Check(int pos) {
                poss = pos;
            }
        });
    }

    /**
     * 设置刷新模式
     */
    private void init() {
        // BOTH enables pull-down (reload page 0) and pull-up (next page).
        lv_list_say.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = lv_list_say.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("松开立即刷新...");// 刷新时
        startLabels.setReleaseLabel("正在刷新数据中...");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = lv_list_say.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉可以加载更多...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("松开立即加载...");// 刷新时
        endLabels.setReleaseLabel("正在加载数据中...");// 上拉达到一定距离时，显示的提示

        // 上拉刷新
        lv_list_say.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载更多...");
        // These calls reach the same footer and header proxies configured above, and the text set
        // last is what each state displays.
        lv_list_say.getLoadingLayoutProxy(false, true).setReleaseLabel("松开立即加载...");
        lv_list_say.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载数据中...");

        // 下拉刷新
        lv_list_say.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新...");
        lv_list_say.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立即刷新...");
        lv_list_say.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新数据中..");
        // 设置监听
        lv_list_say.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 0;
                // The current page field is passed as an argument; getSayInfo's parameter shadows
                // the field, and its callback reads the parameter.
                getSayInfo(page, type, userId);
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, page 2 becomes 3; the callback for that request appends its results
                // after the items already shown.
                page = page + 1;
                getSayInfo(page, type, userId);
                new FinishRefresh().execute();
            }
        });
    }


    /**
     * 获取数据
     *
     * @param page   页数
     * @param type   请求类型
     * @param userId 用户Id
     */
    private void getSayInfo(int page, String type, String userId) {
        // Clearing happens before the request, so a page-0 reload never duplicates items; the list
        // stays empty until the response is handled.
        if (sayListBeanList.size() > 0 && page == 0) {
            sayListBeanList.clear();
        }
        JSONObject json = new JSONObject();
        try {
            // The page is sent as text, e.g. 3 becomes "3".
            json.put("page", page + "");
            json.put("type", type);
            json.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("damai", "json:" + json.toString());
        // The request code string selects the server operation; the response arrives in the
        // listener registered below.
        OKHttpCommons com = new OKHttpCommons(show, getActivity(), "http://www.carforum.example/index.php/Api/Index/Index", "1003", json.toString());
        // Cleared right after the first request, so every later reload, pull or event-driven fetch
        // passes false.
        show = false;
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common com) {
                // Only "1" counts as success; any other code takes the else branch.
                if (com.getResCode().equals("1")) {
                    try {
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
                            // The nested "issue" value is read as text and parsed again into
                            // img/content pairs; a missing key throws and stops parsing the rest
                            // of the page.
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
                        if (sayListBeanList.size() == 0) {
                            include.setVisibility(View.VISIBLE);
                            lv_list_say.setVisibility(View.GONE);
                        } else {
                            include.setVisibility(View.GONE);
                            lv_list_say.setVisibility(View.VISIBLE);
                        }
                        // Uses the page captured as the method argument, so a page field changed
                        // while the request was in flight does not affect this choice.
                        if (page == 0) {
                            sayAdapter.setData(sayListBeanList);
                        } else {
                            sayAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // A failed first page shows the empty view; a failed later page leaves the
                    // loaded list visible.
                    if (page == 0) {
                        lv_list_say.setVisibility(View.GONE);
                        include.setVisibility(View.VISIBLE);
                    }
                    // Code "0" fails silently, and any other non-success code shows the server's
                    // message.
                    if (!com.getResCode().equals("0")) {
                        MakeToast.showToast(getActivity(), com.getResMsg());
                    }
                }
                // Runs on success and failure alike (the JSON catch included), so the header or
                // footer stops spinning.
                lv_list_say.onRefreshComplete();
            }
        });
    }

    @Override
    public void onDestroy() {
        //注销订阅
        EventBus.getDefault().unregister(this);
        // The unregister comes before super.onDestroy, so no tagged event reaches the fragment
        // while it is being torn down.
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Adds no behaviour; the list is only reloaded by pulls and the "reget" event.
        super.onResume();
    }

    /**
     * Ends the refresh animation after a fixed one-second delay, whatever the state of the network
     * request.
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
            // Runs on the UI thread after the sleep; the response callback may already have ended
            // the same refresh.
            lv_list_say.onRefreshComplete();
        }
    }
}
