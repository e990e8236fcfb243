/*
 * Shows the stored user's auction entries in a pull-to-refresh list that reloads from the top and
 * pages from the bottom. onCreateView reads the user id and inflates the layout; initView creates
 * the adapter over list_auction, passing it the placeholder and list view too, then loads page 0.
 * getJsonData clears the list for page 0, posts userId and page under request code "1033", logs
 * the raw response and turns each element into an AuctionBean. The pull indicator is closed both
 * by each path of the response callback and by FinishRefresh one second after a pull.
 */
package com.dm.facheba.ui.fragment.mine_fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dm.facheba.R;
import com.dm.facheba.adapter.SendAcutionAdapter;
import com.dm.facheba.bean.AuctionBean;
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

public class FragmentMyAuction extends Fragment {
    private String userId;
    /**
     * Pull-to-refresh list that shows the rows; hidden whenever the placeholder is shown.
     */
    private PullToRefreshListView lv_release;
    private View include;
    /**
     * Zero-based page last requested: set to 0 by a pull-down, raised by a pull-up, and lowered
     * again when a later page fails.
     */
    private int page = 0;
    /**
     * Shared with sendAcutionAdapter as one list; a page-0 load empties it and each successful
     * response appends one page.
     */
    private List<AuctionBean> list_auction;
    private SendAcutionAdapter sendAcutionAdapter;
    /**
     * Passed as the first argument of OKHttpCommons; true only for the first request of this
     * instance, false afterwards.
     */
    private boolean show=true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SharedPreferences sp = getActivity().getSharedPreferences("USER", Context.MODE_PRIVATE);
        // A missing "userId" gives the empty string, which is sent as is.
        userId = sp.getString("userId", "");
        View view = inflater.inflate(R.layout.fragment_my_auction, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        list_auction = new ArrayList<>();
        // include is looked up before init runs, though init does not use it; it is first read in
        // the response callback.
        include = view.findViewById(R.id.include);
        lv_release = (PullToRefreshListView) view.findViewById(R.id.lv_release);
        init();
        sendAcutionAdapter = new SendAcutionAdapter(getActivity());
        sendAcutionAdapter.setList_auction(list_auction);
        // The adapter also holds include and lv_release, so code inside it can reach the
        // placeholder and the list.
        sendAcutionAdapter.setInclude(include);
        sendAcutionAdapter.setLv_release(lv_release);
        lv_release.setAdapter(sendAcutionAdapter);
        getJsonData();
    }

    private void getJsonData() {
        // Same effect as testing page first: only a page-0 load with rows present clears the list
        // and notifies the adapter before the request.
        if (list_auction.size() > 0) {
            if (page == 0) {
                list_auction.clear();
                sendAcutionAdapter.notifyDataSetChanged();
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            // Unlike the bidding lists, no "state" field is sent; only the user and page select
            // the results.
            jsonObject.put("page", String.valueOf(page));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons loader = new OKHttpCommons(show, getActivity(), "http://www.autotrade.example/index.php/Api/Index/Index", "1033", jsonObject.toString());
        // Cleared right after use, so the initial load passes true and every pull passes false.
        show=false;
        loader.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common data) {
                // Logs the raw response body under the tag "AppLog" before any checking.
                Log.i("AppLog", "loadComplete: "+data.getResData());
                if (data.getResCode().equals("1")) {
                    try {
                        // Ends the pull indicator as soon as a successful response arrives; the
                        // call again after parsing, in the catch and in the failure branch means
                        // every path through this callback ends the refresh.
                        lv_release.onRefreshComplete();
                        JSONArray array = new JSONArray(data.getResData());
                        for (int i = 0; i < array.length(); i++) {
                            AuctionBean auctionBean = new AuctionBean();
                            // getString throws JSONException on any missing field, so one
                            // incomplete element stops parsing of the rest and skips the
                            // visibility update.
                            JSONObject object = array.getJSONObject(i);
                            auctionBean.setId(object.getString("id"));
                            auctionBean.setTitle(object.getString("title"));
                            auctionBean.setModel(object.getString("model"));
                            auctionBean.setImg(object.getString("img"));
                            auctionBean.setReg_time(object.getString("reg_time"));
                            auctionBean.setRoad_haul(object.getString("road_haul"));
                            auctionBean.setPresell_price(object.getString("presell_price"));
                            auctionBean.setDeposit(object.getString("deposit"));
                            auctionBean.setState(object.getString("state"));
                            auctionBean.setOffer(object.getString("offer"));
                            auctionBean.setCurrent_price(object.getString("current_price"));
                            auctionBean.setIs_yes(object.getString("is_yes"));
                            auctionBean.setStatus(object.getString("status"));
                            auctionBean.setIs_offer(object.getString("is_offer"));
                            list_auction.add(auctionBean);
                        }
                        // Tests every page loaded so far, so an empty later page keeps the list
                        // shown and only an empty total shows include.
                        if (list_auction.size() > 0) {
                            lv_release.setVisibility(View.VISIBLE);
                            include.setVisibility(View.GONE);
                            sendAcutionAdapter.setList_auction(list_auction);
                            sendAcutionAdapter.notifyDataSetChanged();
                        } else {
                            lv_release.setVisibility(View.GONE);
                            include.setVisibility(View.VISIBLE);
                        }
                        lv_release.onRefreshComplete();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        lv_release.onRefreshComplete();
                    }
                } else {
                    if (page == 0) {
                        lv_release.setVisibility(View.GONE);
                        include.setVisibility(View.VISIBLE);
                    }
                    // Reverses the pull-up increment so the failed page is requested again: page 3
                    // pulled to 4 fails, returns to 3, and the next pull asks for 4 again.
                    if (page > 0) page--;
                    // Code "0" shows nothing; any other failing code shows the server's message.
                    if (!data.getResCode().equals("0")) {
                        MakeToast.showToast(getActivity(), data.getResMsg());
                    }
                    lv_release.onRefreshComplete();
                }
            }
        });
    }

    private void init() {
        // BOTH enables the top pull for reloading page 0 and the bottom pull for the next page.
        lv_release.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = lv_release
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉可以刷新...");
        startLabels.setRefreshingLabel("松开立即刷新...");
        startLabels.setReleaseLabel("正在刷新数据中...");
        ILoadingLayout endLabels = lv_release
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉可以加载更多...");//刚上拉时，显示的提示
        endLabels.setRefreshingLabel("松开立即加载...");//刷新时
        endLabels.setReleaseLabel("正在加载数据中...");//上拉达到一定距离时，显示的提示

        // Applied after the block above on the same layouts, so these labels replace the earlier
        // texts.
        lv_release.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载更多...");
        lv_release.getLoadingLayoutProxy(false, true).setReleaseLabel("松开立即加载...");
        lv_release.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载数据中...");
        lv_release.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新...");
        lv_release.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立即刷新...");
        lv_release.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新数据中..");

        lv_release.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 0;
                getJsonData();
                // Also closes the indicator about a second after the pull, which covers the case
                // where the response has not come back yet.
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
     * Sleeps one second on a background thread, then calls onRefreshComplete in onPostExecute on
     * the UI thread; an interrupt shortens the wait without error.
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
            lv_release.onRefreshComplete();
        }
    }
}
