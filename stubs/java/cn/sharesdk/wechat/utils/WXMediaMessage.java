// Stand-in for ShareSDK's WeChat plugin (cn.sharesdk, not served by any Maven repository): a message that
// WeChat hands to the app; mediaObject is what it carries.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
