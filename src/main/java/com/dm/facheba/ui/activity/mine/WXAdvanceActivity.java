/*
 * Withdraws money to a bound WeChat account. getLayoutID takes the user id from the "USER"
 * preferences and the openid from the intent. getData, which BaseActivity runs after initView,
 * asks for the balance (1070) and shows it. A click on commit checks the typed amount against that
 * balance before advance sends 1091, posts the reply under "balance" and closes the screen.
 */
package com.dm.facheba.ui.activity.mine;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dm.facheba.R;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommon;
import com.dm.facheba.method.OKHttpCommons;
import com.dm.facheba.ui.base.BaseActivity;
import com.dm.facheba.utils.MakeToast;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 微信提现: withdraws to the WeChat account that WXEntryActivity has just bound (extras nick,
 * icon, openid and the amount typed before, money). Sends 1091; the reply is the new balance.
 */
public class WXAdvanceActivity extends BaseActivity {
    private TextView tv_back, tv_title, tv_nick, tv_money, btn_commit;
    private ImageView iv_icon;
    private EditText edt_number;
    /**
     * balance starts at "0" and changes only when the 1070 reply has code "1", so until then any
     * positive amount fails the balance check in onClick.
     */
    private String userId, openid, balance = "0";

    @Override
    public int getLayoutID() {
        SharedPreferences preferences = getSharedPreferences("USER", MODE_PRIVATE);
        userId = preferences.getString("userId", "");
        openid = getIntent().getStringExtra("openid");
        return R.layout.activity_wx_advance;
    }

    @Override
    public void initView() {
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_nick = (TextView) findViewById(R.id.tv_nick);
        tv_money = (TextView) findViewById(R.id.tv_money);
        edt_number = (EditText) findViewById(R.id.edt_number);
        btn_commit = (TextView) findViewById(R.id.btn_commit);
        tv_title.setText("微信提现");
        tv_nick.setText(getIntent().getStringExtra("nick"));
        // The amount typed on the earlier screen is filled in here and can still be edited.
        edt_number.setText(getIntent().getStringExtra("money"));
        Glide.with(getApplicationContext()).load(getIntent().getStringExtra("icon"))
                .error(R.mipmap.default_user_image).into(iv_icon);
    }

    @Override
    public void initEvent() {
        tv_back.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
    }

    @Override
    public void getData() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons request = new OKHttpCommons(false, this, "http://app.example/index.php/Api/Index/Index", "1070", json.toString());
        request.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                try {
                    // A reply code other than "1" shows the server message and leaves balance as
                    // it was; a resData without "balance" throws and is only logged.
                    if (common.getResCode().equals("1")) {
                        balance = new JSONObject(common.getResData()).getString("balance");
                        tv_money.setText("您的可用余额为" + balance);
                    } else {
                        MakeToast.showToast(WXAdvanceActivity.this, common.getResMsg());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_commit:
                String number = edt_number.getText().toString().trim();
                // The pattern admits only plain decimals such as "12" or "12.5" (no sign, no
                // leading or trailing dot), so Double.valueOf below cannot fail on this text; a
                // zero value such as "0.00" gets the same toast as bad text.
                if (!number.matches("\\d+(\\.\\d+)?") || Double.valueOf(number) == 0) {
                    MakeToast.showToast(this, "请输入数额");
                } else if (Double.valueOf(number) > Double.valueOf(balance)) {
                    MakeToast.showToast(this, "您当前余额为" + balance + "元");
                } else if (Double.valueOf(number) < 1) {
                    MakeToast.showToast(this, "最少提现1元");
                } else {
                    advance(number);
                }
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }

    private void advance(String money) {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("money", money);
            // money is sent as the string typed, not as the parsed number.
            json.put("openid", openid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommon request = new OKHttpCommon(this, "http://app.example/index.php/Api/Index/Index", "1091", json.toString());
        request.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                MakeToast.showToast(WXAdvanceActivity.this, "提现成功");
                // Screens subscribed to the "balance" tag receive resData exactly as it came back.
                EventBus.getDefault().post(common.getResData(), "balance");
                finish();
            }
        });
    }
}
