// Stand-in for xUtils (com.lidroid.xutils, not served by any Maven repository): holds the request method
// that HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public final class HttpRequest {
    private HttpRequest() {
    }

    public enum HttpMethod {
        POST
    }
}
