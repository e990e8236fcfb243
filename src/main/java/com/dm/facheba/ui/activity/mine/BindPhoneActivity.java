/*
 * Three steps run in a chain, each started from the previous one's reply: the phone update, then
 * the chat token request, then the chat connection. The screen closes only when the connection
 * succeeds. The account JSON comes from the "json" intent extra and feeds both the update fields
 * and the saved preferences. The phone is written to the preferences only after the update reply
 * arrives.
 */
package com.dm.facheba.ui.activity.mine;

import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dm.facheba.R;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommon;
import com.dm.facheba.method.OKHttpCommons;
import com.dm.facheba.ui.base.BaseActivity;
import com.dm.facheba.ui.base.BaseApplication;
import com.dm.facheba.utils.MakeToast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机: after a WeChat sign-in of an account without a phone. Stores the phone with the
 * user-data update (1015), then ends the sign-in as WXEntryActivity does for an account that
 * has one: the account goes into the "USER" preferences, the chat token (1063) is fetched and
 * the chat service connected.
 */
public class BindPhoneActivity extends BaseActivity {
    private TextView tv_back, tv_title, btn_bind;
    private EditText edt_phone;
    private JSONObject account;

    @Override
    public int getLayoutID() {
        try {
            // Malformed "json" text leaves an empty account, and then every optString below gives
            // an empty string.
            account = new JSONObject(getIntent().getStringExtra("json"));
        } catch (JSONException e) {
            account = new JSONObject();
        }
        return R.layout.activity_bind_phone;
    }

    @Override
    public void initView() {
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        edt_phone = (EditText) findViewById(R.id.edt_phone);
        btn_bind = (TextView) findViewById(R.id.btn_bind);
        tv_title.setText("绑定手机");
    }

    @Override
    public void initEvent() {
        tv_back.setOnClickListener(this);
        btn_bind.setOnClickListener(this);
    }

    @Override
    public void getData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_bind:
                String phone = edt_phone.getText().toString().trim();
                // Only the length is checked: any 11 characters pass, while 10 or 12 are refused.
                if (phone.length() != 11) {
                    MakeToast.showToast(this, "请输入正确的手机号");
                } else {
                    bindPhone(phone);
                }
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }

    private void bindPhone(final String phone) {
        JSONObject json = new JSONObject();
        try {
            // The other profile fields are resent from the account along with the new phone, and
            // img goes as an empty string.
            json.put("userId", account.optString("id"));
            json.put("sex", account.optString("sex"));
            json.put("username", account.optString("username"));
            json.put("phone", phone);
            json.put("area", account.optString("area"));
            json.put("img", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommon request = new OKHttpCommon(this, "http://app.example/index.php/Api/Index/Index", "1015", json.toString());
        request.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                // The account is saved only after the update reply, so backing out before it
                // leaves no one signed in.
                SharedPreferences.Editor editor = getSharedPreferences("USER", MODE_PRIVATE).edit();
                editor.putString("userId", account.optString("id"));
                editor.putString("username", account.optString("username"));
                editor.putString("icon", account.optString("icon"));
                // The account's token is stored as "random", leaving the "token" key for the chat
                // token saved in getToken.
                editor.putString("random", account.optString("token"));
                editor.putString("phone", phone);
                editor.apply();
                // The token request starts only after the account is stored, because connect's
                // success reads the stored id, name and icon.
                getToken(account.optString("id"));
            }
        });
    }

    private void getToken(String id) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons request = new OKHttpCommons(false, this, "http://app.example/index.php/Api/Index/Index", "1063", json.toString());
        request.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                // This reply's resCode is checked here, and only "1" stores the token and
                // connects.
                if (common.getResCode().equals("1")) {
                    SharedPreferences.Editor editor = getSharedPreferences("USER", MODE_PRIVATE).edit();
                    editor.putString("token", common.getResData());
                    editor.apply();
                    connect(common.getResData());
                }
            }
        });
    }

    private void connect(String token) {
        // Connects only in the app's main process, found by comparing package name and process
        // name. In any other process nothing happens and the screen stays open.
        if (getApplicationInfo().packageName.equals(BaseApplication.getCurProcessName(getApplicationContext()))) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                }

                @Override
                public void onSuccess(String userid) {
                    SharedPreferences preferences = getSharedPreferences("USER", MODE_PRIVATE);
                    if (RongIM.getInstance() != null) {
                        // Tells the chat library who the current user is, using the stored
                        // preferences; an empty icon gives an empty Uri.
                        RongIM.getInstance().setCurrentUserInfo(new UserInfo(preferences.getString("userId", ""),
                                preferences.getString("username", ""), Uri.parse(preferences.getString("icon", ""))));
                    }
                    // Makes this user info travel with the messages the user sends.
                    RongIM.getInstance().setMessageAttachedUserInfo(true);
                    // The screen closes only here, after a successful connection.
                    finish();
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            });
        }
    }
}
