package com.wan.tools;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * The host setting: when the system property "wan.host" holds a base address (such as the server
 * stand-in's http://127.0.0.1:PORT), every request of the app's OkHttp clients goes there, keeping
 * its path and query, with the original host in the X-Host header so that the server can route it.
 * Unset, requests go to the real hosts.
 */
public final class HostSetting {
    private HostSetting() {
    }

    /** The app's OkHttp client, routed by the setting. */
    public static OkHttpClient.Builder client() {
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            String host = System.getProperty("wan.host");
            HttpUrl base = host == null || host.isEmpty() ? null : HttpUrl.parse(host);
            HttpUrl url = chain.request().url();
            if (base == null || (url.host().equals(base.host()) && url.port() == base.port())) {
                return chain.proceed(chain.request());
            }
            return chain.proceed(chain.request().newBuilder()
                    .url(url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build())
                    .header("X-Host", url.host()).build());
        });
    }
}
