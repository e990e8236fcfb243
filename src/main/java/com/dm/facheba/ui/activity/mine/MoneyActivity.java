/*
 * Shows the user's balance and links to the add-money and advance screens. The "num" extra is
 * shown at once; then every onResume requests code 1070, replaces the label with the server's
 * balance and posts that balance on the EventBus "balance" tag for any subscriber.
 */
package com.dm.facheba.ui.activity.mine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dm.facheba.R;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommons;
import com.dm.facheba.ui.base.BaseActivity;
import com.dm.facheba.utils.MakeToast;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class MoneyActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_title,tv_money_num;
    private String userId;
    private String money_num;
    private RelativeLayout rl_add_money,rl_advance;
    @Override
    public int getLayoutID() {
        // Read from the launching Intent; null when the extra is absent, and the label then starts
        // empty.
        money_num = getIntent().getStringExtra("num");
        SharedPreferences preferences = getSharedPreferences("USER", MODE_PRIVATE);
        userId = preferences.getString("userId","");
        return R.layout.activity_money;
    }

    @Override
    public void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_money_num = (TextView) findViewById(R.id.tv_money_num);
        tv_money_num.setText(money_num);
        rl_add_money = (RelativeLayout) findViewById(R.id.rl_add_money);
        rl_advance = (RelativeLayout) findViewById(R.id.rl_advance);
        tv_title.setText("金钱");
    }

    @Override
    public void getData() {

    }

    @Override
    public void initEvent() {
        iv_back.setOnClickListener(this);
        rl_add_money.setOnClickListener(this);
        rl_advance.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_add_money:
                startActivity(new Intent(MoneyActivity.this, AddAssetActivity.class));
                break;
            case R.id.rl_advance:
                startActivity(new Intent(MoneyActivity.this, AdvanceActivity.class));
                break;
            case R.id.iv_back:
                finish();
                break;

        }
    }
    /**
     * Refreshing in onResume rather than once means that coming back from AddAssetActivity or
     * AdvanceActivity shows the current balance.
     */
    @Override
    protected void onResume() {
        super.onResume();
        balanceJson();
    }
    private void balanceJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId",userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons request = new OKHttpCommons(false,MoneyActivity.this, "http://app.example/index.php/Api/Index/Index", "1070",json.toString());
        request.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                if(common.getResCode().equals("1")){
                    try {
                        JSONObject jsonObject = new JSONObject(common.getResData());
                        tv_money_num.setText(jsonObject.getString("balance"));
                        // The same balance string is broadcast so that subscribers to "balance"
                        // stay in step with this screen.
                        EventBus.getDefault().post(jsonObject.getString("balance"),"balance");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    // Any resCode other than "1" shows the server's message and leaves the
                    // displayed value as it was.
                    MakeToast.showToast(MoneyActivity.this,common.getResMsg());
                }
            }
        });
    }
}
