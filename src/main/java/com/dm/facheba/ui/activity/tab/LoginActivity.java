/*
 * Starts WeChat sign-in by sending a SendAuth request from the login button; the back button
 * closes the screen.
 */
package com.dm.facheba.ui.activity.tab;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dm.facheba.R;
import com.dm.facheba.ui.base.BaseActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 登录: sign-in with WeChat. WXEntryActivity receives the answer and finishes this screen
 * through {@link #activity}.
 */
public class LoginActivity extends BaseActivity {
    public static Activity activity;
    private TextView tv_back, tv_title, btn_wx_login;

    @Override
    public int getLayoutID() {
        // Set in getLayoutID, the first hook BaseActivity.onCreate calls, so the reference exists
        // before any click can start sign-in.
        activity = this;
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_wx_login = (TextView) findViewById(R.id.btn_wx_login);
        tv_title.setText("登录");
    }

    @Override
    public void initEvent() {
        tv_back.setOnClickListener(this);
        btn_wx_login.setOnClickListener(this);
    }

    @Override
    public void getData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_wx_login:
                IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
                SendAuth.Req req = new SendAuth.Req();
                // snsapi_userinfo asks WeChat for permission to read the user's profile rather
                // than only the openid; WeChat returns state unchanged in its answer, so the
                // receiver can match it to this request.
                req.scope = "snsapi_userinfo";
                req.state = "facheba_login";
                api.sendReq(req);
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }
}
