// Stand-in for ShareSDK's WeChat plugin (cn.sharesdk, not served by any Maven repository): the app-defined
// payload of a WXMediaMessage.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
