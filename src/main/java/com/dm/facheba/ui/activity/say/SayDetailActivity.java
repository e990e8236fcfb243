/*
 * Shows one post's detail screen: the poster, the title with optional pinned and featured icons,
 * the body items, counts for flowers, comments and praise, and a paged comment list with an input
 * box. The post arrives as a serialized SayListBean extra, which getLayoutID reads before initView
 * builds every view from it. initView then sends one request for the follow state and post text,
 * and one for the first comment page. Click handlers post form fields code and json to one API
 * endpoint and update the on-screen counts from the reply. They then broadcast the new value over
 * EventBus, tagged with the list position from the intent, so the list screen can update that row.
 * The page counter and commentBeanList are shared by pull-to-refresh, the comment button,
 * doComment and getJsonData.
 */
package com.dm.facheba.ui.activity.say;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dm.facheba.R;
import com.dm.facheba.adapter.SayCommentAdapter;
import com.dm.facheba.adapter.SayDetailAdapter;
import com.dm.facheba.bean.CommentBean;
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
import com.dm.facheba.widgets.EmojiEdtText;
import com.dm.facheba.widgets.NoScrollListView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tallera.utils.okhttp.OkHttpUtils;
import com.tallera.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import onekeyshare.OnekeyShare;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * Most actions need a logged-in user. They reread userId from the USER preferences each time,
 * because LoginActivity may have stored one since the screen opened, and they open LoginActivity
 * when it is empty.
 */
public class SayDetailActivity extends BaseActivity {

    private ImageView iv_back;

    private TextView tv_title;
    private PullToRefreshScrollView ll_scrollview;
    private View activity_say_detail;
    /**
     * Zero-based comment page sent to the server. Pull-down resets it to 0 and pull-up adds 1. A
     * value of 0 also tells getJsonData to clear the list first and attach the adapter after the
     * reply.
     */
    private int page=0;
    private CircleImageView iv_icon;
    private TextView tv_username;
    private TextView tv_time;
    private TextView tv_attention;
    private TextView tv_title_content;
    private NoScrollListView lv_say_detail;
    private SayDetailAdapter sayDetailAdapter;
    private TextView tv_get_flower;
    private TextView tv_comment_num;
    private TextView tv_praise_num;
    private ImageView iv_detail_flower;
    private TextView tv_see_flower;
    private NoScrollListView lv_say_detail_comment;
    private RelativeLayout rl_comment;
    private RelativeLayout rl_praise;
    private RelativeLayout rl_report;
    /**
     * The post passed in by the caller. initView and every request read it, so a missing extra
     * makes initView throw NullPointerException.
     */
    private SayListBean sayListBean;
    private SharedPreferences preferences;
    /**
     * An empty string means no logged-in user; it is refreshed from preferences before each
     * guarded action.
     */
    private String userId;
    /**
     * Praise count parsed once in initView; doPraise displays this value plus one on success.
     */
    private int praise;
    /**
     * Running comment count, shown in tv_comment_num and increased by one after each successful
     * comment.
     */
    private int com_num;
    private EmojiEdtText et_content;
    private TextView tv_send;
    /**
     * Reused as the temporary bean for each array element while getJsonData parses a page.
     */
    private CommentBean commentBean;
    private SayCommentAdapter sayCommentAdapter;
    /**
     * Accumulates comments across pages. It is cleared when page is 0 and before the reloads
     * triggered by the comment button or a sent comment.
     */
    private ArrayList<CommentBean> commentBeanList;
    private TextView tv_all_comment;
    private View view_line;
    private int send_state;
    private ImageView iv_share;
    /**
     * Id taken from the "id" intent extra. SayDetailAdvance and the share links use it, while the
     * other requests use sayListBean.getId().
     */
    private String talk_id;
    /**
     * Filled from the "blank" field of the SayDetailAdvance reply; showShare uses whatever it
     * holds at that moment as the share text.
     */
    private TextView tv_content;//话题内容

    @Override
    public int getLayoutID() {
        // Extras and preferences are read here rather than in initView, because initView
        // dereferences sayListBean and userId immediately.
        sayListBean= (SayListBean) getIntent().getSerializableExtra("sayListBean");
        talk_id=getIntent().getStringExtra("id");
        preferences=getSharedPreferences("USER",MODE_PRIVATE);
        userId=preferences.getString("userId","");
        return R.layout.activity_say_detail;
    }

    @Override
    public void initView() {
        // Created first because getJsonData, called at the end of initView and from the pull
        // listeners, reads and clears this list.
        commentBeanList=new ArrayList<>();
        iv_back= (ImageView) findViewById(R.id.iv_back);
        iv_share= (ImageView) findViewById(R.id.iv_share);
        iv_share.setVisibility(View.VISIBLE);
        tv_title= (TextView) findViewById(R.id.tv_title);
        tv_content= (TextView) findViewById(R.id.tv_content);
        ll_scrollview= (PullToRefreshScrollView) findViewById(R.id.scrollView);
        // Configures the pull-to-refresh mode, labels and listeners; it needs ll_scrollview, which
        // is found just above.
        init();
        tv_title.setText("动态详情");
        activity_say_detail=findViewById(R.id.activity_say_detail);
        iv_icon = (CircleImageView) findViewById(R.id.iv_icon);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_attention = (TextView) findViewById(R.id.tv_attention);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        lv_say_detail = (NoScrollListView) findViewById(R.id.lv_say_detail);
        sayDetailAdapter= new SayDetailAdapter(this);
        // The body section is a separate list fed by the post's issue items.
        sayDetailAdapter.setData(sayListBean.getIssue());
        lv_say_detail.setAdapter(sayDetailAdapter);
        tv_get_flower = (TextView) findViewById(R.id.tv_get_flower);
        tv_comment_num = (TextView) findViewById(R.id.tv_comment_num);
        tv_praise_num = (TextView) findViewById(R.id.tv_praise_num);

        // Glide loads the poster avatar, shows user_image if loading fails and caches the source
        // image on disk.
        Glide.with(mContext).load(sayListBean.getIcon()).error(R.mipmap.user_image).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(iv_icon);
        // Null or empty usernames fall back to a fixed display name.
        if(TextUtils.isEmpty(sayListBean.getUsername())){
            tv_username.setText("发车吧用户");
        }else{
            tv_username.setText(sayListBean.getUsername());
        }
        // Keeps only the first ten characters of add_time; a shorter string throws
        // StringIndexOutOfBoundsException.
        tv_time.setText(sayListBean.getAdd_time().substring(0,10));
        // Flag combinations: top_display "1" with cream "2" shows only the featured icon; "2" with
        // "2" shows both icons; "2" with "1" shows only the pinned icon; anything else shows the
        // bare title. A null flag throws here.
        if (sayListBean.getTop_display().equals("1")&&sayListBean.getCream().equals("2")){
            tv_title_content.setText(AddImageCream(sayListBean.getTitle()));
        }else if (sayListBean.getTop_display().equals("2")&&sayListBean.getCream().equals("2")){
            tv_title_content.setText(AddImage(sayListBean.getTitle()));
        }else if (sayListBean.getTop_display().equals("2")&&sayListBean.getCream().equals("1")){
            tv_title_content.setText(AddImageTop(sayListBean.getTitle()));
        }else{
            tv_title_content.setText(sayListBean.getTitle());
        }
        //0:未赠送 1：已赠送
        send_state=sayListBean.getSend_status();

        // Initial follow button state. SayDetailAdvance overwrites it when its reply arrives.
        if(TextUtils.isEmpty(userId)){
            tv_attention.setText("加关注");
            tv_attention.setTextColor(getResources().getColor(R.color.colorPrimary));
            tv_attention.setBackground(getResources().getDrawable(R.drawable.attention_bg));
        }else{
            // The button is hidden on the user's own post.
            if (userId.equals(sayListBean.getUser_id())){
                tv_attention.setVisibility(View.GONE);
            }else{
                // Any att_status other than 1 or 0 leaves the button as the layout defines it.
                if (sayListBean.getAtt_status()==1){
                    //已关注
                    tv_attention.setText("已关注");
                    tv_attention.setTextColor(getResources().getColor(R.color.color_204));
                    tv_attention.setBackground(getResources().getDrawable(R.drawable.attention_bg_grey));
                }else if(sayListBean.getAtt_status()==0){
                    tv_attention.setText("加关注");
                    tv_attention.setTextColor(getResources().getColor(R.color.colorPrimary));
                    tv_attention.setBackground(getResources().getDrawable(R.drawable.attention_bg));
                }
            }
        }
        //点赞
        praise=Integer.parseInt(sayListBean.getPraise_num());
        //评论数
        com_num=Integer.parseInt(sayListBean.getCom_num());
        // The two counts above go through Integer.parseInt, so a null or non-numeric praise_num or
        // com_num throws NumberFormatException. Flower_num is set as plain text here, and the
        // handler parses it later.
        tv_get_flower.setText(sayListBean.getFlower_num());

        tv_comment_num.setText(String.valueOf(com_num));
        tv_praise_num.setText(String.valueOf(praise));
        iv_detail_flower = (ImageView) findViewById(R.id.iv_detail_flower);
        // Only status 1 swaps in the sent icon; otherwise the layout's icon stays.
        if (sayListBean.getSend_status()==1){
            iv_detail_flower.setImageResource(R.mipmap.sended);
        }
        tv_see_flower = (TextView) findViewById(R.id.tv_see_flower);
        lv_say_detail_comment = (NoScrollListView) findViewById(R.id.lv_say_detail_comment);
        rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
        rl_praise = (RelativeLayout) findViewById(R.id.rl_praise);
        rl_report = (RelativeLayout) findViewById(R.id.rl_report);
        tv_all_comment = (TextView) findViewById(R.id.tv_all_comment);
        view_line = findViewById(R.id.view_line);
        et_content = (EmojiEdtText) findViewById(R.id.et_content);
        tv_send = (TextView) findViewById(R.id.tv_send);
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button's text colour doubles as the "has content" flag: onClick checks
                // for colorPrimary before sending a comment.
                if(et_content.length()>0){
                    tv_send.setTextColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    tv_send.setTextColor(getResources().getColor(R.color.color_204));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Runs asynchronously, so the follow state set above is only provisional.
        SayDetailAdvance();//取得关注状态和话题内容

        // The adapter must exist before getJsonData's page-0 reply calls setData and attaches it.
        sayCommentAdapter = new SayCommentAdapter(this);
        getJsonData();//取得每一个评论
    }

    @Override
    public void initEvent() {
        // Every listener is the activity itself; onClick dispatches on the view id.
        iv_back.setOnClickListener(this);
        rl_report.setOnClickListener(this);
        iv_icon.setOnClickListener(this);
        tv_see_flower.setOnClickListener(this);
        iv_detail_flower.setOnClickListener(this);
        rl_comment.setOnClickListener(this);
        rl_praise.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        tv_attention.setOnClickListener(this);
        iv_share.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_icon://查看用户主页
                // Tapping one's own avatar does nothing. When logged out, userId is empty, so it
                // never matches and the poster's home page opens.
                if(!userId.equals(sayListBean.getUser_id())) {
                    startActivity(new Intent(mContext, HomePageActivity.class).putExtra("friend_id", sayListBean.getUser_id()));
                }
                break;
            case R.id.tv_attention:
                userId = preferences.getString("userId", "");
                if(TextUtils.isEmpty(userId)){
                    startActivity(new Intent(this, LoginActivity.class));
                }else{
                    addAttention();
                }
                break;

            case R.id.iv_detail_flower://赠送花朵
                userId = preferences.getString("userId", "");
                if(TextUtils.isEmpty(userId)){
                    startActivity(new Intent(this,LoginActivity.class));
                }else {
                    // The handler sets the bean's send_status to 1 after a successful send, so
                    // later taps land here and show a toast.
                    if (sayListBean.getSend_status()==1){
                        MakeToast.showToast(this,"您送过花了");
                    }else{
                        BaseDialog baseDialog=new BaseDialog();
                        baseDialog.showDialog(this,"温馨提示","您确认送给他一朵花吗?");
                        baseDialog.setOnDialogListener(new BaseDialog.DialogListener() {
                            @Override
                            public void okClick(View view) {
                                // The request is sent only after the confirm button in the dialog
                                // is pressed.
                                sendFlower();
                            }
                        });
                    }
                }
                break;
            case R.id.tv_see_flower://查看花朵儿
                startActivity(new Intent(this,FlowerListActivity.class).putExtra("talk_id",sayListBean.getId()));
                break;
            case R.id.rl_comment://自己的评论
                // Empties the visible list, then reloads using the current page value; getJsonData
                // only clears by itself when page is 0.
                if(commentBeanList.size()!=0){
                    commentBeanList.clear();
                    sayCommentAdapter.notifyDataSetChanged();
                }
                getJsonData();
                break;
            case R.id.rl_praise://点赞
                userId = preferences.getString("userId", "");
                if(TextUtils.isEmpty(userId)){
                    startActivity(new Intent(this, LoginActivity.class));
                }else{
                    doPraise();
                }
                break;
            case R.id.rl_report://举报
                userId = preferences.getString("userId", "");
                if(TextUtils.isEmpty(userId)){
                    startActivity(new Intent(this, LoginActivity.class));
                }else{
                    startActivity(new Intent(this, ReportActivity.class).putExtra("id",sayListBean.getId()));
                }
                break;
            case R.id.tv_send://发送评论
                userId = preferences.getString("userId", "");
                if(TextUtils.isEmpty(userId)){
                    startActivity(new Intent(this, LoginActivity.class));
                }else{
                    // A colorPrimary text colour means the input was non-empty at its last change,
                    // as set by the TextWatcher in initView.
                    if (tv_send.getCurrentTextColor()==getResources().getColor(R.color.colorPrimary)){
                        doComment();
                    }else{
                        MakeToast.showToast(this,"请输入评论内容");
                    }
                }
                break;
            case R.id.iv_back:
                // Posts a "reget" event before closing, matching the back-key path in onKeyDown.
                EventBus.getDefault().post("event","reget");
                finish();
                break;
            case R.id.iv_share:
                userId = preferences.getString("userId", "");
                if(TextUtils.isEmpty(userId)){
                    startActivity(new Intent(this, LoginActivity.class));
                }else{
                    showShare();
                }
                break;
        }
    }

    /**
     * Opens a share panel whose URL, title URL and site URL all point at the detail page for
     * talk_id. The title comes from the title view and the text and comment from tv_content.
     */
    private void showShare() {
        OnekeyShare onekeyShare = new OnekeyShare();
        // 关闭sso授权
        onekeyShare.disableSSOWhenAuthorize();
        // The setText call on tv_content below replaces this value.
        onekeyShare.setText("text");
        // trim removes the leading spaces that hold the icon spans; for example "  Title" is
        // shared as "Title".
        onekeyShare.setTitle(tv_title_content.getText().toString().trim());
        onekeyShare.setUrl("http://www.sample-app.example/index.php/Home/TalkInfo/talk_info/id/"+talk_id);
        onekeyShare.setTitleUrl("http://www.sample-app.example/index.php/Home/TalkInfo/talk_info/id/"+talk_id);
        onekeyShare.setText(tv_content.getText().toString());
        onekeyShare.setSiteUrl("http://www.sample-app.example/index.php/Home/TalkInfo/talk_info/id/"+talk_id);
        onekeyShare.setComment(tv_content.getText().toString());// 评论
        onekeyShare.setImageUrl("http://www.sample-app.example./Public/upload/20170221/58aba81241b8c.png");
        onekeyShare.show(this);
    }


    @Override
    public void getData() {
    }
    /**
     * Sends the typed comment with code 1006. On success it reloads the comments and broadcasts
     * the new comment count under the "comment" tag.
     */
    private void doComment(){
        // The dialog is dismissed in onError and after the try block in onResponse.
        showProgressDialog();
        JSONObject json=new JSONObject();
        try {
            json.put("userId",userId);
            json.put("talk_id",sayListBean.getId());
            json.put("content",et_content.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .post()
                .addParams("code","1006")
                .addParams("json",json.toString())
                .url("http://www.sample-app.example/index.php/Api/Index/Index")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        progressDialog.dismiss();
                        Log.i("请求异常",e.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            int resCode = jsonObject.getInt("resCode");
                            if(resCode==1){
                                dismissInput();
                                // The count is bumped locally instead of re-read from the server;
                                // for example, 4 becomes 5.
                                com_num=com_num+1;
                                tv_comment_num.setText(String.valueOf(com_num));
                                et_content.setText("");
                                // Clears and refetches so the new comment appears; page is left
                                // unchanged.
                                if(commentBeanList.size()!=0){
                                    commentBeanList.clear();
                                    sayCommentAdapter.notifyDataSetChanged();
                                }
                                getJsonData();
                                //传递给话题界面评论数
                                SayListBean sayListBean=new SayListBean();
                                sayListBean.setPosition(getIntent().getIntExtra("position",0));
                                sayListBean.setCom_num(String.valueOf(com_num));
                                EventBus.getDefault().post(sayListBean,"comment");
                            }else{
                                MakeToast.showToast(SayDetailActivity.this,"评论失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even when the reply is not valid JSON, so the dialog is closed
                        // either way.
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Sends a praise with code 1007. On success it shows the count plus one and broadcasts it
     * under the "praise" tag.
     */
    private void doPraise(){
        JSONObject json=new JSONObject();
        try {
            json.put("userId",userId);
            json.put("talk_id",sayListBean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("damai", "doPraise: "+json.toString());
        OkHttpUtils
                .post()
                .addParams("code","1007")
                .addParams("json",json.toString())
                .url("http://www.sample-app.example/index.php/Api/Index/Index")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        progressDialog.dismiss();
                        Log.i("请求异常",e.toString());
                    }
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            int resCode = jsonObject.getInt("resCode");
                            if(resCode==1){
                                // Computed from the praise field, which is not changed here; for
                                // example, a praise of 5 displays 6.
                                tv_praise_num.setText(String.valueOf(praise+1));
                                SayListBean sayListBean=new SayListBean();
                                sayListBean.setPosition(getIntent().getIntExtra("position",0));
                                // The displayed text becomes the count sent to listeners.
                                sayListBean.setPraise_num(tv_praise_num.getText().toString().trim());
                                EventBus.getDefault().post(sayListBean,"praise");
                            }else{
                                // On failure the server's resMsg is shown; a missing resMsg throws
                                // JSONException, which is caught below.
                                MakeToast.showToast(SayDetailActivity.this,jsonObject.getString("resMsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Sends one flower with code 1009. The completion callback only posts message 1 to the
     * handler, which updates the bean, the icon and the count.
     */
    private void sendFlower(){
        JSONObject json=new JSONObject();
        try {
            json.put("talk_id",sayListBean.getId());
            json.put("userId",userId);
            json.put("num","1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("damai", "json:"+json.toString());
        OKHttpCommon okHttpCommon=new OKHttpCommon(this, "http://www.sample-app.example/index.php/Api/Index/Index", "1009",json.toString());
        okHttpCommon.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Waits one second off the UI thread, then ends the refresh indicator on the UI thread. This
     * timing is independent of when the comment request completes.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // An interrupt only ends the wait early; onPostExecute still runs.
                Thread.sleep(1000);
            } catch (InterruptedException e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            ll_scrollview.onRefreshComplete();
        }

    }
    /**
     * 加精图标
     * @param good
     * @return
     */
    private SpannableStringBuilder AddImageCream(String good) {
        // Prepends two spaces, draws the featured icon over the first one, and leaves the second
        // as a gap before the title.
        String tag=good;
        tag = "  "+tag;
        SpannableStringBuilder ssb = new SpannableStringBuilder(tag);
        DynamicDrawableSpan span = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
            @Override
            public Drawable getDrawable() {
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.cream);
                // The icon is a square whose side is the screen width times d, truncated to int;
                // on a screen about 1080 pixels wide, that is about 45 pixels.
                double d=0.041666666666666664;
                drawable.setBounds(0, 0, (int)(mScreenWidth*d),(int)(mScreenWidth*d));
                return drawable;
            }
        };
        // The span covers only character 0, so the space at index 1 stays visible as padding.
        ssb.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }
    /**
     * 顶置图标
     * @param good
     * @return
     */
    private SpannableStringBuilder AddImageTop(String good) {
        // Same layout as AddImageCream, with the pinned icon in place of the featured one.
        String tag=good;
        tag = "  "+tag;
        SpannableStringBuilder ssb = new SpannableStringBuilder(tag);
        DynamicDrawableSpan span = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
            @Override
            public Drawable getDrawable() {
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.top);
                double d=0.041666666666666664;
                drawable.setBounds(0, 0,(int)(mScreenWidth*d),(int)(mScreenWidth*d));
                return drawable;
            }
        };
        ssb.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * 顶置和加精图标
     * @param good
     * @return
     */
    private SpannableStringBuilder AddImage(String good) {
        // Prepends four spaces: the pinned icon replaces index 0 and the featured icon replaces
        // index 2, while indexes 1 and 3 stay as gaps.
        String tag=good;
        tag = "    "+tag;
        SpannableStringBuilder ssb = new SpannableStringBuilder(tag);
        DynamicDrawableSpan span = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
            @Override
            public Drawable getDrawable() {
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.cream);
                double d=0.041666666666666664;
                drawable.setBounds(0, 0, (int)(mScreenWidth*d),(int)(mScreenWidth*d));
                return drawable;
            }
        };
        DynamicDrawableSpan topSpan = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
            @Override
            public Drawable getDrawable() {
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.top);
                double d=0.041666666666666664;
                drawable.setBounds(0, 0, (int)(mScreenWidth*d),(int)(mScreenWidth*d));
                return drawable;
            }
        };
        // Pinned icon first, featured icon second, each over one space character.
        ssb.setSpan(topSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(span, 2, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Toggles following the poster with code 1053 and redraws the button from the att_status the
     * server returns.
     */
    private void addAttention(){
        JSONObject json=new JSONObject();
        try{
            json.put("attention_id",sayListBean.getUser_id());
            json.put("userId",userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommon okHttpCommon=new OKHttpCommon(this, "http://www.sample-app.example/index.php/Api/Index/Index", "1053",json.toString());
        okHttpCommon.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void loadComplete(Common common) {
                try {
                    // A missing or malformed resData or att_status throws JSONException, which is
                    // logged and leaves the button unchanged.
                    JSONObject resDataJsonObject=new JSONObject(common.getResData());
                    String att_status = resDataJsonObject.getString("att_status");
                    // Any value other than "1" is shown as not following.
                    if(att_status.equals("1")){
                        //已关注
                        tv_attention.setText("已关注");
                        tv_attention.setTextColor(getResources().getColor(R.color.color_204));
                        tv_attention.setBackground(getResources().getDrawable(R.drawable.attention_bg_grey));
                    }else{
                        tv_attention.setText("加关注");
                        tv_attention.setTextColor(getResources().getColor(R.color.colorPrimary));
                        tv_attention.setBackground(getResources().getDrawable(R.drawable.attention_bg));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


   /**
    * Fetches the follow state and post text with code 1004, keyed by talk_id from the intent.
    */
   private void SayDetailAdvance(){
       JSONObject json=new JSONObject();
       try {
           json.put("userId",userId);
           json.put("talk_id",talk_id);
       } catch (JSONException e) {
           e.printStackTrace();
       }
       Log.i("SayDetailActivity", "SayDetailAdvance: "+json.toString());
       OKHttpCommons okHttpCommons=new OKHttpCommons(false,this,"http://www.sample-app.example/index.php/Api/Index/Index","1004",json.toString());
       okHttpCommons.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
           @Override
           public void loadComplete(Common common) {
               // Any resCode other than "1" leaves the button and text as initView set them.
               if(common.getResCode().equals("1")){
                   try {
                       JSONObject resData=new JSONObject(common.getResData());
                       String attention = resData.getString("attention");
                       if (attention.equals("1")){
                           tv_attention.setText("已关注");
                           tv_attention.setTextColor(getResources().getColor(R.color.color_204));
                           tv_attention.setBackground(getResources().getDrawable(R.drawable.attention_bg_grey));
                       }else{
                           tv_attention.setText("加关注");
                           tv_attention.setTextColor(getResources().getColor(R.color.colorPrimary));
                           tv_attention.setBackground(getResources().getDrawable(R.drawable.attention_bg));
                       }
                       // The button is updated before "blank" is read, so a missing "blank" key
                       // still leaves the new follow state in place.
                       if(TextUtils.isEmpty(resData.getString("blank"))){
                           tv_content.setText("");
                       }else{
                           tv_content.setText(resData.getString("blank"));
                       }
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
               }
           }
       });
   }

    /**
     * Hides the soft keyboard after a comment is sent.
     */
    private void dismissInput() {
        View view = getWindow().peekDecorView();
        // peekDecorView returns null while the window has no decor view, and then there is nothing
        // to hide.
        if (view != null)
        {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and can touch
     * views. Message 1 means a flower was sent.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Updating the field makes later taps on the flower icon show the "already
                    // sent" toast.
                    sayListBean.setSend_status(1);
                    iv_detail_flower.setImageResource(R.mipmap.sended);
                    // Increments the displayed count by parsing its text; for example, "3" becomes
                    // "4". Non-numeric text throws NumberFormatException.
                    tv_get_flower.setText(String.valueOf(Integer.parseInt(tv_get_flower.getText().toString().trim())+1));
                    //告诉发现或个人动态已经送了，需要记录下位置
                    SayListBean sayListBean=new SayListBean();
                    sayListBean.setPosition(getIntent().getIntExtra("position",0));
                    sayListBean.setSend_status(1);
                    sayListBean.setFlower_num(tv_get_flower.getText().toString().trim());
                    EventBus.getDefault().post(sayListBean,"flower");
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key posts the same "reget" event as the back arrow before finishing.
                EventBus.getDefault().post("event","reget");
                finish();
                break;
            default:
                break;
        }

        // super still runs after finish(), so the default back handling also sees the key.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Enables pulling from both ends and wires them to the comment pager.
     */
    private void init() {
        // 设置模式
        ll_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = ll_scrollview.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉可以刷新...");
        startLabels.setRefreshingLabel("松开立即刷新...");
        startLabels.setReleaseLabel("正在刷新数据中...");

        ILoadingLayout endLabels = ll_scrollview.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉可以加载更多...");
        endLabels.setRefreshingLabel("松开立即加载...");
        endLabels.setReleaseLabel("正在加载数据中...");

        // These calls run after the earlier label setters and overwrite them, so these are the
        // texts shown.
        ll_scrollview.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载更多...");
        ll_scrollview.getLoadingLayoutProxy(false, true).setReleaseLabel("松开立即加载...");
        ll_scrollview.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载数据中...");

        ll_scrollview.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新...");
        ll_scrollview.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立即刷新...");
        ll_scrollview.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新数据中..");
        //设置监听事件
        // Set a listener to be invoked when the list should be refreshed.
        ll_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Resetting to 0 makes getJsonData clear the list and re-attach the adapter with
                // fresh data.
                page=0;
                getJsonData();
                // Ends the indicator after one second, whether or not the reply has arrived.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Requests the next page; its results are appended to commentBeanList.
                page++;
                getJsonData();
                new FinishRefresh().execute();
            }
        });

    }

    /**
     * Loads one page of comments with code 1005 and appends them to commentBeanList.
     */
    public void getJsonData(){
        // Clearing happens before the request, so on page 0 the old comments are dropped even if
        // the request fails.
        if (page==0&&commentBeanList.size()>0){
            commentBeanList.clear();
        }
        JSONObject json=new JSONObject();
        try {
            json.put("talk_id",sayListBean.getId());
            json.put("page",page+"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .post()
                .addParams("code","1005")
                .addParams("json",json.toString())
                .url("http://www.sample-app.example/index.php/Api/Index/Index")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("请求异常",e.toString());
                    }
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            String resCode = jsonObject.getString("resCode");
                            if (resCode.equals("1")){
                                // An "add" event is posted on every successful reply, including
                                // pages with no comments.
                                EventBus.getDefault().post("add","add");
                                JSONArray jsonArray=new JSONArray(jsonObject.getString("resData"));
                                // A non-empty page shows the "all comments" header and divider.
                                if (jsonArray.length()>0){
                                    tv_all_comment.setVisibility(View.VISIBLE);
                                    view_line.setVisibility(View.VISIBLE);
                                    for (int i=0;i<jsonArray.length();i++){
                                        JSONObject commentObject=jsonArray.getJSONObject(i);
                                        commentBean=new CommentBean();
                                        commentBean.setId(commentObject.getString("id"));
                                        commentBean.setUser_id(commentObject.getString("user_id"));
                                        commentBean.setContent(commentObject.getString("content"));
                                        commentBean.setAdd_time(commentObject.getString("add_time"));
                                        commentBean.setName(commentObject.getString("username"));
                                        commentBean.setIcon(commentObject.getString("icon"));
                                        commentBeanList.add(commentBean);
                                    }
                                    // Page 0 hands the list to the adapter and attaches it; later
                                    // pages only call notifyDataSetChanged after appending.
                                    if (page==0){
                                        sayCommentAdapter.setData(commentBeanList);
                                        lv_say_detail_comment.setAdapter(sayCommentAdapter);
                                    }else{
                                        sayCommentAdapter.notifyDataSetChanged();
                                    }
                                }else{
                                    // An empty later page leaves the existing comments and header
                                    // as they are.
                                    if (page==0){
                                        tv_all_comment.setVisibility(View.GONE);
                                        view_line.setVisibility(View.GONE);
                                    }
                                }
                            }else{
                                // An unsuccessful reply hides the header only on page 0; later
                                // pages keep what is shown.
                                if (page==0){
                                    tv_all_comment.setVisibility(View.GONE);
                                    view_line.setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
