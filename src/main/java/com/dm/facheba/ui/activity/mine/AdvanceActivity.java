/*
 * Lets the user withdraw balance to WeChat. initView starts balanceJson, which fills money and
 * openId, and adds a watcher that keeps the amount field a plain decimal with at most two fraction
 * digits. A commit tap accepts an amount from 1 up to the balance. With an openid it posts the
 * withdrawal directly through WXadvance; otherwise it starts WeChat authorization, saves a flag
 * and the amount to the USER preferences and closes the screen.
 */
package com.dm.facheba.ui.activity.mine;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.facheba.R;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommons;
import com.dm.facheba.ui.base.BaseActivity;
import com.dm.facheba.utils.MakeToast;
import com.tallera.utils.okhttp.OkHttpUtils;
import com.tallera.utils.okhttp.callback.StringCallback;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvanceActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView btn_commit, tv_title, tv_money;
    private EditText edt_number;

    private SharedPreferences preferences;
    private String user_id;

    /**
     * money stays "0" until the balance arrives, so every amount is refused before then; openId
     * stays null until then, which routes a commit to authorization.
     */
    private String  money = "0", openId;

    //    通过WXAPIFactory工厂，获取IWXAPI的实例
    private IWXAPI api;

    @Override
    public int getLayoutID() {
        preferences = getSharedPreferences("USER", MODE_PRIVATE);
        // preferences is kept as a field because loginWithWeixin later writes to the same file.
        user_id = preferences.getString("userId", "");
        return R.layout.activity_advance;
    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_money = (TextView) findViewById(R.id.tv_money);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        edt_number = (EditText) findViewById(R.id.edt_number);
        edt_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Cuts the text to two digits after the point. For "12.345" the point is at index
                // 2 and three digits follow, so it becomes "12.34". setText re-enters this watcher
                // with the shorter text, which then passes.
                if (charSequence.toString().contains(".")) {
                    if (charSequence.length() - 1 - charSequence.toString().indexOf(".") > 2) {
                        charSequence = charSequence.toString().subSequence(0, charSequence.toString().indexOf(".") + 3);
                        edt_number.setText(charSequence);
                        edt_number.setSelection(charSequence.length());
                    }
                }
                // Matches only when the whole field is "."; it becomes "0." with the cursor after
                // the point.
                if (charSequence.toString().trim().substring(0).equals(".")) {
                    charSequence = "0" + charSequence;
                    edt_number.setText(charSequence);
                    edt_number.setSelection(2);
                }
                // A leading zero followed by anything but a point collapses to "0", so "05"
                // becomes "0" while "0.5" is kept.
                if (charSequence.toString().startsWith("0") && charSequence.toString().trim().length() > 1) {
                    if (!charSequence.toString().substring(1, 2).equals(".")) {
                        edt_number.setText(charSequence.subSequence(0, 1));
                        edt_number.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        btn_commit = (TextView) findViewById(R.id.btn_commit);

        tv_title.setText("提现");

        balanceJson();
    }

    @Override
    public void initEvent() {
        iv_back.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
    }

    @Override
    public void getData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_commit:
                String number = edt_number.getText().toString();
                // "0" is refused here; amounts such as "0.5" pass this check and are stopped by
                // the minimum below.
                if (TextUtils.isEmpty(number) || number.equals("0")) {
                    MakeToast.showToast(this, "请输入数额");
                } else {
                    // The balance check runs before the minimum, so with a balance of 0.8 an entry
                    // of 0.9 shows the balance while 0.5 shows the 1-yuan minimum.
                    if (Double.valueOf(number) > Double.valueOf(money)) {
                        MakeToast.showToast(this, "您当前余额为" + money + "元");
                    } else
                        if (Double.valueOf(number) < 1) {
                        MakeToast.showToast(this, "最少提现1元");
                    } else {
                        // 微信
                        if (TextUtils.isEmpty(openId)) {
                            loginWithWeixin(number);
                        } else {
                            WXadvance(number);
                        }
                    }
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }


    private void WXadvance(final String money) {
        // Sends the user id and amount as form fields. A JSON code of "1" reports success and
        // closes the screen, any other code shows the info text, and an unparsable reply is only
        // logged.
        OkHttpUtils.post()
                .addParams("user_id", user_id)
                .addParams("money", money)
                .url("http://www.carclub.example/index.php/Admin/Compay/test")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        MakeToast.showToast(AdvanceActivity.this, "请求异常,请检查网络设置");
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getString("code").equals("1")) {
                                MakeToast.showToast(AdvanceActivity.this, "提现成功");
                                finish();
                            } else {
                                MakeToast.showToast(AdvanceActivity.this, object.getString("info"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    private void balanceJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons com = new OKHttpCommons(false, this, "http://www.carclub.example/index.php/Api/Index/Index", "1070", json.toString());
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common com) {
                try {
                    if (com.getResCode().equals("1")) {
                        JSONObject jsonObject = new JSONObject(com.getResData());
                        money = jsonObject.getString("balance");
                        // getString throws if openid is absent, which skips the label update even
                        // though money was already assigned.
                        openId = jsonObject.getString("openid");
                        tv_money.setText("您的可用余额为" + money);
                    } else
                        MakeToast.showToast(AdvanceActivity.this, com.getResMsg());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loginWithWeixin(final String money) {
        // The whole flow runs only while api is null, which means only on the first call on this
        // instance.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(AdvanceActivity.this, "YOUR_WECHAT_APP_ID", true);
            //应用ID
            api.registerApp("YOUR_WECHAT_APP_ID");
            if (!api.isWXAppInstalled()) {
                MakeToast.showToast(AdvanceActivity.this, "您没有安装微信");
                return;
            }
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.transaction = "YOUR_WECHAT_APP_ID";
            req.state = "wechat_sdk_demo_test";
            api.sendReq(req);
            // The flag Wx=1 and the amount are stored in the USER preferences before finishing, so
            // they outlive this screen; this class never reads them back.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("Wx", "1");
            editor.putString("money", money);
            editor.apply();
            finish();
        }
    }
}
