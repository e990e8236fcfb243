// Stand-in for the RongIM chat SDK (io.rong, not served by any Maven repository); there is no chat service.
// connect answers on the main thread: onTokenIncorrect for an empty token, else onSuccess with the user id
// the token names (the text after "rong-", or the whole token). It keeps the user infos it is given;
// a private chat opens nothing (it is only logged).
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongIM {
    private static final String TOKEN_PREFIX = "rong-";
    private static final RongIM INSTANCE = new RongIM();

    private UserInfoProvider provider;
    private final Map<String, UserInfo> cache = new HashMap<>();

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
    }

    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || token.isEmpty()) {
                    callback.onTokenIncorrect();
                } else {
                    callback.onSuccess(token.startsWith(TOKEN_PREFIX) ? token.substring(TOKEN_PREFIX.length()) : token);
                }
            }
        });
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        INSTANCE.provider = provider;
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        refreshUserInfoCache(userInfo);
    }

    public void setMessageAttachedUserInfo(boolean state) {
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo != null) cache.put(userInfo.getUserId(), userInfo);
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        UserInfo target = cache.get(targetUserId);
        if (target == null && provider != null) target = provider.getUserInfo(targetUserId);
        Log.i("RongIM", "private chat with " + targetUserId + " (" + title + "), no chat service: nothing opened"
                + (target != null ? ", known as " + target.getName() : ""));
    }
}
