/*
 * Shows a lettered list of car brands with an index bar and, when a brand is tapped, slides in a
 * side panel listing that brand's models. getData requests the brand list, and its completion
 * hands the raw response to a main-thread Handler that parses it and wires up the RecyclerView,
 * the index bar and the brand click listener. A brand click stores the brand's name and id and
 * calls getDemio, which fetches the models into the panel's list. Picking a model, or the brand
 * header in the panel, posts a DemioScreenBean over EventBus under a tag chosen by the "tag"
 * intent extra, then closes the screen. The panel hides when the brand list scrolls or when it is
 * swiped right.
 */
package com.dm.facheba.ui.activity.tab;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dm.facheba.R;
import com.dm.facheba.adapter.BrandScreenAdapter;
import com.dm.facheba.adapter.DemioScreenAdapter;
import com.dm.facheba.bean.BrandScreenBean;
import com.dm.facheba.bean.DemioScreenBean;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommon;
import com.dm.facheba.ui.base.BaseActivity;
import com.dm.facheba.utils.MakeToast;
import com.dm.facheba.utils.MyItemClickListener;
import com.dm.facheba.widgets.NoScrollListView;
import com.dm.facheba.widgets.side.DividerItemDecoration;
import com.dm.facheba.widgets.side.IndexBar;
import com.dm.facheba.widgets.side.TitleItemDecoration;
import com.tallera.utils.okhttp.OkHttpUtils;
import com.tallera.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class BrandScreenActivity extends BaseActivity{
    private ImageView iv_back;
    private TextView tv_title;
    private List<BrandScreenBean> mDatas;

    private RecyclerView mRv;
    private TextView mTvSideBarHint;
    private IndexBar mIndexBar;
    private TitleItemDecoration mDecoration;
    private LinearLayoutManager mManager;
    private BrandScreenAdapter adapter;
    /**
     * Raw resData string from the brand request, passed from the network callback to the Handler.
     */
    private String commons;
    private TextView tv_car_brand;
    private LinearLayout ll_beand;
    private ImageView iv_car_image;
    /**
     * Whether the model panel is showing; a brand click plays the slide-in animation only when
     * this is false.
     */
    private boolean isOpen=false;
    private ScrollView scrollView;
    /**
     * X position of the last ACTION_DOWN. The touch listeners of both the model list and the panel
     * write it, and the panel's swipe check reads it.
     */
    private int X=0;
    private DemioScreenAdapter demioScreenAdapter;
    /**
     * Models of the selected brand. Positions clicked in lv_demio index into this list, so it must
     * be the same list that was given to demioScreenAdapter.
     */
    private List<DemioScreenBean> demioScreenBeanList;
    private DemioScreenBean demioScreenBean;
    private NoScrollListView lv_demio;
    private int pos;
    /**
     * Name and id of the last tapped brand. They stay empty until a brand is tapped, and they are
     * used both for the header click and to prefix model names.
     */
    private String brendName="";
    private String Brands_id="";
    @Override
    public int getLayoutID() {
        return R.layout.activity_brand_screen;
    }

    @Override
    public void initView() {
        iv_back=(ImageView)findViewById(R.id.iv_back);
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title.setText("品牌筛选");
        mRv=(RecyclerView) findViewById(R.id.rv);
        tv_car_brand=(TextView)findViewById(R.id.tv_car_brand);
        ll_beand=(LinearLayout)findViewById(R.id.ll_beand);
        iv_car_image=(ImageView)findViewById(R.id.iv_car_image);
        //列表滚动时隐藏车型面板
        mRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change, including settling to idle, hides the panel and marks
                // it closed, so the next brand tap animates it in again.
                scrollView.setVisibility(View.GONE);
                isOpen=false;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        mRv.setLayoutManager(mManager=new LinearLayoutManager(this));
        mTvSideBarHint=(TextView)findViewById(R.id.tvSideBarHint);
        mIndexBar=(IndexBar) findViewById(R.id.indexBar);
        scrollView=(ScrollView)findViewById(R.id.scrollView);
        // This needs scrollView already looked up, because changeLeft replaces its layout params.
        changeLeft();
        lv_demio=(NoScrollListView)findViewById(R.id.lv_demio);
        demioScreenAdapter=new DemioScreenAdapter(this);
        lv_demio.setAdapter(demioScreenAdapter);
    }
    //改变左边距
    private void changeLeft(){
        // 获取屏幕宽度
        int screenWidth = getResources()
                .getDisplayMetrics().widthPixels;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The panel starts at 23% of the screen width and fills the rest. On a 1080 px wide screen
        // the margin is (int)248.4 = 248 px.
        int leftMargin=(int) (screenWidth*0.23);
        lp.setMargins(leftMargin, 0, 0, 0);
        scrollView.setLayoutParams(lp);
    }

    @Override
    public void initEvent() {
        iv_back.setOnClickListener(this);
        ll_beand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only callers that passed tag 1 or 2 get the brand-only result, posted under
                // "screen10". With any other tag, including the default 0 when the extra is
                // absent, tapping the header does nothing.
                if (getIntent().getIntExtra("tag",0)==1||getIntent().getIntExtra("tag",0)==2){
                    DemioScreenBean bean=new DemioScreenBean();
                    bean.setBrand(brendName);
                    bean.setBrands_id(Brands_id);
                    EventBus.getDefault().post(bean, "screen10");
                    finish();
                }
            }
        });
        lv_demio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // Recording the down position here as well keeps X current when a gesture
                        // begins on the model list. Returning false leaves the event to the list's
                        // normal handling.
                        X=(int)motionEvent.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                }
                return false;
            }
        });
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            int moveX=0;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        X=(int)motionEvent.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moveX=(int)motionEvent.getX();
                        // A rightward drag of more than 130 px since the last recorded down closes
                        // the panel. Down at x=200 and a move to 340 gives 140 and closes it; a
                        // move to 320 gives 120 and does not. Leftward drags give negative values
                        // and never close it.
                        if (moveX-X>130){
                            Animation dismissAnim = AnimationUtils.loadAnimation(
                                    BrandScreenActivity.this, R.anim.dialog_dismiss_anim_right);
                            scrollView.setAnimation(dismissAnim);
                            dismissAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    isOpen=false;
                                   scrollView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            // The panel is set GONE at once; isOpen is cleared in the dismiss
                            // animation's end callback.
                            scrollView.setVisibility(View.GONE);

                        }
                        break;
                }
                // Returning false lets the ScrollView keep handling the same gesture.
                return false;
            }
        });
        lv_demio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Tag 1 posts the tapped model unchanged under "screen", and tag 2 under
                // "screen2". Any other tag posts it under "screen3" with its type rewritten to
                // include the brand.
                if (getIntent().getIntExtra("tag",0)==1){
                    EventBus.getDefault().post(demioScreenBeanList.get(position), "screen");
                }else if (getIntent().getIntExtra("tag",0)==2){
                    EventBus.getDefault().post(demioScreenBeanList.get(position), "screen2");
                }else {
                    Log.i("damai", "onItemClick: "+demioScreenBeanList.get(position).getType());
                    // Example: brand "Alpha" and model type "S1" give "Alpha S1". The bean inside
                    // demioScreenBeanList is modified, not a copy.
                    String brd=brendName+" "+demioScreenBeanList.get(position).getType();
                    DemioScreenBean bean=demioScreenBeanList.get(position);
                    bean.setType(brd);
                    EventBus.getDefault().post(bean, "screen3");
                }
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void getData() {
        // Request code "1048" is sent with an empty body. The Handler below does the parsing, so
        // all view work runs on the main thread where this field-initialised Handler was created.
        OKHttpCommon com = new OKHttpCommon(this, "http://www.shop.example/index.php/Api/Index/Index",
                "1048", "");

        com.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common com) {
                // Only the raw string is kept here; parsing and view setup happen in the Handler.
                commons=com.getResData();
                handler.sendEmptyMessage(1);
            }
        });
    }
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The list is rebuilt on each message. If commons is the empty string, nothing
                    // is parsed and no adapter is attached.
                    mDatas= new ArrayList<>();
                    if(!commons.equals("")){
                        JSONArray jsonArray;
                        try {
                            jsonArray=new JSONArray(commons);
                            // Every element must carry id, first_num, brands, brands_id and
                            // brands_logo. A missing key throws JSONException, and the catch below
                            // then skips the adapter, decoration and index bar setup entirely.
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject jsonHome=jsonArray.getJSONObject(i);
                                BrandScreenBean brandBean= new BrandScreenBean();
                                brandBean.setId(jsonHome.getString("id"));
                                brandBean.setFirst_num(jsonHome.getString("first_num"));
                                brandBean.setBrands(jsonHome.getString("brands"));
                                brandBean.setBrands_id(jsonHome.getString("brands_id"));
                                brandBean.setBrands_logo(jsonHome.getString("brands_logo"));
                                mDatas.add(brandBean);
                            }
                            adapter= new BrandScreenAdapter(BrandScreenActivity.this,mDatas);
                            // One animation instance is loaded per list build and reused by every
                            // brand click.
                            final Animation animation = AnimationUtils.loadAnimation(
                                    BrandScreenActivity.this, R.anim.dialog_show_anim_right);
                            adapter.setOnItemClickListener(new MyItemClickListener() {
                                @Override
                                public void onItemClick(View view, int postion) {
                                    tv_car_brand.setText(mDatas.get(postion).getBrands());
                                    Glide.with(getApplicationContext()).load(mDatas.get(postion).getBrands_logo()).placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon)
                                            .crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_car_image);
                                    // The brand name, logo and selected brand are updated on every
                                    // tap, but the slide-in plays only when the panel was closed.
                                    if (!isOpen){
                                        scrollView.setVisibility(View.VISIBLE);
                                        scrollView.startAnimation(animation);
                                        isOpen=true;
                                    }
                                    brendName=mDatas.get(postion).getBrands();
                                    Brands_id=mDatas.get(postion).getBrands_id();
                                    // Starts the model request; its result replaces the panel list
                                    // asynchronously.
                                    getDemio(mDatas.get(postion).getBrands_id());
                                }
                            });
                            mRv.setAdapter(adapter);
                            // The title decoration and the index bar receive the same mDatas list
                            // that the adapter shows.
                            mRv.addItemDecoration(mDecoration=new TitleItemDecoration(BrandScreenActivity.this, mDatas));

                            mRv.addItemDecoration(new DividerItemDecoration(BrandScreenActivity.this, 
                                    LinearLayoutManager.VERTICAL));

                            mIndexBar.setmPressedShowTextView(mTvSideBarHint)//设置HintTextView
                                    .setNeedRealIndex(false)//设置不需要真实的索引
                                    .setmLayoutManager(mManager)//设置RecyclerView的LayoutManager
                                    .setmSourceDatas(mDatas);//设置数据
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void getDemio(String brands_id){
        // A progress dialog is shown for the request. Every outcome below reaches a dismiss call:
        // a network error, a resCode other than 1, or a JSON parse failure.
        showProgressDialog();
        JSONObject json = new JSONObject();
        try {
            json.put("brands_id", brands_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts the form fields code "1028" and json {brands_id} directly through OkHttpUtils, so
        // the resCode/resData/resMsg envelope is unpacked by hand here.
        OkHttpUtils.post().addParams("code", "1028")
                .addParams("json", json.toString())
                .url("http://www.shop.example/index.php/Api/Index/Index")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String s) {
                        try{
                            JSONObject jsonObject=new JSONObject(s);
                            // Only resCode 1 replaces the model list, and an empty resData array
                            // still produces an empty list that clears the panel. Any other code
                            // keeps the previous list and shows resMsg as a toast.
                            if (jsonObject.getInt("resCode")==1){
                                demioScreenBeanList= new ArrayList<>();
                                JSONArray array=new JSONArray(jsonObject.getString("resData"));
                                if (array.length()>0){
                                    for (int i=0;i<array.length();i++){
                                        JSONObject jsonHome=array.getJSONObject(i);
                                        demioScreenBean=new DemioScreenBean();
                                        demioScreenBean.setId(jsonHome.getString("id"));
                                        demioScreenBean.setType(jsonHome.getString("type"));
                                        Log.i("damai", "onResponse: "+jsonHome.getString("type"));
                                        demioScreenBean.setType_id(jsonHome.getString("type_id"));
                                        demioScreenBean.setBrands_id(jsonHome.getString("brands_id"));
                                        demioScreenBeanList.add(demioScreenBean);
                                    }
                                }
                                demioScreenAdapter.setData(demioScreenBeanList);
                            }else {
                                MakeToast.showToast(BrandScreenActivity.this, jsonObject.getString("resMsg"));
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                    }
                });

    }
}
