/*
 * Shows a pull-to-refresh list of bidding car listings loaded page by page from the server, which
 * the user can sort, filter by brand or brand plus type, and rescope by city. Every trigger (event
 * bus message, sort choice, filter removal or pull gesture) updates the shared fields order,
 * brandId, demioId, city_Id and page, then calls getHomeInfo. That callback clears the list for
 * page 0, caches the raw page-0 JSON in the "BID" preferences and hands the data to setData, which
 * parses rows into homeBeanList and updates the adapter. On creation the cached JSON is shown
 * before the first request returns. The fragment registers on the EventBus in onCreateView and
 * unregisters in onDestroy.
 */
package com.dm.facheba.ui.fragment.home_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dm.facheba.R;
import com.dm.facheba.adapter.BiddingAdapter;
import com.dm.facheba.bean.CityBean;
import com.dm.facheba.bean.DemioScreenBean;
import com.dm.facheba.bean.HomeBean;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommons;
import com.dm.facheba.ui.activity.tab.BrandScreenActivity;
import com.dm.facheba.ui.base.BaseActivity;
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
* 竞单*/

public class FragmentBidding extends Fragment implements View.OnClickListener {
    private PullToRefreshScrollView ll_scroll;
    private LinearLayout ll_sort_one, ll_sort_two, ll_brand;
    private NoScrollListView lv_bidding;
    private ArrayList<HomeBean> homeBeanList;
    private BiddingAdapter biddingAdapter;
    private TextView tv_text;
    /**
     * Sort code sent to the server; the popup sets "1" to "4" in the order of its four options.
     */
    private String order = "1";
    /**
     * "0" for brandId and demioId is what the delete icon restores when it clears the brand
     * filter.
     */
    private String brandId = "0";
    private String demioId = "0";
    private TextView tv_brand;
    private ImageView iv_delete;
    private View include;
    private String city_Id;
    private SharedPreferences preferences;
    private SharedPreferences sharedPreferences;
    private String jsonData;
    /**
     * Passed as the first argument to OKHttpCommons; true only for the first request and only when
     * no cached list was found, then set false for every later request.
     */
    private boolean show;
    /**
     * Zero-based page index; pull-up increments it and every other reload resets it to 0.
     */
    private int page = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bidding, container, false);
        // Registered here, before any request, so filter and city events are delivered while the
        // view exists; onDestroy unregisters.
        EventBus.getDefault().register(this);
        preferences = getActivity().getSharedPreferences("Location", Context.MODE_PRIVATE);
        // Falls back to city id "0" when no location has been stored.
        city_Id = preferences.getString("city_id", "0");
        // initView must run before the first request because it creates the list, adapter and
        // views the callback uses, and it decides the value of show.
        initView(view);
        getHomeInfo(city_Id, order, 0, brandId, demioId);
        initEvent();
        return view;
    }

    //品牌品系筛选
    @Subscriber(tag = "screen")
    public void screen(DemioScreenBean demioScreenBean) {
        // Brand plus type filter: both ids come from the event, and the label shows the type name.
        brandId = demioScreenBean.getBrands_id();
        demioId = demioScreenBean.getType_id();
        ll_brand.setVisibility(View.VISIBLE);
        tv_brand.setText(demioScreenBean.getType());
        page = 0;
        getHomeInfo(city_Id, order, 0, brandId, demioId);
    }

    //品牌筛选
    @Subscriber(tag = "screen10")
    public void screen10(DemioScreenBean demioScreenBean) {
        brandId = demioScreenBean.getBrands_id();
        // A brand-only filter sends an empty demioId rather than "0".
        demioId = "";
        ll_brand.setVisibility(View.VISIBLE);
        tv_brand.setText(demioScreenBean.getBrand());
        page = 0;
        getHomeInfo(city_Id, order, 0, brandId, demioId);

    }

    @Subscriber(tag = "city_id")
    public void location(String city_id) {
        // Stored so that later sorts, pages and filter changes keep this city.
        city_Id = city_id;
        page = 0;
        getHomeInfo(city_Id, order, 0, brandId, demioId);
    }

    @Subscriber(tag = "ok")
    public void finishBidding(String bid) {
        // A completed bid reloads the first page with the current filters, so the list reflects
        // the new state.
        page = 0;
        getHomeInfo(city_Id, order, 0, brandId, demioId);
    }

    @Subscriber(tag = "bean")
    public void selsctCity(CityBean city) {
        // Like location(), but the city arrives inside a CityBean.
        city_Id = city.getCityId();
        page = 0;
        getHomeInfo(city.getCityId(), order, 0, brandId, demioId);
    }

    private void initEvent() {
        ll_sort_one.setOnClickListener(this);
        ll_sort_two.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
    }

    private void initView(View view) {
        homeBeanList = new ArrayList<HomeBean>();
        ll_sort_one = (LinearLayout) view.findViewById(R.id.ll_sort_one);
        ll_sort_two = (LinearLayout) view.findViewById(R.id.ll_sort_two);
        ll_brand = (LinearLayout) view.findViewById(R.id.ll_brand);
        tv_text = (TextView) view.findViewById(R.id.tv_text);
        tv_brand = (TextView) view.findViewById(R.id.tv_brand);
        iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
        lv_bidding = (NoScrollListView) view.findViewById(R.id.lv_bidding);
        ll_scroll = (PullToRefreshScrollView) view.findViewById(R.id.ll_scroll);
        init();
        include = view.findViewById(R.id.include);
        biddingAdapter = new BiddingAdapter(getActivity());
        lv_bidding.setAdapter(biddingAdapter);
        // The "BID" preference holds the raw JSON array of the last page 0 the server returned
        // successfully.
        sharedPreferences = getActivity().getSharedPreferences("BID", Context.MODE_PRIVATE);
        jsonData = sharedPreferences.getString("json", "");
        show = true;
        // With a cached list, rows are shown at once and the first request runs with show false;
        // the first page-0 response then clears these cached rows before adding fresh ones.
        if (!TextUtils.isEmpty(jsonData)) {
            show = false;
            setData(jsonData);
        }
    }

    /**
     * Appends to homeBeanList rather than replacing it, so callers clear the list first for page
     * 0. A missing key or a non-integer is_yes throws JSONException, which stops parsing at that
     * row; rows added before it stay in the list.
     */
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
                homeBean.setIs_yes(jsonHome.getInt("is_yes"));
                homeBean.setOffer(jsonHome.getString("offer"));

                homeBeanList.add(homeBean);

            }
            // An empty result after parsing shows the include view in place of the list.
            if (homeBeanList.size() == 0) {
                include.setVisibility(View.VISIBLE);
                lv_bidding.setVisibility(View.GONE);

            } else {
                include.setVisibility(View.GONE);
                lv_bidding.setVisibility(View.VISIBLE);
                // Page 0 hands the list to the adapter; later pages only notify it, since new rows
                // were appended to the same homeBeanList.
                if (page == 0) {
                    biddingAdapter.setData(homeBeanList);
                } else {
                    biddingAdapter.notifyDataSetChanged();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_sort_one://排序
                popupWindow();
                break;
            case R.id.ll_sort_two://筛选
                // The extra tag 1 is passed to BrandScreenActivity, and the result returns through
                // the "screen" or "screen10" events.
                startActivity(new Intent(getActivity(), BrandScreenActivity.class).putExtra("tag", 1));
                break;
            case R.id.iv_delete:
                // Removing the brand filter restores both ids to "0" and reloads from the first
                // page.
                brandId = "0";
                demioId = "0";
                ll_brand.setVisibility(View.GONE);
                page = 0;
                getHomeInfo(city_Id, order, 0, brandId, demioId);
                break;
        }
    }

    private void init() {
        // BOTH enables pull-down to reload page 0 and pull-up to load the next page.
        ll_scroll.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = ll_scroll.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉可以刷新...");
        startLabels.setRefreshingLabel("松开立即刷新...");
        startLabels.setReleaseLabel("正在刷新数据中...");
        ILoadingLayout endLabels = ll_scroll.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉可以加载更多...");
        endLabels.setRefreshingLabel("松开立即加载...");
        endLabels.setReleaseLabel("正在加载数据中...");

        // These calls set the same six labels again, so the texts here are the ones finally shown.
        ll_scroll.getLoadingLayoutProxy(false, true)
                .setPullLabel("上拉可以加载更多...");
        ll_scroll.getLoadingLayoutProxy(false, true)
                .setReleaseLabel("松开立即加载...");
        ll_scroll.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel("正在加载数据中...");
        ll_scroll.getLoadingLayoutProxy(true, false)
                .setPullLabel("下拉可以刷新...");
        ll_scroll.getLoadingLayoutProxy(true, false)
                .setReleaseLabel("松开立即刷新...");
        ll_scroll.getLoadingLayoutProxy(true, false)
                .setRefreshingLabel("正在刷新数据中..");

        ll_scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down restarts at page 0; the callback then clears the list and rebuilds it.
                page = 0;
                getHomeInfo(city_Id, order, page, brandId, demioId);
                // The refresh indicator is closed by a one-second timer, not when the response
                // arrives.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up advances the page before the request, so page 0 then 1, 2 and so on. A
                // failed request still leaves page advanced.
                page++;
                getHomeInfo(city_Id, order, page, brandId, demioId);
                new FinishRefresh().execute();

            }
        });
    }

    /**
     * The page parameter hides the field, so the callback reads the page this request was made for
     * even if the field changes before the response arrives.
     */
    private void getHomeInfo(String city_id, String order, final int page, String brandId, String demioId) {
        JSONObject json = new JSONObject();
        try {
            json.put("cityId", city_id);
            json.put("order", order);
            // The page number is sent as a string, for example "2", not as a JSON number.
            json.put("page", "" + page);
            json.put("brandId", brandId);
            json.put("demioId", demioId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons okHttpCommons = new OKHttpCommons(show, getActivity(),
                "http://www.carbid.example/index.php/Api/Index/Index", "1025", json.toString());
        // Only the first request of the fragment can be built with show true.
        show = false;
        okHttpCommons.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                // Clearing happens before the result code is checked, so a page-0 reply empties
                // homeBeanList even when it reports a failure.
                if (page == 0 && homeBeanList.size() > 0)
                    homeBeanList.clear();
                if (common.getResCode().equals("1")) {
                    if (!TextUtils.isEmpty(common.getResCode())) {
                        SharedPreferences preferences = getActivity().getSharedPreferences("BID", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        // The first page is cached before parsing, so a response that fails to parse
                        // is still saved and used on the next start.
                        if (page == 0)
                            editor.putString("json", common.getResData());
                        editor.apply();
                        setData(common.getResData());
                    }

                } else {
                    // Only a failed first page swaps in the empty view; a failed later page keeps
                    // the rows already shown.
                    if (page == 0) {
                        include.setVisibility(View.VISIBLE);
                        lv_bidding.setVisibility(View.GONE);
                    }
                    // Result code "0" fails silently, and every other non-"1" code shows the
                    // server's message as a toast.
                    if (!common.getResCode().equals("0")) {
                        MakeToast.showToast(getActivity(), common.getResMsg());
                    }
                    // Only the failure branch closes the refresh indicator here; on success
                    // FinishRefresh closes it for pull gestures.
                    ll_scroll.onRefreshComplete();
                }
            }
        });

    }

    public void popupWindow() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.please_select_bidding, null);
        // The popup fills the screen, so tapping the content view outside the options (handler
        // below) dismisses it.
        final PopupWindow settingPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable together with setOutsideTouchable lets touches outside the popup
        // dismiss it.
        settingPop.setBackgroundDrawable(new BitmapDrawable());
        settingPop.setFocusable(true);
        settingPop.setOutsideTouchable(true);
        final TextView tv_sort_new = (TextView) view.findViewById(R.id.tv_sort_new);//新上架
        final TextView tv_sort_price = (TextView) view.findViewById(R.id.tv_sort_price);//价格从低到高
        final TextView tv_sort_year = (TextView) view.findViewById(R.id.tv_sort_year);//年份从新到旧
        final TextView tv_sort_mileage = (TextView) view.findViewById(R.id.tv_sort_mileage);//行驶公里数
        tv_sort_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_text.setText(tv_sort_new.getText().toString().trim());
                order = "1";
                // The assignment page = 0 resets the field and passes 0 in one step, so a new sort
                // always restarts at the first page.
                getHomeInfo(city_Id, order, page = 0, brandId, demioId);
                settingPop.dismiss();
            }
        });
        tv_sort_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_text.setText(tv_sort_price.getText().toString().trim());
                order = "2";
                getHomeInfo(city_Id, order, page = 0, brandId, demioId);
                settingPop.dismiss();
            }
        });
        tv_sort_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_text.setText(tv_sort_year.getText().toString().trim());
                order = "3";
                getHomeInfo(city_Id, order, page = 0, brandId, demioId);

                settingPop.dismiss();
            }
        });
        tv_sort_mileage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_text.setText(tv_sort_mileage.getText().toString().trim());
                order = "4";
                getHomeInfo(city_Id, order, page = 0, brandId, demioId);

                settingPop.dismiss();
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingPop.dismiss();
            }
        });

        // From API 24 the popup is placed with showAtLocation at the bottom edge of the sort bar:
        // if ll_sort_one's top is at y = 300 in the window and it is 120 high, the popup starts at
        // y = 420.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            ll_sort_one.getLocationInWindow(location);

            // The decor view comes from the activity held in BaseActivity.mContext, which must be
            // an Activity or the cast throws.
            settingPop.showAtLocation(((Activity) BaseActivity.mContext).getWindow().getDecorView(), Gravity.NO_GRAVITY,
                    0, location[1] + ll_sort_one.getHeight());

        } else {
            // Older versions anchor the popup directly under ll_sort_one.
            settingPop.showAsDropDown(ll_sort_one, 0, 0);
        }

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Waits one second on a background thread, then ends the pull-to-refresh animation on the main
     * thread in onPostExecute.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // An interrupt only ends the wait early; the indicator is still closed afterwards.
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
