package com.belnofen.downloadtools.http;

import com.belnofen.downloadtools.ui.user.AppPref;
import com.wan.tools.HostSetting;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app API client: Retrofit over the app's OkHttp client; each request carries the header "uid"
 * (user id when logged in, else device id).
 */
public class HttpClient {
    public static final String BASE_URL = "https://app.example/";
    private static Api api;

    public static synchronized Api getApi() {
        if (api == null) {
            api = new Retrofit.Builder().baseUrl(BASE_URL)
                    .client(HostSetting.client().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                            .header("uid", AppPref.getUid()).build())).build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .build().create(Api.class);
        }
        return api;
    }
}
