/*
 * Shows the user's asset summary: a flower count and a money balance as text, plus three grids of
 * auction items loaded from one endpoint. Each load asks for its list through the "boolean" field:
 * "1" for the auction grid, "2" for the knockdown grid and "3" for the stopped grid. The same
 * codes go out as the state extra when a section header is tapped. The counts are kept as strings
 * in flower_nums and money, which the auction response, three EventBus subscribers and onClick all
 * read or write. onCreateView registers with EventBus and onDestroyView unregisters. The auction
 * load runs from onResume on every resume, while the other two run once when the view is built.
 */
package com.dm.facheba.ui.fragment.mine_fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dm.facheba.R;
import com.dm.facheba.adapter.AssetAdapter;
import com.dm.facheba.bean.AssetFragmentBean;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommons;
import com.dm.facheba.ui.activity.mine.AssetLogActivity;
import com.dm.facheba.ui.activity.mine.AuctionCarActivity;
import com.dm.facheba.ui.activity.mine.FlowerActivity;
import com.dm.facheba.ui.activity.mine.MoneyActivity;
import com.dm.facheba.utils.MakeToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

//我的资产fragment
public class AssetFragment extends Fragment implements View.OnClickListener{

    /**
     * Section headers. Tapping one opens the full list only if its grid already holds items.
     */
    private RelativeLayout rl_stop_auction,rl_auction,rl_knockdown;
    private TextView tv_asset_log,tv_flower,tv_money;
    private GridView gv_auction,gv_knockdown,gv_stop_auction;
    /**
     * flower_nums and money hold the shown counts as strings and start at "0" until a response or
     * an event replaces them. onClick passes them to FlowerActivity and MoneyActivity as the num
     * extra.
     */
    private String userId,flower_nums="0",money="0";
    private AssetAdapter auctionAdapter,knockdownAdapter,stopAuctionAdapter;
    /**
     * Each list is created in initData and filled only by the completion callback of its matching
     * request.
     */
    private List<AssetFragmentBean> list_auction,list_knockdown,list_stop_auction;
    /**
     * page is never assigned anywhere else in this class, so every request sends page "0".
     */
    private int page=0;
    private boolean show=true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_asset,container,false);
        // Reads the saved user id from the USER preferences. When none is stored, the empty string
        // is used and is still sent as userId.
        userId=getActivity().getSharedPreferences("USER",Context.MODE_PRIVATE).getString("userId","");
        // Registers the tagged subscribers below. This pairs with the unregister in onDestroyView,
        // so each created view is registered once and removed when that view goes.
        EventBus.getDefault().register(this);
        initView(view);
        initData();
        addEvent();
        return view;
    }

    private void addEvent() {
        rl_knockdown.setOnClickListener(this);
        rl_stop_auction.setOnClickListener(this);
        rl_auction.setOnClickListener(this);
        tv_asset_log.setOnClickListener(this);
        tv_flower.setOnClickListener(this);
        tv_money.setOnClickListener(this);
    }

    @Subscriber(tag = "add")
    private void changeNumber(String add){
        // Adds the posted amount to the flower count, both parsed as integers. With flower_nums
        // "5" and add "2", the stored value becomes "7" and the label reads 鲜花 7. A string that is
        // not an integer throws NumberFormatException.
        int number=Integer.valueOf(flower_nums)+Integer.valueOf(add);
        flower_nums = String.valueOf(number);
        tv_flower.setText("鲜花 "+String.valueOf(number));
    }

    @Subscriber(tag = "price")
    private void changePrice(String price){
        // Subtracts the posted price from the balance as doubles, so the result gains a decimal
        // part. With money "100" and price "30", money becomes "70.0" and the label reads 金钱 70.0.
        double number=Double.valueOf(money)-Double.valueOf(price);
        money=String.valueOf(number);
        tv_money.setText("金钱 "+String.valueOf(number));
    }

    @Subscriber(tag = "balance")
    private void changeBalance(String balance){
        // Replaces the balance outright with the posted string, without parsing it.
        money=balance;
        tv_money.setText("金钱:"+balance);
    }

    private void initData() {
        // Creates the three empty lists and their adapters and binds each grid to its adapter, so
        // the grids stay empty until responses arrive.
        list_auction=new ArrayList<>();
        list_knockdown=new ArrayList<>();
        list_stop_auction=new ArrayList<>();
        auctionAdapter=new AssetAdapter(getActivity());
        stopAuctionAdapter=new AssetAdapter(getActivity());
        knockdownAdapter=new AssetAdapter(getActivity());
        auctionAdapter.setList_auction(list_auction);
        stopAuctionAdapter.setList_auction(list_stop_auction);
        knockdownAdapter.setList_auction(list_knockdown);
        gv_knockdown.setAdapter(knockdownAdapter);
        gv_stop_auction.setAdapter(stopAuctionAdapter);
        gv_auction.setAdapter(auctionAdapter);
    }

    private void initView(View view) {
        gv_auction= (GridView) view.findViewById(R.id.gv_auction);
        gv_knockdown= (GridView) view.findViewById(R.id.gv_knockdown);
        gv_stop_auction= (GridView) view.findViewById(R.id.gv_stop_auction);
        rl_stop_auction= (RelativeLayout) view.findViewById(R.id.rl_stop_auction);
        rl_auction= (RelativeLayout) view.findViewById(R.id.rl_auction);
        rl_knockdown= (RelativeLayout) view.findViewById(R.id.rl_knockdown);
        tv_asset_log= (TextView) view.findViewById(R.id.tv_asset_log);
        tv_flower= (TextView) view.findViewById(R.id.tv_flower);
        tv_money= (TextView) view.findViewById(R.id.tv_money);
        // The stopped and knockdown requests run once, when the view is built; the auction request
        // runs from onResume instead. The request methods touch their lists only inside their
        // completion callbacks.
        stopAuctionJson();
        knockdownJson();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_money:
                // Passes the current strings, so the money and flower activities see whatever the
                // last response or event left, or "0" before any.
                startActivity(new Intent(getActivity(),MoneyActivity.class).putExtra("num",money));
                break;
            case R.id.tv_flower:
                startActivity(new Intent(getActivity(),FlowerActivity.class).putExtra("num",flower_nums));
                break;
            case R.id.tv_asset_log:
                startActivity(new Intent(getActivity(),AssetLogActivity.class));
                break;
            case R.id.rl_auction:
                // Each section opens AuctionCarActivity with a title and the same state code that
                // its request sent as boolean. If the section's list is empty, a toast is shown
                // instead.
                if (list_auction.size()>0)
                    startActivity(new Intent(getActivity(),AuctionCarActivity.class).putExtra("title","竞拍车辆").putExtra("state","1"));
                else
                    MakeToast.showToast(getActivity(),"您没有竞拍车辆信息");
                break;
            case R.id.rl_knockdown:
                if (list_knockdown.size()>0)
                    startActivity(new Intent(getActivity(),AuctionCarActivity.class).putExtra("title","成交车辆").putExtra("state","2"));
                else
                    MakeToast.showToast(getActivity(),"您没有成交车辆信息");
                break;
            case R.id.rl_stop_auction:
                if (list_stop_auction.size()>0)
                    startActivity(new Intent(getActivity(),AuctionCarActivity.class).putExtra("title","停拍车辆").putExtra("state","3"));
                else
                    MakeToast.showToast(getActivity(),"您没有停拍车辆信息");
                break;
        }
    }

    private void auctionJson(){
        // Empties the grid before re-fetching. This method runs on every resume, and without the
        // clear the loop below would add new items after the old ones.
        if (list_auction.size()>0) {
            list_auction.clear();
            auctionAdapter.notifyDataSetChanged();
        }
        final JSONObject json=new JSONObject();
        try {
            json.put("userId",userId);
            // boolean "1" selects the items shown in gv_auction.
            json.put("boolean","1");
            json.put("page",String.valueOf(page));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons com=new OKHttpCommons(false, getActivity(), "http://api.auction.example/index.php/Api/Index/Index", "1035",json.toString());
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common com) {
                // Result code "1" is the only success case. Any other code shows the server
                // message as a toast and leaves the grid and the counts as they were.
                if (com.getResCode().equals("1")){
                    try {
                        JSONObject jsonObject=new JSONObject(com.getResData());
                        // Of the three requests, only this one reads userInfo, so the flower and
                        // money labels and their stored strings are refreshed here on each resume.
                        JSONObject object=jsonObject.getJSONObject("userInfo");
                        tv_flower.setText("鲜花 "+object.getString("flower"));
                        tv_money.setText("金钱 "+object.getString("balance"));
                        flower_nums=object.getString("flower");
                        money=object.getString("balance");
                        JSONArray array=jsonObject.getJSONArray("Auction");
                        for (int i = 0; i <array.length() ; i++) {
                            JSONObject json=array.getJSONObject(i);
                            AssetFragmentBean assetBean=new AssetFragmentBean();
                            assetBean.setCurrent_price(json.getString("current_price"));
                            assetBean.setImg(json.getString("img"));
                            assetBean.setState(json.getString("state"));
                            assetBean.setStatus(json.getString("status"));
                            assetBean.setTitle(json.getString("title"));
                            assetBean.setId(json.getString("id"));
                            assetBean.setOffer(json.getString("offer"));
                            // Items are added while the list holds three or fewer, so at most four
                            // reach the grid. With ten items in the array, items 0 to 3 are kept
                            // and the rest are skipped.
                            if (list_auction.size()<=3) {
                                list_auction.add(assetBean);
                            }
                        }
                        // Rebinds the adapter only when something was added. With an empty array,
                        // the grid stays as cleared at the start of this method.
                        if (list_auction.size()>0){
                            auctionAdapter.setList_auction(list_auction);
                            gv_auction.setAdapter(auctionAdapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else {
                    MakeToast.showToast(getActivity(),com.getResMsg());
                }
            }
        });
    }

    private void knockdownJson(){
        JSONObject json=new JSONObject();
        try {
            json.put("userId",userId);
            // boolean "2" selects the items for the knockdown grid. The handler below reads only
            // the Auction array and keeps the same four-item cap.
            json.put("boolean","2");
            json.put("page",String.valueOf(page));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons com=new OKHttpCommons(false, getActivity(), "http://api.auction.example/index.php/Api/Index/Index", "1035",json.toString());
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common com) {
                if (com.getResCode().equals("1")){
                    try {
                        JSONObject jsonObject=new JSONObject(com.getResData());
                        JSONArray array=jsonObject.getJSONArray("Auction");
                        for (int i = 0; i <array.length() ; i++) {
                            JSONObject json=array.getJSONObject(i);
                            AssetFragmentBean assetBean=new AssetFragmentBean();
                            assetBean.setCurrent_price(json.getString("current_price"));
                            assetBean.setImg(json.getString("img"));
                            assetBean.setState(json.getString("state"));
                            assetBean.setStatus(json.getString("status"));
                            assetBean.setTitle(json.getString("title"));
                            assetBean.setId(json.getString("id"));
                            assetBean.setOffer(json.getString("offer"));
                            if (list_knockdown.size()<=3) {
                                list_knockdown.add(assetBean);
                            }
                        }
                        if (list_knockdown.size()>0) {
                            knockdownAdapter.setList_auction(list_knockdown);
                            gv_knockdown.setAdapter(knockdownAdapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else {
                    MakeToast.showToast(getActivity(),com.getResMsg());
                }
            }
        });
    }

    private void stopAuctionJson(){
        JSONObject json=new JSONObject();
        try {
            json.put("userId",userId);
            // boolean "3" selects the items for the stopped grid.
            json.put("boolean","3");
            json.put("page",String.valueOf(page));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons com=new OKHttpCommons(false, getActivity(), "http://api.auction.example/index.php/Api/Index/Index", "1035",json.toString());
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common com) {
                // The body is parsed whatever the result code is. A JSONException, for example
                // from a body without an Auction array, is printed and the grid is left unchanged.
                try {
                    JSONObject jsonObject=new JSONObject(com.getResData());
                    JSONArray array=jsonObject.getJSONArray("Auction");
                    for (int i = 0; i <array.length() ; i++) {
                        JSONObject json=array.getJSONObject(i);
                        AssetFragmentBean assetBean=new AssetFragmentBean();
                        assetBean.setCurrent_price(json.getString("current_price"));
                        assetBean.setImg(json.getString("img"));
                        assetBean.setState(json.getString("state"));
                        assetBean.setStatus(json.getString("status"));
                        assetBean.setTitle(json.getString("title"));
                        assetBean.setId(json.getString("id"));
                        assetBean.setOffer(json.getString("offer"));
                        if (list_stop_auction.size()<=3) {
                            list_stop_auction.add(assetBean);
                        }
                    }
                    if (list_stop_auction.size()>0) {
                        stopAuctionAdapter.setList_auction(list_stop_auction);
                        gv_stop_auction.setAdapter(stopAuctionAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the tagged subscribers from being called once this fragment's views are gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreateView, so the auction grid
        // and both counts reload each time the fragment comes back.
        auctionJson();
    }
}
