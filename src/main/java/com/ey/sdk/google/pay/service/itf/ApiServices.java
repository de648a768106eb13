/*
 * Retrofit calls to the game server. Each POSTs the given map as form fields to a path under the
 * client's base URL and reads the JSON reply into a map.
 */
package com.ey.sdk.google.pay.service.itf;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

// 游戏服务端校验谷歌订单
public interface ApiServices {
    @FormUrlEncoded
    @POST("google/inapp")
    Call<Map<String, Object>> getInAppPurchases(@FieldMap Map<String, String> datas);

    @FormUrlEncoded
    @POST("google/subscription")
    Call<Map<String, Object>> getSubscription(@FieldMap Map<String, String> datas);
}
