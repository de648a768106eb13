/*
 * Builds the Retrofit client used to ask the game server about Google orders, and computes the
 * request signature. Each createApiService call builds a new client from the current value of the
 * static baseUrl. That value must therefore be set first, and it must end in "/", as Retrofit
 * requires.
 */
package com.ey.sdk.google.pay.net;

import com.ey.sdk.google.pay.service.itf.ApiServices;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetWorkUtils {
    // 游戏服务端地址
    public static String baseUrl;

    public static ApiServices createApiService() {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiServices.class);
    }

    /**
     * 签名: 参数按key排序, 拼成 k=v&k=v, 再做 HMAC-SHA256, 输出十六进制
     */
    public static String signature(Map<String, String> params, String secret) throws Exception {
        StringBuilder text = new StringBuilder();
        // The TreeMap copy sorts keys in natural String order, so the text does not depend on the
        // caller's map order: {token=x, b=2, a=1} gives "a=1&b=2&token=x". Values are not encoded,
        // and an empty map signs an empty string.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
            // Each byte becomes two lowercase hex digits, so the 32-byte digest gives a
            // 64-character string.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
