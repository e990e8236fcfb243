// Stand-in for xUtils (com.lidroid.xutils, not served by any Maven repository): a successful reply; result
// holds the response body as text.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
