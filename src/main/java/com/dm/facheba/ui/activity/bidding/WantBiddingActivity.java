/*
 * Shows one auction listing and lets the user bid on it. getLayoutID reads the stored profile and
 * Intent extras, initView binds views, the price filter and pull-to-refresh, and onResume loads
 * the account balance into money. Detail responses for request code 1032 are stored in the shared
 * commons string and then parsed by the handler's case 1. That parse fills the header views and
 * the adapter, and refreshes export and isOwner, which the bid flow reads. A bid is checked in
 * onClick, confirmed through AuctionDialog, sent by Acution, and then followed by a detail
 * re-fetch in changePrice. The activity also supplies RongIM with names and avatars for the chat
 * with the other party.
 */
package com.dm.facheba.ui.activity.bidding;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dm.facheba.R;
import com.dm.facheba.adapter.WantBiddingAdapter;
import com.dm.facheba.bean.WantBiddingBean;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommon;
import com.dm.facheba.method.OKHttpCommons;
import com.dm.facheba.ui.activity.mine.AddAssetActivity;
import com.dm.facheba.ui.base.BaseActivity;
import com.dm.facheba.utils.MakeToast;
import com.dm.facheba.widgets.AuctionDialog;
import com.dm.facheba.widgets.NoScrollListView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WantBiddingActivity extends BaseActivity implements RongIM.UserInfoProvider {

    private ImageView iv_back;
    private TextView tv_title;
    private NoScrollListView lv_list_want;
    private TextView tv_price_name;

    private ImageView iv_car_icon;
    private TextView tv_model;
    private TextView tv_sp;
    private TextView tv_current_price;

    /**
     * Bid input panel; it is visible only while state is "1" and is hidden whenever isOwner is 1.
     */
    private RelativeLayout ll_is_show;
    private LinearLayout ll_im_rong;
    private Button ll_to_bidding;
    private EditText et_price;

    private PullToRefreshScrollView scrollView;


    /**
     * Rebuilt from scratch on each handler case 1, so rows never accumulate across refreshes.
     */
    private ArrayList<WantBiddingBean> wantBiddingBeanList;
    private WantBiddingBean wantBiddingBean;
    private WantBiddingAdapter wantBiddingAdapter;
    /**
     * Set once in getLayoutID to the creation time, formatted as yyyy-MM-dd HH:mm:ss.
     */
    private String payTime;

    /**
     * Raw resData JSON of the latest detail response; every callback writes it before sending
     * message 1, because the handler reads it rather than the message.
     */
    private String commons;
    private SharedPreferences preferences;
    private String username;
    private Uri user_icon;
    private String user_id;
    private String bidding_id;//竞拍ID
    private String friend_id;
    private String deposit;//保证金
    private String presell_price;//预售价
    private String friend_name;//对方名字
    private String friend_icon;//对方头像
    /**
     * Starts from the Intent extra (99 when absent) and is then replaced by the server's is_owner
     * on each detail parse; only the value 1 changes behaviour.
     */
    private int isOwner = 0;//是不是自己发布的
    /**
     * Replaced by the Intent extra in getLayoutID; "1" shows the bid panel and "2" relabels the
     * price.
     */
    private String state = "1";//是不是拍卖中
    /**
     * Upper bid limit, compared as a double, so a bid of 100000000 is refused while 99999999.99
     * passes.
     */
    private String MaxPrice = "99999999.99";//最高价格

    /**
     * Account balance as text, reloaded on every onResume; it is compared with deposit before the
     * first bid when export is "0".
     */
    private String money = "0";
    /**
     * Comes from the detail info field export; "0" makes the deposit path begin with a
     * balance-checked step, and any other value goes straight to price confirmation.
     */
    private String export = "0";

    /**
     * Fills user and listing fields before any view lookup; initView calls equals on state and
     * hands deposit to the adapter, so the launching Intent must supply these extras.
     */
    @Override
    public int getLayoutID() {
        preferences = getSharedPreferences("USER", MODE_PRIVATE);
        username = preferences.getString("username", "");
        // An empty stored icon parses to an empty Uri rather than null.
        user_icon = Uri.parse(preferences.getString("icon", ""));
        bidding_id = getIntent().getStringExtra("bidding_id");
        user_id = getIntent().getStringExtra("user_id");
        friend_id = getIntent().getStringExtra("friend_id");
        isOwner = getIntent().getIntExtra("isOwner", 99);
        state = getIntent().getStringExtra("state");
        friend_name = getIntent().getStringExtra("friend_name");
        friend_icon = getIntent().getStringExtra("friend_icon");
        deposit = getIntent().getStringExtra("deposit");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        payTime = formatter.format(curDate);
        return R.layout.activity_want_bidding;
    }

    @Override
    public void initView() {

        // Registers this activity as the RongIM user info source with caching enabled, so chat
        // screens call getUserInfo below for names and avatars.
        RongIM.setUserInfoProvider(this, true);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_price_name = (TextView) findViewById(R.id.tv_price_name);

        tv_title.setText("竞价");

        scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
        // Pull-to-refresh labels and the listener are set up here, before any data request is
        // made.
        init();

        lv_list_want = (NoScrollListView) findViewById(R.id.lv_list_want);
        // The adapter gets the initial isOwner and deposit; isOwner, the order id and the rows are
        // pushed again after every detail parse.
        wantBiddingAdapter = new WantBiddingAdapter(WantBiddingActivity.this, String.valueOf(isOwner), deposit);
        wantBiddingAdapter.setBid(bidding_id);
        wantBiddingAdapter.setState(state);
        // The adapter calls Check to report that a higher price exists, and only a toast is shown.
        wantBiddingAdapter.setChangeListener(new WantBiddingAdapter.ChangeListener() {
            @Override
            public void Check(String s) {
                MakeToast.showToast(WantBiddingActivity.this, "存在更高的价格,请刷新");
            }
        });
        lv_list_want.setAdapter(wantBiddingAdapter);

        iv_car_icon = (ImageView) findViewById(R.id.iv_car_icon);
        iv_have = (ImageView) findViewById(R.id.iv_have);
        tv_model = (TextView) findViewById(R.id.tv_model);
        tv_sp = (TextView) findViewById(R.id.tv_sp);
        tv_current_price = (TextView) findViewById(R.id.tv_current_price);


        ll_is_show = (RelativeLayout) findViewById(R.id.ll_is_show);

        ll_im_rong = (LinearLayout) findViewById(R.id.ll_im_rong);
        ll_to_bidding = (Button) findViewById(R.id.ll_to_bidding);
        et_price = (EditText) findViewById(R.id.et_price);

        et_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Normalises the typed price; each setText re-enters this watcher with the corrected
            // text.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    // Trims to two decimals, e.g. "12.345" gives 3 > 2 digits after the dot, so it
                    // becomes "12.34" with the cursor at the end.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        et_price.setText(s);
                        et_price.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." and the cursor goes after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    et_price.setText(s);
                    et_price.setSelection(2);
                }

                // A leading zero not followed by a dot is cut back to "0", e.g. "05" becomes "0";
                // "0.5" is left alone.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        et_price.setText(s.subSequence(0, 1));
                        et_price.setSelection(1);
                        return;
                    }
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // "2" shows the deal-price label; the handler may later replace it with the starting-price
        // label when offer is "0".
        if (state.equals("2")) {
            tv_price_name.setText("成交价");
        } else {
            tv_price_name.setText("当前价");
        }

        if (state.equals("1")) {
            ll_is_show.setVisibility(View.VISIBLE);
        } else {
            ll_is_show.setVisibility(View.GONE);
        }

        // Owners never see the bid panel, whatever the state.
        if (isOwner == 1) {
            ll_is_show.setVisibility(View.GONE);
        }

    }

    /**
     * Badge shown only when the listing's is_yes is "1".
     */
    private ImageView iv_have;

    @Override
    public void initEvent() {
        // All three clicks are handled by onClick below.
        iv_back.setOnClickListener(this);
        ll_to_bidding.setOnClickListener(this);
        ll_im_rong.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_to_bidding:
                // Only an empty string or exactly "0" is refused here, so "0.00" or "0.0" still
                // reaches the dialog.
                String price = et_price.getText().toString().trim();

                if (TextUtils.isEmpty(price) || price.equals("0")) {
                    MakeToast.showToast(WantBiddingActivity.this, "您还没有出价");
                    return;
                }


                // Both values are parsed as doubles; a price equal to MaxPrice is allowed.
                if (Double.valueOf(price) > Double.valueOf(MaxPrice)) {
                    MakeToast.showToast(WantBiddingActivity.this, "您出价大于系统限额");
                    return;
                }

                // With a positive deposit the dialog has up to two steps: type "1" shows the
                // deposit notice, and type "2" asks to confirm the price.
                if (deposit != null && Double.valueOf(deposit) > 0) {
                    final AuctionDialog dialog = new AuctionDialog();

                    // When export is "0", the dialog opens on the deposit notice; otherwise it
                    // opens directly on the price confirmation.
                    if (export.equals("0")) {
                        dialog.setType("1");
                        dialog.showAuctionDialog(WantBiddingActivity.this, tv_model.getText().toString().trim(), tv_sp.getText().toString().trim(),
                                deposit, "车主缴纳了", "保证金", deposit);
                    } else {
                        dialog.setType("2");
                        dialog.showAuctionDialog(WantBiddingActivity.this, tv_model.getText().toString().trim(), tv_sp.getText().toString().trim(),
                                deposit, "车主缴纳了", "保证金", deposit);
                        dialog.nextMothed(et_price.getText().toString().trim(), "您确定出价", "元?");
                    }

                    dialog.setOnAuctionListener(new AuctionDialog.AuctionListener() {
                        @Override
                        public void okClick(View v, String type) {
                            // The type reported back decides the step; e.g. deposit "500" with
                            // money "300" fails the balance check and switches to the deposit
                            // dialog instead of bidding.
                            if (export.equals("0")) {
                                if (type.equals("1")) {
                                    if (Double.valueOf(money) < Double.valueOf(deposit)) {
                                        dialog.dismiss();
                                        showDepositDialog(deposit);
                                    } else {
                                        // With enough balance, the same dialog moves on to the
                                        // confirmation text and type "2", so the next OK submits
                                        // the bid.
                                        dialog.nextMothed(et_price.getText().toString().trim(), "您确定出价", "元?");
                                        dialog.setType("2");
                                    }
                                } else if (type.equals("2")) {
                                    // The price is read before the field is cleared; clearing
                                    // first would send an empty price.
                                    Acution(et_price.getText().toString().trim());
                                    et_price.setText("");
                                    dialog.dismiss();
                                }
                            } else {
                                Acution(et_price.getText().toString().trim());
                                et_price.setText("");
                                dialog.dismiss();
                            }

                        }

                        @Override
                        public void canalClick(View v) {
                            // Cancelling resets the type to "1", so the next click starts again
                            // from the deposit step.
                            dialog.setType("1");
                            dialog.dismiss();
                        }
                    });
                } else {
                    // With no deposit, or one of zero or less, a single confirmation step is
                    // shown, passing "0" as the final amount.
                    final AuctionDialog dialog = new AuctionDialog();
                    dialog.setType("2");
                    dialog.showAuctionDialog(WantBiddingActivity.this, tv_model.getText().toString().trim(), tv_sp.getText().toString().trim(),
                            deposit, "车主缴纳了", "保证金", "0");
                    dialog.nextMothed(et_price.getText().toString().trim(), "您确定出价", "元?");

                    dialog.setOnAuctionListener(new AuctionDialog.AuctionListener() {
                        @Override
                        public void okClick(View v, String type) {
                            Acution(et_price.getText().toString().trim());
                            et_price.setText("");
                            dialog.dismiss();
                        }

                        @Override
                        public void canalClick(View v) {
                            dialog.setType("1");
                            dialog.dismiss();
                        }
                    });
                }


                break;
            case R.id.ll_im_rong:
                // Opens a private RongIM chat with the other party, using friend_id as the target
                // id and friend_name as the title.
                if (RongIM.getInstance() != null)
                    RongIM.getInstance().startPrivateChat(this, String.valueOf(friend_id), friend_name);


                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }


    @Override
    public void getData() {
        JSONObject json = new JSONObject();
        try {
            json.put("BId", bidding_id);
            json.put("userId", user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons com = new OKHttpCommons(false, this, "http://www.auction-api.example/index.php/Api/Index/Index", "1032", json.toString());
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common t) {
                if (t.getResCode().equals("1")) {
                    commons = t.getResData();
                    handler.sendEmptyMessage(1);
                }
                scrollView.onRefreshComplete();
            }
        });
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    wantBiddingBeanList = new ArrayList<>();
                    // An empty response leaves the adapter's previous rows in place, although the
                    // list field is already replaced.
                    if (!commons.equals("")) {
                        try {
                            JSONObject jsonObject = new JSONObject(commons);
                            JSONObject infoObject = jsonObject.getJSONObject("info");
                            // Any missing key throws JSONException and skips every later update in
                            // this block, including setData.
                            String order = jsonObject.getString("order_id");

                            // Loads the car image, using the default icon as placeholder and on
                            // error, and caches the source on disk.
                            Glide.with(WantBiddingActivity.this).load(infoObject.getString("img"))
                                    .placeholder(R.mipmap.default_icon)
                                    .error(R.mipmap.default_icon)
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .crossFade()
                                    .into(iv_car_icon);
                            if (infoObject.getString("is_yes").equals("1")) {
                                iv_have.setVisibility(View.VISIBLE);
                            } else {
                                iv_have.setVisibility(View.GONE);
                            }
                            // An offer of "0" switches the label to the starting price, overriding
                            // the label set in initView or changePrice.
                            if (infoObject.getString("offer").equals("0")) {
                                tv_price_name.setText("起拍价");
                            }

                            // Refreshed here so the next bid click picks the right dialog path.
                            export = infoObject.getString("export");

                            tv_model.setText(infoObject.getString("model"));
                            // Each '-' in reg_time becomes '/', followed by the road_haul value
                            // with its distance unit.
                            tv_sp.setText(infoObject.getString("reg_time").replace("-", "/") + "上牌  /  " + infoObject.getString("road_haul") + "公里");
                            tv_current_price.setText(infoObject.getString("current_price") + "元");
                            presell_price = infoObject.getString("presell_price");
                            // Read as an int, unlike the other fields; a value of 1 hides the bid
                            // panel even when it was shown at start.
                            isOwner = infoObject.getInt("is_owner");

                            if (isOwner == 1) {
                                ll_is_show.setVisibility(View.GONE);
                            }


                            wantBiddingAdapter.setOrder(order);
                            wantBiddingAdapter.setIsOwner(String.valueOf(isOwner));


                            // Each element becomes one WantBiddingBean, in server order; an empty
                            // array gives an empty list.
                            JSONArray jsonArray = jsonObject.getJSONArray("bidding");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    wantBiddingBean = new WantBiddingBean();
                                    wantBiddingBean.setId(object.getString("id"));
                                    wantBiddingBean.setIcon(object.getString("icon"));
                                    wantBiddingBean.setUsername(object.getString("username"));
                                    wantBiddingBean.setPrice(object.getString("price"));
                                    wantBiddingBean.setAdd_time(object.getString("add_time"));
                                    wantBiddingBean.setUser_id(object.getString("user_id"));
                                    wantBiddingBeanList.add(wantBiddingBean);
                                }
                            }

                            // The presell price is sent with the rows for the adapter to use.
                            wantBiddingAdapter.setData(wantBiddingBeanList, presell_price);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };


    /**
     * 竞价
     */
    private void Acution(String price) {
        // Sends the bid with code 1020; the result code is not checked, and a detail re-fetch
        // always follows.
        JSONObject json = new JSONObject();
        try {
            json.put("userId", user_id);
            json.put("bId", bidding_id);
            json.put("price", price);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommon com = new OKHttpCommon(this, "http://www.auction-api.example/index.php/Api/Index/Index", "1020", json.toString());
        com.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common t) {
                changePrice();
            }
        });
    }


    private void changePrice() {
        // Re-fetches detail after a bid, using the key user_id instead of userId, and parses the
        // response whatever its result code.
        JSONObject json = new JSONObject();
        try {
            json.put("BId", bidding_id);
            json.put("user_id", user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommon com = new OKHttpCommon(this, "http://www.auction-api.example/index.php/Api/Index/Index", "1032", json.toString());
        com.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common t) {
                commons = t.getResData();
                handler.sendEmptyMessage(1);
                // Runs before the queued handler message, so an offer of "0" in the response still
                // ends on the starting-price label.
                tv_price_name.setText("当前价");

                // A zero deposit sends later bids in this session through the single confirmation
                // step in onClick.
                deposit = "0";
            }
        });
    }


    private void reschView() {
        // Same detail request as changePrice, but it leaves the label and deposit unchanged.
        JSONObject json = new JSONObject();
        try {
            json.put("BId", bidding_id);
            json.put("user_id", user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommon com = new OKHttpCommon(this, "http://www.auction-api.example/index.php/Api/Index/Index", "1032", json.toString());
        com.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common t) {
                commons = t.getResData();
                handler.sendEmptyMessage(1);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        auctionJson();
    }


    private void auctionJson() {
        // Fetches the account summary with code 1070 and keeps only balance, as text; on failure
        // money keeps its last value and the server message is shown.
        JSONObject json = new JSONObject();
        try {
            json.put("userId", user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons com = new OKHttpCommons(false, this, "http://www.auction-api.example/index.php/Api/Index/Index", "1070", json.toString());
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common t) {
                if (t.getResCode().equals("1")) {
                    try {
                        JSONObject jsonObject = new JSONObject(t.getResData());
                        money = jsonObject.getString("balance");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MakeToast.showToast(WantBiddingActivity.this, t.getResMsg());
                }
            }
        });
    }


    /**
     * 交保证金Dialog
     */
    private void showDepositDialog(String deposit) {
        // Tells the user their balance is too low for the deposit and offers a way to top up.
        final android.support.v7.app.AlertDialog builder = new android.support.v7.app.AlertDialog.Builder(
                this).create();
        View view = LayoutInflater.from(this).inflate(
                R.layout.biding_dialog2, null);

        builder.setCancelable(true);
        // The custom view is set on the window after show() so that it replaces the default alert
        // content.
        builder.show();
        builder.getWindow().setContentView(view);

        TextView tv_message = (TextView) view.findViewById(R.id.dialog_massage);
        TextView dialog_massage_money = (TextView) view.findViewById(R.id.dialog_massage_money);
        TextView btn_ok = (TextView) view.findViewById(R.id.update_dialog_ok);
        TextView btn_canal = (TextView) view.findViewById(R.id.update_dialog_canal);

        dialog_massage_money.setText("您的金钱余额不足");

        // The prefix before the amount is 10 characters, so the color span covers only the amount;
        // e.g. deposit "500" colors characters 10 to 12.
        SpannableStringBuilder build = new SpannableStringBuilder("出价前需支付保证金¥" + deposit);
        build.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 10, build.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_message.setText(build);


        btn_canal.setText("取消");
        btn_canal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                // Opens the top-up screen; onResume reloads the balance when the user comes back.
                startActivity(new Intent(WantBiddingActivity.this, AddAssetActivity.class));
            }
        });
    }

    @Override
    public UserInfo getUserInfo(String s) {
        RongIM.getInstance().refreshUserInfoCache(new UserInfo(user_id, username, user_icon));
        if (!s.equals(friend_id)) {
            return null;
        }
        // The avatar comes from the friend_icon extra; the name and id come from the Intent as
        // well.
        Uri uri = Uri.parse(friend_icon);
        return new UserInfo(String.valueOf(friend_id), friend_name, uri);
    }


    /**
     * 下拉刷新
     */
    private void init() {
        // Both pull directions are enabled, and each one reloads the same detail data; the later
        // setter calls on the same label proxies overwrite the earlier ones.
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = scrollView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉可以刷新...");
        startLabels.setRefreshingLabel("松开立即刷新...");
        startLabels.setReleaseLabel("正在刷新数据中...");

        ILoadingLayout endLabels = scrollView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉可以加载更多...");
        endLabels.setRefreshingLabel("松开立即加载...");
        endLabels.setReleaseLabel("正在加载数据中...");

        scrollView.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载更多...");
        scrollView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开立即加载...");
        scrollView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载数据中...");

        scrollView.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新...");
        scrollView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立即刷新...");
        scrollView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新数据中..");
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //刷新数据
                getData();
                // Closes the indicator after a fixed delay, even if the request is still pending;
                // getData also closes it when the response arrives.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //刷新数据
                getData();
                new FinishRefresh().execute();
            }
        });
    }


    /**
     * Sleeps 2000 ms on a background thread, ignoring interruption, then closes the refresh
     * indicator on the UI thread in onPostExecute.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            scrollView.onRefreshComplete();
        }
    }
}
