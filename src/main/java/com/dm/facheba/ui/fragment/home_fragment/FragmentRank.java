/*
 * Shows a paged leaderboard in a pull-to-refresh list that the user can switch among four boards
 * (sales, flowers received, flowers sent, cars bought) from a popup picker. Each board has its own
 * loader, which passes the page and stored user id to an HTTP helper with a board-specific request
 * code. The loader parses the reply into RankBean rows in the shared rankBeanList and, when a user
 * id is stored, appends that user's own ranking entry after the rows. The trimmed text of tv_sales
 * decides which loader a pull calls, so it must always hold one of the four board labels. Page 0
 * clears the list and hands it to the adapter, while later pages append and only notify. A
 * FinishRefresh task ends every pull about a second later, whether or not a response arrived.
 */
package com.dm.facheba.ui.fragment.home_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dm.facheba.R;
import com.dm.facheba.adapter.RankAdapter;
import com.dm.facheba.bean.RankBean;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommon;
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

/**
 *  排行榜：銷量、鮮花、送花、購入
 */

public class FragmentRank extends Fragment implements View.OnClickListener {

    /**
     * Found under the id lv_footprint; it is hidden and include is shown instead whenever the
     * whole list ends up empty.
     */
    private PullToRefreshListView lv_rank;
    private TextView tv_sales;
    private RelativeLayout rl_sales;
    /**
     * The logged-in user's own ranking entry, rebuilt by each successful response while a user id
     * is stored. The pull-up handler recognises it at the list's tail by reference identity, so
     * the exact object added must stay in this field.
     */
    private RankBean user_bean;
    /**
     * Empty-state view, shown in place of lv_rank when there are no rows or page 0 fails.
     */
    private View include;
    /**
     * Read from the "USER" preferences and sent with every request; an empty string means no user
     * is stored. Each successful response handler re-reads it, so later requests and the pull-up
     * check see the latest value.
     */
    private String userId;
    /**
     * Next page to request: 0 after a pull-down or board switch, then incremented on each pull-up.
     */
    private int page = 0;
    private boolean show = true;
    /**
     * Rows for whichever board is active, shared by all four loaders and the pull-up handler; page
     * 0 passes it to the adapter through setData, and later pages grow it in place.
     */
    private ArrayList<RankBean> rankBeanList;
    /**
     * Replaced by a new adapter with the board's type number each time a board is picked in the
     * popup.
     */
    private RankAdapter rankAdapter;
    private SharedPreferences preferences;


    /**
     * Reads the stored user id, builds the views and loads page 0 of the sales board. initView
     * must run before getSales, because getSales clears and fills rankBeanList and uses
     * rankAdapter.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank, container, false);
        // Kept in a field so each response handler can re-read userId when its reply arrives.
        preferences = getActivity().getSharedPreferences("USER", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", "");
        Log.i("FragmentRank", "onCreateView: " + userId);
        initView(view);
        // Sales is the board loaded first. Pulls route by the text of tv_sales, so the text the
        // layout gives it at start decides which board a pull reloads.
        getSales(0);
        initEvent();
        return view;
    }

    /**
     * Creates the list before any loader can touch it; init() configures lv_rank, so it has to
     * come after the view lookup.
     */
    private void initView(View view){
        rankBeanList = new ArrayList<>();
        rl_sales = (RelativeLayout) view.findViewById(R.id.rl_sales);
        tv_sales = (TextView) view.findViewById(R.id.tv_sales);
        lv_rank = (PullToRefreshListView) view.findViewById(R.id.lv_footprint);
        init();
        include = view.findViewById(R.id.include);
        // Type 1 is the same number the popup uses for the sales board, so the first adapter
        // matches the first board loaded.
        rankAdapter = new RankAdapter(getActivity(), 1);
        lv_rank.setAdapter(rankAdapter);
        // An empty placeholder until a successful response builds the real entry.
        user_bean = new RankBean();
    }

    private void initEvent(){
        rl_sales.setOnClickListener(this);
    }

    /**
     * Only rl_sales registers this listener, and it opens the board picker.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_sales://銷量榜單
                popupWindowSales();
                break;
        }
    }

    //刷新
    private void init() {
        // BOTH enables pull-down, which reloads page 0, and pull-up, which fetches the next page.
        lv_rank.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置刷新时的显示标签
        ILoadingLayout startLabels = lv_rank.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("松开立即刷新...");// 下拉刷新时，显示的标签
        startLabels.setReleaseLabel("正在刷新数据中...");// 刚放开时，显示的提示

        // 设置加载时的显示标签
        ILoadingLayout endLabels = lv_rank.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉可以加载更多...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("松开立即加载...");// 加载时，显示的标签
        endLabels.setReleaseLabel("正在加载数据中...");// 刚放开时，显示的提示

        // These six calls run after the labelled setup above and set the same six labels again.
        // Wherever their texts differ from the ones above, these are the texts that stay.
        lv_rank.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载更多...");
        lv_rank.getLoadingLayoutProxy(false, true).setReleaseLabel("松开立即加载...");
        lv_rank.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载数据中...");
        lv_rank.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新...");
        lv_rank.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立即刷新...");
        lv_rank.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新数据中..");

        // OnRefreshListener2 gives a separate callback for each pull direction.
        lv_rank.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resets the page, then picks the loader by matching the trimmed tv_sales text. If
                // the text matches none of the four labels, no request starts and only
                // FinishRefresh ends the pull.
                page = 0;
                if (tv_sales.getText().toString().trim().equals("销量榜")){//按銷售排列
                    // Called with 0, each loader clears rankBeanList first, which also drops the
                    // user entry appended on the last load.
                    getSales(page);
                }else if (tv_sales.getText().toString().trim().equals("鲜花榜")){//按花的數量排列
                    getFlower(page);
                }else if (tv_sales.getText().toString().trim().equals("购入榜")){//按購入車排行
                    getBuyCar(page);
                }else if (tv_sales.getText().toString().trim().equals("送花榜")){//按送花排行
                    sendFlower(page);
                }
                // Stops the spinner about one second later even if no response has come yet. The
                // response handlers also call onRefreshComplete, so it can run twice for one pull.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request, so the first pull-up after a reload asks for
                // page 1. For example, the ninth pull-up requests page 9; the tenth makes page 10
                // and starts nothing.
                page++;
                // Only pages 1 to 9 are ever requested. Beyond that, page keeps counting up but no
                // request is started; FinishRefresh still ends the pull.
                if (page < 10){
                    // 去掉末尾附加的当前用户排名，只有登录时才会附加
                    if (!TextUtils.isEmpty(userId) && rankBeanList.size() > 0 && rankBeanList.get(rankBeanList.size() - 1) == user_bean) {
                        // Every successful load that finds rows appends the stored user's own
                        // entry at the end of rankBeanList. It has to come off before the next
                        // page is added, or it would end up in the middle of the list; a load that
                        // failed appended none, so then nothing comes off. The check reads the
                        // userId field, which each response handler refreshes from preferences.
                        rankBeanList.remove(rankBeanList.size() - 1);
                        // Updates the list at once so the removed row is gone before the next page
                        // arrives.
                        rankAdapter.notifyDataSetChanged();
                    }
                    if (tv_sales.getText().toString().trim().equals("销量榜")){//按銷售排列
                        getSales(page);
                    }else if (tv_sales.getText().toString().trim().equals("鲜花榜")){//按花的數量排列
                        getFlower(page);
                    }else if (tv_sales.getText().toString().trim().equals("购入榜")){//按購入車排行
                        getBuyCar(page);
                    }else if (tv_sales.getText().toString().trim().equals("送花榜")){//按送花排行
                        sendFlower(page);
                    }
                }
                new FinishRefresh().execute();
            }
        });
    }

    /**
     * 銷量榜
     * @param page
     */
    private void getSales(final int page){
        // Sales board loader. Page 0 empties the shared list first, so rows from an earlier board
        // or earlier pages are not mixed in; later pages keep what is there and append to it.
        if (page == 0) {
            if (rankBeanList.size() > 0) {
                rankBeanList.clear();
                rankAdapter.notifyDataSetChanged();
            }
        }
        // The page goes into the body as a string. userId is the field's value at send time, which
        // is empty when no user is stored.
        JSONObject json = new JSONObject();
        try {
            json.put("page", "" + page);//页数
            json.put("userId", userId);//用户iD
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("damai", "json:" + json.toString());
        // The sales board uses OKHttpCommons with a leading false argument, while the other three
        // boards use OKHttpCommon. All four boards share the same endpoint and differ in the
        // request code.
        OKHttpCommons com = new OKHttpCommons(false,getActivity(), "http://www.app.example/index.php/Api/Index/Index", "1031", json.toString());
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common com) {
                // Only result code "1" is parsed; every other code takes the failure branch below.
                if (com.getResCode().equals("1")){
                    try {
                        JSONObject object = new JSONObject(com.getResData());
                        //如果用户存在，取该用户的排名
                        userId = preferences.getString("userId", "");
                        if (!TextUtils.isEmpty(userId)){//如果用户有存在的话
                            user_bean = new RankBean();
                            // The user's entry comes from the "sale" object and the rows from the
                            // "sales" array, both with the same five keys. A missing key throws
                            // JSONException, which skips the rest of this block, including
                            // onRefreshComplete, so only FinishRefresh then ends the pull.
                            user_bean.setId(object.getJSONObject("sale").getString("id"));
                            user_bean.setUsername(object.getJSONObject("sale").getString("username"));
                            user_bean.setIcon(object.getJSONObject("sale").getString("icon"));
                            user_bean.setSales(object.getJSONObject("sale").getString("sales"));
                            user_bean.setOrder(object.getJSONObject("sale").getString("order"));
                        }
                        // Rows are appended after whatever the list already holds: it was cleared
                        // for page 0, and for later pages the user entry was already removed by
                        // the pull-up handler.
                        JSONArray jsonArray = object.getJSONArray("sales");//排名
                        for (int i = 0; i < jsonArray.length(); i++){
                            JSONObject jsonHome = jsonArray.getJSONObject(i);
                            RankBean rankBean = new RankBean();
                            rankBean.setId(jsonHome.getString("id"));
                            rankBean.setIcon(jsonHome.getString("icon"));
                            rankBean.setUsername(jsonHome.getString("username"));
                            rankBean.setSales(jsonHome.getString("sales"));
                            rankBean.setOrder(jsonHome.getString("order"));
                            rankBeanList.add(rankBean);
                        }
                        // The check counts the whole list, not only this page. For example, if
                        // page 0 gave 10 rows and page 3 returns an empty array, the size is still
                        // 10, so the list stays visible and the user entry is appended again at
                        // the end.
                        if (rankBeanList.size() == 0){
                            include.setVisibility(View.VISIBLE);
                            lv_rank.setVisibility(View.GONE);
                        }else {
                            if (!TextUtils.isEmpty(userId)){
                                // The same object held in user_bean is added, which is what lets
                                // the pull-up handler's == check find and remove it.
                                rankBeanList.add(user_bean);
                            }
                            include.setVisibility(View.GONE);
                            lv_rank.setVisibility(View.VISIBLE);
                        }
                        // setData hands the list over on page 0. On later pages the list has grown
                        // in place, so a notify is enough.
                        if (page == 0) {
                            rankAdapter.setData(rankBeanList);
                        } else {
                            rankAdapter.notifyDataSetChanged();
                        }
                        lv_rank.onRefreshComplete();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    // A failed page 0 shows the empty view. A failed later page leaves the rows
                    // already shown in place.
                    if (page == 0) {
                        lv_rank.setVisibility(View.GONE);
                        include.setVisibility(View.VISIBLE);
                    }
                    // Code "0" fails silently, and any other code shows the server's message. Of
                    // the four loaders, only the sales board shows this toast.
                    if (!com.getResCode().equals("0")) {
                        MakeToast.showToast(getActivity(), com.getResMsg());
                    }
                    lv_rank.onRefreshComplete();
                }
            }
        });
    }


    /**
     * 鮮花榜  收到多少（花的數量排行）
     * @param page
     */
    private void getFlower(final int page){
        // Flowers-received board loader, with the same flow as getSales. Page 0 clears the shared
        // list before requesting.
        if (page == 0) {
            if (rankBeanList.size() > 0) {
                rankBeanList.clear();
                rankAdapter.notifyDataSetChanged();
            }
        }

        JSONObject json = new JSONObject();
        try {
            json.put("page", "" + page);//页数
            json.put("userId", userId);//用户iD
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("damai", "json:" + json.toString());
        // Goes through OKHttpCommon with this board's own request code.
        OKHttpCommon common = new OKHttpCommon(getActivity(), "http://www.app.example/index.php/Api/Index/Index", "1030", json.toString());
        common.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common com) {
                if (com.getResCode().equals("1")){
                    try {
                        JSONObject object = new JSONObject(com.getResData());
                        //如果用户名字存在
                        userId = preferences.getString("userId", "");
                        if (!TextUtils.isEmpty(userId)){
                            user_bean = new RankBean();
                            // The user's entry comes from the "tice" object, and its "received"
                            // count is stored in the same sales field the other boards use for
                            // their counts.
                            user_bean.setId(object.getJSONObject("tice").getString("id"));
                            user_bean.setUsername(object.getJSONObject("tice").getString("username"));
                            user_bean.setIcon(object.getJSONObject("tice").getString("icon"));
                            user_bean.setSales(object.getJSONObject("tice").getString("received"));
                            user_bean.setOrder(object.getJSONObject("tice").getString("order"));
                        }
                        // Rows come from the "notice" array, using the same "received" key as the
                        // user's entry.
                        JSONArray array = object.getJSONArray("notice");//排名
                        for (int i = 0; i < array.length(); i++){
                            JSONObject jsonHome = array.getJSONObject(i);
                            RankBean rankBean = new RankBean();
                            rankBean.setId(jsonHome.getString("id"));
                            rankBean.setIcon(jsonHome.getString("icon"));
                            rankBean.setUsername(jsonHome.getString("username"));
                            rankBean.setSales(jsonHome.getString("received"));
                            rankBean.setOrder(jsonHome.getString("order"));
                            rankBeanList.add(rankBean);
                        }
                        // The count covers the whole list, so an empty later page still appends
                        // the user entry again after the earlier rows.
                        if (rankBeanList.size() == 0){
                            include.setVisibility(View.VISIBLE);
                            lv_rank.setVisibility(View.GONE);
                        }else {
                            //該用戶的位置排名
                            if (!TextUtils.isEmpty(userId)){
                                rankBeanList.add(user_bean);
                            }
                            include.setVisibility(View.GONE);
                            lv_rank.setVisibility(View.VISIBLE);
                        }
                        // Page 0 passes the list to the adapter; later pages only notify.
                        if (page == 0) {
                            rankAdapter.setData(rankBeanList);
                        } else {
                            rankAdapter.notifyDataSetChanged();
                        }
                        lv_rank.onRefreshComplete();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    // A failure shows no message here; on page 0 it only switches to the empty
                    // view.
                    if (page == 0) {
                        lv_rank.setVisibility(View.GONE);
                        include.setVisibility(View.VISIBLE);
                    }
                    lv_rank.onRefreshComplete();
                }
            }
        });
    }

    /**
     * 送花排行
     * @param page
     */
    private void sendFlower(final int page){
        // Flowers-sent board loader, with the same flow as getSales. Page 0 clears the shared list
        // first.
        if (page == 0) {
            if (rankBeanList.size() > 0) {
                rankBeanList.clear();
                rankAdapter.notifyDataSetChanged();
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("page", "" + page);//页数
            json.put("userId", userId);//用户iD
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("damai", "json:" + json.toString());
        // Goes through OKHttpCommon with this board's own request code.
        OKHttpCommon common = new OKHttpCommon(getActivity(), "http://www.app.example/index.php/Api/Index/Index", "1082", json.toString());
        common.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common com) {
                if (com.getResCode().equals("1")){
                    try {
                        JSONObject object = new JSONObject(com.getResData());
                        //有用戶才去看他，不然算了把
                        userId = preferences.getString("userId", "");
                        if (!TextUtils.isEmpty(userId)){
                            user_bean = new RankBean();
                            // The user's entry comes from "sen", with its "send_flower" count
                            // stored in the shared sales field.
                            user_bean.setId(object.getJSONObject("sen").getString("id"));
                            user_bean.setUsername(object.getJSONObject("sen").getString("username"));
                            user_bean.setIcon(object.getJSONObject("sen").getString("icon"));
                            user_bean.setSales(object.getJSONObject("sen").getString("send_flower"));
                            user_bean.setOrder(object.getJSONObject("sen").getString("order"));
                        }

                        // Rows come from the "send" array, with the same "send_flower" key.
                        JSONArray array = object.getJSONArray("send");//排名
                        for (int i = 0; i < array.length(); i++){
                            JSONObject jsonHome = array.getJSONObject(i);
                            RankBean rankBean = new RankBean();
                            rankBean.setId(jsonHome.getString("id"));
                            rankBean.setIcon(jsonHome.getString("icon"));
                            rankBean.setUsername(jsonHome.getString("username"));
                            rankBean.setSales(jsonHome.getString("send_flower"));
                            rankBean.setOrder(jsonHome.getString("order"));
                            rankBeanList.add(rankBean);
                        }
                        // As in the other loaders, the whole list is counted, not just this page.
                        if (rankBeanList.size() == 0){
                            include.setVisibility(View.VISIBLE);
                            lv_rank.setVisibility(View.GONE);
                        }else {
                            if (!TextUtils.isEmpty(userId)){
                                rankBeanList.add(user_bean);
                            }
                            include.setVisibility(View.GONE);
                            lv_rank.setVisibility(View.VISIBLE);
                        }
                        // Page 0 passes the list to the adapter; later pages only notify.
                        if (page == 0) {
                            rankAdapter.setData(rankBeanList);
                        } else {
                            rankAdapter.notifyDataSetChanged();
                        }
                        lv_rank.onRefreshComplete();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    // A failure shows no message; page 0 only switches to the empty view.
                    if (page == 0) {
                        lv_rank.setVisibility(View.GONE);
                        include.setVisibility(View.VISIBLE);
                    }
                    lv_rank.onRefreshComplete();
                }
            }

        });
    }

    /**
     * 購入排行
     * @param page
     */
    private void getBuyCar(final int page){
        // Cars-bought board loader, with the same flow as getSales. Page 0 clears the shared list
        // first.
        if (page == 0) {
            if (rankBeanList.size() > 0) {
                rankBeanList.clear();
                rankAdapter.notifyDataSetChanged();
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("page", "" + page);//页数
            json.put("userId", userId);//用户iD
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("damai", "json:" + json.toString());
        // Goes through OKHttpCommon with this board's own request code.
        OKHttpCommon common = new OKHttpCommon(getActivity(), "http://www.app.example/index.php/Api/Index/Index", "1083", json.toString());
        common.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common com) {
                if (com.getResCode().equals("1")){
                    try {
                        // Logs the raw reply body before it is parsed.
                        Log.i("FragmentRank", "loadComplete: " + com.getResData());
                        JSONObject object = new JSONObject(com.getResData());
                        //有用戶存在的話，就按用戶去查看吧
                        userId = preferences.getString("userId", "");
                        if (!TextUtils.isEmpty(userId)){
                            user_bean = new RankBean();
                            // The user's entry comes from "buy", with its "buy_car" count stored
                            // in the shared sales field.
                            user_bean.setId(object.getJSONObject("buy").getString("id"));
                            user_bean.setUsername(object.getJSONObject("buy").getString("username"));
                            user_bean.setIcon(object.getJSONObject("buy").getString("icon"));
                            user_bean.setSales(object.getJSONObject("buy").getString("buy_car"));
                            user_bean.setOrder(object.getJSONObject("buy").getString("order"));
                        }
                        // Rows come from the "buys" array, with the same "buy_car" key.
                        JSONArray array = object.getJSONArray("buys");//排名
                        for (int i = 0; i < array.length(); i++){
                            JSONObject jsonHome = array.getJSONObject(i);
                            RankBean rankBean = new RankBean();
                            rankBean.setId(jsonHome.getString("id"));
                            rankBean.setIcon(jsonHome.getString("icon"));
                            rankBean.setUsername(jsonHome.getString("username"));
                            rankBean.setSales(jsonHome.getString("buy_car"));
                            rankBean.setOrder(jsonHome.getString("order"));
                            rankBeanList.add(rankBean);
                        }
                        // The whole list is counted, so an empty later page still shows the list
                        // and re-appends the user entry.
                        if (rankBeanList.size() == 0){
                            include.setVisibility(View.VISIBLE);
                            lv_rank.setVisibility(View.GONE);
                        }else {
                            if (!TextUtils.isEmpty(userId)){
                                rankBeanList.add(user_bean);
                            }
                            include.setVisibility(View.GONE);
                            lv_rank.setVisibility(View.VISIBLE);
                        }
                        // Page 0 passes the list to the adapter; later pages only notify.
                        if (page == 0) {
                            rankAdapter.setData(rankBeanList);
                        } else {
                            rankAdapter.notifyDataSetChanged();
                        }
                        lv_rank.onRefreshComplete();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    // A failure shows no message; page 0 only switches to the empty view.
                    if (page == 0) {
                        lv_rank.setVisibility(View.GONE);
                        include.setVisibility(View.VISIBLE);
                    }
                    lv_rank.onRefreshComplete();
                }
            }
        });
    }

    /**
     * 選擇要查看的排行榜
     */
    public void popupWindowSales(){
        // Builds a full-screen picker window each time it is opened; it is not reused between
        // openings.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.please_select_sales, null);
        final PopupWindow settingPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable together with focusable and outside-touchable lets a touch outside
        // the window or the back key dismiss it.
        settingPop.setBackgroundDrawable(new BitmapDrawable());
        settingPop.setFocusable(true);
        settingPop.setOutsideTouchable(true);
        final TextView tv_sort_sales = (TextView) view.findViewById(R.id.tv_sort_sales);//銷量數量
        final TextView tv_sort_flower = (TextView) view.findViewById(R.id.tv_sort_flower);//花的數量
        final TextView tv_buy_car = (TextView) view.findViewById(R.id.tv_buy_car);//买车数量
        final TextView tv_send_flower = (TextView) view.findViewById(R.id.tv_send_flower);//送花数量

        tv_sort_sales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each option copies its own trimmed text into tv_sales. The pull handlers compare
                // that text with the four hard-coded labels, so the option texts in the layout
                // must match them exactly or pulls stop reloading.
                tv_sales.setText(tv_sort_sales.getText().toString().trim());
                // Each board gets a fresh adapter with its own type number: sales 1, flowers
                // received 2, flowers sent 3, cars bought 4.
                rankAdapter = new RankAdapter(getActivity(), 1);
                lv_rank.setAdapter(rankAdapter);
                // The assignment sets the field and also passes 0, so the next pull-up requests
                // page 1 of the new board.
                getSales(page = 0);
                settingPop.dismiss();
            }
        });

        tv_send_flower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_sales.setText(tv_send_flower.getText().toString().trim());
                rankAdapter = new RankAdapter(getActivity(), 3);
                lv_rank.setAdapter(rankAdapter);
                sendFlower(page = 0);
                settingPop.dismiss();
            }
        });

        tv_buy_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_sales.setText(tv_buy_car.getText().toString().trim());
                rankAdapter = new RankAdapter(getActivity(), 4);
                lv_rank.setAdapter(rankAdapter);
                getBuyCar(page = 0);
                settingPop.dismiss();
            }
        });

        tv_sort_flower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_sales.setText(tv_sort_flower.getText().toString().trim());
                rankAdapter = new RankAdapter(getActivity(), 2);
                lv_rank.setAdapter(rankAdapter);
                getFlower(page = 0);
                settingPop.dismiss();
            }
        });
        // A tap on the full-screen root outside the four options dismisses the picker without
        // changing the board.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingPop.dismiss();
            }
        });
        // On Android N and later, the picker is placed at the bottom edge of rl_sales in window
        // coordinates. For example, if location[1] is 200 and the height is 48, the picker appears
        // at y = 248 on the decor view. Older versions anchor it with showAsDropDown under
        // rl_sales.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            int[] location = new int[2];
            //获取在当前窗口内的绝对坐标，含通知栏高度
            rl_sales.getLocationInWindow(location);
            // BaseActivity.mContext has to be an Activity for this cast to succeed.
            settingPop.showAtLocation(((Activity) BaseActivity.mContext).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, (location[1] + rl_sales.getHeight()));
        } else {
            settingPop.showAsDropDown(rl_sales,0,0);
        }
    }


    /**
     * Sleeps for one second on a background thread, then ends the pull on the main thread. It runs
     * after every pull, including pull-ups past page 9 where no request starts, and an interrupt
     * simply shortens the wait.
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
            lv_rank.onRefreshComplete();
        }
    }


}
