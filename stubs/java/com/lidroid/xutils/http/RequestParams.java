// Stand-in for xUtils (com.lidroid.xutils, not served by any Maven repository): the body fields and files
// of a request, in the order they were added. HttpUtils sends them as a multipart form.
package com.lidroid.xutils.http;

import java.io.File;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestParams {
    private final MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);

    public void addBodyParameter(String name, String value) {
        if (value != null) form.addFormDataPart(name, value);
    }

    public void addBodyParameter(String name, File file) {
        if (file == null) return;
        String type = URLConnection.guessContentTypeFromName(file.getName());
        MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
        form.addFormDataPart(name, file.getName(), RequestBody.create(mediaType, file));
    }

    /** Stand-in only: the fields as one multipart form body, for HttpUtils. */
    public RequestBody toBody() {
        return form.build();
    }
}
