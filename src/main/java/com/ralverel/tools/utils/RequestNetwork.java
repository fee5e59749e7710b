/*
 * Sends HTTP requests through one OkHttp client built from HostSetting and hands each result to a
 * RequestListener on the given activity's UI thread. startRequestNetwork builds the request and
 * enqueues it asynchronously. A build error or transport failure becomes onErrorResponse, and any
 * received response becomes onResponse with its body and headers. The parse helpers build GET URLs
 * under PARSE_API, percent-encode the link and page cursor, and pass an empty tag.
 */
package com.ralverel.tools.utils;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.wan.tools.HostSetting;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Plain HTTP requests whose results arrive on the activity's main thread.
 */
public class RequestNetwork {
    /** The app's link parse API. */
    public static final String PARSE_API = "https://parse.example/api/";

    /**
     * Built once and shared by every instance, so every request goes through the HostSetting
     * interceptor.
     */
    private static final OkHttpClient client = HostSetting.client().build();

    private final Activity activity;

    public RequestNetwork(Activity activity) {
        this.activity = activity;
    }

    public interface RequestListener {
        void onResponse(String tag, String response, HashMap<String, Object> responseHeaders);

        void onErrorResponse(String tag, String message);
    }

    public void startRequestNetwork(String method, String url, String tag, RequestListener listener) {
        Request request;
        try {
            // GET gets no body, and every other method gets an empty body. A malformed URL, or a
            // method OkHttp refuses with that body, throws IllegalArgumentException. That error is
            // reported through onErrorResponse on the UI thread and is not thrown to the caller.
            request = new Request.Builder().url(url)
                    .method(method, method.equals("GET") ? null : RequestBody.create(new byte[0])).build();
        } catch (IllegalArgumentException e) {
            activity.runOnUiThread(() -> listener.onErrorResponse(tag, e.getMessage()));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // OkHttp calls back on its own worker thread, so the listener is moved to the UI
                // thread.
                activity.runOnUiThread(() -> listener.onErrorResponse(tag, e.getMessage()));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Any HTTP status, including 4xx and 5xx, arrives here; only transport failures
                // reach onFailure. The body is read on this worker thread, before the hand-off.
                String body = response.body().string();
                HashMap<String, Object> headers = new HashMap<>();
                // toMultimap gives lowercased names, and only each header's first value is kept;
                // for example, of two Set-Cookie lines only the first survives.
                for (Map.Entry<String, List<String>> e : response.headers().toMultimap().entrySet()) {
                    headers.put(e.getKey(), e.getValue().get(0));
                }
                activity.runOnUiThread(() -> listener.onResponse(tag, body, headers));
            }
        });
    }

    /** One work: {"data":{"text","video","cover","imgs"}}. */
    public void requestVideoParse(String url, RequestListener listener) {
        // Encoding keeps the shared link's own ? and & inside the url parameter.
        startRequestNetwork("GET", PARSE_API + "video?url=" + Uri.encode(url), "", listener);
    }

    /** The first page of a profile's works: {"code","data":[{"text","video","cover","imgs","pcursor"}]}. */
    public void requestVideoMoreParse(String url, RequestListener listener) {
        // With an empty cursor the query ends in pcursor= with no value, which asks for the first
        // page.
        requestVideoMoreParse(url, "", listener);
    }

    /** The page of a profile's works after {@code pcursor}. */
    public void requestVideoMoreParse(String url, String pcursor, RequestListener listener) {
        startRequestNetwork("GET", PARSE_API + "more?url=" + Uri.encode(url) + "&pcursor=" + Uri.encode(pcursor), "", listener);
    }
}
