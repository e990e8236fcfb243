// Stand-in for the com.tallera.utils.okhttp request library (not served by any Maven repository): the
// callback of OkHttpUtils requests. All methods are called on the main thread: onBefore, then either
// onResponse(body text) or onError, then onAfter.
package com.tallera.utils.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {
    public void onBefore() {
    }

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(String response);

    public void onAfter() {
    }
}
