/*
 * Shows one bidding listing's vehicle details and lets the viewer chat, call, bid, relist, play a
 * voice note or share. getLayoutID reads the listing id and deposit from the intent and the login
 * from the "USER" preferences. Each onResume calls getJsonData, which posts the listing id and
 * user id. A successful reply is stored in commons, and handler message 1 parses it into the
 * views, the owner and state fields, a MediaPlayer or text explanation, and the issue list
 * adapter. onClick routes taps by view id using the fields the last parse set. onPause releases
 * the player, and the next onResume rebuilds it.
 */
package com.dm.facheba.ui.activity.bidding;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dm.facheba.R;
import com.dm.facheba.adapter.BiddingDetailAdapter;
import com.dm.facheba.bean.SayListBean;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommon;
import com.dm.facheba.method.OKHttpCommons;
import com.dm.facheba.ui.activity.tab.HomePageActivity;
import com.dm.facheba.ui.activity.tab.LoginActivity;
import com.dm.facheba.ui.base.BaseActivity;
import com.dm.facheba.utils.MakeToast;
import com.dm.facheba.widgets.BaseDialog;
import com.dm.facheba.widgets.CircleImageView;
import com.dm.facheba.widgets.NoScrollListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.IOException;
import java.util.ArrayList;

import onekeyshare.OnekeyShare;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as RongIM's user info provider, so chat screens opened from here can show the
 * seller's name and avatar.
 */
public class BiddingDetailActivity extends BaseActivity implements RongIM.UserInfoProvider {

    private String type;
    private ImageView iv_back, iv_voice_anim, iv_share;
    private TextView tv_title;
    private NoScrollListView lv_list_detail;
    private TextView tv_username;
    private CircleImageView iv_icon;
    private TextView tv_content;
    private TextView tv_title_content;
    private TextView tv_bidding;
    private PullToRefreshScrollView scrollView;
    private TextView tv_current_price;
    private TextView tv_car_brand;
    private TextView tv_create_time;
    private TextView tv_reg_time;
    private TextView tv_road_haul;
    private TextView tv_area;
    /**
     * Listing state from the server, defaulting to "1" until the first reply; onClick and the
     * handler branch on its string values.
     */
    private String state = "1";
    private String userId;
    /**
     * 1 when the server marks the current user as the listing's owner; stays 0 before the first
     * reply, so owner-only branches in onClick cannot fire yet.
     */
    private int is_owner;
    private LinearLayout ll_is_show, ll_to_bidding, ll_phone, ll_chat, ll_price, ll_voice;
    private SharedPreferences preferences;
    private String phone;
    private RelativeLayout rl_content;
    private String is_voice;
    private TextView tv_second;
    private String buyer_id;
    /**
     * Holds the number between dialogShow and calling, because the call may only happen later in
     * onRequestPermissionsResult.
     */
    private String tel_phone;
    private String voice_url;
    private ArrayList<SayListBean.IssueBean> issueArrayList;
    private BiddingDetailAdapter biddingDetailAdapter;
    private String username;
    /**
     * Owner's user id from the reply; used as the chat target, the home page to open, and the only
     * id getUserInfo answers for.
     */
    private String friend_id;
    Uri user_icon;
    private String friend_icon;
    /**
     * Raw reply data handed from the network callback to the handler.
     */
    private String commons;
    private AnimationDrawable anim;
    private String offer;
    /**
     * Static, so one flag is shared by every instance of this activity; true while the voice clip
     * is meant to be playing.
     */
    private static boolean playState = false;
    private TextView tv_state;
    /**
     * Starts as the intent extra and is overwritten by each parsed reply.
     */
    private String deposit;
    private String bidding_id;

    /**
     * Besides returning the layout, registers this activity as RongIM's provider with caching on
     * and loads extras and the stored login; a missing userId becomes "", which the click handlers
     * treat as not logged in.
     */
    @Override
    public int getLayoutID() {
        RongIM.setUserInfoProvider(BiddingDetailActivity.this, true);

        type = getIntent().getStringExtra("type");
        bidding_id = getIntent().getStringExtra("bidding_id");
        deposit = getIntent().getStringExtra("deposit");
        preferences = getSharedPreferences("USER", Activity.MODE_PRIVATE);
        userId = preferences.getString("userId", "");
        username = preferences.getString("username", "");
        user_icon = Uri.parse(preferences.getString("icon", ""));
        return R.layout.activity_bidding_detail;
    }

    /**
     * The adapter starts empty until the handler fills it, and the voice icon starts with the
     * static sound drawable that onClick swaps for the animated one.
     */
    @Override
    public void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_voice_anim = (ImageView) findViewById(R.id.iv_voice_anim);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_share.setVisibility(View.VISIBLE);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("车辆详情");
        iv_icon = (CircleImageView) findViewById(R.id.iv_icon);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        tv_bidding = (TextView) findViewById(R.id.tv_bidding);
        tv_current_price = (TextView) findViewById(R.id.tv_current_price);
        tv_car_brand = (TextView) findViewById(R.id.tv_car_brand);
        tv_create_time = (TextView) findViewById(R.id.tv_create_time);
        tv_reg_time = (TextView) findViewById(R.id.tv_reg_time);
        tv_road_haul = (TextView) findViewById(R.id.tv_road_haul);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_second = (TextView) findViewById(R.id.tv_second);
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        ll_voice = (LinearLayout) findViewById(R.id.ll_voice);
        ll_price = (LinearLayout) findViewById(R.id.ll_price);
        lv_list_detail = (NoScrollListView) findViewById(R.id.lv_list_detail);
        biddingDetailAdapter = new BiddingDetailAdapter(this);
        lv_list_detail.setAdapter(biddingDetailAdapter);
        ll_is_show = (LinearLayout) findViewById(R.id.ll_is_show);
        ll_to_bidding = (LinearLayout) findViewById(R.id.ll_to_bidding);
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        ll_chat = (LinearLayout) findViewById(R.id.ll_chat);
        iv_voice_anim.setBackgroundResource(R.drawable.sound);

    }

    /**
     * 在TextView文字后面添加图标
     *
     * @param explain 讲解文字
     */
    private void addMarkRight(String explain) {
        // The icon is 1/36 of mScreenWidth wide and 0.9 of that high, shifted 10 px right; on a
        // 1080 px screen that is 30 by 27 px, so bounds are (10, 0, 40, 27).
        DynamicDrawableSpan drawableSpan = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BOTTOM) {
            @Override
            public Drawable getDrawable() {
                Drawable d = getResources().getDrawable(R.mipmap.mark_right);
                double iconWidthRatio = 0.027777777777777776;
                double heightRatio = 0.9;
                d.setBounds(10, 0, (int) (mScreenWidth * iconWidthRatio) + 10, (int) (mScreenWidth * iconWidthRatio * heightRatio));
                return d;
            }
        };


        // A trailing space gives the span one character to replace, so the text stays whole with
        // the icon after it; for "abc" the builder is "abc " and the span covers 3 to 4.
        SpannableStringBuilder builder = new SpannableStringBuilder(explain + " ");
        builder.setSpan(drawableSpan, builder.length() - 1, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_content.setText(builder);
    }

    @Override
    public void initEvent() {
        iv_back.setOnClickListener(this);
        ll_to_bidding.setOnClickListener(this);
        ll_phone.setOnClickListener(this);
        ll_chat.setOnClickListener(this);
        ll_voice.setOnClickListener(this);
        iv_icon.setOnClickListener(this);
        ll_price.setOnClickListener(this);
        iv_share.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_chat:
                // Re-read on every tap so a login finished in LoginActivity after this screen
                // opened counts without recreating it.
                userId = preferences.getString("userId", "");
                if (TextUtils.isEmpty(userId)) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    if (is_owner == 1) {
                        MakeToast.showToast(this, "不能和自己聊天");
                    } else {
                        if (RongIM.getInstance() != null) {
                            // The conversation title is the name currently shown, the same name
                            // getUserInfo returns for friend_id.
                            RongIM.getInstance().startPrivateChat(this, String.valueOf(friend_id), tv_username.getText().toString().trim());
                        }
                    }
                }
                break;
            case R.id.ll_phone:
                // Unlike chat and bidding, calling has no login check; phone comes from the last
                // parsed reply.
                if (is_owner == 1) {
                    MakeToast.showToast(this, "不能和自己打电话");
                } else {
                    dialogShow(phone);
                }

                break;
            case R.id.ll_to_bidding:
                userId = preferences.getString("userId", "");
                if (TextUtils.isEmpty(userId)) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    // Only an owner viewing state "4" relists through up(); anyone else, including
                    // an owner in another state, opens WantBiddingActivity with the listing and
                    // seller details.
                    if (is_owner == 1 && state.equals("4")) {
                        up();
                    } else {
                        startActivity(new Intent(this, WantBiddingActivity.class)
                                .putExtra("isOwner", is_owner)
                                .putExtra("deposit", deposit)
                                .putExtra("bidding_id", bidding_id)
                                .putExtra("user_id", userId)
                                .putExtra("friend_id", friend_id)
                                .putExtra("friend_icon", friend_icon)
                                .putExtra("state", state)
                                .putExtra("friend_name", tv_username.getText().toString().trim()));
                    }
                }
                break;
            case R.id.iv_icon:
                startActivity(new Intent(mContext, HomePageActivity.class).putExtra("friend_id", friend_id));
                break;
            case R.id.ll_price:
                // Same login gate as bidding but no owner or state branch, so a logged-in user
                // always reaches WantBiddingActivity.
                userId = preferences.getString("userId", "");
                if (TextUtils.isEmpty(userId)) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    startActivity(new Intent(this, WantBiddingActivity.class)
                            .putExtra("isOwner", is_owner)
                            .putExtra("deposit", deposit)
                            .putExtra("bidding_id", bidding_id)
                            .putExtra("user_id", userId)
                            .putExtra("friend_id", friend_id)
                            .putExtra("friend_icon", friend_icon)
                            .putExtra("state", state)
                            .putExtra("friend_name", tv_username.getText().toString().trim()));
                }
                break;
            case R.id.ll_voice:
                // Playback starts only if the handler built a player (media set and voice_url
                // non-empty). The cast assumes R.drawable.voice is an animation list.
                if (!playState) {
                    try {
                        if (media != null && !TextUtils.isEmpty(voice_url)) {
                            iv_voice_anim.setBackgroundResource(R.drawable.voice);
                            anim = (AnimationDrawable) iv_voice_anim.getBackground();
                            anim.start();
                            media.start();
                            playState = true;
                            // Resets the icon and flag when the clip ends, so the next tap starts
                            // again; start() on a completed MediaPlayer replays from the
                            // beginning.
                            media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    if (playState) {
                                        playState = false;
                                        iv_voice_anim.setBackgroundResource(R.drawable.sound);
                                        anim.stop();
                                    }
                                }
                            });
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Second tap: stop the animation, then pause a playing clip so the next tap
                    // resumes there. If it is not playing, the player is released and nulled, so
                    // taps do nothing until the next onResume rebuilds it.
                    if (anim != null) {
                        iv_voice_anim.setBackgroundResource(R.drawable.sound);
                        anim.stop();
                    }
                    if (media.isPlaying()) {
                        media.pause();
                        playState = false;
                    } else {
                        playState = false;
                        media.release();
                        media = null;
                    }
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                showShare();
                break;
        }
    }


    /**
     * 拨打电话
     *
     * @param number
     */
    private void dialogShow(String number) {
        // Stored in a field because the call may be placed from the permission callback rather
        // than from this dialog.
        tel_phone = number;
        BaseDialog dialog = new BaseDialog();
        dialog.showDialog(BiddingDetailActivity.this, "温馨提示", "您正在呼叫" + number);
        dialog.setOnDialogListener(new BaseDialog.DialogListener() {
            @Override
            public void okClick(View view) {
                // On confirm, dials at once if CALL_PHONE is granted; otherwise it asks with
                // request code 103 and onRequestPermissionsResult places the call.
                int callPhone;
                callPhone = ContextCompat.checkSelfPermission(BiddingDetailActivity.this, Manifest.permission.CALL_PHONE);
                if (callPhone != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(BiddingDetailActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 103);
                } else {
                    calling();
                }

            }
        });

    }


    private void calling() {
        // ACTION_CALL dials without a dialer confirmation step, which is why CALL_PHONE must be
        // granted first.
        Intent intent = new Intent(Intent.ACTION_CALL); //直接拨出
        Uri data = Uri.parse("tel:" + tel_phone);
        intent.setData(data);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 103 matches the request in dialogShow; an empty grantResults, as from an interrupted
        // request, counts as denied.
        if (requestCode == 103) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                calling();
            } else {
                MakeToast.showToast(this, "您拒绝了此权限");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void getData() {

    }

    @Override
    public UserInfo getUserInfo(String userId) {
        RongIM.getInstance().refreshUserInfoCache(new UserInfo(this.userId, username, user_icon));
        if (!userId.equals(friend_id)) {
            return null;
        }
        Uri uri = Uri.parse(friend_icon);
        return (new UserInfo(friend_id, tv_username.getText().toString().trim(), uri));
    }

    @Override
    protected void onResume() {
        super.onResume();
        getJsonData();

    }

    /**
     * True only for the first request; getJsonData passes it to OKHttpCommons and then clears it,
     * so later reloads pass false.
     */
    private boolean show = true;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A JSONException, such as a missing key, stops parsing at that key, leaving
                    // later fields and views as they were.
                    if (!commons.equals("")) {
                        try {
                            JSONObject jsonObject = new JSONObject(commons);
                            Log.i("bidapp111", "handleMessage: "+commons);
                            // Kept for getUserInfo and for the extras sent to WantBiddingActivity.
                            friend_icon = jsonObject.getString("icon");
                            Glide.with(getApplicationContext()).load(jsonObject.getString("icon")).error(R.mipmap.user_image).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(iv_icon);
                            friend_id = jsonObject.getString("user_id");
                            if (TextUtils.isEmpty(jsonObject.getString("username"))) {
                                tv_username.setText("发车吧用户");
                            } else {
                                tv_username.setText(jsonObject.getString("username"));
                            }

                            phone = jsonObject.getString("phone");
                            buyer_id = jsonObject.getString("buyer_id");
                            state = jsonObject.getString("state");
                            tv_title_content.setText(jsonObject.getString("title"));
                            // States "4" and "3" show ¥0.00 and leave the label alone. Otherwise
                            // current_price is read with optString, so a missing key shows just
                            // "¥", and offer "0" picks 起拍价 (starting price) over 当前价 (current
                            // price).
                            if (state.equals("4") || state.equals("3")) {
                                tv_current_price.setText("¥0.00");
                            } else {
                                tv_current_price.setText("¥" + jsonObject.optString("current_price"));
                                offer = jsonObject.getString("offer");
                                if (offer.equals("0")) {
                                    tv_state.setText("起拍价");
                                } else {
                                    tv_state.setText("当前价");
                                }
                            }
                            tv_car_brand.setText(jsonObject.getString("car_name"));
                            tv_create_time.setText(jsonObject.getString("cre_date"));
                            tv_reg_time.setText(jsonObject.getString("reg_time"));
                            tv_road_haul.setText(jsonObject.getString("road_haul") + "公里");
                            tv_area.setText(jsonObject.getString("area"));
                            is_owner = jsonObject.getInt("is_owner");
                            deposit = jsonObject.getString("deposit");
                            // In state "2", only the buyer keeps the action bar, labelled 查看竞价
                            // (view bids), and the label becomes 成交价 (deal price). Otherwise the
                            // bar shows; an owner sees 上架 (list) for "4", 查看竞价 for "1", and no bar
                            // for other states.
                            if (state.equals("2")) {
                                if (userId.equals(buyer_id)) {
                                    tv_bidding.setText("查看竞价");
                                } else {
                                    ll_is_show.setVisibility(View.GONE);
                                }
                                tv_state.setText("成交价");
                            } else {
                                ll_is_show.setVisibility(View.VISIBLE);
                                if (is_owner == 1) {
                                    if (state.equals("4")) {
                                        tv_bidding.setText("上架");
                                    } else {
                                        if (state.equals("1")) {
                                            tv_bidding.setText("查看竞价");
                                        } else {
                                            ll_is_show.setVisibility(View.GONE);
                                        }

                                    }
                                }
                            }

                            // The reply's type field picks the voice note for "1" or the text
                            // explanation for "2"; any other value leaves both views as the layout
                            // set them.
                            is_voice = jsonObject.getString("type");
                            if (is_voice.equals("1")) {
                                ll_voice.setVisibility(View.VISIBLE);
                                rl_content.setVisibility(View.GONE);
                                voice_url = jsonObject.getString("voice");
                                Log.e("devtag", "voice_url" + voice_url);
                                try {
                                    // A fresh player per parse, prepared asynchronously so the UI
                                    // thread is not blocked; once ready the duration shows in
                                    // whole seconds, e.g. 12500 ms becomes "12 '".
                                    media = new MediaPlayer();
                                    media.setDataSource(voice_url);
                                    media.prepareAsync();
                                    media.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer mediaPlayer) {
                                            tv_second.setText(media.getDuration() / 1000 + " '");
                                        }
                                    });
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else if (is_voice.equals("2")) {
                                ll_voice.setVisibility(View.GONE);
                                rl_content.setVisibility(View.VISIBLE);
                                addMarkRight(jsonObject.getString("explain"));

                            }

                            // The issue field is a JSON array encoded as a string, so it is parsed
                            // separately; each element needs img and content, and the adapter's
                            // list is replaced on every load.
                            issueArrayList = new ArrayList<>();
                            JSONArray imgArray = null;

                            imgArray = new JSONArray(jsonObject.getString("issue"));
                            for (int j = 0; j < imgArray.length(); j++) {
                                JSONObject jsonObj = imgArray.getJSONObject(j);
                                SayListBean.IssueBean issueBean = new SayListBean.IssueBean();
                                issueBean.setImg(jsonObj.getString("img"));
                                issueBean.setContent(jsonObj.getString("content"));
                                issueArrayList.add(issueBean);
                            }
                            biddingDetailAdapter.setData(issueArrayList);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Posts BId and userId with request code "1026"; only resCode "1" stores the data and wakes
     * the handler, so other replies leave the screen unchanged.
     */
    private void getJsonData() {
        JSONObject json = new JSONObject();
        try {
            json.put("BId", bidding_id);
            json.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("bidapp", "getJsonData: "+json.toString());
        OKHttpCommons com = new OKHttpCommons(show,this, "http://www.carshop.example/index.php/Api/Index/Index", "1026", json.toString());
        show = false;
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common com) {
                if (com.getResCode().equals("1")) {
                    commons = com.getResData();
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Posts userId and BId with request code "1057". The callback does not read the reply; it sets
     * the owner flag, state "1" and the 查看竞价 label, so the next tap opens WantBiddingActivity.
     */
    private void up() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("BId", bidding_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommon com = new OKHttpCommon(this, "http://www.carshop.example/index.php/Api/Index/Index", "1057", json.toString());
        com.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common com) {

                is_owner = 1;
                state = "1";
                tv_bidding.setText("查看竞价");
            }
        });
    }

    /**
     * Builds the share from the shown listing: the title from the listing title, text and comment
     * from the explanation text, and the same details page link built from bidding_id for url,
     * title url and site url.
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
// 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // The later setText call replaces this text.
        oks.setText("text");
        oks.setTitle(tv_title_content.getText().toString().trim());
        oks.setUrl("http://www.carshop.example/index.php/Home/TalkInfo/index_details/id/" + bidding_id);
        oks.setTitleUrl("http://www.carshop.example/index.php/Home/TalkInfo/index_details/id/" + bidding_id);
        oks.setText(tv_content.getText().toString());
        oks.setSiteUrl("http://www.carshop.example/index.php/Home/TalkInfo/index_details/id/" + bidding_id);
        oks.setComment(tv_content.getText().toString());

        // The same image is attached to every share.
        oks.setImageUrl("http://www.carshop.example/Public/upload/20170221/58aba81241b8c.png");
// 启动分享GUI
        oks.show(this);
    }

    /**
     * Created by the handler, started and paused by onClick and released in onPause; null means no
     * playable clip.
     */
    private MediaPlayer media;

    @Override
    protected void onPause() {
        super.onPause();
        if (media != null) {
            if (media.isPlaying()) {
                media.stop();
            }
            media.reset();
            media.release();
            media = null;
            playState = false;
        }
    }
}
