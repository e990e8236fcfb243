// Stand-in for ShareSDK's OnekeyShare share sheet (not served by any Maven repository): it collects what
// is to be shared and show() records the share in the log; nothing is sent anywhere.
package onekeyshare;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class OnekeyShare {
    private final Map<String, String> fields = new LinkedHashMap<>();

    public void disableSSOWhenAuthorize() {
        fields.put("sso", "off");
    }

    public void setTitle(String title) {
        fields.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        fields.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        fields.put("text", text);
    }

    public void setUrl(String url) {
        fields.put("url", url);
    }

    public void setSiteUrl(String siteUrl) {
        fields.put("siteUrl", siteUrl);
    }

    public void setComment(String comment) {
        fields.put("comment", comment);
    }

    public void setImageUrl(String imageUrl) {
        fields.put("imageUrl", imageUrl);
    }

    public void show(Context context) {
        Log.i("OnekeyShare", "share " + fields);
    }
}
