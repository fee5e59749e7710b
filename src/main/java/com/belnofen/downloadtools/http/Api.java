/*
 * Retrofit interface of the app API, where each method maps one path under the base URL. Form
 * posts send @Field or @FieldMap values as a URL-encoded body, and the GET queries put their value
 * in the query string. Gson parses each answer into Resp, or ShopResp for the shop list, and
 * delivers it as an RxJava3 Observable. HttpClient.getApi builds the implementation and adds the
 * uid header.
 */
package com.belnofen.downloadtools.http;

import com.belnofen.downloadtools.ui.user.m.PayInfo;
import com.belnofen.downloadtools.ui.user.m.UserInfo;
import com.belnofen.downloadtools.ui.user.m.WxUser;

import java.util.HashMap;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The app API (HttpClient.BASE_URL + "api/..."); every request carries the header "uid"
 * (AppPref.getUid()). Form posts, JSON answers (Resp).
 */
public interface Api {
    @FormUrlEncoded
    @POST("api/register")
    Observable<Resp<UserInfo>> register(@Field("user") String user, @Field("pass") String pass);

    @FormUrlEncoded
    @POST("api/login")
    Observable<Resp<UserInfo>> login(@Field("user") String user, @Field("pass") String pass);

    @FormUrlEncoded
    @POST("api/phoneLogin")
    Observable<Resp<UserInfo>> phoneLogin(@Field("phone") String phone, @Field("code") String smsCode);

    @POST("api/randomRegister")
    Observable<Resp<String>> randomRegister();

    @FormUrlEncoded
    @POST("api/randomLogin")
    Observable<Resp<UserInfo>> randomLogin(@Field("key") String key);

    /**
     * Each map entry becomes a form field. Retrofit fails the call on a null key or value, so
     * callers must leave unset entries out of the map.
     */
    @FormUrlEncoded
    @POST("api/editNick")
    Observable<Resp<UserInfo>> editNick(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("api/editPass")
    Observable<Resp<UserInfo>> editPass(@FieldMap HashMap<String, String> map);

    /**
     * Bodiless POST, identified only by the uid header. data is untyped, so callers can rely only
     * on code and msg.
     */
    @POST("api/userDestroy")
    Observable<Resp<Object>> userDestroy();

    /**
     * The email travels in the query string, and the answer carries no typed data.
     */
    @GET("api/forgetPassByEmailQuery")
    Observable<Resp<Object>> forgetPassByEmailQuery(@Query("email") String email);

    @GET("api/forgetPassByPhoneQuery")
    Observable<Resp<Object>> forgetPassByPhoneQuery(@Query("phone") String phone);

    @FormUrlEncoded
    @POST("api/sendEmailCode")
    Observable<Resp<String>> sendEmailCode(@Field("email") String email);

    @FormUrlEncoded
    @POST("api/bindEmail")
    Observable<Resp<UserInfo>> bindEmail(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("api/bindPhone")
    Observable<Resp<UserInfo>> bindPhone(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("api/getAccessToken")
    Observable<Resp<WxUser>> getAccessToken(@Field("code") String wxCode);

    @FormUrlEncoded
    @POST("api/bindApp")
    Observable<Resp<UserInfo>> bindApp(@FieldMap HashMap<String, String> map);

    /**
     * The answer is ShopResp, whose shops and payMode lists sit beside code and msg rather than
     * inside data.
     */
    @GET("api/getShops")
    Observable<ShopResp> getShops();

    @FormUrlEncoded
    @POST("api/create_order")
    Observable<Resp<PayInfo>> create_order(@Field("shopId") String shopId, @Field("payId") String payId, @Field("channel") String channel);

    @FormUrlEncoded
    @POST("api/card_active")
    Observable<Resp<Object>> card_active(@Field("code") String code);
}
