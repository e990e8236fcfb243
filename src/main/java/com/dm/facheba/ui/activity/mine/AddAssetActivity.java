/*
 * Reads the amount, checks its format and runs the payment. Only after a successful payment does
 * it send the user id and amount to the server. When the reply arrives, it shows a toast, posts
 * the returned balance text and closes the screen.
 */
package com.dm.facheba.ui.activity.mine;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import billing.Billing;

import com.dm.facheba.R;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommon;
import com.dm.facheba.ui.base.BaseActivity;
import com.dm.facheba.utils.MakeToast;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 充值: pays the amount through the billing service; only a paid amount is added to the
 * balance (1090), and the new balance is posted under the tag "balance".
 */
public class AddAssetActivity extends BaseActivity {
    private TextView tv_back, tv_title, btn_pay;
    private EditText edt_number;
    private String userId;

    @Override
    public int getLayoutID() {
        // With no one signed in, userId is empty and is still sent with the top-up.
        SharedPreferences preferences = getSharedPreferences("USER", MODE_PRIVATE);
        userId = preferences.getString("userId", "");
        return R.layout.activity_add_asset;
    }

    @Override
    public void initView() {
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        edt_number = (EditText) findViewById(R.id.edt_number);
        btn_pay = (TextView) findViewById(R.id.btn_pay);
        tv_title.setText("充值");
    }

    @Override
    public void initEvent() {
        tv_back.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
    }

    @Override
    public void getData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pay:
                String number = edt_number.getText().toString().trim();
                // Accepts a whole number or one with up to two decimals, e.g. 50, 12.5 or 0.01. It
                // refuses 0, 0.00, 1.234, -5 and an empty field. The regex is checked first, so
                // Double.valueOf only ever sees text it can parse.
                if (!number.matches("\\d+(\\.\\d{1,2})?") || Double.valueOf(number) <= 0) {
                    MakeToast.showToast(this, "请输入充值数量");
                } else if (!Billing.pay(number)) {
                    MakeToast.showToast(this, "支付失败");
                } else {
                    addMoney(number);
                }
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }

    private void addMoney(String money) {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("money", money);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommon request = new OKHttpCommon(this, "http://app.example/index.php/Api/Index/Index", "1090", json.toString());
        request.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                MakeToast.showToast(AddAssetActivity.this, "充值成功");
                // resData is posted unchanged as a String. The post happens before finish, so
                // subscribers update while this screen closes.
                EventBus.getDefault().post(common.getResData(), "balance");
                finish();
            }
        });
    }
}
