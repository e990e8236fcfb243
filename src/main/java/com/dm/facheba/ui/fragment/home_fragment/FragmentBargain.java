/*
 * Shows a paged list of cars in the bargain state for the current city. onCreateView reads the
 * city id saved under "city_id" (default "0"), registers with EventBus and loads page 0. City
 * events, pull-down and pull-up all go through getBargainInfo, whose reply either replaces the
 * list (page 0) or extends it. A short background task ends the refresh animation about a second
 * after each pull, whether or not the request has answered.
 */
package com.dm.facheba.ui.fragment.home_fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.dm.facheba.R;
import com.dm.facheba.adapter.BargainAdapter;
import com.dm.facheba.bean.CityBean;
import com.dm.facheba.bean.HomeBean;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommons;
import com.dm.facheba.utils.MakeToast;
import com.dm.facheba.widgets.NoScrollListView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/*
* 议价: the car list of FragmentBidding's request (1025), asking for cars in the bargain state
* ("state" "2", the state the search list opens as "bargain").
*/
public class FragmentBargain extends Fragment {
    private PullToRefreshScrollView ll_scroll;
    private NoScrollListView lv_bargain;
    private View include;
    private ArrayList<HomeBean> homeBeanList;
    private BargainAdapter bargainAdapter;
    private String city_Id;
    /**
     * True only for the first request: getBargainInfo passes it to OKHttpCommons and then sets it
     * false for every later load.
     */
    private boolean show = true;
    /**
     * Page of the last request; pull-up increments it and every path that reloads from the start
     * resets it to 0.
     */
    private int page = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bargain, container, false);
        EventBus.getDefault().register(this);
        city_Id = getActivity().getSharedPreferences("Location", Context.MODE_PRIVATE).getString("city_id", "0");
        homeBeanList = new ArrayList<>();
        ll_scroll = (PullToRefreshScrollView) view.findViewById(R.id.ll_scroll);
        lv_bargain = (NoScrollListView) view.findViewById(R.id.lv_bargain);
        include = view.findViewById(R.id.include);
        bargainAdapter = new BargainAdapter(getActivity());
        lv_bargain.setAdapter(bargainAdapter);
        init();
        getBargainInfo(city_Id, 0);
        return view;
    }

    @Subscriber(tag = "city_id")
    public void location(String city_id) {
        city_Id = city_id;
        // Resetting page means the next pull-up asks for page 1 of the new city, not the next page
        // of the old one.
        page = 0;
        getBargainInfo(city_Id, 0);
    }

    @Subscriber(tag = "bean")
    public void selsctCity(CityBean city) {
        city_Id = city.getCityId();
        page = 0;
        getBargainInfo(city_Id, 0);
    }

    private void init() {
        // BOTH turns on pull-down at the top and pull-up at the bottom; the proxy for (true,
        // false) sets the header labels and the one for (false, true) the footer labels.
        ll_scroll.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = ll_scroll.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉可以刷新...");
        startLabels.setReleaseLabel("松开立即刷新...");
        startLabels.setRefreshingLabel("正在刷新数据中..");
        ILoadingLayout endLabels = ll_scroll.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉可以加载更多...");
        endLabels.setReleaseLabel("松开立即加载...");
        endLabels.setRefreshingLabel("正在加载数据中...");
        ll_scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                page = 0;
                getBargainInfo(city_Id, page);
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                page++;
                getBargainInfo(city_Id, page);
                new FinishRefresh().execute();
            }
        });
    }

    private void getBargainInfo(String city_id, final int page) {
        JSONObject json = new JSONObject();
        try {
            json.put("cityId", city_id);
            json.put("order", "1");
            json.put("page", "" + page);
            json.put("brandId", "0");
            json.put("demioId", "0");
            json.put("state", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons okHttpCommons = new OKHttpCommons(show, getActivity(),
                "http://www.carbid.example/index.php/Api/Index/Index", "1025", json.toString());
        show = false;
        okHttpCommons.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                // page here is the parameter captured when the request was made, not the field, so
                // a page-0 reply clears the list before appending while a later page appends: 10
                // cars on page 0 then 10 on page 1 give 20, and a pull-down brings it back to page
                // 0's 10.
                if (page == 0)
                    homeBeanList.clear();
                if (common.getResCode().equals("1")) {
                    setData(common.getResData());
                } else {
                    // On a failed reply only page 0 swaps the list for the empty view; cars
                    // already shown stay when a later page fails. Code "0" shows no toast, and any
                    // other code that isn't "1" shows the server message.
                    if (page == 0) {
                        include.setVisibility(View.VISIBLE);
                        lv_bargain.setVisibility(View.GONE);
                    }
                    if (!common.getResCode().equals("0")) {
                        MakeToast.showToast(getActivity(), common.getResMsg());
                    }
                }
            }
        });
    }

    private void setData(String jsonData) {
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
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
                homeBean.setCurrent_price(jsonHome.getString("current_price"));
                // getString and getInt throw when a key is missing; the catch then ends parsing,
                // so cars added before that item stay in homeBeanList but the visibility and
                // adapter updates below are skipped for this reply.
                homeBean.setIs_yes(jsonHome.getInt("is_yes"));
                homeBeanList.add(homeBean);
            }
            // An empty array on page 0, or an empty later page after an empty page 0, shows the
            // empty view.
            if (homeBeanList.size() == 0) {
                include.setVisibility(View.VISIBLE);
                lv_bargain.setVisibility(View.GONE);
            } else {
                include.setVisibility(View.GONE);
                lv_bargain.setVisibility(View.VISIBLE);
                bargainAdapter.setData(homeBeanList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Sleeps off the main thread so the UI keeps running; onPostExecute then runs on
                // the main thread and ends the refresh.
                Thread.sleep(1000);
            } catch (InterruptedException e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            ll_scroll.onRefreshComplete();
        }
    }
}
