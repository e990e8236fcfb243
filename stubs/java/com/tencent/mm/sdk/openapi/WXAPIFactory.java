// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served by any Maven repository). It plays the
// WeChat app for sign-in: sendReq(SendAuth.Req) starts the app's own <package>.wxapi.WXEntryActivity with
// the answer in the intent, and handleIntent on that intent hands a SendAuth.Resp to the handler.
// The answer's code is the system property "wechat.auth.code" when set, else a fixed value for this app on
// this device (package + ANDROID_ID), so one device signs in to one account; errCode is the system property
// "wechat.auth.errCode" when set (e.g. -2 for a cancel), else 0.
// registerApp only logs the app id (tag "WXAPI"): there is no WeChat app to tell.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public final class WXAPIFactory {
    private static final String EXTRA_ERR = "wxstub.errCode";
    private static final String EXTRA_CODE = "wxstub.code";
    private static final String EXTRA_STATE = "wxstub.state";
    private static final String EXTRA_TRANSACTION = "wxstub.transaction";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context);
    }

    private static final class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            Log.i("WXAPI", "registerApp " + appId);
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof SendAuth.Req)) return false;
            String pkg = context.getPackageName();
            int errCode = Integer.parseInt(System.getProperty("wechat.auth.errCode", "0"));
            Intent answer = new Intent().setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"))
                    .putExtra(EXTRA_ERR, errCode)
                    .putExtra(EXTRA_STATE, ((SendAuth.Req) req).state)
                    .putExtra(EXTRA_TRANSACTION, req.transaction);
            if (errCode == BaseResp.ErrCode.ERR_OK) answer.putExtra(EXTRA_CODE, authCode());
            if (!(context instanceof Activity)) answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(answer);
            return true;
        }

        private String authCode() {
            String code = System.getProperty("wechat.auth.code");
            if (code != null && !code.isEmpty()) return code;
            String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return context.getPackageName() + "-" + (device != null ? device : "device");
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR)) return false;
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR, 0);
            resp.code = intent.getStringExtra(EXTRA_CODE);
            resp.state = intent.getStringExtra(EXTRA_STATE);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
