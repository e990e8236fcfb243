/*
 * Buys flowers with the account balance or exchanges owned flowers for money. The type extra picks
 * the mode: "add" means buying and any other value means exchanging. onResume fetches the balance
 * into money, then a commit tap checks the entered count against the balance or the owned count
 * and sends one request. Its completion closes the screen and posts EventBus events tagged add and
 * price, or cut. A short balance opens a dialog leading to AddAssetActivity, and coming back from
 * it refreshes the balance through onResume.
 */
package com.dm.facheba.ui.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dm.facheba.R;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommon;
import com.dm.facheba.method.OKHttpCommons;
import com.dm.facheba.ui.base.BaseActivity;
import com.dm.facheba.utils.MakeToast;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

//鲜花充值
public class AddFlowerActivity extends BaseActivity {
    private ImageView iv_back;
    private RelativeLayout rl_pay_style;
    private TextView tv_title, tv_pay_style, tv_commit, tv_message, tv_money;
    private EditText edt_number;
    /**
     * Cost per flower when buying, so 10 flowers give a price of 1.5.
     */
    private double flowerPrice = 0.15;//鲜花价格
    /**
     * Money paid per flower when exchanging, so 30 flowers give 3.
     */
    private double exchangePrice = 0.1;
    /**
     * money holds the balance as text and stays "0" until balanceJson answers, so a purchase tap
     * before then compares against a zero balance.
     */
    private String type = "", money = "0";
    /**
     * number is the owned-flower count passed in as num; onClick declares a local with the same
     * name, so there the field is reached only as this.number.
     */
    private String userId, number = "";

    private AlertDialog builder;

    @Override
    public int getLayoutID() {
        // getLayoutID fills these fields before initView, which reads type to choose the title,
        // message and visible rows.
        userId = getSharedPreferences("USER", MODE_PRIVATE)
                .getString("userId", "");
        type = getIntent().getStringExtra("type");
        number = getIntent().getStringExtra("num");
        return R.layout.activity_add_flower;
    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_pay_style = (TextView) findViewById(R.id.tv_pay_style);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        edt_number = (EditText) findViewById(R.id.edt_number);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        tv_message = (TextView) findViewById(R.id.tv_message);
        tv_money = (TextView) findViewById(R.id.tv_money);
        rl_pay_style = (RelativeLayout) findViewById(R.id.rl_pay_style);
        if (type.equals("add")) {
            tv_title.setText("鲜花充值");
        } else {
            tv_title.setText("兑换");
            tv_message.setText("剩余" + number + "朵鲜花,1朵鲜花兑换0.1元");
            rl_pay_style.setVisibility(View.GONE);
            tv_commit.setText("立即兑换");
        }
    }

    @Override
    public void initEvent() {
        iv_back.setOnClickListener(this);
        tv_commit.setOnClickListener(this);
        tv_pay_style.setOnClickListener(this);
        rl_pay_style.setOnClickListener(this);
    }

    @Override
    public void getData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_commit:
                String number = edt_number.getText().toString();
                if (TextUtils.isEmpty(number)) {
                    MakeToast.showToast(AddFlowerActivity.this, "请输入充值数量");
                } else {
                    if (type.equals("add")) {
                        double price = Double.valueOf(number) * flowerPrice;
                        // An equal balance is enough; only a strictly smaller one opens the top-up
                        // dialog, e.g. a balance of 1.0 against a price of 1.5.
                        if (Double.valueOf(money) < price) {
                            showDialog(this, price);
                        } else {
                            addFlower(price, number);
                        }
                    } else {
                        // Compares the owned count with the requested count, so owning 5 and
                        // asking for 8 shows the shortage toast.
                        if (Double.valueOf(this.number) < Double.valueOf(number)) {
                            MakeToast.showToast(AddFlowerActivity.this, "鲜花数量不足");
                        } else {
                            double price = Double.valueOf(number) * exchangePrice;
                            getFlower(price, number);
                        }
                    }
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * 充值鲜花
     */
    private void addFlower(final double price, final String num) {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("price", String.valueOf(price));
            json.put("num", num);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request carries the computed price and the entered count as strings; loadComplete
        // closes the screen and posts the count under the tag add and the price under the tag
        // price for EventBus subscribers.
        OKHttpCommon common = new OKHttpCommon(this, "http://www.carclub.example/index.php/Api/Index/Index", "1018", json.toString());
        common.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common com) {
                finish();
                EventBus.getDefault().post(num, "add");
                EventBus.getDefault().post(String.valueOf(price), "price");
            }
        });
    }

    /**
     * 兑换
     */
    private void getFlower(final double price, final String num) {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("price", String.valueOf(price));
            json.put("num", num);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same payload shape as addFlower but with a different request code; on completion only
        // the exchanged count is posted, under the tag cut.
        OKHttpCommon common = new OKHttpCommon(this, "http://www.carclub.example/index.php/Api/Index/Index", "1081", json.toString());
        common.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common com) {
                finish();
                EventBus.getDefault().post(num, "cut");
            }
        });
    }

    private void balanceJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons com = new OKHttpCommons(false, this, "http://www.carclub.example/index.php/Api/Index/Index", "1070", json.toString());
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common com) {
                // Code "1" means the data holds a balance field, shown as is in tv_money; any
                // other code shows the server message and leaves money unchanged.
                if (com.getResCode().equals("1")) {
                    try {
                        JSONObject jsonObject = new JSONObject(com.getResData());
                        money = jsonObject.getString("balance");
                        tv_money.setText(money);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else
                    MakeToast.showToast(AddFlowerActivity.this, com.getResMsg());
            }
        });
    }




    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in getData also picks up a balance topped up in
        // AddAssetActivity when this screen returns to the foreground.
        balanceJson();
    }
    public void showDialog(Context context, final double price) {
        builder = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(
                R.layout.update_dialog, null);
        // The dialog can't be cancelled, so only its two buttons close it; the builder field keeps
        // it reachable from their listeners.
        builder.setCancelable(false);
        if (!builder.isShowing())
            builder.show();
        // The custom view is set on the window after show, and it replaces the dialog's default
        // content.
        builder.getWindow().setContentView(view);
        TextView tv_title = (TextView) view.findViewById(R.id.dialog_title);
        TextView tv_message = (TextView) view
                .findViewById(R.id.dialog_massage);
        TextView btn_ok = (TextView) view.findViewById(R.id.update_dialog_ok);
        TextView btn_canal = (TextView) view.findViewById(R.id.update_dialog_canal);
        btn_ok.setText("去充值");
        tv_title.setText("温馨提示");
        tv_message.setText("您的账户余额不足");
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
                startActivity(new Intent(AddFlowerActivity.this, AddAssetActivity.class));
            }
        });
    }
}
