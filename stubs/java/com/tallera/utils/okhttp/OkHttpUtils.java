// Stand-in for the com.tallera.utils.okhttp request library (not served by any Maven repository): a
// builder that hands form POSTs on to OkHttp 3 through one shared OkHttpClient (whose default proxy
// selection honours -Dhttp.proxyHost/-Dhttp.proxyPort). Plain fields go as a urlencoded form, or as a
// multipart form once files are added; the StringCallback is called on the main thread.
package com.tallera.utils.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.tallera.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Builds a POST from the collected fields and files; execute then queues it on one static
 * OkHttpClient and posts each callback step to the main looper. Fields with a null value and null
 * files are dropped. A status outside 2xx becomes an IOException, so it reaches onError like a
 * network failure, and the response is always closed.
 */
public class OkHttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static class PostFormBuilder {
        private String url;
        private final List<String[]> params = new ArrayList<>();
        private final List<Object[]> files = new ArrayList<>(); // {field name, file name, File}

        public PostFormBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostFormBuilder addParams(String key, String value) {
            if (value != null) params.add(new String[]{key, value});
            return this;
        }

        public PostFormBuilder addFile(String name, String filename, File file) {
            if (file != null) files.add(new Object[]{name, filename, file});
            return this;
        }

        /** Each path in paths goes as a file part under name. */
        public PostFormBuilder addFilesList(String name, List<String> paths) {
            if (paths != null) {
                for (String path : paths) {
                    File file = new File(path);
                    addFile(name, file.getName(), file);
                }
            }
            return this;
        }

        public RequestCall build() {
            RequestBody body;
            if (files.isEmpty()) {
                FormBody.Builder form = new FormBody.Builder();
                for (String[] p : params) form.add(p[0], p[1]);
                body = form.build();
            } else {
                MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (String[] p : params) form.addFormDataPart(p[0], p[1]);
                for (Object[] f : files) {
                    String type = URLConnection.guessContentTypeFromName((String) f[1]);
                    MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
                    form.addFormDataPart((String) f[0], (String) f[1], RequestBody.create(mediaType, (File) f[2]));
                }
                body = form.build();
            }
            return new RequestCall(new Request.Builder().url(url).post(body).build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        public void execute(final StringCallback callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onBefore();
                }
            });
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    error(call, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("request failed, response code: " + response.code());
                        }
                        final String text = response.body().string();
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(text);
                                callback.onAfter();
                            }
                        });
                    } catch (IOException e) {
                        error(call, e);
                    } finally {
                        response.close();
                    }
                }

                private void error(final Call call, final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, e);
                            callback.onAfter();
                        }
                    });
                }
            });
        }
    }
}
