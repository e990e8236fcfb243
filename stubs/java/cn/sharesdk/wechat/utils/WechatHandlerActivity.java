// Stand-in for ShareSDK's WeChat plugin (cn.sharesdk, not served by any Maven repository): the Activity base
// of the app's WXEntryActivity. The hooks are called when WeChat sends the app a message; the stand-in
// WeChat sends none (it only answers sign-in, see com.tencent.mm.sdk.openapi.WXAPIFactory).
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
