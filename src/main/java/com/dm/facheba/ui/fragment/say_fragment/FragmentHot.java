/*
 * Shows a pull-to-refresh list of posts of type "1", fetched page by page from a remote API and
 * kept in sayListBeanList, which backs the SayAdapter. onCreateView reads the stored user id,
 * registers with EventBus, builds the views and requests page 0. Pull-down resets to page 0 and
 * pull-up asks for the next page. Each reply is parsed into SayListBean rows that are appended to
 * the shared list, and the adapter is then either given the list (page 0) or told it changed.
 * EventBus subscribers patch counters of single rows in that same list by position, so those rows
 * must already be loaded.
 */
package com.dm.facheba.ui.fragment.say_fragment;

import android.content.Context;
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

public class FragmentHot extends Fragment {

    private PullToRefreshListView lv_list_say;
    private String type = "1"; //1.热门  2.最新
    private String userId;
    private SayAdapter sayAdapter;
    /**
     * Zero-based page index sent to the server; 0 means a fresh first page that replaces the list,
     * and each pull-up adds one before requesting.
     */
    private int page = 0;//页卡
    private View include;
    /**
     * Holds every row loaded so far across pages, in server order; the event handlers index into
     * it by adapter position.
     */
    private ArrayList<SayListBean> sayListBeanList;
    /**
     * Rebuilt for every post while parsing, so each SayListBean gets its own issue list.
     */
    private ArrayList<SayListBean.IssueBean> issueArrayList;
    /**
     * Passed to OKHttpCommons as its first argument: true only for the first request this fragment
     * makes, then false for all later ones.
     */
    private boolean show = true;
    /**
     * Position last reported by the adapter's check listener; the "add" handler increments the
     * view count of this row.
     */
    private int poss;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot, container, false);

        // Falls back to an empty string when no user id is stored, and is sent as-is in every
        // request.
        userId = getActivity().getSharedPreferences("USER", Context.MODE_PRIVATE).getString("userId", "");

        // Registered here and unregistered in onDestroy, so the subscriber methods below only
        // receive events between those two points.
        EventBus.getDefault().register(this);//注册eventBus
        initView(view);
        // The initial load uses page 0, matching the field's default value.
        getSayInfo(0, type, userId);

        return view;
    }

    @Subscriber(tag = "reget")
    public void reget(String message) {
        // Resetting the page makes getSayInfo clear the list and hand the fresh page to the
        // adapter, so a later pull-up continues from page 1.
        page = 0;
        getSayInfo(page, type, userId);
    }

    @Subscriber(tag = "flower")
    public void flower(SayListBean say) {
        // The event carries a row position plus new values; the position must be a valid index
        // into the current list or get throws. Only the flower count and send status are copied
        // onto the existing row object, so set stores that same object back.
        SayListBean sayListBean = sayListBeanList.get(say.getPosition());
        sayListBean.setFlower_num(say.getFlower_num());
        sayListBean.setSend_status(say.getSend_status());
        sayListBeanList.set(say.getPosition(), sayListBean);
        sayAdapter.notifyDataSetChanged();
    }

    @Subscriber(tag = "praise")
    public void praise(SayListBean say) {
        SayListBean sayListBean = sayListBeanList.get(say.getPosition());
        sayListBean.setPraise_num(say.getPraise_num());
        sayListBeanList.set(say.getPosition(), sayListBean);
        sayAdapter.notifyDataSetChanged();
    }

    @Subscriber(tag = "comment")
    public void comment(SayListBean say) {
        SayListBean sayListBean = sayListBeanList.get(say.getPosition());
        sayListBean.setCom_num(say.getCom_num());
        sayListBeanList.set(say.getPosition(), sayListBean);
        sayAdapter.notifyDataSetChanged();
    }

    //增加当前选中文章的浏览量
    @Subscriber(tag = "add")
    public void comment(String message) {

        // pv is kept as a string and parsed here, e.g. "12" becomes 12 and is written back as
        // "13"; a non-numeric pv throws NumberFormatException.
        int pv = Integer.valueOf(sayListBeanList.get(poss).getPv());
        //更新类表pv值
        sayListBeanList.get(poss).setPv(String.valueOf(pv + 1));

        sayAdapter.setData(sayListBeanList);
        sayAdapter.notifyDataSetChanged();
    }

    private void initView(final View view) {

        sayListBeanList = new ArrayList<>();

        lv_list_say = (PullToRefreshListView) view.findViewById(R.id.lv_list_say);

        init();

        include = view.findViewById(R.id.include);

        sayAdapter = new SayAdapter(getActivity());

        // The adapter reports which row was picked, so a later "add" event knows which post to
        // update.
        sayAdapter.setCheckListener(new SayAdapter.CheckListener() {
            @Override
            public void Check(int pos) {

                poss = pos;
            }
        });
        lv_list_say.setAdapter(sayAdapter);

    }

    private void init() {
        // BOTH enables both the pull-down (refresh) and pull-up (load more) callbacks set below.
        lv_list_say.setMode(PullToRefreshBase.Mode.BOTH);

        // The (true, false) proxy addresses the header layout and (false, true) the footer; the
        // repeated setter calls further down run after these, so their values are what ends up
        // shown.
        ILoadingLayout startLabels = lv_list_say
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉可以刷新...");
        startLabels.setRefreshingLabel("松开立即刷新...");
        startLabels.setReleaseLabel("正在刷新数据中...");

        ILoadingLayout endLabels = lv_list_say
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉可以加载更多...");
        endLabels.setRefreshingLabel("松开立即加载...");
        endLabels.setReleaseLabel("正在加载数据中...");

        lv_list_say.getLoadingLayoutProxy(false, true).setPullLabel(
                "上拉可以加载更多...");
        lv_list_say.getLoadingLayoutProxy(false, true).setReleaseLabel(
                "松开立即加载...");
        lv_list_say.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                "正在加载数据中...");

        lv_list_say.getLoadingLayoutProxy(true, false).setPullLabel(
                "下拉可以刷新...");
        lv_list_say.getLoadingLayoutProxy(true, false).setReleaseLabel(
                "松开立即刷新...");
        lv_list_say.getLoadingLayoutProxy(true, false).setRefreshingLabel(
                "正在刷新数据中..");

        lv_list_say
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pull-down starts over from page 0, which clears the list inside
                        // getSayInfo before the request goes out.
                        page = 0;
                        getSayInfo(page, type, userId);
                        // Ends the refresh indicator after about a second, whether or not the
                        // network reply has arrived; the reply callback ends it again.
                        new FinishRefresh().execute();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {

                        // Pull-up advances the page first, so after the initial load the request
                        // asks for page 1 and its rows are appended.
                        page++;
                        getSayInfo(page, type, userId);
                        new FinishRefresh().execute();
                    }
                });

    }

    //获取文章列表
    private void getSayInfo(int pages, String types, String userId) {
        // Only a page-0 request empties the list; later pages keep it so new rows are appended.
        // Clearing happens before sending, so the list is empty while the reply is pending.
        if (pages == 0 && sayListBeanList.size() > 0) {
            sayListBeanList.clear();
        }
        JSONObject json = new JSONObject();
        try {
            // The page number is sent as a string, e.g. page 2 becomes "2".
            json.put("page", "" + pages);
            json.put("type", types);
            json.put("userId", userId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("devlog", "json:" + json.toString());

        OKHttpCommons httpCommons = new OKHttpCommons(show, getActivity(),
                "http://www.carforum.example/index.php/Api/Index/Index", "1003", json.toString());

        // From here on every request, including pull-to-refresh, passes false.
        show = false;
        httpCommons.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {

            @Override
            public void loadComplete(Common common) {
                // Result code "1" means rows were returned; any other code takes the else branch.
                if (common.getResCode().equals("1")) {
                    try {
                        JSONArray jsonArray = new JSONArray(common.getResData());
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
                            // send_status and att_status are read as ints, the rest as strings; a
                            // missing key throws JSONException and stops parsing of the remaining
                            // items.
                            sayListBean.setSend_status(jsonSay.getInt("send_status"));
                            sayListBean.setAtt_status(jsonSay.getInt("att_status"));
                            sayListBean.setPv(jsonSay.getString("pv"));
                            sayListBean.setBlank(jsonSay.getString("blank"));
                            sayListBean.setCream(jsonSay.getString("cream"));
                            sayListBean.setTop_display(jsonSay.getString("top_display"));
                            sayListBean.setAdd_time(jsonSay.getString("add_time"));

                            issueArrayList = new ArrayList<>();

                            // The issue field is read as a string and parsed again as a JSON array
                            // of img/content objects.
                            JSONArray jsonArray1 = new JSONArray(jsonSay.getString("issue"));

                            for (int k = 0; k < jsonArray1.length(); k++) {
                                JSONObject jsonObject = jsonArray1.getJSONObject(k);
                                SayListBean.IssueBean issueBean = new SayListBean.IssueBean();
                                issueBean.setImg(jsonObject.getString("img"));
                                issueBean.setContent(jsonObject.getString("content"));

                                issueArrayList.add(issueBean);

                            }

                            sayListBean.setIssue(issueArrayList);

                            sayListBeanList.add(sayListBean);
                        }
                        // Tests the whole accumulated list, so an empty later page still shows the
                        // list when earlier pages had rows.
                        if (sayListBeanList.size() == 0) {
                            include.setVisibility(View.VISIBLE);
                            lv_list_say.setVisibility(View.GONE);
                        } else {
                            include.setVisibility(View.GONE);
                            lv_list_say.setVisibility(View.VISIBLE);
                        }
                        // Page 0 hands the rebuilt list to the adapter; later pages only need a
                        // change notification.
                        if (pages == 0) {
                            sayAdapter.setData(sayListBeanList);
                        } else {
                            sayAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        // On a parse error, rows added before the failing item stay in the list,
                        // but the visibility and adapter updates above are skipped.
                        e.printStackTrace();
                    }

                } else {
                    // A failed page-0 request shows the empty view; on later pages the rows
                    // already loaded stay visible.
                    if (pages == 0) {
                        lv_list_say.setVisibility(View.GONE);
                        include.setVisibility(View.VISIBLE);
                    }

                    // Code "0" fails silently; any other non-success code shows the server message
                    // as a toast.
                    if (!common.getResCode().equals("0")) {
                        MakeToast.showToast(getActivity(), common.getResMsg());
                    }
                }
                // Runs after every reply, whether success, failure or parse error, so the pull
                // indicator is always dismissed.
                lv_list_say.onRefreshComplete();
            }
        });
    }

    /**
     * Waits a second off the main thread, then ends the refresh animation in onPostExecute, which
     * runs on the main thread.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // An interruption only shortens the wait; onPostExecute still runs.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            lv_list_say.onRefreshComplete();
        }
    }

    @Override
    public void onDestroy() {
        // Balances the register call in onCreateView, so no events reach this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);//反注册
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
