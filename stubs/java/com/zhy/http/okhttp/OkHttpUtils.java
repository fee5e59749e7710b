/*
 * Library replacement for okhttputils (com.zhy.http.okhttp), only the members the app calls:
 * get() and postString() builders whose build().execute() runs the request synchronously over the
 * app's OkHttp client (com.wan.tools.HostSetting) and returns the okhttp3.Response.
 */
package com.zhy.http.okhttp;

import com.wan.tools.HostSetting;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtils {
    private static OkHttpClient client;

    private static synchronized OkHttpClient client() {
        if (client == null) client = HostSetting.client().build();
        return client;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static class GetBuilder {
        String url;

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(new Request.Builder().url(url).get().build());
        }
    }

    public static class PostStringBuilder extends GetBuilder {
        private String content;
        private MediaType mediaType;

        @Override
        public PostStringBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostStringBuilder content(String content) {
            this.content = content;
            return this;
        }

        public PostStringBuilder mediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        @Override
        public RequestCall build() {
            // A null mediaType sends the body with no content type here, while okhttputils falls
            // back to text/plain with UTF-8.
            return new RequestCall(new Request.Builder().url(url).post(RequestBody.create(content, mediaType)).build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        public Response execute() throws IOException {
            return client().newCall(request).execute();
        }
    }
}
